/*
 * Builds one map marker for the POI at index and registers it with the route map fragment, both in
 * the fragment's marker map under the POI's id and on its map view.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.PointF;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.map.Marker;

import java.util.List;

import app.guide.PoiItem;
import app.ui.handlers.RouteMapFragment;

/**
 * Puts one POI of the loading list on the map, as a visible or an empty (hidden) marker.
 */
public class AddMarkerRunnable implements Runnable {
    public final HotelInfoRouteActivity activity;
    public final List<PoiItem> list;
    public final int index;
    public final boolean hidden;

    public AddMarkerRunnable(HotelInfoRouteActivity activity, List<PoiItem> list, int index, boolean hidden) {
        this.activity = activity;
        this.list = list;
        this.index = index;
        this.hidden = hidden;
    }

    @Override
    public void run() {
        RouteMapFragment fragment = activity.mapFragment;
        // index must be valid for list, or get throws IndexOutOfBoundsException.
        PoiItem poi = list.get(index);
        Marker marker = new Marker(poi.latLng);
        marker.setRelatedObject(poi);
        // The POI is flagged as well, so its hidden state can be read from the object itself.
        poi.hidden = hidden;
        marker.setMarker(hidden ? fragment.getResources().getDrawable(R.drawable.empty)
                : ResourceProvider.getInstance().provideDrawableSignForMarker(poi, activity, fragment.markerTypeFor(0)));
        marker.setAnchor(new PointF(0.0F, 0.0F));
        marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
        // Hidden markers never cluster, whatever the fragment's clustering setting.
        marker.setClusterable(!hidden && fragment.clusteringEnabled);
        fragment.markers.put(poi.getId(), marker);
        fragment.mapView.addMarker(marker);
    }
}
