package events;

import app.event.Event2;

/**
 * The route navigation mode changed; Type is the one mode enum that engines and players compare.
 */
public class StateChangedEvent implements Event2 {
    public enum Type {
        free, fast, out_of_route, route
    }

    public final Type type;

    public StateChangedEvent(Type type) {
        this.type = type;
    }
}
