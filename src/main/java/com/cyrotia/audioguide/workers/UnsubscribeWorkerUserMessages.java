/*
 * Unsubscribes the device from the signed-in user's messages, with owner "user_" plus the user id
 * and the stored current token. With no user id it does nothing. Otherwise it sends the request,
 * ignores the reply and returns success.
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

public class UnsubscribeWorkerUserMessages extends Worker {

    public UnsubscribeWorkerUserMessages(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        // Prevents sending the owner id "user_null", which concatenating a null id would build.
        if (HotelInfoPreferences.getUserId() == null)
            return Result.success();

            FirebaseRequest firebaseRequest = new FirebaseRequest();
            firebaseRequest.setDeviceToken(AppPreferences.instance.preferences.getString("current_firebase_token", null));
            firebaseRequest.setDeviceOS("Android");
            firebaseRequest.setOwnerId("user_" + HotelInfoPreferences.getUserId());

            HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/unsubscribe",
                            firebaseRequest, String.class);

        return Result.success();
    }
}
