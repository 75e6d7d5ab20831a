/*
 * An empty event that implements Event2 and carries no data.
 */
package events;

import app.event.Event2;

public class RobotEvent implements Event2 {
}
