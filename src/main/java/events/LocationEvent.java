/*
 * Holds no data; listeners learn only that this event occurred.
 */
package events;

import app.event.Event2;

public class LocationEvent implements Event2 {
}
