/*
 * Registered by PlayerController for TurnEvent; it casts the event and does nothing further,
 * ignoring the controller argument.
 */
package app.bus;

import app.event.Event2;
import app.event.EventListener;
import app.event.TurnEvent;

public class TurnListener implements EventListener {

    public TurnListener(PlayerController controller) {
    }

    @Override
    public void onEvent(Event2 event) {
        TurnEvent turnEvent = (TurnEvent) event;
    }
}
