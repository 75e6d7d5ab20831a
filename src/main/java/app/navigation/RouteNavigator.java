/*
 * Advances the user along a route step. Each location update runs the base handling, then checks
 * these cases in order, and the first one that applies picks the next state: a newly set route,
 * zero distance to the path, a reached stop, nearness to the step's end, passing the segment
 * endpoint, and progress. Subclasses override reachedStop to decide when a stop counts as reached.
 */
package app.navigation;

import android.location.Location;

import app.bus.NavigationEngine;

import events.RouteSetEvent;
import events.StateChangedEvent;

public class RouteNavigator extends ActiveState {
  public RouteNavigator(NavigationEngine engine) {
    super(engine);
  }

  @Override
  public void onLocationChanged(Location location) {
    super.onLocationChanged(location);

    if (isNewRoute()) {
      publish(new RouteSetEvent(getRouteState().route));

      // Pick the next state by the current speed.
      NavigationEngine route = (NavigationEngine) engine;
      // Speed strictly above the threshold goes to the finish state and forwards the location.
      // Otherwise it goes to the deviation state without forwarding.
      if (lastLocation.getSpeed() > route.speedThreshold) {
        setState(route.finishListener);
        route.controller.post(new StateChangedEvent(route.getState()));
        route.updateLocation(location);
      }
      else {
        setState(route.deviationListener);
        route.controller.post(new StateChangedEvent(route.getState()));
      }
      return;
    }

    if (getDistanceToPath() == 0)
      return;

    // The base reachedStop always returns false, so this branch only fires in subclasses.
    if (reachedStop()) { // Override in implementations as appropriate.
      clearStop();
      setState(((NavigationEngine) engine).startListener);
      ((NavigationEngine) engine).updateLocation(location);
      return;
    }

    setTraveledDistance(getDistanceAlong());
    updateStartPoint(getCurrentPoint());

    // Close to the end of the current step.
    if (isWithin(getStep().getEndLocation().getLat(), getStep().getEndLocation().getLng(),
      ((NavigationEngine) engine).turnNotificationDistance)) {
      clearStop();
      setState(((NavigationEngine) engine).offRouteListener);
      ((NavigationEngine) engine).updateLocation(location);
      return;
    }

    // The user has reached the next endpoint marker, select a new one.
    if (getRouteState().traveledDistance >=
      getRouteState().totalDistance - ((NavigationEngine) engine).segmentEndpointRadius) {
      clearStop();
      // nextPoint is found in the path by equality, and if it is absent the segment is left
      // unchanged. Example: with 5 points and nextPoint at index 3, 3 + 1 >= 4, so the step's end
      // location becomes the next point.
      int i = getRouteState().path.indexOf(getRouteState().nextPoint);
      if (i != -1) {
        getRouteState().startPoint = getRouteState().path.get(i);
        getRouteState().nextPoint = getRouteState().path.indexOf(getRouteState().nextPoint) + 1 >=
          getRouteState().path.size() - 1 ? getStep().getEndLocation() :
          getRouteState().path.get(getRouteState().path.indexOf(getRouteState().nextPoint) + 1);
      }
    }

    // Progress is checked last, after distance and start point have been updated for this reading.
    if (hasProgressed()) {
      clearStop();
      setState(((NavigationEngine) engine).progressListener);
      ((NavigationEngine) engine).updateLocation(location);
    }
  }

  public boolean reachedStop() {
    return false;
  }
}
