/*
 * Click handler that dispatches a MusicEvent built with true through the route controller
 * singleton; both constructor arguments are ignored.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import app.bus.RouteController;

import events.MusicEvent;

public class PostEventClickListener implements View.OnClickListener {

	public PostEventClickListener(PlaybackControls.ControlViews holder, PlaybackControls controller) {
	}

	@Override
	public void onClick(View arg0) {
		RouteController routeController = RouteController.getInstance();
		routeController.dispatchEvent(new MusicEvent(true));
	}
}
