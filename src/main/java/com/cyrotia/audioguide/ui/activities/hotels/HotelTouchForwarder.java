/*
 * Passes every touch on the view it is attached to into the activity's cityNodesGestureDetector
 * and returns that detector's result, so the touch counts as consumed only when the detector
 * handles it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

public final class HotelTouchForwarder implements View.OnTouchListener {
    public final HotelInfoHotelAndCityEnterActivity activity;

    public HotelTouchForwarder(HotelInfoHotelAndCityEnterActivity hotelInfoHotelAndCityEnterActivity) {
        this.activity = hotelInfoHotelAndCityEnterActivity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return this.activity.cityNodesGestureDetector.onTouchEvent(motionEvent);
    }
}
