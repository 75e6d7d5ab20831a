/*
 * Carries out one of five tasks picked by action, casting target to the type that case needs.
 * Cases 0 and 1 show a failure toast, 3 refreshes the services list or marks it as loading, and
 * the default hides the start page's spinner. Case 2 does background work: it may fetch chat
 * messages, then refills the app data container, and finally asks the HandlerThread it was given
 * to quit.
 */
package chat;

import android.os.Build;
import android.os.HandlerThread;
import android.view.View;
import android.widget.RelativeLayout;

import app.settings.AppState;
import app.prefs.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatSync;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoParentForLoadPartnerActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SetFlagRunnable;
import logging.Logger2;

/**
 * target's type depends on action: 0 chat activity, 1 ImageLoadListener, 2 the HandlerThread running
 * this, 3 HotelInfoServicesActivity, any other value HotelInfoStartPageActivity.
 */
public final class LoadDataRunnable implements Runnable {
    public final int action;
    public final Object target;

    public LoadDataRunnable(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (action) {
            case 1:
                ImageLoadListener listener = (ImageLoadListener) target;
                AGActionBarActivity.showToast(listener.activity.getResources().getString(R.string.something_went_wrong));
                break;

            case 2:
                HandlerThread thread = (HandlerThread) target;
                try {
                    try {
                        // Fetches messages when fewer than two hotels have an active chat, the SDK
                        // is Lollipop or newer, a token is stored and mobile data is connected;
                        // with two or more, the same checks plus a non-null hotel id lead to the
                        // lookup below.
                        if (AppPreferences.instance.getHotelsWithActiveChat() < 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !HotelInfoPreferences.getToken().isEmpty() && AppState.isMobileDataConnected()) {
                            new ChatSync.FetchMessagesTask().call();
                        } else if (AppPreferences.instance.getHotelsWithActiveChat() >= 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !HotelInfoPreferences.getToken().isEmpty() && AppState.isMobileDataConnected() && AppPreferences.instance.getHotelId() != null) {
                            // pending stays true only when the current hotel id matches no allowed
                            // hotel: for hotel id h1 and allowed hotels h2 and h3 the loop finds
                            // no match and messages are fetched, while a match skips the fetch.
                            boolean pending = true;
                            for (IdentifiedItem hotel : ChatDB.getInstance().getAllAllowedHotels()) {
                                if (AppPreferences.instance.getHotelId().equals(hotel.id)) {
                                    pending = false;
                                    break;
                                }
                            }

                            if (pending) {
                                new ChatSync.FetchMessagesTask().call();
                            }
                        }
                    } catch (Exception ex) {
                        // Sync failures are only logged here, so the app data refill below still
                        // runs.
                        Logger2.error(HotelInfoParentForLoadPartnerActivity.class.getSimpleName(), "Exception!!!", ex);
                    }

                    AppData data = AppData.getInstance();
                    JsonRequestHelper.fillAppDataContainer(data.getContainer(), true, false);
                } catch (Exception ex) {
                    Logger2.error(HotelInfoParentForLoadPartnerActivity.class.getSimpleName(), "Exception!!!", ex);
                } finally {
                    // Quitting in finally stops the thread whether or not the refill succeeded.
                    thread.quitSafely();
                }
                break;

            case 3:
                // Refreshes and posts SetFlagRunnable only when adapter and items exist and the
                // activity is not stopped; otherwise only loading is set.
                if (((HotelInfoServicesActivity) (target)).adapter != null && !((HotelInfoServicesActivity) (target)).isStopped && ((HotelInfoServicesActivity) (target)).items != null) {
                    ((HotelInfoServicesActivity) (target)).adapter.notifyDataSetChanged();
                    ((HotelInfoServicesActivity) (target)).recyclerView.post(new SetFlagRunnable(((HotelInfoServicesActivity) (target))));
                } else {
                    ((HotelInfoServicesActivity) (target)).loading = true;
                }
                break;

            case 0:
                AGActionBarActivity.showToast(((CustomHolderMessagesActivity) target).getResources().getString(R.string.something_went_wrong));
                break;

            default:
                HotelInfoStartPageActivity activity = (HotelInfoStartPageActivity) target;
                RelativeLayout spinner = activity.findViewById(R.id.spinnerRL);
                if (spinner != null) {
                    spinner.setVisibility(View.GONE);
                    spinner.setAlpha(1F);
                }
                // spinnerShown is cleared even when spinnerRL is not found, so the flag goes false
                // regardless of the layout.
                activity.spinnerShown = false;

                break;
        }
    }
}
