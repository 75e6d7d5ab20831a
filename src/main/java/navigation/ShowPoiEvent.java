/*
 * Event2 that carries one PoiItem to its receivers.
 */
package navigation;

import app.event.Event2;
import app.guide.PoiItem;

public class ShowPoiEvent implements Event2 {
    public final PoiItem poi;

    public ShowPoiEvent(PoiItem poi) {
        this.poi = poi;
    }
}
