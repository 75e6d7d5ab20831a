/*
 * Keeps a map of downloads keyed by source URI, refreshes it from a provider list supplied by a
 * subclass, and pushes progress to each download's listener from a handler on the main looper.
 * updateOrAddDownload inserts or merges an entry and, when the entry carries a listener and the
 * updater is idle, starts the repeating progressUpdater. Each tick first runs updateDownloads,
 * which pulls the provider list into the map, then notifyListeners, which reports changed entries.
 * The updater stops once areDownloadsFinished reports true or a notification pass finds no
 * listener at all. Subclasses supply the preference key, the provider list, the sync step and the
 * factory that wraps saved info into downloads.
 */
package com.cyrotia.audioguide.data.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;



import app.prefs.AppPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ADownloadManager {
    /**
     * Keyed by source URI; existing entries are merged in place rather than replaced, so a
     * listener set on an entry survives later updates.
     */
    private final ConcurrentHashMap<String, IDownload> downloads = new ConcurrentHashMap<>();
    /**
     * Written by the start and kill methods and read by the runnable; the handler runs the
     * runnable on the main looper.
     */
    private boolean runAndRestartProgressUpdater = false;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds slept between retries in updateDownloads and notifyListeners.
     */
    private final static long UPDATE_TIMEOUT = 1000;

    /**
     * init only delegates to the subclass's sync.
     */
    public void init(Context context) {
        sync(context);
    }

    public ConcurrentHashMap<String, IDownload> getDownloads() {
        return downloads;
    }

    /**
     * Reposts itself every 5 seconds while the flag is set; killing the updater clears the flag and
     * removes the posted callback.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (runAndRestartProgressUpdater) {
                updateDownloads();
                notifyListeners(true);
                if (areDownloadsFinished()) {
                    killDownloadsUpdater();
                } else if (runAndRestartProgressUpdater) {
                    progressHandler.postDelayed(progressUpdater, 5000);
                }
            }
        }
    };

    public abstract String getPrefKey();

    public abstract List<IDownload> getDownloadsFromProvider();

    public abstract void sync(Context context);

    public abstract IDownload makeDownload(IDownloadInfo toWrap);

    /**
     * Always asks the DMDownloadManager singleton, whichever subclass this instance is.
     */
    public boolean areDownloadsFinished() {
        return DMDownloadManager.getInstance().areDownloadsAppDataFinished();
    }

    /**
     * The first tick runs as soon as the main looper is free; later ticks are reposted by the
     * runnable itself.
     */
    private void startDownloadsUpdater() {
        runAndRestartProgressUpdater = true;
        progressHandler.post(progressUpdater);
    }

    private void killDownloadsUpdater() {
        runAndRestartProgressUpdater = false;
        // Clearing the flag first also stops a tick that is already running from reposting itself.
        progressHandler.removeCallbacks(progressUpdater);
    }

    private boolean isDownloadUpdaterRunning() {
        return runAndRestartProgressUpdater;
    }

    public void updateOrAddDownload(IDownload download) {
        ConcurrentHashMap<String, IDownload> downloads = getDownloads();
        // The decision is taken before the map changes: only an idle updater plus a download with
        // a listener triggers a start, so repeated calls while it runs post no extra runnables.
        boolean toStartUpdater = !isDownloadUpdaterRunning() && download.getListener() != null;

        if (!downloads.containsKey(download.getSourceUri())) {
            downloads.put(download.getSourceUri(), download);
        } else {
            IDownload current = downloads.get(download.getSourceUri());
            Objects.requireNonNull(current).setInfo(download);
            if (download.getListener() != null) {
                current.setListener(download.getListener());
            }
        }

        saveDownloadsIntoPreferences();

        if (toStartUpdater) {
            startDownloadsUpdater();
        }
    }

    private void saveDownloadsIntoPreferences() {

    }

    /**
     * Off the main looper, retries until one pass succeeds, sleeping UPDATE_TIMEOUT (1 s) between
     * tries; interrupts are swallowed. On the main looper a failed pass is not retried.
     */
    public void updateDownloads() {
        for (; ; ) {
            try {
                updateDownloadsInternally();
                break;
            } catch (Exception e) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    break;
                }
                try {
                    Thread.sleep(UPDATE_TIMEOUT);
                } catch (InterruptedException ignored) {

                }
            }
        }
    }

    public void notifyListeners(boolean updateOnly) {
        for (; ; ) {
            try {
                notifyListenersInternal(updateOnly);
                break;
            } catch (Exception e) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    break;
                }
                try {
                    Thread.sleep(UPDATE_TIMEOUT);
                } catch (InterruptedException ignored) {

                }
            }
        }
    }


    /**
     * Reports progress only for downloads with a listener whose changed flag was set, and also
     * reports finished at 100% or FINISHED status, so an unchanged finished download is reported
     * once rather than on every tick.
     */
    private void notifyListenersInternal(boolean updateOnly) {
        boolean hasSomeListeners = false;
        for (IDownload download : getDownloads().values()) {
            IDownloadListener listener = download.getListener();
            if (listener != null) {
                hasSomeListeners = true;

                // Passing true reads the flag and clears it.
                if (download.isJustChanged(true)) {
                    listener.onDownloadProgressChanged(download, download.getProgress());
                    if (download.getProgress() == 100 || download.getStatus().equals(IDownloadInfo.DownloadStatus.FINISHED)) {
                        listener.onDownloadFinished(download);
                    }
                }
            }
        }
        // From the updater, a pass with no listeners stops it; a later updateOrAddDownload
        // carrying a listener restarts it.
        if (updateOnly && !hasSomeListeners) {
            killDownloadsUpdater();
        }
    }

    /**
     * Scans the whole list for entries with this URI: an INPROGRESS one wins at once, otherwise
     * the last match is returned, and null when none match. Example: [A FINISHED, A INPROGRESS, A
     * PENDING] gives the INPROGRESS row; [A FINISHED, A PENDING] gives the PENDING row.
     */
    public IDownload getActiveBySorceUri(String sourceUrl, List<IDownload> downloads) {
        IDownload res = null;
        for (IDownload download : downloads) {
            if (download.getSourceUri().equals(sourceUrl)) {
                res = download;
                if (download.getStatus().equals(IDownloadInfo.DownloadStatus.INPROGRESS)) {
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Two passes: map entries the provider list does not contain (by the download's equals) are
     * marked FINISHED, which for AGDownload also sets downloaded to total; then each provider
     * row's chosen entry for its URI is merged into the map.
     */
    private void updateDownloadsInternally() {
        List<IDownload> originList = getDownloadsFromProvider();
        Iterator<IDownload> it = getDownloads().values().iterator();
        while (it.hasNext()) {
            IDownload current = it.next();
            if (!originList.contains(current)) {
                current.setStatus(IDownloadInfo.DownloadStatus.FINISHED);
            }
        }

        for (IDownload download : originList) {
            // With several rows sharing a URI the same chosen row is merged once per row; merging
            // the same values again changes nothing.
            IDownload aDown = getActiveBySorceUri(download.getSourceUri(), originList);
            if (aDown != null) {
                updateOrAddDownload(aDown);
            }
        }
    }

    /**
     * Lookup is by the exact source URI string used as the map key.
     */
    public IDownload findDownload(String sourceUri) {
        return getDownloads().get(sourceUri);
    }

    /**
     * Clears the map, then rebuilds one entry per saved string through makeDownload and
     * updateOrAddDownload; the updater starts here only if makeDownload returns a download with a
     * listener.
     */
    public void loadDownloadsFromPreferences() {
        AppPreferences pref = AppPreferences.instance;
        String prefKey = getPrefKey();
        // Copied so the loop works on its own set rather than the one the preferences returned.
        Set<String> savedSet = new HashSet<>(pref.preferences.getStringSet(prefKey, new HashSet<>()));
        getDownloads().clear();
        for (String line : savedSet) {
            IDownloadInfo info = new DownloadInfo(line);
            IDownload download = makeDownload(info);
            updateOrAddDownload(download);
        }
    }


}
