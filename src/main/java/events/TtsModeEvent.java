/*
 * An empty event that implements Event2; its type is its only content.
 */
package events;

import app.event.Event2;

public class TtsModeEvent implements Event2 {
}
