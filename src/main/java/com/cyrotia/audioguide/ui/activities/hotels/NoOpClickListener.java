package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

/**
 * A listener which does nothing.
 */
public class NoOpClickListener implements View.OnClickListener {

	public NoOpClickListener() {
	}

	/**
	 * Left empty on purpose. Attaching it still makes the view clickable.
	 */
	@Override
	public void onClick(View view) {
	}

}
