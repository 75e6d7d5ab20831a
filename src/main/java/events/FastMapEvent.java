/*
 * Carries one final flag, opened, giving listeners the new open state.
 */
package events;

import app.event.Event2;

public class FastMapEvent implements Event2 {
    public final boolean opened;

    public FastMapEvent(boolean opened) {
        this.opened = opened;
    }
}
