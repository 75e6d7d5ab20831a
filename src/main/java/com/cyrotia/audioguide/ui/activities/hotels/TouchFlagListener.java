package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

public class TouchFlagListener implements View.OnTouchListener {

    public final HotelInfoPOIActivity.PoiViewHolder host;

    public TouchFlagListener(HotelInfoPOIActivity.PoiViewHolder poiViewHolder,
			HotelInfoPOIActivity hotelInfoPOIActivity) {
    	host = poiViewHolder;
	}

	/**
	 * Sets iconsScrollPaused on every touch. Returning false leaves the event to the view's normal handling.
	 */
	@Override
    public boolean onTouch(View v, MotionEvent lEvent) {
        host.activity.iconsScrollPaused = true;
        return false;
    }

}
