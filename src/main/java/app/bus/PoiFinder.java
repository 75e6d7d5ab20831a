/*
 * Declares a lookup of points of interest near a location, given two radii.
 */
package app.bus;

import android.location.Location;

import app.guide.PoiItem;

import java.util.List;

public interface PoiFinder {
    List<PoiItem> findNearby(Location location, double baseRadius, double expandRadius);
}
