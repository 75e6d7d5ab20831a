package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;

import app.prefs.AppPreferences;
import app.settings.AppState;

/**
 * Dialog listener that clears the push subscription marks of the current hotel
 * and unsubscribes from push notifications
 */
public class ClearSubscriptionListener implements DialogInterface.OnClickListener {

    public final HotelInfoHotelAndCityEnterActivity activity;

    public ClearSubscriptionListener(HotelInfoHotelAndCityEnterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // without network connection only a warning is shown
        if (!AppState.isMobileDataConnected()) {
            HotelInfoUtils.showStringToast(activity, R.string.network_unavailable);
        } else {
            // The current hotel id is recorded under DisPushOwner and dropped from EnPushOwner and
            // MustBePushOwner, and the pending owner id is cleared, before the unsubscribe call.
            AppPreferences.instance.addDisPushOwner(AppPreferences.instance.getHotelId());
            AppPreferences.instance.removeEnPushOwner(AppPreferences.instance.getHotelId());
            AppPreferences.instance.removeMustBePushOwner(AppPreferences.instance.getHotelId());
            AppPreferences.instance.setOwnerIdToUnsubscribe(null);
            // Unsubscribes directly, while UnsubscribeDialogListener enqueues UnsubscribeWorker
            // instead.
            FirebaseService.unsubscribe();
        }
    }
}
