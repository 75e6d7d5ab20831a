/*
 * A map item that is also a route, with waypoints, points, duration, distance and locale-formatted
 * distance text.
 */
package app.guide;

import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Waypoint;

import java.util.List;
import java.util.Locale;

public interface RouteInfo extends MapItem {
	List<Waypoint> getWaypoints();

	String getDurationText();

	int getDuration2();

	int getDistance2();

	LatLng[] getPoints();

	String formatDistance(Locale locale);
}
