/*
 * Sends an unsubscribe request for notifications owned by the bare user id, the counterpart of the
 * illness subscription, using the stored current token. The reply is not checked: each run returns
 * success, and no stored state changes.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.prefs.AppPreferences;

public class UnsubscribeWorkerIllnessNotifications extends Worker {

    public UnsubscribeWorkerIllnessNotifications(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        FirebaseRequest firebaseRequest = new FirebaseRequest();
        firebaseRequest.setDeviceToken(AppPreferences.instance.preferences.getString("current_firebase_token", null));
        firebaseRequest.setDeviceOS("Android");
        // Uses the same unprefixed user id that the illness subscriber sends as its owner.
        firebaseRequest.setOwnerId(HotelInfoPreferences.getUserId());

        HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/unsubscribe",
                firebaseRequest, String.class);

        return Result.success();
    }
}
