/*
 * Wraps one of two city lookups as a Callable, such as for an executor. The kind given at
 * construction picks the lookup and payload carries its input, both fixed for the task's life.
 */
package com.cyrotia.audioguide.ui.activities.green;

import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.prefs.AppPreferences;

import java.util.concurrent.Callable;

public final class CityLoadingTask implements Callable {
    public final int kind;
    public final Object payload;

    public CityLoadingTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object call() {

        switch (kind) {
            case 0: return GreenLaunchPageActivity.requestCities((String)payload);
            default:
                // Any kind other than 0 reaches here, so payload must then be a StringBuilder or
                // the cast throws ClassCastException; the current language is appended to the
                // endpoint path.
                StringBuilder coords = (StringBuilder)payload;
                return HttpRequestHelper.sendHttpRequestForCities(
                        "http://api.example/rest/datapub/mobdestinations/"+AppPreferences.instance.getCurrentLanguage(),
                        coords.toString()
                );
        }
    }
}
