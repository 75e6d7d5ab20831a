/*
 * Dialog click handler that unsubscribes the current hotel from push notifications. With no mobile
 * data it shows a toast and changes nothing.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.UnsubscribeWorker;
import app.settings.AppState;
import app.prefs.AppPreferences;

public class UnsubscribeClickListener implements DialogInterface.OnClickListener {

    public final HotelInfoServicesActivity activity;

    public UnsubscribeClickListener(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(!AppState.isMobileDataConnected()) {
            AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));
            return;
        }
        // Reverses the subscribe steps. The hotel id goes into the disabled owners and is dropped
        // from the enabled and must-be owners. The pending owner to unsubscribe is then cleared,
        // and UnsubscribeWorker is enqueued.
        AppPreferences.instance.addDisPushOwner(AppPreferences.instance.getHotelId());
        AppPreferences.instance.removeEnPushOwner(AppPreferences.instance.getHotelId());
        AppPreferences.instance.removeMustBePushOwner(AppPreferences.instance.getHotelId());
        AppPreferences.instance.setOwnerIdToUnsubscribe(null);
        FirebaseService.enqueueWorker(UnsubscribeWorker.class);
    }

}
