package events;

import app.event.Event2;

/**
 * A map or panel action: type 0 taps a POI (data is its id), 4 opens the slideshow ("poiId:index").
 */
public class MapActionEvent implements Event2 {
    public final int type;
    public final String data;

    public MapActionEvent(int type, String data) {
        this.type = type;
        this.data = data;
    }
}
