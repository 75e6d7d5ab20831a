/*
 * Timer callback that starts a partner search on the UI thread once typing has paused. When
 * lastSearchTypedTime is non-zero and at least 2000 ms of uptime have passed since it, a
 * SearchPartnersTask is posted; for example, typing at 10000 means runs from 12000 on post it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.SystemClock;

import java.util.TimerTask;

import logging.Logger2;

public class UiTimeoutTask extends TimerTask {

    public final HotelInfoPartnersHistoryActivity activity;

    public UiTimeoutTask(HotelInfoPartnersHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
	public void run() {
        try {
			if(activity.lastSearchTypedTime != 0l && SystemClock.uptimeMillis() >= activity.lastSearchTypedTime + 2000l) {
                try {
                    activity.currentActivity.runOnUiThread(new SearchPartnersTask(activity));
                } catch (Exception e) {
                    Logger2.error("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
                }
            }
		} catch(Exception ex) {
			
		}
	}
	
}
