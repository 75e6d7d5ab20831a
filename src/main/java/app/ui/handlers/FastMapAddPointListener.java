/*
 * Click handler that lets the user place a route point on the fast map. It shows the calculation
 * area, hides the edit menu, shows a hint and then installs a position selector in AppData. The
 * next position reported to that selector is written into the given point. After that the edited
 * route is redrawn, the route area is refreshed and the route is stored as a favourite.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

public class FastMapAddPointListener implements View.OnClickListener
{
    public final FastMapActivity activity;
    public final Point point;

    @Override
    public void onClick(View v)
    {
        UserRoute currentRoute = AppData.getInstance().getEditedUserRoute();
        if (currentRoute != null && !currentRoute.getPoints().isEmpty())
        {
            // The area is centred on the point at index 0 of the edited route. When the route is
            // missing or empty, it is centred on the current map centre instead.
            Point lastPoint = currentRoute.getPoints().get(0);
            activity.showCalculationArea(new LatLng(lastPoint.getLat(), lastPoint.getLng()));
        } else
        {
            activity.showCalculationArea(activity.mapView.getMapCenter());
        }
        activity.editPanel.hideMenu();

        // The hint gets a duration of 3000, while the route screen's add listener passes 1000 for
        // the same tip.
        activity.showInfoDialog(3000, activity.getString(R.string.planning_tool_select_point_tip));

        AppData.getInstance().setPositionSelector(new MarkerFilter()
        {
            @Override
            public boolean accept(LatLng p, Marker m)
            {
                // The selector removes itself first, so only the first position picked after this
                // click is written into the point.
                AppData.getInstance().setPositionSelector(null);
                point.setLat(p.getLat());
                point.setLng(p.getLng());
                // showRoute reads the edited route from AppData again, so the map shows the route
                // as it is after the new coordinates were set.
                activity.routeEditor.showRoute(AppData.getInstance().getEditedUserRoute());

                FastMapActivity.refreshRouteArea(activity);
                FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());

                activity.mapView.getZoomLevel();
                return false;
            }
        });
    }

    public FastMapAddPointListener( FastMapActivity activity, Point point )
    {
        this.activity = activity;
        this.point = point;
    }
}
