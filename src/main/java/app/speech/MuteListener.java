/*
 * On a mute change, silences the player or restores the saved volume; setVolumeLevel(0) gives a
 * gain of exactly 0.
 */
package app.speech;

import app.event.Event2;
import app.event.EventListener;
import app.events.MuteChangedEvent;
import app.prefs.AppPreferences;

public class MuteListener implements EventListener{
    public final AudioPlayer player;

    public MuteListener(AudioPlayer player){
        this.player = player;
    }

    @Override
    public void onEvent(Event2 event){
        MuteChangedEvent mutedEvent = (MuteChangedEvent) event;
        this.player.setVolumeLevel(mutedEvent.muted ? 0 : AppPreferences.instance.getAudioVolume());
    }
}
