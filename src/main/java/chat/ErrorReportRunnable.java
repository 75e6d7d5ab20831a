/*
 * Dispatches a UI step by action, each case casting target to its own type: 1 hides a video send
 * task's spinner and shows a failure toast, 2 restarts image loading, 3 starts the POI icon
 * auto-scroll, 0 shows a failure toast for the chat activity, and other values refresh the
 * services list.
 */
package chat;

import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ServicesFlagRunnable;

/**
 * Action 0 takes the chat activity, 1 a VideoSendTask, 2 a ImageLoadListener, and 3 a
 * HotelInfoPOIActivity. Any other value takes a HotelInfoServicesActivity.
 */
public final class ErrorReportRunnable implements Runnable {
    public final int action;
    public final Object target;

    public ErrorReportRunnable(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (action) {
            case 1:
                VideoSendTask task = ((VideoSendTask) target);
                // Skipping the hide when spinnerLayout is null still lets the toast below appear.
                if (task.activity.spinnerLayout != null) {
                    task.activity.spinnerLayout.setVisibility(View.GONE);
                    task.activity.spinnerLayout.invalidate();
                }
                AGActionBarActivity.showToast(task.activity.getResources().getString(R.string.something_went_wrong));

                break;

            case 2:
                ImageLoadListener.startLoading(((ImageLoadListener) target));
                break;

            case 3:
                ((HotelInfoPOIActivity) (target)).startIconsAutoScroll();
                break;

            default:
                // The list is refreshed and ServicesFlagRunnable posted to the recycler view only
                // when adapter and items are both set and the activity is not stopped; otherwise
                // only loading is set to true.
                if (((HotelInfoServicesActivity) (target)).adapter != null && !((HotelInfoServicesActivity) (target)).isStopped && ((HotelInfoServicesActivity) (target)).items != null) {
                    ((HotelInfoServicesActivity) (target)).adapter.notifyDataSetChanged();
                    ((HotelInfoServicesActivity) (target)).recyclerView.post(new ServicesFlagRunnable(((HotelInfoServicesActivity) (target))));
                } else {
                    ((HotelInfoServicesActivity) (target)).loading = true;
                }
                break;

            // Though written after default, case 0 is matched directly, so action 0 never falls
            // into the services branch.
            case 0:
                AGActionBarActivity.showToast(((CustomHolderMessagesActivity) target).getResources().getString(R.string.something_went_wrong));
                break;
        }
    }
}
