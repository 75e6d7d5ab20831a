/*
 * Carries no data; its type alone is the message sent as an Event2.
 */
package events;

import app.event.Event2;

public class AdEvent implements Event2 {
}
