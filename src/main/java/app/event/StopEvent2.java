/*
 * Another field-less Event2, told apart from StopEvent only by its type.
 */
package app.event;

public class StopEvent2 implements Event2 {
}
