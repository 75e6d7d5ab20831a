/*
 * Subscribes the current hotel to push notifications when the dialog button is clicked. Without
 * mobile data it only shows a toast. If the app's notification channel is disabled, it opens a
 * two-button dialog whose listener leads to settings, and nothing is subscribed until the user
 * taps again. Otherwise the hotel id moves from the disabled to the enabled push owners and a
 * SubscribeWorker is queued.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.SubscribeWorker;

import dialogs.AlertDialogBuilder;
import app.prefs.AppPreferences;
import app.settings.AppState;

/**
 * Dialog listener that subscribes the current hotel to push notifications
 * it asks to allow notifications first if they are not allowed
 */
public class SubscribeDialogListener implements DialogInterface.OnClickListener{

	public final HotelInfoInformationActivity activity;

	public SubscribeDialogListener(HotelInfoInformationActivity activity){
		this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final HotelInfoInformationActivity activity = this.activity;

		// without network connection only a warning is shown
		if (!AppState.isMobileDataConnected()) {
			AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));
		} else {
			// checks that notifications are allowed
            if (!AGActionBarActivity.isNotificationChannelEnabled(activity, AGApplication.appContext.getString(R.string.app_name_any))) {
                // The title is empty and the cancel button gets a null listener.
                AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                        activity,
                        "",
                        activity.getString(R.string.allow_push),
                        activity.getString(R.string.go_to_settings),
                        activity.getString(R.string.text_button_cancel),
                        new ActivityDialogListener(activity),
                        null,
                        R.layout.alert_dialog_white
                ).show();
			} else {
				// The preferences change at once; the subscription itself is left to the queued
				// worker.
				AppPreferences.instance.addEnPushOwner(AppPreferences.instance.getHotelId());
				AppPreferences.instance.removeDisPushOwner(AppPreferences.instance.getHotelId());
				FirebaseService.enqueueWorker(SubscribeWorker.class);
			}
		}


	}
}
