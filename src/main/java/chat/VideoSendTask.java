/*
 * Runs on the given handler thread to send a picked video. It first posts the kind-1
 * ChatActivityTask to the UI thread. It then copies the file into CHAT_DIR as mediaName.mp4 and
 * stores a new VIDEO message in the message field. Next it posts a kind-2 DispatchRunnable and
 * uploads when mobile data is connected. update reads the message field, so it must run only after
 * run has set it.
 */
package chat;

import android.os.HandlerThread;

import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

import app.settings.AppState;
import logging.Logger2;

/**
 * Copies a picked video into the chat folder as a new video message, shows it and uploads it, then
 * ends its handler thread.
 */
public final class VideoSendTask implements Runnable {
    public final CustomHolderMessagesActivity activity;
    public final String mediaName;
    public final File videoFile;
    public final HandlerThread thread;
    public ChatMessageData message;

    public VideoSendTask(final CustomHolderMessagesActivity activity, final String mediaName, final File videoFile, final HandlerThread thread) {
        this.activity = activity;
        this.mediaName = mediaName;
        this.videoFile = videoFile;
        this.thread = thread;
    }

    /** Shows the sent video message and hides the spinner. */
    public static void update(final VideoSendTask task) {
        // Both calls touch views, so this belongs on the UI thread.
        CustomHolderMessagesActivity.hideSpinner(task.activity);
        task.activity.addVideoMessage(task.message);
    }

    @Override
    public void run() {
        try {
            activity.runOnUiThread(new ChatActivityTask(activity, 1));
            // FileUtils.copyFile replaces any file of the same name that already exists.
            FileUtils.copyFile(videoFile, new File(BaseChatActivity.CHAT_DIR, mediaName + ".mp4"));
            message = activity.createMediaMessage(mediaName, "VIDEO", ".mp4", 0);
            // message is assigned just before this post, so the posted runnable sees it.
            activity.runOnUiThread(new DispatchRunnable(this, 2));
            // Without mobile data, no upload is started here.
            if (AppState.isMobileDataConnected()) {
                ArrayList<ChatMessageData> items = new ArrayList<>();
                items.add(message);
                activity.uploadMessages(items);
            }
        } catch (Exception ex) {
            Logger2.error("CustomHolderMessagesActivity", "Exception!!!", ex);
            // If the copy fails, message stays null.
            activity.runOnUiThread(new ErrorReportRunnable(this, 1));
        } finally {
            // The thread is quit after success or failure; queued work still finishes first.
            thread.quitSafely();
        }
    }
}
