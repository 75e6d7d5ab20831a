/*
 * Handles the answer that the user is inside the hotel. It clears the dialog-shown flag, records
 * the inside state in the static location state, resets the stored time count and reloads
 * services.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import app.prefs.AppPreferences;

/**
 * Listener for the answer that the user is inside the hotel
 */
public final class InsideAnswerDialogListener implements DialogInterface.OnClickListener {

    public final HotelInfoServicesActivity activity;

    public InsideAnswerDialogListener(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.gpsDialogShown = false;
        // Static, so the answer holds across instances of the services activity.
        HotelInfoServicesActivity.locationState = HotelInfoServicesActivity.LocationState.INSIDE_BY_USER_ANSWER;

        AppPreferences.instance.setTimeCount(0);
        activity.loadServices();
    }
}
