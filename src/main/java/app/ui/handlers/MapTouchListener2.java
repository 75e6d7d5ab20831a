/*
 * Touch handler on a fast map control. Every touch event plays the shared click animation. On a
 * press it either finishes the activity, when the activity was started with the fromGrid extra set
 * to true, or opens the activity's current node if one is set.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.hotel.Node;

public class MapTouchListener2 implements View.OnTouchListener
{
    public final FastMapActivity activity;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The animation starts for every event passed in, including moves and releases, not only
        // for the press.
        v.startAnimation(AGActionBarActivity.clickAnimation);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (activity.getIntent().getBooleanExtra("fromGrid", false))
            {
                activity.finishWithCleanup();
            } else
            {
                Node currentNode = activity.currentNode;
                if (currentNode != null)
                {
                    activity.openNode(currentNode);
                }
            }
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // receives it.
        return false;
    }

    public MapTouchListener2( FastMapActivity activity )
    {
        this.activity = activity;
    }
}
