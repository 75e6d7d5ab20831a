/*
 * Dialog button handler that opens the Google Play listing for the Google text-to-speech engine
 * with a market: VIEW intent, started for result with request code 103 so the activity can
 * recognise the return.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import logging.Logger2;

public final class InstallTtsListener implements DialogInterface.OnClickListener {

	public InstallTtsListener(HotelInfoHotelAndCityEnterActivity context) {
		this.activity = context;
	}

	public final HotelInfoHotelAndCityEnterActivity activity;

	@Override
	public final void onClick(DialogInterface anInterface, int which) {
		try {
			activity.startActivityForResult(
					(new Intent("android.intent.action.VIEW")).setData(Uri.parse(
							"market://details?id=com.google.android.tts")),
					103);
		} catch (ActivityNotFoundException e) {
			Logger2.error("HotelInfoHotelAndCityEnterActivity", "Failed ti install Google TTS from Google Play", e);
		} 
	}
}
