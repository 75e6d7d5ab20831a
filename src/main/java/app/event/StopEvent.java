/*
 * A field-less Event2 identified only by its class.
 */
package app.event;

public class StopEvent implements Event2 {
}
