/*
 * Unsubscribes the device from one owner's notifications under the FirebaseService class lock. A
 * pending owner id stored under owner_id_to_unsubscribe takes priority. If none is stored, the
 * currently selected hotel is unsubscribed instead, and with neither the run succeeds without a
 * request. Only the pending-owner path changes state: on success it clears the stored id, so the
 * next run falls back to the current hotel.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.prefs.AppPreferences;

public class UnsubscribeWorker extends Worker {

   public UnsubscribeWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        Result result;

        synchronized (FirebaseService.class) {

            String ownerIdToUnsubscribe =
                    AppPreferences.instance.preferences.getString("owner_id_to_unsubscribe", null);
            // Fallback path: the current hotel, read fresh from preferences.
            if (ownerIdToUnsubscribe == null) {

                String hotelId = AppPreferences.instance.getHotelId();

                if (hotelId != null) {

                    FirebaseRequest firebaseRequest = new FirebaseRequest();
                    firebaseRequest.setDeviceToken(AppPreferences.instance.preferences.getString("current_firebase_token", null));
                    firebaseRequest.setDeviceOS("Android");
                    firebaseRequest.setOwnerId(hotelId);

                    ResponseHolder responseHolder =
                            HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/unsubscribe",
                                    firebaseRequest, ResponseData.class);

                    // Returning inside the synchronized block releases the lock as the method
                    // exits. No preference changes on this path, whatever the reply.
                    return responseHolder != null && responseHolder.getResponse() != null
                            && responseHolder.getResponseCode() == null ?
                            Result.success() : Result.failure();
                }
                else
                    return Result.success();
            }

            FirebaseRequest firebaseRequest = new FirebaseRequest();
            firebaseRequest.setDeviceToken(AppPreferences.instance.preferences.getString("current_firebase_token", null));
            firebaseRequest.setDeviceOS("Android");
            firebaseRequest.setOwnerId(ownerIdToUnsubscribe);

            ResponseHolder responseHolder =
                    HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/unsubscribe",
                            firebaseRequest, String.class);

            if (responseHolder != null && responseHolder.getResponse() != null && responseHolder.getResponseCode() == null) {
                // Cleared only after a confirmed reply. On failure the id stays stored, and a
                // later run sends the same request again.
                AppPreferences.instance.setOwnerIdToUnsubscribe(null);
                result = Result.success();
            }
            else
                result = Result.failure();
        }
        return result;
    }
}
