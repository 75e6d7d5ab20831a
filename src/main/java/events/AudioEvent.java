/*
 * Holds no fields, so listeners act on its type alone.
 */
package events;

import app.event.Event2;

public class AudioEvent implements Event2 {
}
