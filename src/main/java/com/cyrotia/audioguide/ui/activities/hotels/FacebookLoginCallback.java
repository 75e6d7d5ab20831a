package com.cyrotia.audioguide.ui.activities.hotels;

public class FacebookLoginCallback implements a5.n_2<x5.k_2> {

    private final HotelInfoLoginActivity activity;

    public FacebookLoginCallback(HotelInfoLoginActivity activity) {
        super();
        this.activity = activity;
    }
}
