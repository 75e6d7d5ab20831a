/*
 * Registered by PlayerController for FinishReachedEvent; it only casts the event, and the
 * controller argument is not stored.
 */
package app.bus;

import app.event.Event2;
import app.event.EventListener;
import app.event.FinishReachedEvent;

public class FinishListener implements EventListener {

    public FinishListener(PlayerController controller) {
    }

    @Override
    public void onEvent(Event2 event) {
        FinishReachedEvent finishEvent = (FinishReachedEvent) event;
    }
}
