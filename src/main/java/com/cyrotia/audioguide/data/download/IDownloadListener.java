/*
 * Receives progress updates and the finish event of a download.
 */
package com.cyrotia.audioguide.data.download;

public interface IDownloadListener {

    void onDownloadProgressChanged(IDownload download, int progress);

    void onDownloadFinished(IDownload download);

}
