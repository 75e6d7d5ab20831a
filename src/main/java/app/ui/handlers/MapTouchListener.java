/*
 * Touch listener that plays the shared click animation on each delivered event and calls
 * finishWithCleanup on ACTION_DOWN; returning false leaves the event to the view's own touch
 * handling.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

public class MapTouchListener implements View.OnTouchListener {
    public final FastMapActivity activity;
    public MapTouchListener(FastMapActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        v.startAnimation(AGActionBarActivity.clickAnimation);
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) activity.finishWithCleanup();
        return false;
    }
}
