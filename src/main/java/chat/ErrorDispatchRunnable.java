/*
 * Runs one of three UI reactions chosen by action, casting target to the matching type: 0 hides
 * the chat spinner, 1 hides the image loader's spinner overlay and shows a failure toast, and any
 * other value inserts a no-network item into the services screen.
 */
package chat;

import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;

/**
 * Action 0 needs the chat activity and 1 needs a ImageLoadListener. Every other value treats target
 * as HotelInfoServicesActivity.
 */
public final class ErrorDispatchRunnable implements Runnable {
    public final int action;
    public final Object target;

    public ErrorDispatchRunnable(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                CustomHolderMessagesActivity.hideSpinner(((CustomHolderMessagesActivity) target));
                break;

            // Placing default before case 1 changes nothing: action 1 still reaches its own case,
            // and only unmatched values land here.
            default:
                HotelInfoServicesActivity.insertNoNetworkItem(((HotelInfoServicesActivity) target));
                break;

            case 1:
                ImageLoadListener loaderState = ((ImageLoadListener) target);
                if (loaderState.activity.spinnerLayout != null) {
                    loaderState.activity.spinnerLayout.setVisibility(View.GONE);
                    loaderState.activity.spinnerLayout.invalidate();
                }
                // The toast is shown even when spinnerLayout is null.
                AGActionBarActivity.showToast(loaderState.activity.getResources().getString(R.string.something_went_wrong));
                break;
        }
    }
}
