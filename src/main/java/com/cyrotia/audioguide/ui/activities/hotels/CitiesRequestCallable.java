/*
 * Sends the body to the destinations endpoint for one city, as a Callable that can be handed to an
 * executor.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.concurrent.Callable;

public final class CitiesRequestCallable implements Callable {
    public final String city;
    public final StringBuilder body;

    public CitiesRequestCallable(String city, StringBuilder body) {
        this.city = city;
        this.body = body;
    }

    @Override
    public final Object call() {
        // The city is appended unencoded to the path, and the helper's result is returned as the
        // call's value.
        return HttpRequestHelper.sendHttpRequestForCities("http://audio-tours.example/rest/datapub/mobdestinations/" + this.city, this.body.toString());
    }
}
