/*
 * Dialog button handler that, for any button, calls completeUpdate on the appUpdateManager held by
 * the services activity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

public class UpdateDialogListener implements DialogInterface.OnClickListener {
	
	public final HotelInfoServicesActivity activity;

	public UpdateDialogListener(HotelInfoServicesActivity hotelInfoServicesActivity) {
		this.activity = hotelInfoServicesActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        activity.appUpdateManager.completeUpdate();
	}
}
