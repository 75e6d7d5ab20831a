/*
 * Backs ADownloadManager with Android's system DownloadManager, reached through
 * AppState.instance.downloadManager. Each system row is read into an AGDownload holding id, local
 * URI, source URI, byte counts and a mapped status, and the provider list is every row of an
 * unfiltered query. startDownload chooses between reusing a tracked download, reporting an already
 * complete file and enqueueing a new system request, judging a file complete when its length
 * equals the system's total size. The rest decides whether tracked app-data downloads are complete
 * by parsing their toString text, and removes system rows and storage entries whose text contains
 * given keys.
 */
package com.cyrotia.audioguide.data.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.settings.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DMDownloadManager extends ADownloadManager {
    private static final String TAG = "DMDownloadManager";
    /**
     * Created on first use of the class, and the constructor loads saved downloads, so the first
     * getInstance call reads preferences.
     */
    private static final DMDownloadManager instance = new DMDownloadManager();
    /**
     * Once true, areDownloadsAppDataFinished answers true without checking again.
     */
    public boolean completed;

    public static DMDownloadManager getInstance() {
        return instance;
    }

    private DMDownloadManager() {
        loadDownloadsFromPreferences();
    }

    @Override
    public String getPrefKey() {
        return "dm_downloads_set";
    }

    @Override
    public List<IDownload> getDownloadsFromProvider() {
        // An empty Query has no filter, so every row the system returns is read on each call.
        return getDownloadsMapFromSystemDM(new DownloadManager.Query());
    }

    @Override
    public void sync(Context context) {

    }

    @Override
    public IDownload makeDownload(IDownloadInfo toWrap) {
        // Saved info is wrapped with no listener and a Long.MAX_VALUE total.
        return new AGDownload(toWrap);
    }

    /**
     * Returns the system id of the download used, or 0 when nothing is tracked, started or found.
     * Checks run in order: a tracked unfinished download is handed to the updater; a tracked
     * finished one is reported complete when its target is null or consistent; an inconsistent
     * target starts or reuses a system download; anything left is reported complete from the
     * system row.
     */
    synchronized public long startDownload(IDownloadInfoProto infoProto, IDownloadListener listener) {
        long res = 0;
        IDownload info = findDownload(infoProto.getSourceUri());
        if (info != null) {
            if (listener != null) {
                info.setListener(listener);
            }
            // An unfinished tracked download goes back through updateOrAddDownload so its listener
            // gets progress ticks.
            if (!info.getStatus().equals(IDownloadInfo.DownloadStatus.FINISHED)) {
                if (listener != null) {
                    info.setListener(listener);
                }
                updateOrAddDownload(info);
                return info.getId();
            }
            // if download was finished and info has target location, it must be checked for consistency
            if (infoProto.getTargetUri() == null || isDownloadConsistent(infoProto)) {
                if (listener != null) {
                    listener.onDownloadProgressChanged(info, 100);
                    listener.onDownloadFinished(info);
                }
                return info.getId();
            }
        }
        // When AppState.isMobileDataConnected() is false no system download starts, info keeps the
        // tracked entry found above, if any, and that entry is merged again with the listener;
        // with nothing tracked the method returns 0.
        if (infoProto.getTargetUri() != null && !isDownloadConsistent(infoProto)) {
            if (AppState.isMobileDataConnected()) {
                info = startSystemDownload(infoProto);
            }
            if (info == null) return res;
            if (listener != null) {
                info.setListener(listener);
            }
            updateOrAddDownload(info);
            return info.getId();
        }
        // Reached when the target is null or the file matches the system size; returns 0 when the
        // system holds no row for this URI.
        IDownload current = getActiveBySorceUri(infoProto.getSourceUri(), getDownloadsFromProvider());
        if (current == null) return res;
        if (listener != null) {
            listener.onDownloadProgressChanged(current, 100);
            listener.onDownloadFinished(current);
        }
        return current.getId();
    }

    /**
     * True only when the target file exists and the system row chosen for the source URI reports a
     * total equal to the file length; a missing file, no row or a size mismatch gives false.
     */
    private boolean isDownloadConsistent(IDownloadInfoProto infoProto) {
        File file = new File(infoProto.getTargetUri());
        if (file.exists()) {
            IDownload current = getActiveBySorceUri(infoProto.getSourceUri(), getDownloadsFromProvider());
            if (current != null) {
                if (current.getTotal() == file.length()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If the file already exists and the system already holds a row for this URI, that row is
     * returned without enqueueing; otherwise the request is enqueued with the file as destination
     * and the new row is read back by its id, which can give null when no row is found.
     */
    private IDownload startSystemDownload(IDownloadInfoProto infoProto) {
        File file = new File(infoProto.getTargetUri());
        DownloadManager.Query query0 = new DownloadManager.Query();
        List<IDownload> list = getDownloadsFromProvider();
        IDownload aDown = getActiveBySorceUri(infoProto.getSourceUri(), list);
        if (file.exists() && aDown != null) return aDown;
        Utils.createFolderForFile(infoProto.getTargetUri());
        Uri uri = Uri.fromFile(file);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(infoProto.getSourceUri()));
        request.setDestinationUri(uri);
        long downloadId = AppState.instance.downloadManager.enqueue(request);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        return getDownloadFromSystemDM(query);
    }

    private IDownloadInfo.DownloadStatus calculateStatus(String fileName, int dmStatus) {
        IDownloadInfo.DownloadStatus outStatus = IDownloadInfo.DownloadStatus.INVALID;
        // Running and paused both map to INPROGRESS; any other system status, failure included,
        // becomes INVALID, which AGDownload.isFinished treats as finished.
        switch (dmStatus) {
            case DownloadManager.STATUS_RUNNING:
            case DownloadManager.STATUS_PAUSED:
                outStatus = IDownloadInfo.DownloadStatus.INPROGRESS;
                break;
            case DownloadManager.STATUS_PENDING:
                outStatus = IDownloadInfo.DownloadStatus.PENDING;
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                outStatus = IDownloadInfo.DownloadStatus.FINISHED;
                break;
        }
        return outStatus;
    }

    private AGDownload getDownloadfromCursor(Cursor cursor) {
        // COLUMN_URI becomes the source URI and COLUMN_LOCAL_URI the target, matching the map key
        // used elsewhere.
        String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        long bytesDownloaded = cursor.getLong(cursor.getColumnIndex
                (DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        long dwTotalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.
                COLUMN_TOTAL_SIZE_BYTES));
        long dwId = cursor.getLong(cursor.getColumnIndex(DownloadManager.
                COLUMN_ID));
        int dmStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        IDownloadInfo.DownloadStatus downloadStatus = calculateStatus(uri, dmStatus);

        return new AGDownload(dwId, fileName, uri, downloadStatus, dwTotalSize, bytesDownloaded, IDownload.DOWTYPE.TYPE_DM_DOWNLOAD);
    }

    /**
     * Reads only the first row, returns null on an empty cursor, and closes the cursor on both
     * paths.
     */
    private AGDownload getDownloadFromSystemDM(DownloadManager.Query query) {
        Cursor cursor = AppState.instance.downloadManager.query(query);
        if (cursor.moveToFirst()) {
            AGDownload info = getDownloadfromCursor(cursor);
            cursor.close();
            return info;
        }
        cursor.close();
        return null;
    }

    /**
     * A null cursor yields an empty list; each row becomes a new AGDownload, so membership checks
     * in updateDownloadsInternally rely on its equals.
     */
    private List<IDownload> getDownloadsMapFromSystemDM(DownloadManager.Query query) {
        Cursor cursor = AppState.instance.downloadManager.query(query);
        List<IDownload> result = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    IDownload h = getDownloadfromCursor(cursor);
                    result.add(h);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Looks only at tracked downloads whose text contains one of three marker strings; others are
     * skipped. For a marked one, positive downloaded and total counts with progress below 100
     * return false, a progress of 100 with isFinished continues, and any other case, such as a
     * zero count, returns false. An empty map or no marked entries returns true.
     */
    public boolean areDownloadsAppDataFinished() {
        if (completed) return true;
        Collection<IDownload> set = getDownloads().values();
        try {
            for (IDownload download : set) {
                // toString() gives "downloaded::total::progress::info"
                String downloadText = download.toString();
                if (downloadText.contains("CyroTia-Mobile")) {
                    String[] pieces = downloadText.split("::");
                    // Example: "500::1000::50::..." returns false; "1000::1000::100::..." with a
                    // FINISHED status continues. A count beyond int range, such as the
                    // Long.MAX_VALUE total, fails Integer.parseInt and the catch returns false.
                    if (Integer.parseInt(pieces[0]) > 0 && Integer.parseInt(pieces[1]) > 0) {
                        if (Integer.parseInt(pieces[0]) > 0 &&
                                Integer.parseInt(pieces[1]) > 0 &&
                                Integer.parseInt(pieces[2]) < 100) {
                            return false;
                        } else {
                            if (download.isFinished()) continue;
                        }
                    }
                    return false;
                }
                // Same test for the second marker; a download containing several markers is
                // decided by the first block it matches.
                if (downloadText.contains(".mbtiles")) {
                    String[] pieces = downloadText.split("::");
                    if (Integer.parseInt(pieces[0]) > 0 && Integer.parseInt(pieces[1]) > 0) {
                        if (Integer.parseInt(pieces[0]) > 0 &&
                                Integer.parseInt(pieces[1]) > 0 &&
                                Integer.parseInt(pieces[2]) < 100) {
                            return false;
                        } else {
                            if (download.isFinished()) continue;
                        }
                    }
                    return false;
                }
                if (downloadText.contains("_13-gh")) {
                    String[] pieces = downloadText.split("::");
                    if (Integer.parseInt(pieces[0]) > 0 && Integer.parseInt(pieces[1]) > 0) {
                        if (Integer.parseInt(pieces[0]) > 0 &&
                                Integer.parseInt(pieces[1]) > 0 &&
                                Integer.parseInt(pieces[2]) < 100) {
                            return false;
                        } else {
                            if (download.isFinished()) continue;
                        }
                    }
                    return false;
                }
            }
        } catch (Exception err) {
            return false;
        }
        // Latched only after a full pass with no false result, so later calls skip the scan.
        completed = true;
        return true;
    }

    /**
     * Removes system rows whose text contains any key, then deletes files and folders directly
     * under the internal and external storage roots whose path contains any key.
     */
    private void cleanSystemDM(List<String> list) {
        if (list == null || list.isEmpty()) return;
        List<IDownload> dmList = getDownloadsMapFromSystemDM(new DownloadManager.Query());
        DownloadManager downloadManager = AppState.instance.downloadManager;
        if (dmList.size() > 0) {
            // The array is sized to all rows; slots for rows that match no key stay 0 and are
            // passed to remove along with the matched ids.
            long[] longIds = new long[dmList.size()];
            int counter = 0;
            for (IDownload download : dmList) {
                for (String key : list) {
                    if (download.toString().contains(key)) {
                        longIds[counter++] = download.getId();
                        break;
                    }
                }
            }
            downloadManager.remove(longIds);
        }

        File inner = new File(AppState.getStoragePath());

        try {
            // listFiles gives null when the root is not a readable directory; the loop then throws
            // and the catch skips this root.
            File[] files = inner.listFiles();
            for (File file : files) {
                for (String key : list) {
                    if (file.toString().contains(key)) {
                        // A directory delete is tried up to twice more while it reports failure.
                        if (file.isDirectory()) {
                            boolean result = deleteDirectory(file);
                            if (!result) {
                                result = deleteDirectory(file);
                            }
                            if (!result) {
                                deleteDirectory(file);
                            }
                        } else {
                            file.delete();
                        }
                    }
                }
            }

        } catch (Exception er) {

        }

        // The external root is scanned the same way after the internal one.
        inner = new File(AppState.getExternalStoragePath());

        try {
            File[] files = inner.listFiles();
            for (File file : files) {
                for (String key : list) {
                    if (file.toString().contains(key)) {
                        if (file.isDirectory()) {
                            boolean result = deleteDirectory(file);
                            if (!result) {
                                result = deleteDirectory(file);
                            }
                            if (!result) {
                                deleteDirectory(file);
                            }
                        } else {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Recursively empties the directory and then deletes it; the result is only that final delete,
     * which fails if any child was left behind.
     */
    private static boolean deleteDirectory(File path) {
        try {
            if (path.exists() && path.listFiles() != null) {
                File[] files = path.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return (path.delete());
    }

    /**
     * Works like the one-argument version but skips any row or path whose text also contains
     * notIn; a null or empty notIn falls back to it. The per-entry try lets the scan go on past
     * one failing file.
     */
    public void cleanSystemDM(List<String> list, String notIn) {
        if (list == null || list.isEmpty()) return;
        if (notIn == null || notIn.isEmpty()) {
            cleanSystemDM(list);
            return;
        }
        List<IDownload> dmList = getDownloadsMapFromSystemDM(new DownloadManager.Query());
        DownloadManager downloadManager = AppState.instance.downloadManager;
        if (dmList.size() > 0) {
            long[] longIds = new long[dmList.size()];
            int counter = 0;
            for (IDownload download : dmList) {
                for (String key : list) {
                    if (download.toString().contains(key) && !download.toString().contains(notIn)) {
                        longIds[counter++] = download.getId();
                        break;
                    }
                }
            }
            downloadManager.remove(longIds);
        }

        File inner = new File(AppState.getStoragePath());

        try {
            File[] files = inner.listFiles();
            for (File file : files) {
                for (String key : list) {
                    try {
                        if (file.toString().contains(key) && !file.toString().contains(notIn)) {
                            if (file.isDirectory()) {
                                boolean result = deleteDirectory(file);
                                if (!result) {
                                    result = deleteDirectory(file);
                                }
                                if (!result) {
                                    deleteDirectory(file);
                                }
                            } else {
                                file.delete();
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
            }
        } catch (Exception ignored) {

        }

        inner = new File(AppState.getExternalStoragePath());

        try {
            File[] files = inner.listFiles();
            for (File file : files) {
                for (String key : list) {
                    try {
                        if (file.toString().contains(key) && !file.toString().contains(notIn)) {
                            if (file.isDirectory()) {
                                boolean result = deleteDirectory(file);
                                if (!result) {
                                    result = deleteDirectory(file);
                                }
                                if (!result) {
                                    deleteDirectory(file);
                                }
                            } else {
                                file.delete();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }
}
