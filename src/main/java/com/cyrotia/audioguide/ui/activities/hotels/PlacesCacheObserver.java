/*
 * Receives the result of a cities request, writes a successful response to placesCache.json in the
 * app's storage path and hands it to the start page activity, or reports failure to that activity.
 * Both callbacks first make sure the activity's citiesMap is not null.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

import logging.Logger2;
import app.settings.AppState;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PlacesCacheObserver implements Observer {
    public final HotelInfoStartPageActivity activity;

    @Override
    public void onComplete() {
    }

    public PlacesCacheObserver(HotelInfoStartPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable throwable) {
        // An empty citiesMap is created if missing before the failure callback runs.
        if(activity.citiesMap == null) {
            activity.citiesMap = new LinkedHashMap<>();
        }
        activity.onCitiesLoadFailed();
    }

    @Override
    public void onSubscribe(Disposable disposable) {}

    @Override
    public void onNext(Object o) {
        ResponseHolder responseHolder = (ResponseHolder) o;
        if(activity.citiesMap == null) {
            activity.citiesMap = new LinkedHashMap<>();
        }
        // A set response code counts as failure even when a response is present, and so does a
        // missing response.
        if(responseHolder.getResponseCode() != null || responseHolder.getResponse() == null) {
            activity.onCitiesLoadFailed();
            return;
        }
        // Writing under AppData.CITIES_MONITOR keeps other code synchronized on the same monitor
        // from running during the write; FileWriter replaces any earlier file contents.
        synchronized(AppData.CITIES_MONITOR) {
            BufferedWriter bw = null;
            try {
                String citiesJson = new Gson().toJson(responseHolder.getResponse());
                bw = new BufferedWriter(new FileWriter(new File(AppState.getStoragePath() + File.separator + "placesCache.json")));
                bw.write(citiesJson);
            } catch (Exception ex) {
                Logger2.error("HotelInfoStartPageActivity", "Exception!!!", ex);
            } finally {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                } catch (IOException ex) {}
            }
        }
        // A failed cache write is only logged, and the loaded cities are still delivered.
        activity.onCitiesLoaded((CitiesContainer) responseHolder.getResponse());
    }
}
