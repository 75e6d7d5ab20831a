/*
 * When the audio PlaybackController reports an empty queue, clears the controller's poiAnnounced
 * flag, unless the route state is FINISH_REACHED, in which case the flag stays as it is.
 */
package app.bus;

import audio.playback.PlaybackController;

public class ResetCallback implements PlaybackController.QueueEmptyListener {

    public final PlayerController controller;

    public ResetCallback(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onEmpty() {
        if (RouteController.getInstance().state != RouteController.RouteState.FINISH_REACHED && controller.poiAnnounced) {
            controller.poiAnnounced = false;
        }
    }
}
