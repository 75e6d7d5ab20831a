/*
 * A free state for fast movement that switches to the deviation state, announces it and forwards
 * the location when speed drops below the engine's threshold; otherwise the free state handles it.
 */
package app.navigation;

import android.location.Location;

import app.bus.NavigationEngine;
import app.bus.RouteEngine;

import events.StateChangedEvent;

public class FastState extends FreeState {

  public FastState(RouteEngine route) {
    super(route);
  }

  @Override
  public StateChangedEvent.Type getType() {
    return StateChangedEvent.Type.fast;
  }

  @Override
  public void onLocationChanged(Location location) {
    // Speed exactly at the threshold still counts as fast and stays here.
    if (location.getSpeed() < ((NavigationEngine) engine).speedThreshold) {
      NavigationEngine route = (NavigationEngine) engine;
      setState(route.deviationListener);
      // getState is read after setState, so the event carries the state just entered.
      route.controller.post(new StateChangedEvent(route.getState()));
      ((NavigationEngine) engine).updateLocation(location);
    } else
      super.onLocationChanged(location);
  }

  @Override
  public RouteEngine getRoute() {
    return (NavigationEngine) engine;
  }
}
