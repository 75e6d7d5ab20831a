/*
 * An Event2 carrying one DirectionsStep, assigned after construction.
 */
package app.event;

import com.cyrotia.mtg.model.mobile.DirectionsStep;

public class RouteEvent implements Event2 {
    public DirectionsStep step;
}
