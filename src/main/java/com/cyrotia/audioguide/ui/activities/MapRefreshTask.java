/*
 * Runnable that redraws the owning listener's FastMapActivity with its current displayedPois list,
 * passing false to showPois.
 */
package com.cyrotia.audioguide.ui.activities;

public class MapRefreshTask implements Runnable {
    public final FastMapListener owner;

    @Override
    public void run() {
        FastMapActivity activity = owner.activity;
        activity.showPois(activity.displayedPois, false);
    }

    public MapRefreshTask(FastMapListener fastMapListener) {
        this.owner = fastMapListener;
    }

}
