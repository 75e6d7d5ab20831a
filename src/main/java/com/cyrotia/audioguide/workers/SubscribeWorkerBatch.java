/*
 * Subscribes the device, one request at a time, to each hotel in the pending "must be push" owner
 * set that is in neither the enabled nor the disabled owner set. Each request takes its language
 * from that hotel's entry in the stored partnersData map. A hotel that subscribes moves from
 * pending to enabled at once, so a later run skips it. The run returns failure if at least one
 * request failed, and success otherwise. Everything happens under the FirebaseService class lock
 * shared with the other subscribe workers.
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
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.Map;
import java.util.Set;

import app.prefs.AppPreferences;

public class SubscribeWorkerBatch extends Worker {

   public SubscribeWorkerBatch(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        Result result;

        synchronized (FirebaseService.class) {

            Set<String> mustBePushOwnersSet = AppPreferences.instance.getMustBePushOwners();

            // An empty pending set returns success without reading the partner data.
            if (mustBePushOwnersSet.isEmpty())
                return Result.success();

            boolean retry = false;

            Map<String, String> partnersDataMap = AppPreferences.instance.getJsonMap("partnersData");

            for (String hotelId: mustBePushOwnersSet) {

                // The enabled and disabled sets are read again for each hotel, and a hotel found
                // in either one is skipped with no request.
                if (AppPreferences.instance.getEnPushOwners().contains(hotelId))
                    continue;

                if(AppPreferences.instance.getDisPushOwners().contains(hotelId))
                    continue;

                FirebaseRequest firebaseRequest = new FirebaseRequest();
                firebaseRequest.setDeviceToken(AppPreferences.instance.preferences.getString("current_firebase_token", null));
                firebaseRequest.setDeviceOS("Android");
                firebaseRequest.setOwnerId(hotelId);

                // The partner's language is the second "@@"-separated field of its data
                String language = Language.en.toString();
                // Example: data "X@@de" gives language "de". Data with no "@@" splits into one
                // field, so index 1 throws, the catch swallows it and "en" stays. A hotel absent
                // from the map also keeps "en".
                try {
                    String partnerData = partnersDataMap.get(hotelId);
                    if (partnerData != null) {
                        String[] dataFields = partnerData.split("@@");
                        language = dataFields[1]; }
                } catch (Exception e) {}

                firebaseRequest.setLanguage(language);

                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                ResponseHolder responseHolder =
                        HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe",
                                firebaseRequest, ResponseData.class);

                if (responseHolder != null && responseHolder.getResponse() != null
                        && responseHolder.getResponseCode() == null) {

                    AppPreferences.instance.removeMustBePushOwner(hotelId);
                    AppPreferences.instance.addEnPushOwner(hotelId);

                } else {

                    // A failure does not stop the loop, so the remaining hotels are still tried.
                    // The failed hotel stays in the pending set for a later run.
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
