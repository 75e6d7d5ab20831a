/*
 * Orientation listener, built with the given context and sensor rate, that forwards every reported
 * orientation (degrees or ORIENTATION_UNKNOWN) to the take-photo activity's updateOrientation.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.view.OrientationEventListener;

public class PhotoOrientationListener extends OrientationEventListener {
	public final HotelInfoTakePhotoActivity activity;
	public PhotoOrientationListener(HotelInfoTakePhotoActivity hotelInfoTakePhotoActivity,
			Context context, int rate) {
		super(context, rate);
		this.activity = hotelInfoTakePhotoActivity;
	}
	@Override
	public void onOrientationChanged(int orientation) {
		activity.updateOrientation(orientation);
	}
}
