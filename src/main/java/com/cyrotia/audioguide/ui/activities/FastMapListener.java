package com.cyrotia.audioguide.ui.activities;

import app.transport.CachingFinishedListener;

public class FastMapListener implements CachingFinishedListener {
    public final FastMapActivity activity;

    public FastMapListener(FastMapActivity activity) {
        this.activity = activity;
    }

    /** The cached sight pictures are in: the markers are drawn again on the main thread. */
    @Override
    public void onCachingFinished() {
        activity.runOnUiThread(new MapRefreshTask(this));
    }
}
