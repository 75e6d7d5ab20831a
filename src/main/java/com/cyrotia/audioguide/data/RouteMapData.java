/*
 * Holds one route's map data. The coordinate list and status code are plain fields, while markers,
 * map layer paths and a journal are kept as transient, runtime-only state.
 */
package com.cyrotia.audioguide.data;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.LatLng;

import app.transport.MapLayerData;

import java.util.ArrayList;
import java.util.List;

public class RouteMapData {

    /**
     * Not final, so this shared value can be reassigned by any code; a new instance's status
     * starts at 0, not at this value.
     */
    public static int STAT_DEL = 5;

    private ArrayList<LatLng> points;

    private int status = 0;

    /**
     * Transient fields are skipped by serializers that honor the modifier, so after deserializing
     * they are null until set; the list getters below replace a null with a new empty list.
     */
    private transient List<Marker> markers = null;
    private transient List<MapLayerData> paths = null;
    private transient Journal journal;

    public Journal getJournal() {
        return journal;
    }

    public List<Marker> getMarkers() {

        if (markers == null)
            markers = new ArrayList<>();

        return markers;
    }

    public List<MapLayerData> getPaths() {

        if (paths == null)
            paths = new ArrayList<>();

        return paths;
    }

    /**
     * Unlike the list getters, this returns null until setPoints is called.
     */
    public ArrayList<LatLng> getPoints() {
        return points;
    }

    public int getStatus() {
        return status;
    }

    public void setJournal(Journal journal) {
        this.journal = journal;
    }

    public void setMarkers(List<Marker> markers) {
        this.markers = markers;
    }

    public void setPaths(List<MapLayerData> paths) {
        this.paths = paths;
    }

    public void setPoints(ArrayList<LatLng> points) {
        this.points = points;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
