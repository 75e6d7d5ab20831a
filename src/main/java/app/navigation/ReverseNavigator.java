package app.navigation;

import app.bus.NavigationEngine;

// Treats the stop as reached once the direction of travel is no longer forward.
public class ReverseNavigator extends RouteNavigator {
  public ReverseNavigator(NavigationEngine engine) {
    super(engine);
  }

  @Override
  public boolean reachedStop() {
    setTraveledDistance(getDistanceAlong());
    // This is also true while direction is still null, not only for Reverse.
    return !getRouteState().isForward();
  }
}
