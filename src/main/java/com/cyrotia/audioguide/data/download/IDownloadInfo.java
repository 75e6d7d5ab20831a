/*
 * Adds an id and a settable status to the basic description. Statuses are stored by enum name,
 * joined to the other fields by SS_DELIMETER.
 */
package com.cyrotia.audioguide.data.download;

public interface IDownloadInfo extends IDownloadInfoProto {

    public static final String SS_DELIMETER = "::";

    public enum DownloadStatus {
        NOTSTARTED,
        INVALID,
        PENDING,
        INPROGRESS,
        FINISHED
    }


    public long getId();


    public DownloadStatus getStatus();


    public void setStatus(DownloadStatus stat);


    String toStructuredString();

}
