/*
 * Route-calculation callbacks for FastMapActivity. When data loading ends, it refreshes the route
 * and transport buttons. When a path arrives, it closes the progress dialog and removes the
 * previous transport overlays and markers, then either reports that no route was found or draws
 * the path and reports its distance. AppData's transport lists and calculated route are shared
 * with the map, so they are kept in step with what mapView shows.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.graphics.Paint;

import app.transport.MapLayerData;
import app.media.GeneralUtils;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

public class RouteCalculationListener implements GraphHoperEventListener {
    public final FastMapActivity activity;

    @Override
    public void onDataLoadingFinished() {
        FastMapActivity host = this.activity;
        host.updateCalcRouteButton();
        this.activity.updateTransportButton();
    }

    @Override
    public void onPathCalculated(ArrayList<LatLng> path, double distance, long time) {
        Dialog dialog = this.activity.progressDialog;
        // The field is nulled after dismissing, so a later callback doesn't dismiss the same
        // dialog again.
        if (dialog != null) {
            dialog.dismiss();
            this.activity.progressDialog = null;
        }

        for (MapLayerData transportPath : AppData.getInstance().getTransportPaths()) {
            this.activity.mapView.removeOverlay(transportPath);
        }

        // Each list is cleared only after its items are off the map, so nothing stays drawn
        // without a matching list entry.
        AppData.getInstance().getTransportPaths().clear();

        for (Marker marker : AppData.getInstance().getTransportMarkers()) {
            this.activity.mapView.removeMarker(marker);
        }

        AppData.getInstance().getTransportMarkers().clear();
        // A null path means no route was found; that message stays for 3,000 ms.
        if (path == null) {
            FastMapActivity host = this.activity;
            host.showInfoDialog(3000L, host.getString(R.string.could_not_find_route));
        } else {
            MapLayerData route = new MapLayerData();
            route.points = path;
            Paint paint = new Paint();
            paint.setColor(this.activity.getResources().getColor(R.color.color_violet));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10.0F);
            route.paint = paint;
            AppData.getInstance().setCalculatedRoutePath(route);
            this.activity.mapView.addOverlay(route);
            this.activity.mapView.invalidate();
            FastMapActivity host = this.activity;
            // Example: the message is the route_distance string, a space, then
            // formatDistance(distance); it shows for 5,000 ms.
            String message = host.getString(R.string.route_distance) + " " + GeneralUtils.formatDistance(distance);
            host.showInfoDialog(5000L, message);
        }
    }

    public RouteCalculationListener(FastMapActivity activity) {
        this.activity = activity;
    }
}
