/*
 * An Event2 carrying a list of points of interest plus a PoiFilterRegistry filter session.
 */
package app.event;

import java.util.List;

import app.bus.PoiFilterRegistry;
import app.guide.PoiItem;

public class NearbyPoisEvent implements Event2 {
    public List<PoiItem> pois;
    public PoiFilterRegistry.FilterSession filter;
}
