/*
 * Keeps one shared listener registered with every enabled location provider at the current
 * interval, with callbacks on the main looper. startUpdates and setUpdateInterval both go through
 * request, which removes the earlier registrations first; stop only unregisters. Each new fix is
 * stored as AppState's lastLocation and then passed to RouteController.
 */
package location;

import app.bus.RouteController;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.cyrotia.mtg.model.mobile.LatLng;

import app.settings.AppState;
import logging.Logger2;

/**
 * Asks the enabled location providers for updates at the current interval and keeps the newest
 * fix as AppState's last location.
 */
public class LocationManager2 implements LocationListener {
    public static final LocationManager2 instance = new LocationManager2();

    /**
     * Minimum time between updates in milliseconds (60 s) until startUpdates or setUpdateInterval
     * replaces it.
     */
    public long interval = 60000L;
    /**
     * When this is false, setUpdateInterval only stores the new interval.
     */
    public boolean running;

    public void startUpdates(long interval) {
        this.interval = interval;
        running = true;
        request();
    }

    /** Takes effect at once while updates run, else at the next start. */
    public void setUpdateInterval(long interval) {
        this.interval = interval;
        if (running) request();
    }

    public void stop() {
        running = false;
        AppState.instance.locationManager.removeUpdates(this);
    }

    public void request() {
        LocationManager manager = AppState.instance.locationManager;
        // Removing first drops registrations on providers that are no longer enabled, leaving at
        // most one registration per currently enabled provider.
        manager.removeUpdates(this);
        try {
            // getProviders(true) lists only enabled providers, so a provider switched on later is
            // not asked until request runs again; the provider callbacks below do nothing.
            for (String provider : manager.getProviders(true)) {
                // A minimum distance of 0 means updates are limited by time alone.
                manager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without permission, the loop stops at the first provider that fails, while running
            // stays true.
            Logger2.error("LocationManager2", "no location permission", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored before the route controller is called, so AppState already holds it
        // when onLocation runs.
        AppState.instance.lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
        RouteController.getInstance().onLocation(location, true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
