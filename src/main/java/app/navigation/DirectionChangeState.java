/*
 * A navigation state that decides whether the user has turned around on the current step by
 * comparing the distance along the path with the stored traveled distance. On each location update
 * it runs the base handling first. A newly set route is announced and handed to the deviation
 * state. Otherwise it tallies consecutive forward or backward readings, and once a tally runs out
 * it records the direction, refreshes distance and start point and switches to the turn state.
 */
package app.navigation;

import android.location.Location;

import app.bus.NavigationEngine;

import events.RouteSetEvent;

public class DirectionChangeState extends ActiveState {

  public DirectionChangeState(NavigationEngine engine) {
    super(engine);
  }

  @Override
  public void onLocationChanged(Location location) {
    super.onLocationChanged(location);

    if (isNewRoute()) {
      publish(new RouteSetEvent(getRouteState().route));

      setState(((NavigationEngine) engine).deviationListener);

      return;
    }

    boolean update = false;
    // A zero distance to the path skips the voting, so no state change or location update happens
    // on this reading.
    if (getDistanceToPath() != 0) {
      double traveledDistance = getDistanceAlong();
      boolean reverse;
      // A forward reading resets the reverse tally to 2 and spends a forward vote: from 2, the
      // first reading leaves 1 and the second reaches 0, which sets the change flag, records
      // Forward and resets the tally.
      if (traveledDistance > getRouteState().traveledDistance) {
        // Means forward.
        votes.reverseCount = 2;
        if (--votes.forwardCount > 0)
          reverse = false;
        else {
          votes.forwardCount = 2;
          reverse = true;
          getRouteState().direction = RouteState.Direction.Forward;
        }
      }
      else if (traveledDistance < getRouteState().traveledDistance) {
        // Means reverse.
        votes.forwardCount = 2;
        if (--votes.reverseCount > 0)
          reverse = false;
        else {
          votes.reverseCount = 2;
          reverse = true;
          getRouteState().direction = RouteState.Direction.Reverse;
        }
      }
      else
        reverse = false;

      // The flag is set by a confirmed change in either direction, not only a reversal.
      if (reverse) {
        update = true;
        setTraveledDistance(getDistanceAlong());
        updateStartPoint(getCurrentPoint());
        setState(((NavigationEngine) engine).turnListener);
      }
    }

    if (update)
      ((NavigationEngine) engine).updateLocation(location);
  }
}
