package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.workers.SubscribeWorker;

import app.prefs.AppPreferences;

/**
 * The go-to-settings button of the information screen's subscribe dialog: subscribes the hotel,
 * then opens the notification settings, as SubscribeDialogClickListener does for the services
 * screen.
 */
public class ActivityDialogListener implements DialogInterface.OnClickListener {
    public final HotelInfoInformationActivity activity;

    public ActivityDialogListener(HotelInfoInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPreferences.instance.addEnPushOwner(AppPreferences.instance.getHotelId());
        AppPreferences.instance.removeDisPushOwner(AppPreferences.instance.getHotelId());
        FirebaseService.enqueueWorker(SubscribeWorker.class);
        HotelInfoServicesActivity.openNotificationSettings(activity);
    }
}
