package com.cyrotia.audioguide.services;

import android.content.Context;
import android.net.Uri;

import com.cyrotia.audioguide.data.couch.data.Comment;

/**
 * Saves a video just recorded by the camera as a journal note at the last known location.
 */
public class VideoTakenReceiver {

    public void handleNewVideo(Context context, Uri uri) {
        PictureTakenReceiver.save(context, uri, Comment.CommentMimeType.VIDEO, null);
    }
}
