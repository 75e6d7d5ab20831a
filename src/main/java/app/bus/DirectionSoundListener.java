/*
 * Plays the TripleShort cue through the shared SoundController whenever a DirectionEvent is
 * dispatched; SoundController.playSound decides whether the cue is actually heard.
 */
package app.bus;

import app.event.DirectionEvent;
import app.event.Event2;
import app.event.EventListener;
import app.media.SoundType;

public class DirectionSoundListener implements EventListener {

    public final SoundController sound;

    public DirectionSoundListener(SoundController soundController) {
        this.sound = soundController;
    }

    @Override
    public void onEvent(Event2 event) {
        DirectionEvent directionEvent = (DirectionEvent) event;
        SoundController.playSound(sound, SoundType.TripleShort);
    }
}
