/*
 * Subscribes the device to notifications addressed to the signed-in user's bare id, with no
 * prefix, using the stored current token and the current language. The run succeeds only when the
 * server returns a response body and no response code; otherwise it returns failure. No
 * preferences are updated either way. Unlike the hotel subscribers, it takes no lock on
 * FirebaseService.class.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.prefs.AppPreferences;

public class SubscribeWorkerIllnessNotifications extends Worker {

    public SubscribeWorkerIllnessNotifications(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        Result result;

        FirebaseRequest firebaseRequest = new FirebaseRequest();
        firebaseRequest.setDeviceToken(AppPreferences.instance.preferences.getString("current_firebase_token", null));
        firebaseRequest.setDeviceOS("Android");
        // This is the bare user id. The user-messages worker subscribes the same id with a "user_"
        // prefix, so the two use different owner ids.
        firebaseRequest.setOwnerId(HotelInfoPreferences.getUserId());
        firebaseRequest.setLanguage(AppPreferences.instance.getCurrentLanguage());

        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        ResponseHolder responseHolder =
                HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe",
                        firebaseRequest, Object.class);

        if (responseHolder != null && responseHolder.getResponse() != null
                && responseHolder.getResponseCode() == null) {

            result = Result.success();
        } else {
            result = Result.failure();
        }

        return result;
    }
}
