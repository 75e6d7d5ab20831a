package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class HotelInfoUtils {

    /**
     * Linear map (f - f2) * f3 + f4. For example, f=5, f2=2, f3=10, f4=1 gives 31.
     */
    public static float scaleOffset(float f, float f2, float f3, float f4) {
        return ((f - f2) * f3) + f4;
    }

    public static void showStringToast(HotelInfoHotelAndCityEnterActivity hotelInfoHotelAndCityEnterActivity, int resId ) {
        AGActionBarActivity.showToast(hotelInfoHotelAndCityEnterActivity.getResources().getString(resId));

    }

}
