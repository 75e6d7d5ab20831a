/*
 * Moves a poi to a picked map point after ChangeLocationListener has armed it. It clears itself
 * from AppData first, writes the point into both the poi's own location and its latLng, and
 * redraws the poi's marker at the new spot. It then saves the poi through FavoritesHelper and
 * re-runs the map fragment's zoom handling for the current zoom level.
 */
package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.mtg.model.mobile.LatLng;

import app.ui.handlers.MarkerFilter;

public class PositionSelectorCallback implements MarkerFilter {
    public final ChangeLocationListener listener;
    public PositionSelectorCallback(ChangeLocationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accept(LatLng point, Marker m) {
        // Clearing the selector before anything else makes this callback fire once. A later map
        // tap no longer moves the poi.
        AppData.getInstance().setPositionSelector(null);
        listener.poi.poi.setLocation(point);
        listener.poi.latLng.setLat(point.getLat());
        listener.poi.latLng.setLng(point.getLng());
        // The old marker is removed and a new one added, because the marker was placed at the
        // previous coordinates.
        listener.routeActivity.mapFragment.removePoiMarker(listener.poi.getId());
        listener.routeActivity.mapFragment.mapView.invalidate();
        FavoritesHelper.saveFavoritePoi(listener.poi);
        listener.routeActivity.mapFragment.addPoiMarkerAndRefresh(listener.routeActivity.mapFragment.mapView, listener.poi, false);
        listener.routeActivity.mapFragment.onZoomChanged(listener.routeActivity.mapFragment.mapView.getZoomLevel());
        return false;
    }
}
