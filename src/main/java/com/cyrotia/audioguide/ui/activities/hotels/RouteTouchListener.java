package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public class RouteTouchListener implements View.OnTouchListener {

    public final HotelInfoRouteActivity activity;

    public RouteTouchListener(HotelInfoRouteActivity activity) {
        this.activity = activity;
    }

    /**
     * The animation runs on every touch event; onBackPressed fires only on ACTION_DOWN.
     * Returning false leaves the event for later handlers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        view.startAnimation(AGActionBarActivity.clickAnimation);       
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            activity.onBackPressed();
      }
        return false;
    }

}
