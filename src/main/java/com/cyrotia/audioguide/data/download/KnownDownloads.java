package com.cyrotia.audioguide.data.download;

/**
 * A download the app knows how to describe.
 */
public interface KnownDownloads {
    IDownloadInfoProto getDownloadInfoProto();
}
