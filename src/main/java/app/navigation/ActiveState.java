package app.navigation;

import android.location.Location;

import com.cyrotia.mtg.model.mobile.DirectionsStep;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Waypoint;

import app.bus.NavigationEngine;
import app.guide.RouteInfo;
import events.StateChangedEvent;
import geo.GeoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * State with a route: each fix is placed on the current step's path first.
 */
public class ActiveState extends NavigationState {

    public static class Votes {
        public int forwardCount = 2;
        public int reverseCount = 2;
    }

    public Votes votes = new Votes();
    public Location lastLocation;
    public double distanceToPath, distanceAlong;
    public LatLng currentPoint;

    public ActiveState(NavigationEngine engine) {
        super(engine);
    }

    @Override
    public StateChangedEvent.Type getType() {
        return StateChangedEvent.Type.route;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        distanceToPath = 0;
        distanceAlong = 0;
        currentPoint = null;
        List<LatLng> path = getRouteState().path;
        if (path == null) {
            return;
        }
        // Each segment is flattened around its start (metres east and north), and the fix is
        // projected on it; the nearest projection gives the distances and the segment start.
        double along = 0, best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < path.size(); i++) {
            LatLng a = path.get(i), b = path.get(i + 1);
            double k = Math.cos(Math.toRadians(a.getLat())) * 111320;
            double bx = (b.getLng() - a.getLng()) * k, by = (b.getLat() - a.getLat()) * 110540;
            double px = (location.getLongitude() - a.getLng()) * k, py = (location.getLatitude() - a.getLat()) * 110540;
            double len2 = bx * bx + by * by;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
            double d = Math.hypot(px - t * bx, py - t * by);
            if (d < best) {
                best = d;
                currentPoint = a;
                distanceAlong = along + t * Math.sqrt(len2);
            }
            along += Math.sqrt(len2);
        }
        distanceToPath = best;
    }

    public RouteState getRouteState() {
        return ((NavigationEngine) engine).routeProgress;
    }

    /**
     * True once for each route the engine is given; it then starts at the first waypoint and step.
     */
    public boolean isNewRoute() {
        RouteState state = getRouteState();
        if (!(engine.route instanceof RouteInfo) || engine.route == state.route) {
            return false;
        }
        state.route = (RouteInfo) engine.route;
        state.direction = null;
        state.traveledDistance = 0;
        state.waypointIndex = 0;
        state.waypoint = state.route.getWaypoints().isEmpty() ? null : state.route.getWaypoints().get(0);
        state.currentStop = state.waypoint != null ? state.waypoint.getRouteStop() : null;
        List<DirectionsStep> steps = getSteps();
        state.setStep(steps.isEmpty() ? null : steps.get(0));
        state.startPoint = state.path != null && !state.path.isEmpty() ? state.path.get(0) : null;
        state.nextPoint = state.path != null && state.path.size() > 1 ? state.path.get(1) : state.startPoint;
        state.totalDistance = distanceTo(state.nextPoint);
        return true;
    }

    /**
     * The steps of the route's legs in order; a route without legs is one step over its points.
     */
    public List<DirectionsStep> getSteps() {
        List<DirectionsStep> steps = new ArrayList<>();
        for (Waypoint w : getRouteState().route.getWaypoints()) {
            if (w.getRouteStop() != null && w.getRouteStop().getLeg() != null && w.getRouteStop().getLeg().getSteps() != null) {
                steps.addAll(Arrays.asList(w.getRouteStop().getLeg().getSteps()));
            }
        }
        LatLng[] points = getRouteState().route.getPoints();
        if (steps.isEmpty() && points != null && points.length > 0) {
            DirectionsStep step = new DirectionsStep();
            step.setPath(points);
            step.setEndLocation(points[points.length - 1]);
            steps.add(step);
        }
        return steps;
    }

    public DirectionsStep getStep() {
        return getRouteState().step;
    }

    public double getDistanceToPath() {
        return distanceToPath;
    }

    public double getDistanceAlong() {
        return distanceAlong;
    }

    public LatLng getCurrentPoint() {
        return currentPoint;
    }

    public void setTraveledDistance(double distance) {
        getRouteState().traveledDistance = distance;
    }

    /**
     * Moves the segment start to the point reached; the segment end is the path point after it.
     */
    public void updateStartPoint(LatLng point) {
        RouteState state = getRouteState();
        state.startPoint = point;
        int i = state.path.indexOf(point);
        if (state.path.indexOf(state.nextPoint) <= i) {
            state.nextPoint = i + 1 < state.path.size() ? state.path.get(i + 1) : getStep().getEndLocation();
        }
        state.totalDistance = distanceTo(state.nextPoint);
    }

    public void clearStop() {
        getRouteState().currentStop = null;
    }

    /**
     * Every waypoint of the route has been reached.
     */
    public boolean isAtLastStop() {
        return getRouteState().route != null && getRouteState().waypoint == null;
    }

    /**
     * The last fix is within the route-stop distance of the waypoint ahead.
     */
    public boolean hasProgressed() {
        Waypoint w = getRouteState().waypoint;
        return w != null && w.getLocation() != null && isWithin(w.getLocation().getLat(), w.getLocation().getLng(),
                ((NavigationEngine) engine).routeStopNotificationDistance);
    }

    public boolean isWithin(double lat, double lng, double distance) {
        return GeoUtils.distance(lastLocation.getLatitude(), lastLocation.getLongitude(), lat, lng) <= distance;
    }

    /** Distance along the step's path from its start to the point. */
    public double distanceTo(LatLng point) {
        List<LatLng> path = getRouteState().path;
        double along = 0;
        for (int i = 1; path != null && i < path.size() && path.get(i - 1) != point; i++) {
            along += distance(path.get(i - 1), path.get(i));
        }
        return along;
    }

    private static double distance(LatLng a, LatLng b) {
        return GeoUtils.distance(a.getLat(), a.getLng(), b.getLat(), b.getLng());
    }
}
