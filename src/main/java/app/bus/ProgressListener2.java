/*
 * Registered by PlayerController for ProgressEvent; it casts the event and does nothing else,
 * keeping no reference to the controller.
 */
package app.bus;

import app.event.Event2;
import app.event.EventListener;
import app.event.ProgressEvent;

public class ProgressListener2 implements EventListener {

    public ProgressListener2(PlayerController controller) {
    }

    @Override
    public void onEvent(Event2 event) {
        ProgressEvent progressEvent = (ProgressEvent) event;
    }
}
