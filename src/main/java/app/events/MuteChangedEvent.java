/*
 * An immutable Event2 carrying a muted flag set at construction.
 */
package app.events;

import app.event.Event2;

public class MuteChangedEvent implements Event2 {
    public final boolean muted;

    public MuteChangedEvent(boolean muted) {
        this.muted = muted;
    }
}
