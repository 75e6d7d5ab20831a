/*
 * Click handler that closes and resets the edit panel, then deletes the given point from the route
 * being edited in AppData. It then asks the route editor to refresh the route.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.mtg.model.mobile.favorites.Point;

public class FastMapRemovePointListener implements View.OnClickListener
{
    public final FastMapActivity activity;
    public final Point point;

    @Override
    public void onClick(View v)
    {
        activity.editPanel.hideMenu();
        activity.editPanel.reset();
        RouteEditorPanel routeEditor = activity.routeEditor;
        // The edited route is dereferenced without a null check, unlike in the add listener, so a
        // route must be under edit when this runs.
        AppData.getInstance().getEditedUserRoute().getPoints().remove(point);
        routeEditor.refreshRoute();
    }

    public FastMapRemovePointListener( FastMapActivity activity, Point point )
    {
        this.activity = activity;
        this.point = point;
    }
}
