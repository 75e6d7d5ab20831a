/*
 * Receives route waypoints with distance and duration, plus a loading-finished signal.
 */
package com.cyrotia.audioguide.data.graphhopper;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

public interface GraphHoperEventListener {

    void onPathCalculated(ArrayList<LatLng> waypoints, double distance, long duration);

    void onDataLoadingFinished();
}
