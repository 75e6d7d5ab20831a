/*
 * Subscribes the device once to system messages of the currently selected hotel. Under the
 * FirebaseService class lock it checks the stored partnersSubscribedOnSystemMessages map and sends
 * a subscribe request only when the hotel is not yet a key there. On success it adds the hotel
 * with the value "subscribed" and writes the map back, so later runs return success without a
 * request. The all-partners variant reads and writes the same map.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.Map;

import app.prefs.AppPreferences;

public class SubscribeWorkerHotelSystemMessages extends Worker {

    public SubscribeWorkerHotelSystemMessages(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        Result result;

        synchronized (FirebaseService.class) {

            // No selected hotel means nothing to subscribe, which is reported as success.
            if (AppPreferences.instance.getHotelId() == null)
                return Result.success();

            Map<String, String> subscribedOnSystemMessagesPartners =
                    AppPreferences.instance.getJsonMap("partnersSubscribedOnSystemMessages");

            String hotelId = AppPreferences.instance.getHotelId();
            // Only the key matters here; the stored value is not read by these workers.
            if (subscribedOnSystemMessagesPartners.containsKey(hotelId))
                return Result.success();

            FirebaseRequest firebaseRequest = new FirebaseRequest();
            firebaseRequest.setDeviceToken(AppPreferences.instance.preferences.getString("current_firebase_token", null));
            firebaseRequest.setDeviceOS("Android");
            // System messages of a partner use the "sm_" owner prefix
            firebaseRequest.setOwnerId("sm_" + AppPreferences.instance.getHotelId());
            // Uses the app's current language, not the hotel language that the plain hotel
            // subscription sends.
            firebaseRequest.setLanguage(AppPreferences.instance.getCurrentLanguage());

            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseHolder responseHolder =
                    HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe",
                            firebaseRequest, Object.class);

            if (responseHolder != null && responseHolder.getResponse() != null
                    && responseHolder.getResponseCode() == null) {

                subscribedOnSystemMessagesPartners.put(AppPreferences.instance.getHotelId(),"subscribed");
                // The map is persisted right away. Without putJsonMap the in-memory put would be
                // lost, and the next run would subscribe again.
                AppPreferences.instance.putJsonMap(subscribedOnSystemMessagesPartners, "partnersSubscribedOnSystemMessages");
                result = Result.success();
            } else
                result = Result.failure();

        }
        return result;
    }

}
