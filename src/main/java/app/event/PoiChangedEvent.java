/*
 * An immutable Event2 naming a point of interest by id, with an int type code.
 */
package app.event;

public class PoiChangedEvent implements Event2 {
    public final int type;
    public final String poiId;

    public PoiChangedEvent(int type, String poiId) {
        this.type = type;
        this.poiId = poiId;
    }
}
