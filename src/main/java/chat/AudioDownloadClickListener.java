package chat;

import android.content.DialogInterface;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

import app.prefs.AppPreferences;

/**
 * The "yes" button of the voice download dialog: downloads the sealed voice file of the message
 * and opens it with the room's key pair.
 */
public class AudioDownloadClickListener implements DialogInterface.OnClickListener {
    public final CustomHolderMessagesActivity activity;
    public final View view;
    public final String path;
    public final String messageId;

    public AudioDownloadClickListener(final CustomHolderMessagesActivity activity, final View view, final String path, final String messageId) {
        this.activity = activity;
        this.view = view;
        this.path = path;
        this.messageId = messageId;
    }

    public String fileType() {
        return "AUDIO";
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        String roomPrivateKey = AppPreferences.instance.getJsonMap("cipherKeys").get(activity.roomId);
        CustomHolderMessagesActivity.downloadFile(activity, view, path, messageId,
                activity.chatRoom.extra, roomPrivateKey, fileType());
    }
}
