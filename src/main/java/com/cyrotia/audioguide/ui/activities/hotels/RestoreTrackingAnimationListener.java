/*
 * Listens to the marker's shrink animation and, at its end, hides the map fragment's animated
 * marker view and hands the stored tracking mode back to the map view; the start and repeat
 * callbacks do nothing.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.view.animation.Animation;

import com.cyrotia.audioguide.data.map.TrackingMode;

/**
 * When the marker's shrink animation ends, hides the animated marker and turns location
 * tracking back to what it was.
 */
public class RestoreTrackingAnimationListener implements Animation.AnimationListener {
    public final HotelInfoRouteActivity activity;
    /**
     * The mode set back on the map once the animation ends, fixed when the listener is built.
     */
    public final TrackingMode trackingMode;

    public RestoreTrackingAnimationListener(HotelInfoRouteActivity activity, TrackingMode trackingMode) {
        this.activity = activity;
        this.trackingMode = trackingMode;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.mapFragment.animatedMarker.setVisibility(View.GONE);
        activity.mapFragment.mapView.setUserLocationTrackingMode(trackingMode);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
