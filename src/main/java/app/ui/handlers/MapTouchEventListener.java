/*
 * Touch listener that plays the shared click animation and hands every touch event, whatever its
 * action, to filterClicked, returning false so the view keeps its own handling.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

public class MapTouchEventListener implements View.OnTouchListener {
    public final FastMapActivity activity;
    public MapTouchEventListener(FastMapActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        v.startAnimation(AGActionBarActivity.clickAnimation);
        activity.filterClicked(motionEvent);
        return false;
    }
}
