/*
 * Pairs a filter session with a POI list; both fields are public, mutable and start null.
 */
package events;

import java.util.List;

import app.bus.PoiFilterRegistry;
import app.event.Event2;
import app.guide.PoiItem;

public class FilterChangedEvent implements Event2 {
    public PoiFilterRegistry.FilterSession filterSession;
    public List<PoiItem> pois;
}
