/*
 * Holds the mutable state of following a route: the route, current step and its path points, the
 * segment's start and next point, total and traveled distance, waypoint, stop and direction of
 * travel. Navigation states read and write the public fields directly.
 */
package app.navigation;

import com.cyrotia.mtg.model.mobile.DirectionsStep;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.RouteStop;
import com.cyrotia.mtg.model.mobile.Waypoint;

import java.util.Arrays;
import java.util.List;

import app.guide.RouteInfo;

import common.RouteStateBase;

public class RouteState extends RouteStateBase {
  public LatLng startPoint, nextPoint;
  public double totalDistance, traveledDistance;
  public DirectionsStep step;
  public List<LatLng> path;
  public enum Direction {
    Forward, Reverse
  };
  public RouteInfo route;
  public Waypoint waypoint;
  /** Position of waypoint in the route's list (a route may hand out new Waypoint objects on each call). */
  public int waypointIndex;
  public RouteStop currentStop;
  /**
   * While null, isForward returns false.
   */
  public Direction direction;

  public boolean isForward() {
    return direction == Direction.Forward;
  }

  public void setStep(DirectionsStep step) {
    this.step = step;
    // path is a fixed-size list backed by the step's point array, so elements cannot be added or
    // removed, and a null step also clears path.
    path = step != null ? Arrays.asList(step.getPath()) : null;
  }
}
