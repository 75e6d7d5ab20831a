/*
 * Plays the Long cue on every PoisChangedEvent, even one whose segment has no POIs, unlike
 * NearbySoundListener, which stays silent for an empty list.
 */
package app.bus;

import app.event.Event2;
import app.event.EventListener;
import app.event.PoisChangedEvent;
import app.media.SoundType;

public class PoiSoundListener implements EventListener {

    public final SoundController sound;

    public PoiSoundListener(SoundController soundController) {
        this.sound = soundController;
    }

    @Override
    public void onEvent(Event2 event) {
        PoisChangedEvent poisEvent = (PoisChangedEvent) event;
        SoundController.playSound(sound, SoundType.Long);
    }
}
