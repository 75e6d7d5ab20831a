package com.cyrotia.audioguide.ui.activities;

public class MapRefreshTask implements Runnable {
    public final FastMapActivity.FastMapListener owner;

    @Override
    public void run() {
        FastMapActivity activity = owner.this$0;
        // Redraws the activity's current displayedPois, passing false to showPois.
        activity.showPois(activity.displayedPois, false);
    }

    public MapRefreshTask(FastMapActivity.FastMapListener fastMapListener) {
        this.owner = fastMapListener;
    }

}
