/*
 * Plays the TripleShort cue on every RouteEvent; the event is only cast, and
 * SoundController.playSound decides whether the cue is heard.
 */
package app.bus;

import app.event.Event2;
import app.event.EventListener;
import app.event.RouteEvent;
import app.media.SoundType;

public class RouteSoundListener implements EventListener {

    public final SoundController sound;

    public RouteSoundListener(SoundController soundController) {
        this.sound = soundController;
    }

    @Override
    public void onEvent(Event2 event) {
        RouteEvent routeEvent = (RouteEvent) event;
        SoundController.playSound(sound, SoundType.TripleShort);
    }
}
