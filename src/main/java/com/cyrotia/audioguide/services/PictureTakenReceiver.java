package com.cyrotia.audioguide.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.data.Comment;

import java.io.File;

import app.background.PhotoSavedTask;
import app.background.SaveCommentFailedTask;
import app.settings.AppState;

/**
 * Saves a photo just taken by the camera as a journal note at the last known location.
 */
public class PictureTakenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleNewPicture(context, intent.getData());
    }

    public void handleNewPicture(Context context, Uri uri) {
        String path = filePath(context, uri);
        if (path == null) return;
        Comment saved = CommentHelper.saveMarker(AppState.instance.getLastLocation(), new File(path), Comment.CommentMimeType.PHOTO, null);
        new Handler(Looper.getMainLooper()).post(saved != null ? PhotoSavedTask.instance : SaveCommentFailedTask.instance);
    }

    /** The file behind a media store URI, or null. */
    public static String filePath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
