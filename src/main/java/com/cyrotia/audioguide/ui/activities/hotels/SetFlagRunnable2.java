package com.cyrotia.audioguide.ui.activities.hotels;

/**
 * Sets the services activity's infoLoaded flag when run.
 */
public class SetFlagRunnable2 implements Runnable {
    public final HotelInfoServicesActivity activity;
    @Override
    public void run() {
        activity.infoLoaded = true;
    }
    public SetFlagRunnable2(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }
}
