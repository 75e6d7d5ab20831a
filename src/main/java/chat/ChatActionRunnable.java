package chat;

import android.view.View;
import android.widget.ProgressBar;

import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.PoiCommentsPollingTask;

import java.util.Objects;

/**
 * The meaning of first and second depends on action. 0 is a chat activity and a video message. 1
 * is a chat activity and a progress bar. 2 is the photo's ImageLoadListener and an image message. Any other
 * value is a polling task and a comment.
 */
public final class ChatActionRunnable implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;

    public ChatActionRunnable(final Object first, final Object second, final int action) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                ((CustomHolderMessagesActivity) first).addVideoMessage((ChatMessageData) second);
                break;

            case 2:
                CustomHolderMessagesActivity.addImageMessage(((ImageLoadListener) first).activity, (ChatMessageData) second);
                break;

            case 1:
                CustomHolderMessagesActivity activity = (CustomHolderMessagesActivity) first;
                ProgressBar spinner = (ProgressBar) second;
                // The activity is required, but the progress bar may be null.
                Objects.requireNonNull(activity);

                if (spinner != null) {
                    spinner.setVisibility(View.GONE);
                }
                AGActionBarActivity.showToast(activity.getString(R.string.something_went_wrong));
                break;

            // Every action value other than 0, 1 and 2 ends up here.
            default:
                ((PoiCommentsPollingTask) first).activity.openCommentsForDate((Comment) second);
                break;
        }
    }
}
