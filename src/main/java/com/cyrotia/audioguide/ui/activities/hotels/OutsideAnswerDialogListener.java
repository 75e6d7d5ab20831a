/*
 * Handles the answer that the user is outside the hotel. Like the inside answer, it clears the
 * dialog flag, sets the static location state, resets the time count and reloads services; it also
 * stamps lastGpsPromptTime.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import app.prefs.AppPreferences;

/**
 * Listener for the answer that the user is outside the hotel
 */
public final class OutsideAnswerDialogListener implements DialogInterface.OnClickListener {

    public final HotelInfoServicesActivity activity;

    public OutsideAnswerDialogListener(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.gpsDialogShown = false;
        HotelInfoServicesActivity.locationState = HotelInfoServicesActivity.LocationState.OUTSIDE_BY_USER_ANSWER;
        // Milliseconds since the epoch, from System.currentTimeMillis.
        HotelInfoServicesActivity.lastGpsPromptTime = System.currentTimeMillis();

        AppPreferences.instance.setTimeCount(0);
        activity.loadServices();
    }
}
