/*
 * Holds one route, its POI locator and filter registry, and the active LocationHandler that
 * receives every location update. Construction creates a PoiLocator, which indexes POIs from
 * AppData, and a FreeState handler as locationListener; getDefaultListener picks the first active
 * handler, and subclasses override it.
 */
package app.bus;

import android.location.Location;

import app.guide.MapItem;
import app.navigation.FreeState;
import app.navigation.LocationHandler;
import events.StateChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteEngine {

    public MapItem route;
    public RouteController controller;

    public PoiFinder locator;
    public PoiFilterRegistry poiFilter;

    public LocationHandler activeListener;
    public LocationHandler locationListener;

    public double offRouteThreshold;
    public double rerouteDistance;

    public RouteEngine(RouteController srv) {
        this.controller = srv;
        new HashMap<>();
        new ArrayList<>();
        poiFilter = new PoiFilterRegistry();
        locator = new PoiLocator();
        locationListener = new FreeState(this);
        activeListener = getDefaultListener();
        offRouteThreshold = 150.0;
        rerouteDistance = 1000.0;
    }

    public void updateLocation(Location location) {
        location.toString();
        // activeListener must be non-null, since both updateLocation and getState dereference it.
        activeListener.onLocationChanged(location);
    }

    public StateChangedEvent.Type getState() {
        return activeListener.getType();
    }

    public LocationHandler getDefaultListener() {
        return locationListener;
    }
}
