/*
 * Subscribes the device to messages for the signed-in user, using the owner id "user_" plus the
 * user id, the stored current token and the current language. With no user id it succeeds without
 * sending a request. Its result depends only on the server reply, and it stores nothing.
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

public class SubscribeWorkerUserMessages extends Worker {

    public SubscribeWorkerUserMessages(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        // Checked first so that a missing user never produces the owner id "user_null" through
        // string concatenation.
        if (HotelInfoPreferences.getUserId() == null)
            return Result.success();


        FirebaseRequest firebaseRequest = new FirebaseRequest();
        firebaseRequest.setDeviceToken(AppPreferences.instance.preferences.getString("current_firebase_token", null));
        firebaseRequest.setDeviceOS("Android");
        firebaseRequest.setOwnerId("user_" + HotelInfoPreferences.getUserId());
        firebaseRequest.setLanguage(AppPreferences.instance.getCurrentLanguage());

        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        ResponseHolder responseHolder =
                HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe",
                        firebaseRequest, Object.class);

        // Same success test as the other subscribers: a response body is present and the response
        // code is null.
        return responseHolder != null && responseHolder.getResponse() != null
                && responseHolder.getResponseCode() == null ? Result.success() : Result.failure();
    }

}
