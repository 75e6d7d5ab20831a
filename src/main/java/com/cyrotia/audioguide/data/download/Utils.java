/*
 * Helpers for download files: one reads the status column of a DownloadManager row, and the others
 * create the directories a target path needs.
 */
package com.cyrotia.audioguide.data.download;

import android.app.DownloadManager;
import android.database.Cursor;

import java.io.File;

import logging.Logger2;

public class Utils {

    private static final String TAG = "Utils";


    /**
     * The cursor must already sit on a row, and only the status value is returned.
     */
    public static int checkStatus(Cursor cursor) {
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        return status;
    }

    /**
     * An existing path counts as success. Otherwise mkdirs runs, and false comes back when no
     * directory results or when mkdirs reports failure, which is logged.
     */
    public static boolean createFolder(String path) {
        File pathF = new File(path);

        if (!pathF.exists()) {
            if (!pathF.exists()) {
                boolean created = pathF.mkdirs();
                if (!pathF.isDirectory()) {
                    return false;
                }
                if (!created) {
                    Logger2.error(TAG, "mkdirs failed");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Cuts at the last separator, so '/a/b/c.mp3' creates '/a/b'. A path with no separator makes
     * substring throw.
     */
    public static boolean createFolderForFile(String filePath) {
        String outputFolder = filePath.substring(0, filePath.lastIndexOf(File.separator));
        return Utils.createFolder(outputFolder);
    }


}
