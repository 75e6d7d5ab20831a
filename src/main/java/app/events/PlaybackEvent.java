/*
 * An immutable Event2 carrying an int position and an autoPlay flag, both fixed at construction.
 */
package app.events;

import app.event.Event2;

public class PlaybackEvent implements Event2 {
    public final int position;
    public final boolean autoPlay;

    public PlaybackEvent(int position, boolean autoPlay) {
        this.position = position;
        this.autoPlay = autoPlay;
    }
}
