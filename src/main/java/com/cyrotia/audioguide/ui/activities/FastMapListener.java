package com.cyrotia.audioguide.ui.activities;

import app.transport.CachingFinishedListener;

public class FastMapListener implements CachingFinishedListener {
    public final FastMapActivity activity;

    public FastMapListener(FastMapActivity activity) {
        this.activity = activity;
    }
}
