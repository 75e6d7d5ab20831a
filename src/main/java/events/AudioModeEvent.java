/*
 * An Event2 with no payload; receiving it is the whole signal.
 */
package events;

import app.event.Event2;

public class AudioModeEvent implements Event2 {
}
