/*
 * An active state that reports itself as out of route and leaves each location update entirely to
 * the base active-state handling.
 */
package app.navigation;

import android.location.Location;

import app.bus.NavigationEngine;

import events.StateChangedEvent;

public class OutOfRouteState extends ActiveState {

  public OutOfRouteState(NavigationEngine engine) {
    super(engine);
  }

  @Override
  public StateChangedEvent.Type getType() {
    return StateChangedEvent.Type.out_of_route;
  }

  @Override
  public void onLocationChanged(Location location) {
    super.onLocationChanged(location);
  }
}
