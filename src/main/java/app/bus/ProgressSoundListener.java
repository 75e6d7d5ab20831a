/*
 * Registered by SoundController for ProgressEvent; it casts the event, plays no cue and keeps no
 * reference to the controller.
 */
package app.bus;

import app.event.Event2;
import app.event.EventListener;
import app.event.ProgressEvent;

public class ProgressSoundListener implements EventListener {

    public ProgressSoundListener(SoundController soundController) {
    }

    @Override
    public void onEvent(Event2 event) {
        ProgressEvent progressEvent = (ProgressEvent) event;
    }
}
