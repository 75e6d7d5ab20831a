/*
 * Robolectric tests that feed the singleton RouteController synthetic GPS fixes along a straight
 * east-west street and record the events its NavigationEngine fires. Each test wires a new engine
 * into the controller, sets a route and starts the engine in its initial state, then adds a
 * listener and walks. Before asserting, it detaches both the engine and the listener, so a failing
 * assertion does not leave them attached for later tests.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.cyrotia.mtg.model.mobile.DirectionsLeg;
import com.cyrotia.mtg.model.mobile.DirectionsStep;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.RouteStop;
import com.cyrotia.mtg.model.mobile.Waypoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bus.NavigationEngine;
import app.bus.RouteController;
import app.event.EventListener;
import app.event.PoisChangedEvent;
import app.event.RouteEvent;
import app.guide.ImageSet;
import app.guide.RouteInfo;
import geo.GeoUtils;

/** Navigation along a route. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * RouteInfo stub in which only the points and waypoints come from the caller. The other
     * getters return empty text, zero, null, id 1 or the name "r".
     */
    static RouteInfo route(LatLng[] points, List<Waypoint> waypoints) {
        return new RouteInfo() {
            public List<Waypoint> getWaypoints() { return waypoints; }
            public String getDurationText() { return ""; }
            public int getDuration2() { return 0; }
            public int getDistance2() { return 0; }
            public LatLng[] getPoints() { return points; }
            public String formatDistance(Locale locale) { return ""; }
            public int getId() { return 1; }
            public String getName() { return "r"; }
            public ImageSet getImageSet() { return null; }
            public String getBoard() { return ""; }
        };
    }

    /** Walking along a route reaches its waypoints in order, each bringing its POIs, then its end. */
    @Test
    public void walkingAlongTheRouteReachesEachWaypoint() {
        // Ten points 0.001 degrees of longitude apart at latitude 49.45, about 72 m each, so the
        // nine segments span about 650 m.
        LatLng[] path = new LatLng[10];
        for (int i = 0; i < path.length; i++) {
            path[i] = new LatLng(49.45, 11.070 + i * 0.001);
        }
        Waypoint w0 = new Waypoint(path[0], Arrays.asList("p1"), null);
        // w1 lies halfway between path[4] and path[5], not on a path point.
        Waypoint w1 = new Waypoint(new LatLng(49.45, 11.0745), Arrays.asList("p2"), null);
        Waypoint w2 = new Waypoint(path[9], new ArrayList<>(), null);
        RouteController controller = RouteController.getInstance();
        NavigationEngine engine = new NavigationEngine(controller);
        controller.engine = engine;
        engine.route = route(path, Arrays.asList(w0, w1, w2));
        engine.activeListener = engine.initialState;
        List<Waypoint> reached = new ArrayList<>();
        EventListener<PoisChangedEvent> onPois = e -> reached.add(e.segment);
        controller.addListener(PoisChangedEvent.class, onPois);
        // Walks to 0.0005 degrees past path[9] at 11.079, so the end of the route is reached.
        walkEast(controller, 11.0795);
        controller.engine = null;   // the shared controller as at start, for the tests after this one
        controller.listeners.get(PoisChangedEvent.class).remove(onPois);
        assertEquals(Arrays.asList(w0, w1, w2, null), reached.subList(0, 4));   // null: the route ended
    }

    /** Near a step's end the next step starts, measured by its own first segment. */
    @Test
    public void theNextStepStartsWithItsOwnSegmentLength() {
        LatLng[] path = new LatLng[10];
        for (int i = 0; i < path.length; i++) {
            path[i] = new LatLng(49.45, 11.070 + i * 0.001);
        }
        DirectionsStep first = new DirectionsStep(), second = new DirectionsStep();
        first.setPath(Arrays.copyOfRange(path, 0, 5));
        first.setEndLocation(path[4]);
        // The two steps share path[4]: the first covers path[0] to path[4], the second path[4] to
        // path[9].
        second.setPath(Arrays.copyOfRange(path, 4, 10));
        second.setEndLocation(path[9]);
        DirectionsLeg leg = new DirectionsLeg();
        leg.setSteps(new DirectionsStep[] {first, second});
        // Only w0 carries a RouteStop, and its leg holds the two steps.
        Waypoint w0 = new Waypoint(path[0], new ArrayList<>(), new RouteStop(leg, path[0], ""));
        RouteController controller = RouteController.getInstance();
        NavigationEngine engine = new NavigationEngine(controller);
        controller.engine = engine;
        engine.route = route(path, Arrays.asList(w0, new Waypoint(path[9], new ArrayList<>(), null)));
        engine.activeListener = engine.initialState;
        List<Double> lengths = new ArrayList<>();
        // Records the routeProgress total distance each time a RouteEvent fires.
        EventListener<RouteEvent> onStep = e -> lengths.add(engine.routeProgress.totalDistance);
        controller.addListener(RouteEvent.class, onStep);
        // Stops at 11.0745, halfway along the second step's first segment from path[4] to path[5].
        walkEast(controller, 11.0745);
        controller.engine = null;
        controller.listeners.get(RouteEvent.class).remove(onStep);
        // The first recorded length must equal that segment, path[4] to path[5], about 72 m,
        // within 1 cm.
        assertEquals(GeoUtils.distance(49.45, 11.074, 49.45, 11.075), lengths.get(0), 0.01);
    }

    /** Fixes every few metres east along the test street, up to the given longitude. */
    private static void walkEast(RouteController controller, double endLng) {
        // Starts 0.00002 degrees east of path[0] and steps 0.00005 degrees, about 3.6 m. Latitude
        // 49.45001 places each fix about 1 m north of the street.
        for (double lng = 11.07002; lng < endLng; lng += 0.00005) {
            Location fix = new Location("gps");
            fix.setLatitude(49.45001);
            fix.setLongitude(lng);
            controller.onLocation(fix, true);
        }
    }
}
