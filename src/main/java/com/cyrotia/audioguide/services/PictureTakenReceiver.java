package com.cyrotia.audioguide.services;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.data.Comment;

import java.io.File;

import app.background.PhotoSavedTask;
import app.background.SaveCommentFailedTask;
import app.settings.AppState;

/**
 * Saves a photo just taken by the camera as a journal note at the last known location.
 */
public class PictureTakenReceiver {

    public void handleNewPicture(Context context, Uri uri) {
        save(context, uri, Comment.CommentMimeType.PHOTO, PhotoSavedTask.instance);
    }

    /**
     * Saves the file behind uri as a journal note and hands it to the screens waiting for the
     * just-made comment; a failure hands them a comment with the id "error" and says so.
     */
    public static void save(Context context, Uri uri, Comment.CommentMimeType type, Runnable onSaved) {
        String path = filePath(context, uri);
        Comment saved = path == null ? null : CommentHelper.saveMarker(AppState.instance.getLastLocation(), new File(path), type, null);
        Runnable message = onSaved;
        if (saved == null) {
            saved = new Comment();
            saved.setId("error");
            message = SaveCommentFailedTask.instance;
        }
        AppData.getInstance().setJustMadeComment(saved);
        if (message != null) new Handler(Looper.getMainLooper()).post(message);
    }

    /** The file behind a media store URI, or null. */
    public static String filePath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
