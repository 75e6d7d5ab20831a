/*
 * Click handler that turns on edit mode in the route editor panel and then closes that panel's
 * menu.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.RouteActivity;

public class RouteStartEditListener implements View.OnClickListener
{
    public final RouteActivity activity;

    @Override
    public void onClick(View v)
    {
        activity.routeEditorPanel.setEditMode(true);
        activity.routeEditorPanel.hideMenu();
    }

    public RouteStartEditListener( RouteActivity activity )
    {
        this.activity = activity;
    }
}
