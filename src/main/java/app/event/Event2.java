package app.event;

/**
 * What RouteController carries: every event class implements it, and listeners are keyed by the
 * event's exact class.
 */
public interface Event2 {
}
