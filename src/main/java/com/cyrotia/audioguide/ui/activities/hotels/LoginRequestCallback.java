package com.cyrotia.audioguide.ui.activities.hotels;

import com.facebook.GraphRequest;

/**
 * Holds the login callback it was created with.
 */
public class LoginRequestCallback implements GraphRequest.d_2 {
    public final HotelInfoLoginActivity$LoginCallback listener;

    public LoginRequestCallback(HotelInfoLoginActivity$LoginCallback loginCallback) {
        this.listener = loginCallback;
    }
}
