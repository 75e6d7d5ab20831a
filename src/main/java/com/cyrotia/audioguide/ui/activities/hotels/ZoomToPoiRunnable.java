/*
 * Deferred map setup for the route activity. Unless the launching Intent's extras set zoomToPoi to
 * true, it only reports the map's current zoom level to the map fragment. Otherwise it zooms the
 * map to the given POIs that lie near the default map centre and reports the resulting zoom
 * through a listener. Any exception along the way is caught and ignored.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;
import java.util.List;

import app.guide.PoiItem;
import app.transport.ZoomListener;
import app.ui.handlers.RouteMapFragment;
import geo.GeoUtils;

public class ZoomToPoiRunnable implements Runnable {
    public final HotelInfoRouteActivity activity;
    public final List points;
    @Override
    public void run() {
        try {
            // A missing Intent, missing extras or an absent or false zoomToPoi flag all take the
            // plain zoom-report path.
            if (this.activity.getIntent() == null || this.activity.getIntent().getExtras() == null || !this.activity.getIntent().getExtras().getBoolean("zoomToPoi")) {
                this.activity.mapFragment.onZoomChanged(this.activity.mapFragment.mapView.getZoomLevel());
                return;
            }
            final LatLng center = RouteMapFragment.defaultMapCenter();
            final ArrayList<LatLng> filtered = new ArrayList<>();
            // points must hold PoiItem objects; because of the unchecked cast, any other element
            // throws ClassCastException, which the outer catch ends silently.
            for (final PoiItem cur : (List<PoiItem>) points) {
                LatLng position = cur.latLng;
                final double dist = GeoUtils.distance(position.getLat(), position.getLng(), center.getLat(), center.getLng());
                // keep only points near the map centre
                if (dist < 15000) {
                    // Distances are compared in whatever unit GeoUtils.distance returns, and a
                    // point exactly at 15000 is left out.
                    filtered.add(position);
                }
            }
            // If no point passes the filter, zoomToPoints receives an empty list.
            this.activity.mapFragment.mapView.zoomToPoints(filtered, new ZoomListener() {
                @Override
                public void onZoomChanged(float zoom) {
                    activity.mapFragment.onZoomChanged(zoom);
                }
            });
        } catch (Exception e) {

        }
    }
    public ZoomToPoiRunnable(HotelInfoRouteActivity activity, List points) {
        this.activity = activity;
        this.points = points;
    }
}
