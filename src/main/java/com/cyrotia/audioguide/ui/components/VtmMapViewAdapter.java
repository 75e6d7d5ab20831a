/*
 * Implements the app's MapControl on the vtm map view by keeping markers, overlays, the route, the
 * selected marker and the tracking mode in its own fields, while position, zoom and rotation live
 * in vtm's MapPosition. Each position change goes through setPosition, which writes the
 * MapPosition back and requests an update. Touches go to a GestureDetector: taps and long presses
 * are resolved by markerAt into a marker or a geographic point for the MapViewListener, and drags
 * pan the viewport. Marker adds and removes tell the listener only when the list really changes.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cyrotia.audioguide.data.map.BoundingBox;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.mtg.model.mobile.LatLng;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;

import java.util.ArrayList;
import java.util.List;

import app.transport.MapLayerData;
import app.transport.ZoomListener;

/**
 * MapControl over the vtm map: markers, overlays and the route are kept here and placed through
 * vtm's projection; taps on the view find the marker under them.
 */
public class VtmMapViewAdapter extends VtmMapView implements MapControl {
    /** Taps within this many pixels of a marker hit it. */
    private static final float TAP_RADIUS = 48;
    /**
     * Static, so a position saved by one instance can be restored by another; it is null until the
     * first save, and restoreMapPosition then does nothing.
     */
    private static MapPosition savedPosition;

    public final List<Marker> markers = new ArrayList<>();
    public final List<MapLayerData> overlays = new ArrayList<>();
    /**
     * Null when no route is set; drawRoute and clearRoute are its only writers in this class.
     */
    public List<LatLng> route;
    public Marker selectedMarker;
    public TrackingMode trackingMode = TrackingMode.NONE;
    public boolean drawAccuracy;
    public MapViewListener mapViewListener;
    public ChooseDestinationMapView chooseDestinationMapView;
    private final GestureDetector gestures;

    public VtmMapViewAdapter(Context context) {
        this(context, null);
    }

    public VtmMapViewAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the rest of the gesture,
                // since the view's onTouchEvent returns this result.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker m = markerAt(e.getX(), e.getY());
                if (mapViewListener != null) {
                    if (m != null) {
                        mapViewListener.onTapMarker(VtmMapViewAdapter.this, m);
                    } else {
                        mapViewListener.onTapMap(VtmMapViewAdapter.this, toLatLng(e.getX(), e.getY()));
                    }
                }
                // The tap also counts as a view click, so click listeners and accessibility see
                // it.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Marker m = markerAt(e.getX(), e.getY());
                if (mapViewListener != null) {
                    if (m != null) {
                        mapViewListener.onLongPressMarker(VtmMapViewAdapter.this, m);
                    } else {
                        mapViewListener.onLongPressMap(VtmMapViewAdapter.this, toLatLng(e.getX(), e.getY()));
                    }
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the old position minus the new one, so they are negated to
                // make the map follow the finger; each scroll step redraws and notifies the
                // listener.
                map.viewport().moveMap(-dx, -dy);
                map.updateMap(true);
                if (mapViewListener != null) {
                    mapViewListener.onMapMove(VtmMapViewAdapter.this);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    private LatLng toLatLng(float x, float y) {
        GeoPoint g = map.viewport().fromScreenPoint(x, y);
        return new LatLng(g.getLatitude(), g.getLongitude());
    }

    /** The marker nearest to the screen point within TAP_RADIUS, the last added on a tie. */
    public Marker markerAt(float x, float y) {
        Marker found = null;
        // Starting the best distance at the radius makes it the cut-off: a tap at (100,100) with a
        // marker projected at (130,140) is 50 px away, misses, and becomes a map tap.
        double best = TAP_RADIUS;
        // One Point is reused for every projection.
        Point p = new Point();
        for (Marker m : markers) {
            map.viewport().toScreenPoint(new GeoPoint(m.getPoint().getLat(), m.getPoint().getLng()), false, p);
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= best) {
                best = d;
                found = m;
            }
        }
        return found;
    }

    private MapPosition position() {
        return map.getMapPosition();
    }

    private void setPosition(MapPosition p) {
        map.setMapPosition(p);
        map.updateMap(true);
    }

    public void setChooseDestinationMapView(ChooseDestinationMapView view) {
        this.chooseDestinationMapView = view;
    }

    public void saveMapPosition() {
        savedPosition = position();
    }

    public void restoreMapPosition() {
        if (savedPosition != null) {
            setPosition(savedPosition);
        }
    }

    @Override
    public VtmMap getMap() {
        return map;
    }

    @Override
    public LatLng getMapCenter() {
        MapPosition p = position();
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    @Override
    public float getMapRotation() {
        return position().getBearing();
    }

    @Override
    public float getZoomLevel() {
        return (float) position().getZoom();
    }

    @Override
    public float getMinZoomLevel() {
        return map.viewport().getMinZoomLevel();
    }

    @Override
    public float getMaxZoomLevel() {
        return map.viewport().getMaxZoomLevel();
    }

    @Override
    public void addOverlay(MapLayerData overlay) {
        // contains uses equals, so an overlay equal to a listed one is not added twice.
        if (!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
    }

    @Override
    public void removeOverlay(MapLayerData overlay) {
        overlays.remove(overlay);
    }

    @Override
    public void clearOverlays() {
        overlays.clear();
    }

    /** Places the marker on the map, as every caller expects; returns the marker selected before. */
    @Override
    public Marker selectMarker(Marker marker) {
        // addMarker is a no-op for a marker already listed, so the listener's onShowMarker fires
        // only for a new one.
        addMarker(marker);
        Marker previous = selectedMarker;
        selectedMarker = marker;
        return previous;
    }

    @Override
    public void clearRoute() {
        route = null;
    }

    @Override
    public void drawRoute(List<LatLng> geoPoints, ZoomListener zoomListener) {
        route = geoPoints;
        zoomToPoints(geoPoints, zoomListener);
    }

    @Override
    public void zoomToPoints(List<LatLng> points, ZoomListener zoomListener) {
        // With no points the position is untouched and the zoom listener is not called.
        if (points == null || points.isEmpty()) {
            return;
        }
        List<GeoPoint> geo = new ArrayList<>();
        for (LatLng l : points) {
            geo.add(new GeoPoint(l.getLat(), l.getLng()));
        }
        MapPosition p = position();
        if (points.size() == 1) {
            // A single point only recentres and keeps the current zoom, since a one-point box has
            // no extent to fit.
            p.setPosition(geo.get(0));
        } else {
            // The floor of 1 keeps a view not yet laid out, with width or height 0, from passing a
            // zero size to the fit.
            p.setByBoundingBox(new org.oscim.core.BoundingBox(geo), Math.max(getWidth(), 1), Math.max(getHeight(), 1));
        }
        setPosition(p);
        if (zoomListener != null) {
            // The listener gets the zoom read back after the move, not a computed one.
            zoomListener.onZoomChanged(getZoomLevel());
        }
    }

    @Override
    public void zoomIn() {
        setZoom(getZoomLevel() + 1);
    }

    @Override
    public void zoomOut() {
        setZoom(getZoomLevel() - 1);
    }

    @Override
    public void setZoom(float value) {
        MapPosition p = position();
        // Clamped to the viewport's limits: with a maximum of 20 and the map at 20, zoomIn asks
        // for 21 and stays at 20.
        p.setZoom(Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), value)));
        setPosition(p);
    }

