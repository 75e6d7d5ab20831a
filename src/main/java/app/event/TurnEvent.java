/*
 * A field-less Event2; its type is its whole content.
 */
package app.event;

public class TurnEvent implements Event2 {
}
