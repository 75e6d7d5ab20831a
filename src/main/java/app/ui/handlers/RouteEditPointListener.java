/*
 * Click handler that closes the edit panel's menu, switches the panel into edit mode and then
 * shows the given point in that panel.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.mtg.model.mobile.favorites.Point;

public class RouteEditPointListener implements View.OnClickListener
{
    public final RouteActivity activity;
    public final Point point;

    @Override
    public void onClick(View v)
    {
        activity.editPanel.hideMenu();
        activity.editPanel.setEditMode(true);
        activity.editPanel.showRoutePoint(point);
    }

    public RouteEditPointListener( RouteActivity activity, Point point )
    {
        this.activity = activity;
        this.point = point;
    }
}
