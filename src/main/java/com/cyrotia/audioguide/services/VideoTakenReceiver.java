package com.cyrotia.audioguide.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.data.Comment;

import java.io.File;

import app.background.SaveCommentFailedTask;
import app.settings.AppState;

/**
 * Saves a video just recorded by the camera as a journal note at the last known location.
 */
public class VideoTakenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleNewVideo(context, intent.getData());
    }

    public void handleNewVideo(Context context, Uri uri) {
        String path = PictureTakenReceiver.filePath(context, uri);
        if (path == null) return;
        if (CommentHelper.saveMarker(AppState.instance.getLastLocation(), new File(path), Comment.CommentMimeType.VIDEO, null) == null) {
            new Handler(Looper.getMainLooper()).post(SaveCommentFailedTask.instance);
        }
    }
}
