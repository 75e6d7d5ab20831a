package com.cyrotia.audioguide.ui.activities.hotels;

import com.facebook.GraphRequest;

/**
 * Holds the login callback it was created with.
 */
public class LoginRequestCallback implements GraphRequest.GraphJSONObjectCallback {
    public final FacebookLoginCallback listener;

    public LoginRequestCallback(FacebookLoginCallback loginCallback) {
        this.listener = loginCallback;
    }
}
