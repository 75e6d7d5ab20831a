/*
 * Extends RouteEngine with a set of navigation states, each a LocationHandler built with this
 * engine, plus role fields that alias some of them and distance and speed settings read from
 * preferences. Location updates still go through RouteEngine, which hands them to the active
 * handler, and getDefaultListener is overridden to return initialState.
 */
package app.bus;

import android.location.Location;

import app.navigation.ApproachState;
import app.navigation.DirectionChangeState;
import app.navigation.FastState;
import app.navigation.FinishState;
import app.navigation.InitialState;
import app.navigation.LocationHandler;
import app.navigation.OutOfRouteState;
import app.navigation.ReverseNavigator;
import app.navigation.RouteEndState;
import app.navigation.RouteNavigator;
import app.navigation.RouteState;
import app.navigation.StopNavigator;
import app.prefs.AppPreferences;

public class NavigationEngine extends RouteEngine {

    public RouteState routeProgress = new RouteState();

    public LocationHandler outOfRouteState = new OutOfRouteState(this);

    public LocationHandler directionChangeState = new DirectionChangeState(this);

    public LocationHandler reverseNavigator = new ReverseNavigator(this);

    public LocationHandler stopNavigator = new StopNavigator(this);

    public LocationHandler approachState = new ApproachState(this);

    public LocationHandler fastState = new FastState(this);

    public LocationHandler routeEndState = new RouteEndState(this);

    public LocationHandler routeNavigator = new RouteNavigator(this);

    public LocationHandler finishState = new FinishState(this);

    public LocationHandler initialState = new InitialState(this);

    // The roles the states hand fixes on to.
    public LocationHandler deviationListener = directionChangeState;

    /**
     * These aliases copy the state fields above at construction, so offRouteListener and
     * progressListener share the approachState object, and reassigning a state field later leaves
     * them unchanged.
     */
    public LocationHandler turnListener = stopNavigator;

    public LocationHandler finishListener = fastState;

    public LocationHandler startListener = finishState;

    public LocationHandler offRouteListener = approachState;

    public LocationHandler progressListener = approachState;

    /**
     * AppPreferences.instance must exist before any NavigationEngine is built, since these
     * initializers read it; getInt returns the stored whole number, widened to double, or the
     * default 5 here and 30 for the three below when the key is absent.
     */
    public double thresholdDistance = AppPreferences.instance.preferences.getInt("engine_treshold_distance", 5);

    public double segmentEndpointRadius = AppPreferences.instance.preferences.getInt("engine_segment_endpoint_radius", 30);

    public double turnNotificationDistance = AppPreferences.instance.preferences.getInt("engine_turn_notification_distance", 30);

    public double routeStopNotificationDistance = AppPreferences.instance.preferences.getInt("engine_route_stop_notification_distance", 30);

    // 10 km/h in m/s
    public double speedThreshold = 2.7777777777777777d;

    public NavigationEngine(RouteController service) {
        super(service);
    }

    @Override
    public void updateLocation(Location location) {
        // The name is not kept, but the call throws NullPointerException when there is no active
        // handler or type, before the location reaches RouteEngine.
        getState().name();
        super.updateLocation(location);
    }

    @Override
    public LocationHandler getDefaultListener() {
        return initialState;
    }

}
