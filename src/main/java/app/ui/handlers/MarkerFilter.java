/*
 * Predicate over a map position and a marker; true means accept.
 */
package app.ui.handlers;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.mtg.model.mobile.LatLng;

public interface MarkerFilter {
    boolean accept(LatLng position, Marker marker);
}
