/*
 * Touch listener that plays the shared click animation on every delivered touch event and, on
 * ACTION_DOWN, shows the activity's popup menu centered on the touched view, passing the current
 * screen orientation and a transparent blue color resource.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

public class MapMenuTouchListener implements View.OnTouchListener {
    public final FastMapActivity activity;
    public MapMenuTouchListener(FastMapActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        view.startAnimation(AGActionBarActivity.clickAnimation);
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            activity.popupMenu.showCentered(view, 0, activity.getResources().getConfiguration().orientation, R.color.color_blue_popup_menu_transparent_2);
        }
        return false;
    }
}
