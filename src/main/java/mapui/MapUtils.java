/*
 * Picks a starting map centre for the current destination. It uses the centre of the first map's
 * bounding box if there is one, otherwise the centre of the box around the located POIs, and 0,0
 * when there are neither.
 */
package mapui;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

import app.guide.PoiItem;

public class MapUtils {
    /**
     * Center of the destination's first map area; without one, the center of its POIs.
     */
    public static LatLng getDefaultCenter() {
        var destination = AppData.getInstance().getDestination();
        // Each check guards a null destination, a null or empty map list, or a null first map, and
        // any missing piece falls through to the POI path.
        if (destination != null && destination.getMaps() != null && !destination.getMaps().isEmpty()
                && destination.getMaps().get(0) != null) {
            return new BoundingBox(destination.getMaps().get(0).getBoundingBox()).getCenter();
        }
        ArrayList<LatLng> points = new ArrayList<>();
        for (PoiItem poi : AppData.getInstance().getPOIs(true)) {
            // POIs without a location are skipped so they don't pull the centre.
            if (!poi.isLocationMissing()) {
                points.add(poi.latLng);
            }
        }
        // With no map and no located POI, the centre is latitude 0, longitude 0.
        return points.isEmpty() ? new LatLng(0, 0) : BoundingBox.fromLatLngs(points).getCenter();
    }
}
