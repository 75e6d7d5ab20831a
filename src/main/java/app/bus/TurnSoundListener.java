/*
 * Registered by SoundController for TurnEvent; it only casts the event and plays no cue, unlike
 * the other sound listeners.
 */
package app.bus;

import app.event.Event2;
import app.event.EventListener;
import app.event.TurnEvent;

public class TurnSoundListener implements EventListener {

    public TurnSoundListener(SoundController soundController) {
    }

    @Override
    public void onEvent(Event2 event) {
        TurnEvent turnEvent = (TurnEvent) event;
    }
}
