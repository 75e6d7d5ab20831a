/*
 * Drives periodic location tracking as a started, unbindable service. On creation it resets the
 * user DB tracker and, if a hotel login exists, restarts the shared LocationTracker timer with a
 * task running after 5 s and then every 3 s. It sets the location update interval to 5 s during a
 * tour and to 10 s otherwise. On destruction it cancels the timer and relaxes the interval to 60 s
 * unless a tour is running.
 */
package com.cyrotia.audioguide.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;

import app.background.LocationTrackerTask;
import app.background.LocationTracker;

import java.util.Timer;

import app.settings.AppState;

import location.LocationManager2;

public class JournalTracker extends Service {

    public JournalTracker() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public void onCreate() {

        super.onCreate();

        UserDb.resetTracker();

        if (!HotelInfoPreferences.getLogin().isEmpty()) {
            // restart the periodic tracker timer
            LocationTracker tracker = LocationTracker.getInstance();
            // Cancelling the old timer first keeps a repeated onCreate from leaving two schedules
            // running on the singleton.
            Timer timer = tracker.timer;
            if (timer != null) {
                timer.cancel();
                tracker.timer = null;
            }
            tracker.timer = new Timer();
            LocationTrackerTask trackerTask = new LocationTrackerTask(tracker);
            tracker.timer.schedule(trackerTask, 5000L, 3000L);
        }

        LocationManager2.instance.setUpdateInterval(AppState.instance.trackTourRunning ? 5000L : 10000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationTracker tracker = LocationTracker.getInstance();
        Timer timer = tracker.timer;
        if (timer != null) {
            timer.cancel();
            tracker.timer = null;
        }

        LocationManager2.instance.setUpdateInterval(AppState.instance.trackTourRunning ? 5000L : 60000L);
    }
}
