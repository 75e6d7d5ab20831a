/*
 * Pairs an integer type code with a poiId, both fixed at construction.
 */
package events;

import app.event.Event2;

public class PoiEvent implements Event2 {
    public final int type;
    public final String poiId;

    public PoiEvent(int type, String poiId) {
        this.type = type;
        this.poiId = poiId;
    }
}
