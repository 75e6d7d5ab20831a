package com.cyrotia.audioguide.ui.activities.hotels;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

/**
 * Holds the login callback it was created with.
 */
public class LoginRequestCallback implements GraphRequest.GraphJSONObjectCallback {
    public final FacebookLoginCallback listener;

    public LoginRequestCallback(FacebookLoginCallback loginCallback) {
        this.listener = loginCallback;
    }

    /**
     * A failed request reaches the login callback as its error; a completed one needs nothing more.
     */
    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        if (response.getError() != null) {
            listener.onError(response.getError().getException());
        }
    }
}
