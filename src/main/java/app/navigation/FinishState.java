package app.navigation;

import android.location.Location;

import app.bus.NavigationEngine;
import app.event.FinishReachedEvent;

/**
 * The last stop is reached: announces the finish once and ends the route.
 */
public class FinishState extends ActiveState {

    public FinishState(NavigationEngine engine) {
        super(engine);
    }

    @Override
    public void onLocationChanged(Location location) {
        publish(new FinishReachedEvent());
        setState(((NavigationEngine) engine).routeEndState);
        ((NavigationEngine) engine).updateLocation(location);
    }
}
