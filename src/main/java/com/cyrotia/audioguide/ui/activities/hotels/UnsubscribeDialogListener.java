/*
 * Unsubscribes the current hotel from push notifications on a dialog click. Without mobile data it
 * only shows a toast. Otherwise it adds the hotel id to the disabled push owners, removes it from
 * the enabled and must-be owners, clears the pending unsubscribe owner and queues an
 * UnsubscribeWorker.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.UnsubscribeWorker;

import app.prefs.AppPreferences;
import app.settings.AppState;

/**
 * Dialog listener that unsubscribes the current hotel from push notifications
 */
public class UnsubscribeDialogListener implements DialogInterface.OnClickListener {

	public final HotelInfoInformationActivity activity;

	public UnsubscribeDialogListener(HotelInfoInformationActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// without network connection only a warning is shown
		if (!AppState.isMobileDataConnected()) {
			AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));
		} else {
			AppPreferences.instance.addDisPushOwner(AppPreferences.instance.getHotelId());
			AppPreferences.instance.removeEnPushOwner(AppPreferences.instance.getHotelId());
			AppPreferences.instance.removeMustBePushOwner(AppPreferences.instance.getHotelId());
			AppPreferences.instance.setOwnerIdToUnsubscribe(null);
			// The worker is queued only after all the preference changes above.
			FirebaseService.enqueueWorker(UnsubscribeWorker.class);
		}


	}
}
