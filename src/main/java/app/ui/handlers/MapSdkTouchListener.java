/*
 * Touch listener that shows help step 0 on ACTION_DOWN and returns false so the view still handles
 * the event itself.
 */
package app.ui.handlers;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

public class MapSdkTouchListener implements View.OnTouchListener {
    public final FastMapActivity activity;
    public MapSdkTouchListener(FastMapActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // The click animation plays only below API level 23 (Android M); on newer devices the
        // touch shows no animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            v.startAnimation(AGActionBarActivity.clickAnimation);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) activity.showHelpStep(0);
        return false;
    }
}
