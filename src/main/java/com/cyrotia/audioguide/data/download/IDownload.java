/*
 * Adds progress counters, listener handling and a finished check to the download info. DOWTYPE
 * names are written into serialized lines and read back by valueOf, so renaming a constant breaks
 * lines already stored.
 */
package com.cyrotia.audioguide.data.download;

public interface IDownload extends IDownloadInfo {

    public static enum DOWTYPE {
        TYPE_COUCH_DOWNLOAD
        , TYPE_DM_DOWNLOAD
        , TYPE_OBB_DOWNLOAD
    }


    IDownloadListener getListener();

    int getMaximumProgress();

    long getTotal();

    int getProgress();

    long getDownloaded();


    boolean registerListener(IDownloadListener listener);

    boolean unRegisterListener(IDownloadListener listener);

    void setListener(IDownloadListener listener);


    boolean isJustChanged(boolean isNow);

    void setInfo(IDownload download);


    boolean isFinished();

}
