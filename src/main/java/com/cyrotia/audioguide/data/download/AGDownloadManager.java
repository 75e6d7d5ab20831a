/*
 * Singleton front door that routes a download request to a backend by its type; only
 * TYPE_DM_DOWNLOAD is handled, through DMDownloadManager.startDownload. The other overloads build
 * an IDownloadInfoProto from parts or from a KnownDownloads entry and call the synchronized
 * dispatcher.
 */
package com.cyrotia.audioguide.data.download;

import android.content.Context;

import java.util.List;

public class AGDownloadManager {

    private static AGDownloadManager instance = new AGDownloadManager();

    private AGDownloadManager() {
    }

    public static AGDownloadManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public synchronized long download(IDownloadInfoProto infoProto, IDownloadListener listener) {
        long res = 0;
        // Any type without a case returns 0 and starts nothing.
        switch (infoProto.getType()) {
            case TYPE_DM_DOWNLOAD:
                res = DMDownloadManager.getInstance().startDownload(infoProto, listener);
                break;
        }
        return res;
    }

    public void download(IDownload.DOWTYPE type, String target, String uri, IDownloadListener listener) {
        download(new DownloadInfoProto(type, target, uri), listener);
    }

    public void download(KnownDownloads download, IDownloadListener listener) {
        IDownloadInfoProto infoProto = download.getDownloadInfoProto();
        download(infoProto, listener);
    }

    public void clearAllDownload() {
        // Empties only the DM manager's in-memory map; system rows and files on disk stay.
        DMDownloadManager.getInstance().getDownloads().clear();
    }

    public void showAllDownloads() {
        List<IDownload> list = DMDownloadManager.getInstance().getDownloadsFromProvider();
        for (IDownload download : list) {
            ;
        }
    }

}
