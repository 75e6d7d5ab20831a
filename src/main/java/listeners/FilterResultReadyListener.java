package listeners;

import app.guide.PoiItem;

import java.util.List;

/**
 * Gets the POIs that pass the map filter, on the main thread.
 */
public interface FilterResultReadyListener {
    void filterResultsReady(List<PoiItem> result);
}
