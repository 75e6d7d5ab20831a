package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.AsyncTask;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.ResponsePath;
import com.graphhopper.util.PointList;
import com.graphhopper.util.StopWatch;

import org.oscim.core.GeoPoint;
import org.oscim.layers.vector.PathLayer;
import org.oscim.layers.vector.geometries.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes a route on a worker thread and draws it as a map path layer.
 */
public class RouteCalculationTask extends AsyncTask<Void, Void, ResponsePath> {

    public final double startLatitude;
    public final double startLongitude;
    public final double endLatitude;
    public final double endLongitude;
    public final HotelInfoGraphHopperActivity activity;
    public float elapsedSeconds;


    public RouteCalculationTask(HotelInfoGraphHopperActivity activity, double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        this.activity = activity;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
    }

    @Override
    public ResponsePath doInBackground(Void... voids) {
        StopWatch sw = new StopWatch().start();
        // "dijkstrabi" is bidirectional Dijkstra. Instructions are turned off because only the
        // points are used.
        GHRequest req = new GHRequest(startLatitude, startLongitude, endLatitude, endLongitude).setAlgorithm("dijkstrabi");
        req.getHints().put("instructions", "false");
        GHResponse resp = this.activity.hopper.route(req);
        // elapsedSeconds covers the routing call only.
        elapsedSeconds = sw.stop().getSeconds();
        if (resp.hasErrors()) {
            return new ResponsePath().addErrors(resp.getErrors());
        }
        return resp.getBest();
    }

    @Override
    public void onPostExecute(ResponsePath path) {

        if (!path.hasErrors()) {
            // Distance in metres is cut to 0.1 km. For example, 12345 m / 100 = 123, and 123 / 10f
            // = 12.3 km. Time in ms / 60000 gives minutes.
            this.activity.logUser("the route is " + (int) (path.getDistance() / 100) / 10f + "km long, time:" + path.getTime() / 60000f
                    + "min, debug:" + elapsedSeconds);

            // Stroke alpha 0x99 is 153/255, about 60% opacity. Width is 4 scaled by screen
            // density, so it is 8 px at density 2.
            this.activity.pathLayer = new PathLayer(this.activity.mapView.map, Style.builder()
                    .fixed(true)
                    .generalization(1)
                    .strokeColor(0x9900CC33)
                    .strokeWidth(4 * this.activity.getResources().getDisplayMetrics().density)
                    .build());

            List<GeoPoint> geoPoints = new ArrayList<>();
            PointList points = path.getPoints();

            for (int _i = 0; _i < points.getSize(); _i++) {
                geoPoints.add(new GeoPoint(points.getLatitude(_i), points.getLongitude(_i)));
            }

            this.activity.pathLayer.setPoints(geoPoints);

            // The layer is added before updateMap(true), so the redraw includes it.
            this.activity.mapView.map.layers().add(this.activity.pathLayer);
            this.activity.mapView.map.updateMap(true);

        } else {
            this.activity.logUser("Error:" + path.getErrors());
        }
        // isCalculating is cleared on both success and error.
        this.activity.isCalculating = false;
    }
}
