/*
 * Subscribes the device to system messages of each partner that has an entry in the stored
 * partnersData map, skipping partners already recorded in partnersSubscribedOnSystemMessages. Each
 * request uses the "sm_"-prefixed partner id and the app's current language. Each success is
 * written to that map at once, so a failure later in the loop does not lose earlier progress. The
 * run fails if any partner failed. The FirebaseService class lock keeps it from overlapping the
 * single-hotel variant, which uses the same map.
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
import java.util.Set;

import app.prefs.AppPreferences;

public class SubscribeWorkerHotelsSystemMessages extends Worker {

    public SubscribeWorkerHotelsSystemMessages(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        Result result;

        synchronized (FirebaseService.class) {

            Map<String, String> partnersDataMap =
                    AppPreferences.instance.getJsonMap("partnersData");

            // With no known partners there is nothing to subscribe.
            if (partnersDataMap.isEmpty())
                return Result.success();

            Map<String, String> subscribedOnSystemMessagesPartners =
                    AppPreferences.instance.getJsonMap("partnersSubscribedOnSystemMessages");

            boolean retry = false;
            Set<String> hotelIds = partnersDataMap.keySet();

            for (String hotelId: hotelIds) {

                // Partners already subscribed cost no request.
                if (subscribedOnSystemMessagesPartners.containsKey(hotelId))
                    continue;

                FirebaseRequest firebaseRequest = new FirebaseRequest();
                firebaseRequest.setDeviceToken(AppPreferences.instance.preferences.getString("current_firebase_token", null));
                firebaseRequest.setDeviceOS("Android");
                firebaseRequest.setLanguage(AppPreferences.instance.getCurrentLanguage());
                // Example: partner id 42 is subscribed as owner "sm_42".
                firebaseRequest.setOwnerId("sm_" + hotelId);

                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                ResponseHolder responseHolder =
                        HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe",
                                firebaseRequest, Object.class);

                if (responseHolder != null && responseHolder.getResponse() != null
                        && responseHolder.getResponseCode() == null) {

                    subscribedOnSystemMessagesPartners.put(hotelId,"subscribed");
                    AppPreferences.instance.putJsonMap(subscribedOnSystemMessagesPartners, "partnersSubscribedOnSystemMessages");

                } else {

                    // Failed partners stay out of the map, so the next run tries them again while
                    // the successful ones are skipped.
                    retry = true; }

            }

            if (retry)
                result = Result.failure();
            else
                result = Result.success();
        }

        return result;
    }

}
