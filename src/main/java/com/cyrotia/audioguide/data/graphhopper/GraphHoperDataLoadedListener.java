/*
 * Callback with one no-argument notification that data has loaded.
 */
package com.cyrotia.audioguide.data.graphhopper;

public interface GraphHoperDataLoadedListener {
    void onDataLoaded();
}
