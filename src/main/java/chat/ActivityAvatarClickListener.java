/*
 * Adapts avatar taps in incoming video message holders to the chat activity: each tap's image view
 * and data string go unchanged to showUserMenu on the activity given at construction.
 */
package chat;

import android.widget.ImageView;

import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVideoMessageViewHolder;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

/**
 * Click listener that delegates avatar click callbacks to the chat activity.
 */
public final class ActivityAvatarClickListener implements CustomIncomingVideoMessageViewHolder.OnAvatarClickListener {
    public final CustomHolderMessagesActivity activity;

    public ActivityAvatarClickListener(final CustomHolderMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvatarClick(final ImageView item, final String data) {
         activity.showUserMenu(item, data);
    }
}
