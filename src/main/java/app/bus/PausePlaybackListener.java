/*
 * On a MuteChangedEvent that reports muting, pauses the current player, but only when a playback
 * session exists, its source is a Playlist and the player is playing; unmuting never resumes
 * playback here.
 */
package app.bus;

import app.event.Event2;
import app.event.EventListener;
import app.events.MuteChangedEvent;

public class PausePlaybackListener implements EventListener {

    public final PlayerController controller;

    public PausePlaybackListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event2 event) {
        MuteChangedEvent msg = (MuteChangedEvent) event;
        if (controller.hasRoute()) {
            if (controller.isPoiRoute(controller.getRoute()) && msg.muted && controller.getPlayer().isPlaying()) {
                controller.getPlayer().pause();
            }
        }
    }
}
