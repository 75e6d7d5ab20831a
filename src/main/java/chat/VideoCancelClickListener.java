package chat;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

/**
 * The "cancel" button of the video download dialog: it only closes the dialog.
 */
public final class VideoCancelClickListener implements DialogInterface.OnClickListener {
    public final CustomHolderMessagesActivity activity;

    public VideoCancelClickListener(final CustomHolderMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
