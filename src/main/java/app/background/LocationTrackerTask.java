/*
 * On each timer run, stores the current time and the last known coordinates through UserDb. It
 * does nothing when location is disabled or no location is known yet.
 */
package app.background;

import app.settings.AppState;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.Date;
import java.util.TimerTask;

/**
 * Saves the last known location to the user database if location is enabled.
 */
public class LocationTrackerTask extends TimerTask {

    @Override
    public void run() {
        if(AppState.instance.isLocationEnabled()) {
            LatLng lastLocation = AppState.instance.getLastLocation();
            if(lastLocation != null) {
                UserDb db = UserDb.getInstance(AGApplication.instance);
                // Milliseconds since the epoch, taken at the moment of saving.
                long timestamp = new Date().getTime();
                db.saveTracker(timestamp, lastLocation.getLat(), lastLocation.getLng(), null,
                        null, null, null, true);
            }
        }
    }

    public LocationTrackerTask(LocationTracker tracker) {}
}
