/*
 * Toggles the chat activity's progress overlay from a posted Runnable: action 0 hides it through
 * hideSpinner, while any other value shows it with the chat_compress text.
 */
package chat;

import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

public final class ChatActivityTask implements Runnable {
    public final int action;
    public final CustomHolderMessagesActivity activity;

    public ChatActivityTask(final CustomHolderMessagesActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                CustomHolderMessagesActivity.hideSpinner(activity);

                break;

            default:
                // When spinnerLayout is null, nothing is shown and spinnerText is left untouched.
                if (activity.spinnerLayout != null) {
                    activity.spinnerLayout.setVisibility(View.VISIBLE);
                    activity.spinnerLayout.invalidate();
                    activity.spinnerText.setText(activity.getResources().getString(R.string.chat_compress));
                    activity.spinnerText.invalidate();
                }
                break;
        }
    }
}
