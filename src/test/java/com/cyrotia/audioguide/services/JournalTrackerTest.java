/*
 * Checks that JournalTracker records tracker entries only for a logged-in user. The service runs
 * for six seconds with no login, and no trackers may exist for today. It then runs again after a
 * login is stored, and at least one tracker must exist.
 */
package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.location.LocationManager;

import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.mtg.model.mobile.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import app.prefs.AppPreferences;
import app.settings.AppState;

/** The journal tracker service records the location only while a user is logged in. */
@RunWith(RobolectricTestRunner.class)
public class JournalTrackerTest {

    /**
     * Counts the trackers UserDb holds for the current destination, today's date in UTC and this
     * device's Android id.
     */
    int trackers() {
        return UserDb.getInstance(null).getTrackers(AppPreferences.instance.getDestinationIdOrEmpty(),
                UserDb.getDateInUTC(System.currentTimeMillis()), AppState.instance.getAndroidId()).size();
    }

    @Test
    public void savesLocationsOnlyWhileLoggedIn() throws Exception {
        // An enabled GPS provider and a set last location give the service a position it could
        // record.
        Shadows.shadowOf(AppState.instance.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppState.instance.lastLocation = new LatLng(49.45, 11.07);

        ServiceController<JournalTracker> anonymous = Robolectric.buildService(JournalTracker.class).create();
        Thread.sleep(6000);
        anonymous.destroy();
        assertEquals(0, trackers());

        HotelInfoPreferences.storeLogin("guest@example.org");
        ServiceController<JournalTracker> loggedIn = Robolectric.buildService(JournalTracker.class).create();
        Thread.sleep(6000);
        loggedIn.destroy();
        // Any nonzero count passes, since the number of entries depends on how often the service
        // recorded during the six seconds.
        assertFalse(trackers() == 0);
    }
}
