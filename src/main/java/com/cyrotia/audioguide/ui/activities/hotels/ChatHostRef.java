/*
 * Forwards every touch on the view it is attached to into the enter activity's image gesture
 * detector, and reports that detector's result as whether the event was consumed.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that forwards touch events to the image gesture detector
 */
public final class ChatHostRef implements View.OnTouchListener {

    public final HotelInfoHotelAndCityEnterActivity activity;

    public ChatHostRef(HotelInfoHotelAndCityEnterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Returning false lets the view handle the touch itself.
        return activity.imageGestureDetector.onTouchEvent(motionEvent);
    }
}
