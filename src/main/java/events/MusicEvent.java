/*
 * Reports a playing state, optionally tied to one poiId.
 */
package events;

import app.event.Event2;

public class MusicEvent implements Event2 {
    public final boolean playing;
    public final String poiId;

    /**
     * This single-argument form leaves poiId null.
     */
    public MusicEvent(boolean playing) {
        this(playing, null);
    }

    public MusicEvent(boolean playing, String poiId) {
        this.playing = playing;
        this.poiId = poiId;
    }
}
