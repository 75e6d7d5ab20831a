/*
 * Exposes a MapPropertyDoc through the MapArea type by forwarding each getter and setter to the
 * document's fields, with no state of its own beyond the document. Reads therefore see the latest
 * document values, and writes change the shared document directly.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.json.MapPropertyDoc;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.MapArea;

import java.util.Map;

public class MapAreaDocWrapper extends MapArea {

    public MapPropertyDoc mapDoc;

    public MapAreaDocWrapper(MapPropertyDoc mapDoc) {
        this.mapDoc = mapDoc;
    }

    @Override
    public BoundingBox getBoundingBox() {
        // A new box is built on each call from north_2, south_2, east_2 and west_2 in north,
        // south, east, west order, so changing the returned box leaves the document untouched; use
        // setBoundingBox to store edits. The casts narrow the values to float.
        return new BoundingBox((float) this.mapDoc.north_2, (float) this.mapDoc.south_2,
                (float) this.mapDoc.east_2, (float) this.mapDoc.west_2);
    }

    @Override
    public double getCenterLat() {
        return this.mapDoc.centerLat;
    }

    @Override
    public double getCenterLng() {
        return this.mapDoc.centerLng;
    }

    @Override
    public int getDefaultOverzoom() {
        return this.mapDoc.defaultOverzoom;
    }

    @Override
    public String getFile() {
        // The map file is kept in the document's name field.
        return this.mapDoc.name;
    }

    @Override
    public Integer getMaxZoom() {
        return this.mapDoc.maxzoom;
    }

    @Override
    public Integer getMinZoom() {
        return this.mapDoc.minzoom;
    }

    @Override
    public int getRadius() {
        return this.mapDoc.radius;
    }

    @Override
    public Map<String, BoundingBox> getRouteFindingAreas() {
        // Returns the document's own map, so edits to it change the document.
        return this.mapDoc.routeFindingAreas;
    }

    @Override
    public boolean isGzip() {
        return this.mapDoc.gzip;
    }

    @Override
    public boolean isInverted() {
        return this.mapDoc.inverted;
    }

    @Override
    public boolean isOfflineTransport() {
        return this.mapDoc.offlineTransport;
    }

    @Override
    public boolean isOnlineTransport() {
        return this.mapDoc.onlineTransport;
    }

    @Override
    public void setBoundingBox(BoundingBox bounds) {
        // Copies the four edges one by one; the bounds object itself is not kept.
        this.mapDoc.north_2 = bounds.getNorth();
        this.mapDoc.south_2 = bounds.getSouth();
        this.mapDoc.east_2 = bounds.getEast();
        this.mapDoc.west_2 = bounds.getWest();
    }

    @Override
    public void setCenterLat(double centerLat) {
        this.mapDoc.centerLat = centerLat;
    }

    @Override
    public void setCenterLng(double centerLng) {
        this.mapDoc.centerLng = centerLng;
    }

    @Override
    public void setDefaultOverzoom(int defaultOverzoom) {
        this.mapDoc.defaultOverzoom = defaultOverzoom;
    }

    @Override
    public void setFile(String file) {
        this.mapDoc.name = file;
    }

    @Override
    public void setGzip(boolean gzip) {
        this.mapDoc.gzip = gzip;
    }

    @Override
    public void setInverted(boolean inverted) {
        this.mapDoc.inverted = inverted;
    }

    @Override
    public void setMaxZoom(Integer maxZoom) {
        this.mapDoc.maxzoom = maxZoom;
    }

    @Override
    public void setMinZoom(Integer minZoom) {
        this.mapDoc.minzoom = minZoom;
    }

    @Override
    public void setOfflineTransport(boolean offlineTransport) {
        this.mapDoc.offlineTransport = offlineTransport;
    }

    @Override
    public void setOnlineTransport(boolean onlineTransport) {
        this.mapDoc.onlineTransport = onlineTransport;
    }

    @Override
    public void setRadius(int radius) {
        this.mapDoc.radius = radius;
    }

    @Override
    public void setRouteFindingAreas(Map<String, BoundingBox> routeFindingAreas) {
        this.mapDoc.routeFindingAreas = routeFindingAreas;
    }
}
