/*
 * Feeds a fix through ActiveState's path projection, then makes two independent checks: whether
 * the waypoint ahead is within the route-stop distance, and whether the current step's end is
 * within the turn distance. A reached waypoint publishes ProgressEvent and PoisChangedEvent and
 * moves waypointIndex on. A reached step end switches to the next step and publishes RouteEvent.
 * Whatever happened, control always passes to turnListener.
 */
package app.navigation;

import android.location.Location;

import com.cyrotia.mtg.model.mobile.DirectionsStep;

import app.bus.NavigationEngine;
import app.event.PoisChangedEvent;
import app.event.ProgressEvent;
import app.event.RouteEvent;

import java.util.List;

/**
 * Reached the waypoint ahead or the end of the step: announces it, moves on, and hands back to
 * the navigator.
 */
public class ApproachState extends ActiveState {

    public ApproachState(NavigationEngine engine) {
        super(engine);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Sets lastLocation and the path distances, which isWithin and hasProgressed read next.
        super.onLocationChanged(location);
        RouteState state = getRouteState();
        if (hasProgressed()) {
            ProgressEvent progress = new ProgressEvent();
            progress.started = true;
            publish(progress);
            PoisChangedEvent pois = new PoisChangedEvent();
            // The event carries the waypoint just reached, taken before the index moves on.
            pois.segment = state.waypoint;
            publish(pois);
            List waypoints = state.route.getWaypoints();
            // With 3 waypoints and index 2, the index becomes 3 and waypoint turns null, which
            // isAtLastStop reads as every stop reached.
            int i = ++state.waypointIndex;
            state.waypoint = i < waypoints.size() ? state.route.getWaypoints().get(i) : null;
        }
        if (getStep() != null && isWithin(getStep().getEndLocation().getLat(), getStep().getEndLocation().getLng(),
                ((NavigationEngine) engine).turnNotificationDistance)) {
            List<DirectionsStep> steps = getSteps();
            // If the step is not in the list, indexOf gives -1 and i becomes 0, which the check
            // rejects; on the last step i equals size, so the step stays.
            int i = steps.indexOf(getStep()) + 1;
            if (i > 0 && i < steps.size()) {
                state.setStep(steps.get(i));
                // Reads state.path after setStep, the same order isNewRoute uses when it starts a
                // route.
                state.startPoint = state.path.get(0);
                state.nextPoint = state.path.size() > 1 ? state.path.get(1) : state.startPoint;
                state.totalDistance = distanceTo(state.nextPoint);
                // Traveled distance restarts at zero for the new step.
                state.traveledDistance = 0;
                RouteEvent event = new RouteEvent();
                event.step = state.step;
                publish(event);
            }
        }
        // Runs on every fix, even when neither check advanced anything.
        setState(((NavigationEngine) engine).turnListener);
    }
}
