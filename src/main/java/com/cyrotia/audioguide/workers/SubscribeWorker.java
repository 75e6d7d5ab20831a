/*
 * Subscribes this device to push notifications for the currently selected hotel and records the
 * outcome in the shared preferences. Under a lock on FirebaseService.class it builds a request
 * from the stored current token, the hotel id and the hotel language, then posts it. On success it
 * moves the hotel from the pending "must be push" owners to the enabled owners, the same sets the
 * batch worker consults.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.prefs.AppPreferences;

public class SubscribeWorker extends Worker {

   public SubscribeWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        Result result;

        // Holding the class lock serializes this run with the other workers that lock the same
        // object, so their preference reads and writes do not interleave.
        synchronized (FirebaseService.class) {

            String hotelId = AppPreferences.instance.getHotelId();
            // Without a selected hotel there is nothing to subscribe, and that counts as success.
            if (hotelId == null)
                return Result.success();


            FirebaseRequest firebaseRequest = new FirebaseRequest();
            firebaseRequest.setDeviceToken(AppPreferences.instance.preferences.getString("current_firebase_token", null));
            firebaseRequest.setDeviceOS("Android");
            firebaseRequest.setOwnerId(hotelId);
            firebaseRequest.setLanguage(AppPreferences.instance.getHotelLanguage());

            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseHolder responseHolder =
                    HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe",
                    firebaseRequest, ResponseData.class);

            // Success means a response body arrived with no response code. Anything else,
            // including a null holder, fails the run and leaves both owner sets unchanged.
            if (responseHolder != null && responseHolder.getResponse() != null
                    && responseHolder.getResponseCode() == null) {

                AppPreferences.instance.addEnPushOwner(hotelId);
                AppPreferences.instance.removeMustBePushOwner(hotelId);
                result = Result.success();
            } else {
                result = Result.failure();
            }
        }

        return result;
    }

}
