/*
 * A field-less Event2; listeners can react to its type alone.
 */
package app.event;

public class FinishReachedEvent implements Event2 {
}
