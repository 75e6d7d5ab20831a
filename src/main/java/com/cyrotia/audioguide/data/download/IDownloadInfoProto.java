/*
 * Minimal download description: type, source and target URIs, and a validity check.
 */
package com.cyrotia.audioguide.data.download;

public interface IDownloadInfoProto {


    public String getSourceUri();

    public String getTargetUri();


    public IDownload.DOWTYPE getType();


    boolean isValid();

}
