/*
 * An immutable Event2 reporting one of two connection states, CONNECTED or NOT_CONNECTED, fixed at
 * construction.
 */
package app.events;

import app.event.Event2;

public class ConnectionEvent implements Event2 {
    public enum ConnectionState {
        CONNECTED, NOT_CONNECTED
    }

    public final ConnectionState state;

    public ConnectionEvent(ConnectionState state) {
        this.state = state;
    }
}
