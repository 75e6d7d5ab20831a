/*
 * Turns a DirectionEvent into a localized direction-changed message and passes it to
 * PlaybackQueue.addToHistory as an Utterance.
 */
package app.bus;

import audio.playback.PlaybackQueue;
import audio.playback.Utterance;
import app.event.DirectionEvent;
import app.event.Event2;
import app.event.EventListener;
import com.cyrotia.audioguide.nuremberg.R;

public class DirectionChangedListener implements EventListener {

    public final PlayerController controller;

    public DirectionChangedListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event2 event) {
        // The cast throws ClassCastException if this listener is registered for another event
        // type; RouteController.dispatchEvent catches and logs that.
        DirectionEvent directionEvent = (DirectionEvent) event;
        // getLocalizedString resolves the string through the controller's context and throws
        // NullPointerException when the controller is null.
        String text = PlayerController.getLocalizedString(controller, R.string.directionChanged);
        PlaybackQueue.getInstance().addToHistory(new Utterance(text));
    }
}
