/*
 * Empty Event2; only its arrival and type matter to listeners.
 */
package events;

import app.event.Event2;

public class HumanEvent implements Event2 {
}