    @Override
    public void setUserLocationTrackingMode(TrackingMode mode) {
        trackingMode = mode;
    }

    @Override
    public void animateZoomTo(LatLng latLng, int zoom) {
        // The int zoom is boxed as a Float, so animateTo2 always applies it.
        animateTo2(latLng, (float) zoom, 0);
    }

    @Override
    public void setMapCenter(LatLng latLng) {
        setPosition(position().setPosition(latLng.getLat(), latLng.getLng()));
    }

    /** Moves at once; a null zoom keeps the zoom. */
    @Override
    public void animateTo2(LatLng latLng, Float zoom, int duration) {
        // Centre and zoom are set in two steps, each with its own map update.
        setMapCenter(latLng);
        if (zoom != null) {
            setZoom(zoom);
        }
    }

    @Override
    public void setMapRotation(float angle) {
        setPosition(position().setBearing(angle));
    }

    @Override
    public void redrawMap() {
        map.updateMap(true);
    }

    @Override
    public TrackingMode getUserLocationTrackingMode() {
        return trackingMode;
    }

    @Override
    public void enableLocationTracking() {
        trackingMode = TrackingMode.FOLLOW;
        // Centres once, on the last known GPS fix at the moment of the call.
        centerOnUser();
    }

    @Override
    public void centerOnUser() {
        try {
            // getLastKnownLocation returns null when the provider has no fix yet, and then the map
            // is left as it is.
            Location l = ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l != null) {
                setMapCenter(new LatLng(l.getLatitude(), l.getLongitude()));
            }
        } catch (SecurityException e) {
            // no location permission: the map stays where it is
        }
    }

    @Override
    public void setDrawAccuracyEnabled(boolean enabled) {
        drawAccuracy = enabled;
    }

    @Override
    public BoundingBox getMapBoundingBox() {
        // The map box and the screen box are the same here.
        return getScreenBoundingBox();
    }

    @Override
    public BoundingBox getScreenBoundingBox() {
        org.oscim.core.BoundingBox b = map.getBoundingBox(0);
        // vtm's box is reordered into the app's BoundingBox as north, east, south, west.
        return new BoundingBox(b.getMaxLatitude(), b.getMaxLongitude(), b.getMinLatitude(), b.getMinLongitude());
    }

    @Override
    public void setMapViewListener(MapViewListener mapViewListener) {
        this.mapViewListener = mapViewListener;
    }

    @Override
    public void addMarker(Marker marker) {
        // Duplicates, by equals, are skipped without a second onShowMarker.
        if (!markers.contains(marker)) {
            markers.add(marker);
            if (mapViewListener != null) {
                mapViewListener.onShowMarker(this, marker);
            }
        }
    }

    @Override
    public void removeMarker(Marker marker) {
        // The listener's onHidemarker fires only when the marker was listed.
        if (markers.remove(marker) && mapViewListener != null) {
            mapViewListener.onHidemarker(this, marker);
        }
    }

    @Override
    public void clearMarkers() {
        // Iterates a copy because removeMarker shrinks the list, which would break iteration over
        // the list itself; each removal notifies the listener.
        for (Marker m : new ArrayList<>(markers)) {
            removeMarker(m);
        }
    }

    @Override
    public void moveMarker(Marker marker, LatLng latLng) {
        // Only the Marker object changes; no map update is requested here.
        marker.setPoint(latLng);
    }

    @Override
    public void setMarkerIcon(Marker marker, Drawable icon) {
        marker.setMarker(icon);
    }

    @Override
    public void pause() {
        map.pause(true);
    }

    @Override
    public void resume() {
        // The update is requested again because requests made while paused were dropped.
        map.pause(false);
        map.updateMap(true);
    }
}
