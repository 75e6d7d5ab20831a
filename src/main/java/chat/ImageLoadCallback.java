/*
 * Glide listener for a picked gallery image. On failure it logs the error, posts an error report
 * and the kind-0 ChatActivityTask to the UI thread, and quits the handler thread. On success it
 * saves the resized bitmap under mediaName and builds an IMAGE message with a .jpg extension. It
 * then posts that message for display and uploads it at once only when mobile data is connected.
 */
package chat;

import android.graphics.Bitmap;
import android.os.HandlerThread;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyrotia.audioguide.data.questions.MultiTaskRunnable;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

import java.util.ArrayList;

import app.settings.AppState;
import logging.Logger2;

/**
 * Receives a picked gallery image: stores it resized as a new image message, shows it and uploads
 * it, then hides the spinner and ends the handler thread.
 */
public final class ImageLoadCallback implements RequestListener<Bitmap> {
    public final CustomHolderMessagesActivity host;
    public final HandlerThread thread;
    public final String mediaName;

    public ImageLoadCallback(final CustomHolderMessagesActivity host, final HandlerThread thread, final String mediaName) {
        this.host = host;
        this.thread = thread;
        this.mediaName = mediaName;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        Logger2.error("CustomHolderMessagesActivity", "Exception!!!", e);
        // The two tasks run on the UI thread in the order they are posted: the error report first,
        // then the kind-0 task.
        host.runOnUiThread(new ErrorReportRunnable(host, 0));
        host.runOnUiThread(new ChatActivityTask(host, 0));
        thread.quitSafely();
        // Returning false lets Glide go on and tell the target about the failure as well.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        try {
            CustomHolderMessagesActivity.saveResizedImage(host, resource, mediaName);
            ChatMessageData message = host.createMediaMessage(mediaName, "IMAGE", ".jpg", 0);
            // The message exists before this post, so the kind-2 runnable gets a filled-in
            // message.
            host.runOnUiThread(new MultiTaskRunnable(this, message, 2));
            // Without a mobile data connection no upload is started here; the stored message is
            // left as it is.
            if (AppState.isMobileDataConnected()) {
                ArrayList<ChatMessageData> items = new ArrayList<>();
                items.add(message);
                host.uploadMessages(items);
            }
        } catch (Exception ex) {
            Logger2.error("CustomHolderMessagesActivity", "Exception!!!", ex);
            host.runOnUiThread(new ErrorReportRunnable(host, 0));
        } finally {
            // Runs after both success and exception. After an error, the error report is posted
            // before this task.
            host.runOnUiThread(new ChatActivityTask(host, 0));
            thread.quitSafely();
        }
        // True tells Glide the bitmap was handled, so the target's own onResourceReady is skipped.
        return true;
    }
}
