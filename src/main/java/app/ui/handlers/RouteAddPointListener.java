/*
 * Click handler that lets the user place a route point on the route screen. It shows the route
 * area, hides the edit menu, shows a hint and installs a position selector in AppData. The next
 * position reported to that selector is written into the given point. The edited route is then
 * redrawn in the editor panel, the route area is cleared and the route is stored as a favourite.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

public class RouteAddPointListener implements View.OnClickListener
{
    public final RouteActivity activity;
    public final Point point;

    @Override
    public void onClick(View v)
    {
        UserRoute currentRoute = AppData.getInstance().getEditedUserRoute();
        if (currentRoute != null && !currentRoute.getPoints().isEmpty())
        {
            // The area is centred on the point at index 0 of the edited route. A missing or empty
            // route falls back to the map fragment's current centre.
            Point lastPoint = currentRoute.getPoints().get(0);
            LatLng initialCenter = new LatLng(lastPoint.getLat(), lastPoint.getLng());
            activity.showRouteArea(initialCenter);
        } else
        {
            activity.showRouteArea(activity.mapFragment.mapView.getMapCenter());
        }
        activity.editPanel.hideMenu();

        // The hint gets a duration of 1000, while the fast map's add listener passes 3000 for the
        // same tip.
        activity.showInfoDialog(1000, activity.getString(R.string.planning_tool_select_point_tip));

        AppData.getInstance().setPositionSelector(new MarkerFilter()
        {
            @Override
            public boolean accept(LatLng p, Marker m)
            {
                // The selector clears itself before anything else, so only the first position
                // picked after this click updates the point.
                AppData.getInstance().setPositionSelector(null);
                point.setLat(p.getLat());
                point.setLng(p.getLng());
                activity.routeEditorPanel.showRoute(AppData.getInstance().getEditedUserRoute());
                activity.clearRouteArea();
                FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());

                // The fragment's zoom handler is called with the current, unchanged zoom level.
                // This re-runs its zoom-change handling without the user zooming.
                activity.mapFragment.onZoomChanged(activity.mapFragment.mapView.getZoomLevel());
                return false;
            }
        });
    }

    public RouteAddPointListener( RouteActivity activity, Point point )
    {
        this.activity = activity;
        this.point = point;
    }
}
