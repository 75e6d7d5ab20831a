/*
 * Ends route following: after the base handling of each location update, it clears the route
 * state, sets the selected route id to 0 and publishes a POI change event.
 */
package app.navigation;

import android.location.Location;

import com.cyrotia.audioguide.data.AppData;

import app.bus.NavigationEngine;
import app.event.PoisChangedEvent;


public class RouteEndState extends ActiveState {

  public RouteEndState(NavigationEngine engine) {
    super(engine);
  }

  @Override
  public void onLocationChanged(Location location) {
    super.onLocationChanged(location);

    getRouteState().waypoint = null;
    getRouteState().currentStop = null;
    // setStep(null) also nulls the path list, so no stale segment points remain.
    getRouteState().setStep(null);
    getRouteState().startPoint = null;
    getRouteState().nextPoint = null;
    getRouteState().route = null;
    AppData.getInstance().setSelectedRouteId(0);
    publish(new PoisChangedEvent());
  }
}
