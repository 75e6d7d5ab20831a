/*
 * Handles the camera result for AGActionBarActivity's photo capture. On success with a photoUri
 * set, it notifies observers of that URI and hands it to PictureTakenReceiver. Every other outcome
 * stores a Comment with id error as AppData's just-made comment. The finally block clears
 * mediaCaptureInProgress on every path, including Errors.
 */
package app.ui.handlers;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.PictureTakenReceiver;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.Objects;

import logging.Logger2;

public final class PhotoResultCallback implements ActivityResultCallback {
    public final AGActionBarActivity activity;

    @Override
    public final void onActivityResult(Object o) {
        AGActionBarActivity host = this.activity;
        ActivityResult result = (ActivityResult) o;
        Box.Native boxNative = AGActionBarActivity.nativeBox;
        Objects.requireNonNull(host);

        try {
            // -1 is RESULT_OK; a missing photoUri is treated as a failed save.
            if (result.getResultCode() == -1) {
                Uri photoUri = host.photoUri;
                if (photoUri != null) {
                    try {
                        host.getContentResolver().notifyChange(photoUri, null);
                        new PictureTakenReceiver().handleNewPicture(host, photoUri);
                        return;
                    } catch (Exception e) {
                        Comment comment = new Comment();
                        comment.setId("error");
                        AppData.getInstance().setJustMadeComment(comment);
                        AGActionBarActivity.showToast(host.getResources().getString(R.string.something_went_wrong));
                        Logger2.error("AGActionBarActivity", "Exception!!!", e);
                        return;
                    }
                }

                Comment comment = new Comment();
                comment.setId("error");
                AppData.getInstance().setJustMadeComment(comment);
            } else {
                Comment comment_1 = new Comment();
                comment_1.setId("error");
                AppData.getInstance().setJustMadeComment(comment_1);
                // 0 is RESULT_CANCELED, which records the error comment without a toast; any other
                // code falls through to the save_comment_failed toast.
                if (result.getResultCode() == 0) {
                    return;
                }
            }

            AGActionBarActivity.showToast(host.getString(R.string.save_comment_failed));
        } catch (Exception e) {
            Logger2.error("AGActionBarActivity", "Exception!!!", e);
        } finally {
            AGActionBarActivity.mediaCaptureInProgress = false;
        }
    }

    public PhotoResultCallback(AGActionBarActivity activity) {
        this.activity = activity;
    }
}
