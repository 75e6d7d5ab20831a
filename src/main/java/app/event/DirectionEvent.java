/*
 * A field-less Event2, so only its type carries meaning.
 */
package app.event;

public class DirectionEvent implements Event2 {
}
