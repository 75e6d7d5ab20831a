package app.navigation;

import app.bus.NavigationEngine;

// Treats the stop as reached when the user is at the last stop.
public class StopNavigator extends RouteNavigator {
  public StopNavigator(NavigationEngine engine) {
    super(engine);
  }

  @Override
  public boolean reachedStop() {
    // Distance is updated on every check, whether or not the stop is reached.
    setTraveledDistance(getDistanceAlong());
    return isAtLastStop();
  }
}
