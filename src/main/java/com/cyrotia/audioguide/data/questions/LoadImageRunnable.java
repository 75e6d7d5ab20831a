/*
 * Runs one of two deferred jobs chosen by a mode fixed in the constructor. Mode 0 reports a
 * received prize to QuestionsHelper with a key, two strings and a HandlerThread. Mode 1 starts
 * loading an image from a Uri into a Bitmap for the chat activity. The shared fields are typed
 * Object so both constructors can fill them, and run casts them back according to the mode.
 */
package com.cyrotia.audioguide.data.questions;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.HandlerThread;

import chat.ChatActivityTask;
import chat.ImageLoadCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

import java.util.Objects;

public final class LoadImageRunnable implements Runnable {
    public final Object subject;
    public final Object argument;
    public final HandlerThread thread;
    public final String key;
    public final int id;

    /**
     * Sets mode 0; firstValue and secondValue are passed on in that order as subject and argument.
     */
    public LoadImageRunnable(String key, String firstValue, java.lang.String secondValue, HandlerThread handlerThread) {
        this.id = 0;
        this.key = key;
        this.subject = firstValue;
        this.argument = secondValue;
        this.thread = handlerThread;
    }

    public LoadImageRunnable(CustomHolderMessagesActivity customHolderMessagesActivity, android.net.Uri uri, HandlerThread handlerThread, String key) {
        this.id = 1;
        this.subject = customHolderMessagesActivity;
        this.argument = uri;
        this.thread = handlerThread;
        this.key = key;
    }

    @Override
    public final void run() {
        // Any id other than 0 takes the image path, so the casts there rely on the second
        // constructor having been used.
        switch(this.id) {
            case 0:
                String prizeKey = this.key;
                QuestionsHelper.sendPrizeReceivedForNode(prizeKey, (String) this.subject, (String) this.argument, this.thread);
                return;
            default:
                CustomHolderMessagesActivity customHolderMessagesActivity = (CustomHolderMessagesActivity) this.subject;
                android.net.Uri uri = (android.net.Uri) this.argument;
                HandlerThread handlerThread = this.thread;
                String mediaKey = this.key;
                String mediaName = CustomHolderMessagesActivity.pendingMediaName;
                // Throws a NullPointerException before any UI or loading work if the activity is
                // null.
                Objects.requireNonNull(customHolderMessagesActivity);
                customHolderMessagesActivity.runOnUiThread(new ChatActivityTask(customHolderMessagesActivity,1));
                // Glide is bound to the activity's hostActivity, and submit() starts the load
                // asynchronously; the result goes to ImageLoadCallback, which also receives the
                // HandlerThread and key.
                RequestBuilder<Bitmap> requestBuilder = Glide.with(customHolderMessagesActivity.hostActivity).asBitmap();
                requestBuilder.load(uri);
                ImageLoadCallback callback = new ImageLoadCallback(customHolderMessagesActivity, handlerThread, mediaKey);
                requestBuilder.listener(callback);
                requestBuilder.submit();
                return;
        }
    }
}
