/*
 * Sends an unsubscribe request for the current hotel's system messages, with owner "sm_" plus the
 * hotel id and the stored current token. It returns success whether or not the request got
 * through. It leaves the partnersSubscribedOnSystemMessages map untouched.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.prefs.AppPreferences;

public class UnsubscribeWorkerHotelSystemMessages extends Worker {

    public UnsubscribeWorkerHotelSystemMessages(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

            if (AppPreferences.instance.getHotelId() == null)
                return Result.success();

            FirebaseRequest firebaseRequest = new FirebaseRequest();
            firebaseRequest.setDeviceToken(AppPreferences.instance.preferences.getString("current_firebase_token", null));
            firebaseRequest.setDeviceOS("Android");
            firebaseRequest.setOwnerId("sm_" + AppPreferences.instance.getHotelId());

            HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/unsubscribe",
                            firebaseRequest, String.class);

        // The reply is not examined, so the run counts as finished either way.
        return Result.success();
    }
}
