/*
 * An Event2 whose final fields hold two untyped references, player and data, set at construction.
 */
package app.events;

import app.event.Event2;

public class PlaybackFinishedEvent implements Event2 {
    public final Object player;
    public final Object data;

    public PlaybackFinishedEvent(Object player, Object data) {
        this.player = player;
        this.data = data;
    }
}
