/*
 * Click handler that closes the edit panel's menu, turns on the panel's edit mode and then shows
 * the given point in the panel. Edit mode is switched on before the point is shown.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.favorites.Point;

public class FastMapEditPointListener implements View.OnClickListener
{
    public final FastMapActivity activity;
    public final Point point;

    @Override
    public void onClick(View v)
    {
        activity.editPanel.hideMenu();
        activity.editPanel.setEditMode(true);
        activity.editPanel.showRoutePoint(point);
    }

    public FastMapEditPointListener( FastMapActivity activity, Point point )
    {
        this.activity = activity;
        this.point = point;
    }
}
