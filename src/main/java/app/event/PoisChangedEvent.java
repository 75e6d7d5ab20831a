/*
 * An Event2 holding one Waypoint in a public field, assigned after construction.
 */
package app.event;

import com.cyrotia.mtg.model.mobile.Waypoint;

public class PoisChangedEvent implements Event2 {
    public Waypoint segment;
}
