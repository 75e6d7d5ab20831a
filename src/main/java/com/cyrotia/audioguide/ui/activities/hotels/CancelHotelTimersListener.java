/*
 * Dialog click handler that stops the city and current-hotel download-check timers held in
 * AppData, drops their percentage entries, and then restarts the city's offline download. Each
 * Timer is cancelled before its map entry is removed, so its scheduled work stops before the
 * reference is lost. After the clear-out it runs downloadCityOffline again for the same cityKey on
 * the activity's offline layout, shows the cancel image if that view exists, asks AppData to start
 * the hotel timer and refreshes the download labels.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;

import java.util.Timer;

import app.prefs.AppPreferences;

public final class CancelHotelTimersListener implements android.content.DialogInterface.OnClickListener {
    public final HotelInfoHotelAndCityEnterActivity activity;
    public final String cityKey;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Timer timerCityMap = AppData.getInstance().getCheckDlsTimerForMap2().get(cityKey);
        if (timerCityMap != null) {
            timerCityMap.cancel();
            AppData.getInstance().getCheckDlsTimerForMap2().remove(cityKey);
        }
        Timer timerCity = AppData.getInstance().getCheckDlsTimer2().get(cityKey);
        if (timerCity != null) {
            timerCity.cancel();
            AppData.getInstance().getCheckDlsTimer2().remove(cityKey);
        }
        AppData.getInstance().getCitiesTotalPercents().remove(cityKey);
        // The hotel timer and percentage are keyed by the stored hotel id rather than by cityKey,
        // so this click also resets the current hotel's download state.
        String hotelId = AppPreferences.instance.getHotelId();
        Timer timerHotels = AppData.getInstance().getCheckDlsTimerForHotel2().get(hotelId);
        if (timerHotels != null) {
            timerHotels.cancel();
           AppData.getInstance().getCheckDlsTimerForHotel2().remove(hotelId);
        }
        AppData.getInstance().getHotelsPercents().remove(hotelId);
        activity.downloadCityOffline(cityKey, activity.cityOfflineLayout);
        if (activity.cityOfflineImage != null) {
            activity.cityOfflineImage.setImageResource(R.drawable.cancel);
        }
        // Called only after the hotel's timer and percentage entries have been removed above.
        AppData.getInstance().startTimerForHotel();
        activity.refreshDownloadLabels();
    }
    public CancelHotelTimersListener(HotelInfoHotelAndCityEnterActivity activity, String cityKey) {
        this.activity = activity;
        this.cityKey = cityKey;
    }
}
