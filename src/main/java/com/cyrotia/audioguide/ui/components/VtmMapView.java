/*
 * Hosts a vtm Map in an Android FrameLayout and routes vtm's needs back to the view: size changes
 * reach the viewport, posted tasks go to the view's message queue, and width, height and screen
 * size come from the view and the display metrics. Every redraw request ends in the same update
 * path, which a pause flag can stop.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.oscim.map.Map;

/**
 * View holding a vtm map: position, zoom, projection and map events come from vtm; the GL frame
 * drawing is not done on this device.
 */
public class VtmMapView extends FrameLayout {

    public VtmMap map;

    public VtmMapView(Context context) {
        this(context, null);
    }

    public VtmMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The map exists from construction, before the first onSizeChanged gives its viewport a
        // size.
        map = new VtmMap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The viewport gets the new size before the update so that projections use it.
        map.viewport().setViewSize(w, h);
        map.updateMap(true);
    }

    public class VtmMap extends Map {
        public boolean paused;

        public void pause(boolean pause) {
            paused = pause;
        }

        @Override
        public void updateMap() {
            updateMap(true);
        }

        @Override
        public void updateMap(boolean redraw) {
            // While paused, every request, render() included, is dropped rather than queued, so
            // the caller must ask for an update again after unpausing.
            if (!paused) {
                prepareFrame();
            }
        }

        @Override
        public void render() {
            updateMap(true);
        }

        @Override
        public boolean post(Runnable action) {
            return VtmMapView.this.post(action);
        }

        @Override
        public boolean postDelayed(Runnable action, long delay) {
            return VtmMapView.this.postDelayed(action, delay);
        }

        @Override
        public int getWidth() {
            return VtmMapView.this.getWidth();
        }

        @Override
        public int getHeight() {
            return VtmMapView.this.getHeight();
        }

        @Override
        public int getScreenWidth() {
            return getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getScreenHeight() {
            return getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        public void beginFrame() {
        }

        @Override
        public void doneFrame(boolean needsRedraw) {
        }
    }
}
