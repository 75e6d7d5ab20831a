/*
 * Base for route states; it holds the engine and acts on it. setState swaps engine.activeListener,
 * so the next fix goes to another state, and publish sends events through engine.controller. By
 * default, a fix asks the locator for nearby POIs, publishes them with a filter session, then
 * blocks their ids.
 */
package app.navigation;

import android.location.Location;

import app.bus.PoiLocator;
import app.bus.RouteEngine;
import app.event.Event2;
import app.event.NearbyPoisEvent;
import app.guide.PoiItem;

import java.util.List;

/**
 * Base state: each fix publishes the POIs near it, once each.
 */
public abstract class NavigationState implements LocationHandler {
    public RouteEngine engine;

    public NavigationState(RouteEngine engine) {
        this.engine = engine;
    }

    public RouteEngine getRoute() {
        return engine;
    }

    public void setState(LocationHandler state) {
        engine.activeListener = state;
    }

    public void publish(Event2 event) {
        engine.controller.dispatchEvent(event);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The cast requires engine.locator to be a PoiLocator for scanLimit to be read; any other
        // locator type throws ClassCastException here.
        List<PoiItem> pois = engine.locator.findNearby(location, ((PoiLocator) engine.locator).scanLimit, 0);
        if (pois == null || pois.isEmpty()) {
            return;
        }
        NearbyPoisEvent event = new NearbyPoisEvent();
        event.pois = pois;
        // The session is created before this batch's ids are blocked, so it reflects the filter as
        // it stood before these POIs.
        event.filter = engine.poiFilter.createSession();
        publish(event);
        // Ids are blocked only after the event is published; later sessions then see these POIs as
        // blocked.
        for (PoiItem poi : pois) {
            engine.poiFilter.blockedIds.add(poi.getId());
        }
    }
}
