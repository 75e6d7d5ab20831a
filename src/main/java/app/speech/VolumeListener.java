/*
 * On a volume change, reapplies the volume read from preferences to the player; the event's own
 * fields are not read.
 */
package app.speech;

import app.event.Event2;
import app.event.EventListener;
import app.events.VolumeChangedEvent;
import app.prefs.AppPreferences;

public class VolumeListener implements EventListener{
    public final AudioPlayer player;

    public VolumeListener(AudioPlayer player){
        this.player = player;
    }

    @Override
    public void onEvent(Event2 event){
        VolumeChangedEvent volumeChangedEvent = (VolumeChangedEvent) event;
        this.player.setVolumeLevel(AppPreferences.instance.getAudioVolume());
    }
}
