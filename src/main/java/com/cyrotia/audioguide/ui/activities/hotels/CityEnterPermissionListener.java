/*
 * Handles the result of a permission request made from the hotel-and-city entry screen. On a grant
 * it swaps the partner offline image, starts the hotel timer and refreshes the download labels.
 * When the stored destination and hotel city both equal one fixed id, it also makes sure that city
 * has a numeric entry in the "citiesViewMode" map and then starts the city map timer. A denial
 * does nothing.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.nuremberg.R;
import app.prefs.AppPreferences;

import java.util.Map;

public class CityEnterPermissionListener extends PermissionRequestListener {
    public final HotelInfoHotelAndCityEnterActivity activity;

    public CityEnterPermissionListener(HotelInfoHotelAndCityEnterActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPermissionsGranted() {
        if(null != activity.partnerOfflineImage)
            activity.partnerOfflineImage.setImageResource(R.drawable.cancel);
        AppData.getInstance().startTimerForHotel();
        activity.refreshDownloadLabels();
        final String hotelCityId = AppPreferences.instance.getHotelCityId();
        final String destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
        // The null check runs before equals, and all three ids must match for the view-mode and
        // city-map steps to run.
        if(null != destinationId && destinationId.equals(hotelCityId) && destinationId.equals("6013cb190c0ab3a3829adfdc")) {
            final Map<String,String> cm = AppPreferences.instance.getJsonMap("citiesViewMode");
            if(null == cm.get("6013cb190c0ab3a3829adfdc")) {
                cm.put("6013cb190c0ab3a3829adfdc", "0");
            } else {
                boolean defValue = true;
                // A stored value that does not parse as an integer, such as "grid", is replaced by
                // "0". A value like "2" is kept as it is.
                try {
                    Integer.parseInt(cm.get("6013cb190c0ab3a3829adfdc"));
                    defValue = false;
                } catch (Exception e) {
                    // shut-up
                }
                if(defValue) {
                    cm.put("6013cb190c0ab3a3829adfdc", "0");
                }
            }
            // The map is written back even when nothing changed, and this happens before the city
            // map timer starts.
            AppPreferences.instance.putJsonMap(cm, "citiesViewMode");
            AppData.getInstance().startTimerForCityMap(destinationId, AppPreferences.instance.getHotelLanguage());
        }
    }

    @Override
    public void onPermissionsDenied() {
        
    }

}
