/*
 * Declares the operations a map view offers to screens. They read camera state (center, rotation,
 * zoom and its limits) and move or animate the camera. They manage overlays, markers and a drawn
 * route, control how the user's location is followed, report map and screen bounding boxes, and
 * forward pause and resume. Route drawing and fitting to points both report back through a
 * ZoomListener.
 */
package com.cyrotia.audioguide.ui.components;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyrotia.audioguide.data.map.BoundingBox;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.mtg.model.mobile.LatLng;

import app.transport.MapLayerData;
import app.transport.ZoomListener;

import java.util.List;

public interface MapControl {

    VtmMapView.VtmMap getMap();

    LatLng getMapCenter();

    float getMapRotation();

    float getZoomLevel();

    float getMinZoomLevel();

    float getMaxZoomLevel();

    void addOverlay(MapLayerData overlay);

    void removeOverlay(MapLayerData overlay);

    void clearOverlays();

    Marker selectMarker(Marker marker);

    void clearRoute();

    void drawRoute(List<LatLng> geoPoints, ZoomListener zoomListener);

    void zoomIn();

    void zoomOut();

    void setZoom(float value);

    void setUserLocationTrackingMode(TrackingMode mode);

    /**
     * The zoom here is an int, while setZoom and animateTo2 take a float and a Float.
     */
    void animateZoomTo(LatLng latLng, int zoom);

    void setMapCenter(LatLng latLng);

    void animateTo2(LatLng latLng, Float zoom, int duration);

    void setMapRotation(float angle);

    void redrawMap();

    TrackingMode getUserLocationTrackingMode();

    void enableLocationTracking();

    void centerOnUser();

    void setDrawAccuracyEnabled(boolean enabled);

    void setVisibility(int visibility);

    void setOnClickListener(View.OnClickListener listener);

    BoundingBox getMapBoundingBox();

    BoundingBox getScreenBoundingBox();

    void setMapViewListener(MapViewListener mapViewListener);

    void invalidate();

    void addMarker(Marker marker);

    void removeMarker(Marker marker);

    void moveMarker(Marker marker, LatLng latLng);

    void setMarkerIcon(Marker marker, Drawable icon);

    void clearMarkers();

    /** Centers and zooms so all points show; the listener gets the new zoom. */
    void zoomToPoints(List<LatLng> points, ZoomListener zoomListener);

    void pause();

    void resume();
}
