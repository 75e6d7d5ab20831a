/*
 * Copies the map view's current rotation onto the compass view; since it changes a view, it must
 * run on the UI thread.
 */
package app.ui.handlers;

import com.cyrotia.audioguide.ui.activities.RouteActivity;

public class RouteRotationRunnable implements Runnable {
    public final RouteActivity activity;
    public RouteRotationRunnable(RouteActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.compassView.setRotation(activity.mapFragment.mapView.getMapRotation());
    }
}
