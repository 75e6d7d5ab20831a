package com.cyrotia.audioguide.ui.activities.hotels;

import java.util.List;

import app.guide.PoiItem;

/**
 * Runs after every marker of a reload is on the map: the shown POIs become the map's list and
 * the icons are brought up to date.
 */
public class MarkersLoadedRunnable implements Runnable {
    public final HotelInfoRouteActivity activity;
    public final List<PoiItem> pois;

    public MarkersLoadedRunnable(HotelInfoRouteActivity activity, List<PoiItem> pois) {
        this.activity = activity;
        this.pois = pois;
    }

    @Override
    public void run() {
        activity.mapFragment.poiList = pois;
        activity.mapFragment.updateMarkerIcons();
        activity.mapFragment.mapView.invalidate();
    }
}
