/*
 * Click handler for a point in the fast map route editor. It closes the edit panel's menu, resets
 * the panel and passes the point to the route editor's moveUp.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.favorites.Point;

public class FastMapDeselectPointListener implements View.OnClickListener
{
    public final FastMapActivity activity;
    public final Point point;

    @Override
    public void onClick(View v)
    {
        activity.editPanel.hideMenu();
        activity.editPanel.reset();
        activity.routeEditor.moveUp(point);
    }

    public FastMapDeselectPointListener( FastMapActivity activity, Point point )
    {
        this.activity = activity;
        this.point = point;
    }
}
