package common;

/**
 * Base of the per-route navigation state.
 */
public class RouteStateBase {
}
