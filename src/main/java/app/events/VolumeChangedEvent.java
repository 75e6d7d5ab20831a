/*
 * A field-less Event2, so its class is all it carries.
 */
package app.events;

import app.event.Event2;

public class VolumeChangedEvent implements Event2 {
}
