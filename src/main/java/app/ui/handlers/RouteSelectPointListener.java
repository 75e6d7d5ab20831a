/*
 * Click handler for a point on the route screen. It closes and resets the edit panel, then passes
 * the point to the route editor panel's moveDown.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.mtg.model.mobile.favorites.Point;

public class RouteSelectPointListener implements View.OnClickListener
{
    public final RouteActivity activity;
    public final Point point;

    @Override
    public void onClick(View v)
    {
        activity.editPanel.hideMenu();
        activity.editPanel.reset();
        activity.routeEditorPanel.moveDown(point);
    }

    public RouteSelectPointListener( RouteActivity activity, Point point )
    {
        this.activity = activity;
        this.point = point;
    }
}
