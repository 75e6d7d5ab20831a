/*
 * Click handler that resets the play button icon, then moves the player to the next point of
 * interest if the next button is shown, otherwise to the previous one if that is shown; the
 * controller argument is ignored.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;

import app.bus.PlayerController;

public class PlayArrowClickListener implements View.OnClickListener {

	public final PlaybackControls.ControlViews holder;

	public PlayArrowClickListener(PlaybackControls.ControlViews holder, PlaybackControls controller) {
		this.holder = holder;
	}

	@Override
	public void onClick(View arg0) {
		holder.audioPlayButton.setImageResource(R.drawable.ic_play_arrow_24px_wrapper);
		if (holder.nextButton.isShown()) {
			PlayerController.instance.nextPoi();
		} else if (holder.prevButton.isShown()) {
			PlayerController.instance.previousPoi();
		}
	}
}
