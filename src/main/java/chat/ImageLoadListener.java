/*
 * Glide listener for a photo just taken with the camera. On success it saves a resized copy under
 * mediaName and deletes the full-size file at fileUri. It then builds an IMAGE message, posts it
 * for display, uploads it when mobile data is connected, and posts the kind-0 ChatActivityTask. On
 * failure or exception it posts ErrorDispatchRunnable kind 1 instead. The handler thread is quit
 * in every case.
 */
package chat;

import android.graphics.Bitmap;
import android.os.HandlerThread;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

import java.io.File;
import java.util.ArrayList;

import app.settings.AppState;
import logging.Logger2;

/**
 * Receives a photo just taken: stores it resized as a new image message, removes the full-size
 * file, shows the message and uploads it, then hides the spinner and ends the handler thread.
 */
public final class ImageLoadListener implements RequestListener<Bitmap> {
    public final CustomHolderMessagesActivity activity;
    public final HandlerThread thread;
    public final String mediaName;
    public final String fileUri;

    public ImageLoadListener(final CustomHolderMessagesActivity activity, final HandlerThread thread, final String mediaName, final String fileUri) {
        this.activity = activity;
        this.thread = thread;
        this.mediaName = mediaName;
        this.fileUri = fileUri;
    }

    /** Shows the spinner with the compress text. */
    public static void startLoading(final ImageLoadListener listener) {
        // Runs on the caller's thread; it is called directly, not posted to the UI thread.
        new ChatActivityTask(listener.activity, 1).run();
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        Logger2.error("CustomHolderMessagesActivity", "Exception!!!", e);
        // Called before the error runnable is posted, so the files under mediaName are handled
        // first.
        CustomHolderMessagesActivity.deleteMediaFiles(activity, mediaName);
        activity.runOnUiThread(new ErrorDispatchRunnable(this, 1));
        thread.quitSafely();
        // Returning false lets Glide also report the failure to the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        try {
            CustomHolderMessagesActivity.saveResizedImage(activity, resource, mediaName);
            // The full-size file is deleted only after the resized copy is saved. If saving
            // throws, the file stays. The result of delete is not checked.
            new File(fileUri).delete();
            ChatMessageData message = activity.createMediaMessage(mediaName, "IMAGE", ".jpg", 0);
            activity.runOnUiThread(new ChatActionRunnable(this, message, 2));
            if (AppState.isMobileDataConnected()) {
                ArrayList<ChatMessageData> items = new ArrayList<>();
                items.add(message);
                activity.uploadMessages(items);
            }
            // Posted only on success, inside the try. The error path posts only
            // ErrorDispatchRunnable, unlike ImageLoadCallback, which posts the kind-0 task in
            // finally.
            activity.runOnUiThread(new ChatActivityTask(activity, 0));
        } catch (Exception ex) {
            Logger2.error("CustomHolderMessagesActivity", "Exception!!!", ex);
            activity.runOnUiThread(new ErrorDispatchRunnable(this, 1));
        } finally {
            // quitSafely lets messages already queued on the thread finish before it stops.
            thread.quitSafely();
        }
        // True means Glide skips the target's onResourceReady.
        return true;
    }
}
