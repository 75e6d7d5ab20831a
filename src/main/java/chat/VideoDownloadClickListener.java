package chat;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

/**
 * The "yes" button of the video download dialog: like the voice one, for a video.
 */
public final class VideoDownloadClickListener extends AudioDownloadClickListener {

    public VideoDownloadClickListener(final CustomHolderMessagesActivity activity, final View view, final String path, final String messageId) {
        super(activity, view, path, messageId);
    }

    @Override
    public String fileType() {
        return "VIDEO";
    }
}
