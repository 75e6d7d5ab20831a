/*
 * Handles the camera result for AGActionBarActivity's video capture. On RESULT_OK with videoUri
 * set, it notifies observers of that URI and hands it to VideoTakenReceiver. A missing URI, or a
 * failure in that hand-off, stores a Comment with id error in AppData and shows a toast.
 * Exceptions that escape this handling end in a single log call, and the finally block clears
 * mediaCaptureInProgress on every path.
 */
package app.ui.handlers;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.VideoTakenReceiver;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.Objects;

import logging.Logger2;

public final class VideoResultCallback implements ActivityResultCallback {
    public final AGActionBarActivity activity;

    @Override
    public final void onActivityResult(Object o) {
        AGActionBarActivity host = this.activity;
        ActivityResult result = (ActivityResult) o;
        Box.Native boxNative = AGActionBarActivity.nativeBox;
        Objects.requireNonNull(host);

        try {
            // failure carries the exception to the log call after the labeled block; it is set
            // only on the two paths that leave the block without returning.
            Exception failure;
            handled:
            {
                Uri videoUri;
                try {
                    // Any code other than -1 (RESULT_OK), cancel included, returns with no error
                    // comment or toast.
                    if (result.getResultCode() != -1) {
                        return;
                    }
                    videoUri = host.videoUri;
                    if (videoUri == null) {
                        Comment comment = new Comment();
                        comment.setId("error");
                        AppData.getInstance().setJustMadeComment(comment);
                        AGActionBarActivity.showToast(host.getString(R.string.save_comment_failed));
                        return;
                    }
                } catch (Exception e) {
                    failure = e;
                    break handled;
                }

                try {
                    host.getContentResolver().notifyChange(videoUri, null);
                    new VideoTakenReceiver().handleNewVideo(host, videoUri);
                    return;
                } catch (Exception e) {
                    // the error handling runs once more if it fails itself
                    try {
                        Comment comment_1 = new Comment();
                        comment_1.setId("error");
                        AppData.getInstance().setJustMadeComment(comment_1);
                        AGActionBarActivity.showToast(host.getResources().getString(R.string.something_went_wrong));
                        Logger2.error("AGActionBarActivity", "Exception!!!", e);
                        return;
                    } catch (Exception retryError) {
                        try {
                            Comment comment_2 = new Comment();
                            comment_2.setId("error");
                            AppData.getInstance().setJustMadeComment(comment_2);
                            AGActionBarActivity.showToast(host.getResources().getString(R.string.something_went_wrong));
                            Logger2.error("AGActionBarActivity", "Exception!!!", retryError);
                            return;
                        } catch (Exception lastError) {
                            // Control falls out of the block to the log below only when both
                            // attempts fail.
                            failure = lastError;
                        }
                    }
                }
            }

            Logger2.error("AGActionBarActivity", "Exception!!!", failure);
        } finally {
            // Clearing still runs for Errors, which no catch here handles.
            AGActionBarActivity.mediaCaptureInProgress = false;
        }
    }

    public VideoResultCallback(AGActionBarActivity activity) {
        this.activity = activity;
    }
}
