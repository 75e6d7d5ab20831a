/*
 * Reports the free state type and passes each location update unchanged to the base navigation
 * state.
 */
package app.navigation;

import android.location.Location;

import app.bus.RouteEngine;

import events.StateChangedEvent;

public class FreeState extends NavigationState {

  public FreeState(RouteEngine engine) {
    super(engine);
  }

  @Override
  public StateChangedEvent.Type getType() {
    return StateChangedEvent.Type.free;
  }

  @Override
  public void onLocationChanged(Location location) {
    super.onLocationChanged(location);
  }
}
