/*
 * Confirm handler for the notification prompt. It subscribes the current hotel the same way
 * SubscribeClickListener does, then opens the notification settings.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.workers.SubscribeWorker;
import app.prefs.AppPreferences;

public class SubscribeDialogClickListener implements DialogInterface.OnClickListener {

    public final HotelInfoServicesActivity activity;

    public SubscribeDialogClickListener(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPreferences.instance.addEnPushOwner(AppPreferences.instance.getHotelId());
        AppPreferences.instance.removeDisPushOwner(AppPreferences.instance.getHotelId());
        FirebaseService.enqueueWorker(SubscribeWorker.class);
        // Settings open after the worker is enqueued, so the subscription is recorded whether or
        // not notifications are then enabled.
        activity.openNotificationSettings(activity);
    }

}
