/*
 * Timer task that, when it fires on the timer's thread, hands finishContainerLoad to the
 * activity's UI thread through runOnUiThread.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import java.util.TimerTask;

public class CityEnterTimerTask extends TimerTask {

    public final HotelInfoHotelAndCityEnterActivity activity;

    public CityEnterTimerTask(HotelInfoHotelAndCityEnterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        synchronized(this) {
            activity.runOnUiThread(new Runnable() { @Override public void run() { activity.finishContainerLoad(); }});
        }
    }
    
}
