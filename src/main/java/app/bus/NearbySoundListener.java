/*
 * Plays the Long cue when a NearbyPoisEvent carries at least one POI; an empty list stays silent,
 * and SoundController.playSound may still suppress the cue.
 */
package app.bus;

import app.event.Event2;
import app.event.EventListener;
import app.event.NearbyPoisEvent;
import app.media.SoundType;

public class NearbySoundListener implements EventListener {

    public final SoundController sound;

    public NearbySoundListener(SoundController soundController) {
        this.sound = soundController;
    }

    @Override
    public void onEvent(Event2 event) {
        if (((NearbyPoisEvent) event).pois.size() > 0) {
            SoundController.playSound(sound, SoundType.Long);
        }
    }
}
