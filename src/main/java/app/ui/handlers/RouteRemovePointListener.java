/*
 * Click handler that closes and resets the edit panel, removes the given point from the route
 * being edited in AppData, and asks the route editor panel to refresh.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.mtg.model.mobile.favorites.Point;

public class RouteRemovePointListener implements View.OnClickListener
{
    public final RouteActivity activity;
    public final Point point;

    @Override
    public void onClick(View v)
    {
        activity.editPanel.hideMenu();
        activity.editPanel.reset();
        RouteEditorPanel panel = activity.routeEditorPanel;
        // There is no null check here, so a route must be under edit when this click arrives.
        AppData.getInstance().getEditedUserRoute().getPoints().remove(point);
        panel.refreshRoute();
    }

    public RouteRemovePointListener( RouteActivity activity, Point point )
    {
        this.activity = activity;
        this.point = point;
    }
}
