package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class HotelInfoUtils {

    /**
     * Linear map (value - origin) * scale + offset. For example, value = 5, origin = 2,
     * scale = 10, offset = 1 gives 31.
     */
    public static float scaleOffset(float value, float origin, float scale, float offset) {
        return ((value - origin) * scale) + offset;
    }

    public static void showStringToast(HotelInfoHotelAndCityEnterActivity hotelInfoHotelAndCityEnterActivity, int resId ) {
        AGActionBarActivity.showToast(hotelInfoHotelAndCityEnterActivity.getResources().getString(resId));

    }

}
