package app.navigation;

import android.location.Location;

import app.bus.NavigationEngine;
import events.RouteSetEvent;

/**
 * Before the route starts: the first fix sets it up and direction finding takes over.
 */
public class InitialState extends ActiveState {

    public InitialState(NavigationEngine engine) {
        super(engine);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (isNewRoute()) {
            publish(new RouteSetEvent(getRouteState().route));
            setState(((NavigationEngine) engine).deviationListener);
            ((NavigationEngine) engine).updateLocation(location);
        }
    }
}
