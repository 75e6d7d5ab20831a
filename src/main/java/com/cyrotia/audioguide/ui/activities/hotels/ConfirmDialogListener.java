/*
 * Dialog button handler that passes the view, key and parameter map it captured at construction to
 * the hotel-and-city activity's deleteCityOffline; the button index and dialog are not consulted.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.view.View;

import java.util.Map;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {

	public final HotelInfoHotelAndCityEnterActivity activity;
	public final View view;
	public final String key;
	public final Map params;

	public ConfirmDialogListener(HotelInfoHotelAndCityEnterActivity hotelInfoHotelAndCityEnterActivity,
			View view, String key, Map params) {
		this.activity = hotelInfoHotelAndCityEnterActivity;
		this.view = view;
		this.key = key;
		this.params = params;
	}

	@Override
	public final void onClick(DialogInterface anInterface, int which) {
		activity.deleteCityOffline(view, key, params);
	}

}
