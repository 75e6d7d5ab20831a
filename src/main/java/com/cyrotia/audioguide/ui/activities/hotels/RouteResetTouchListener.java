/*
 * Touch listener that, on ACTION_DOWN, rebuilds the help steps and shows the help overlay from
 * step 0. Every touch event plays the click animation, and none is consumed.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public class RouteResetTouchListener implements View.OnTouchListener {

    public final HotelInfoRouteActivity activity;

    public RouteResetTouchListener(HotelInfoRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        view.startAnimation(AGActionBarActivity.clickAnimation);       
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The steps are rebuilt before showHelpOverlay(0) displays the first one.
            activity.initHelpSteps();
            activity.showHelpOverlay(0);
        }
        return false;
    }

}
