/*
 * Animation listener that, when an animation ends, hides the route map fragment's animated marker
 * and then switches that fragment's map view to the tracking mode given at construction.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.view.animation.Animation;

import anim.AnimationListenerBase;

import com.cyrotia.audioguide.data.map.TrackingMode;

public class RouteAnimationListener extends AnimationListenerBase {
	public final HotelInfoRouteActivity activity;
	public final TrackingMode mode;
	public RouteAnimationListener(HotelInfoRouteActivity hotelInfoRouteActivity,
			TrackingMode mode) {
		this.activity = hotelInfoRouteActivity;
		this.mode = mode;
	}
	@Override
	// @formatter:off
	public void onAnimationEnd(Animation animation) {
		activity.
		mapFragment.
		animatedMarker.setVisibility(View.GONE);

		activity.
		mapFragment.
		mapView.
		setUserLocationTrackingMode(mode);
	}
	// @formatter:on
}
