/*
 * Dialog button handler for the hotel id stored in AppPreferences. It cancels that hotel's timer
 * and removes it from AppData, drops the hotel's stored percentage, and shows the cancel icon. It
 * then calls startTimerForHotel and refreshes the download labels.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.widget.ImageView;

import app.prefs.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;

import java.util.Timer;

public final class StopDlsTimerListener implements DialogInterface.OnClickListener {

	public StopDlsTimerListener(HotelInfoHotelAndCityEnterActivity context) {
		this.activity = context;
	}

	public final HotelInfoHotelAndCityEnterActivity activity;
	
	@Override
	public final void onClick(DialogInterface anInterface, int which) {
		Timer timer;
        String hotelId = AppPreferences.instance.getHotelId();
		timer = AppData.getInstance().getCheckDlsTimerForHotel2().get(hotelId);
        if(timer != null) {
           // Cancelling alone would leave the map entry in place; removing it means a later lookup
           // finds no timer for this hotel.
           timer.cancel();
           AppData.getInstance().getCheckDlsTimerForHotel2().remove(hotelId);
        }

        AppData.getInstance().getHotelsPercents().remove(hotelId);
        ImageView statusIcon = activity.partnerOfflineImage;
        if(statusIcon != null) {
        	statusIcon.setImageResource(R.drawable.cancel);
        }

        AppData.getInstance().startTimerForHotel();
		activity.refreshDownloadLabels();
	}
}
