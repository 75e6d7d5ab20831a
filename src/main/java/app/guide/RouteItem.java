/*
 * Route-backed map item with a duration in minutes and a distance in meters. For a RouteDocWrapper
 * route, the getters and setters use the wrapper's stored values. Otherwise they use the
 * durationMinutes and distanceMeters fields, where -1 triggers computeTotals to sum the direction
 * steps of every waypoint's leg.
 */
package app.guide;

import com.cyrotia.audioguide.json.RouteDocWrapper;
import com.cyrotia.mtg.model.mobile.DirectionsLeg;
import com.cyrotia.mtg.model.mobile.DirectionsStep;
import com.cyrotia.mtg.model.mobile.Distance;
import com.cyrotia.mtg.model.mobile.Duration;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.RouteStop;
import com.cyrotia.mtg.model.mobile.Waypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 
 * Route item with lazily computed duration and distance. 
 * 
 *
 */
public class RouteItem extends BaseItem implements RouteInfo {

	public Route route = null;

	public int durationMinutes = -1;
	public int distanceMeters = -1;

	public RouteItem(int id, String name, String board, ImageSet image, int distance, int duration) {
		super();
		this.id = id;
		this.name = name;
		this.board = board;
		this.image = image;
		this.durationMinutes = duration;
		this.distanceMeters = distance;
	}

	@Override
	public int getDuration2() {
		if (this.route instanceof RouteDocWrapper) {
			// The wrapper's value is returned as stored; it is never computed or cached here.
			return Long.valueOf(((RouteDocWrapper) route).getDurationMin()).intValue();
		}
		if (this.durationMinutes == -1) {
			computeTotals();
		}

		return durationMinutes;
	}

	@Override
	public int getDistance2() {

		if (this.route instanceof RouteDocWrapper) {
			return Long.valueOf(((RouteDocWrapper) route).getDistanceMeters()).intValue();
		}

		if (this.distanceMeters == -1) {
			computeTotals();
		}

		return distanceMeters;
	}

	@Override
	public String toString() {
		return name + " [" + this.id + "]";
	}

	public RouteItem(Route routeInfo, int i) {
		this.route = routeInfo;
		this.id = i;
		// The route photo goes through ImageSet's single-URL form, so the other two sizes are
		// derived from its name.
		this.image = new ImageSet(routeInfo.getPhoto());
		this.name = routeInfo.getName();
		this.board = routeInfo.getSummary();
	}

	public RouteItem() {
	}

	@Override
	public String getDurationText() {
		// Splits total minutes into hours and minutes, so 125 gives 02:05.
		return String.format("%02d:%02d", getDuration2() / 60, getDuration2() % 60);
	}

	@Override
	public LatLng[] getPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		// Returns null, not an empty array, when there is no route or no waypoint list; otherwise
		// one point per waypoint, in order.
		if (route == null || route.getWaypoints() == null) {
			return null;
		}

		route.getWaypoints().size();
		for (Waypoint wp : route.getWaypoints()) {
			points.add(wp.getLocation());
		}

		return points.toArray(new LatLng[points.size()]);
	}

	@Override
	public String formatDistance(Locale locale) {
		// Only Russian gets the Cyrillic unit: 1500 gives 1500 м there and 1500 m elsewhere.
		if (locale.getLanguage().equals("ru")) {
			return getDistance2() + " м";
		}
		return getDistance2() + " m";
	}

	@Override
	public List<Waypoint> getWaypoints() {
		// Returns a fresh empty list without a route; otherwise the route's own list, which may be
		// null.
		return route == null ? new ArrayList<Waypoint>() : route.getWaypoints();
	}

	public Route getRoute() {
		return route;
	}

	/**
	 * Needs route to be set. Waypoints lacking a stop, a leg or steps add nothing.
	 */
	public final void computeTotals() {
		int distance = 0;
		int time = 0;

		for (Waypoint wp : route.getWaypoints() == null ? new ArrayList<Waypoint>() : route.getWaypoints()) {
			RouteStop rs = wp.getRouteStop();
			if (rs == null) {
				continue;
			}
			DirectionsLeg leg = rs.getLeg();
			if (leg == null) {
				continue;
			}
			DirectionsStep[] steps = leg.getSteps();
			if (steps == null) {
				continue;
			}
			for (int i = 0; i < steps.length; i++) {
				DirectionsStep step = steps[i];
				Duration duration = step.getDuration();
				Distance distance2 = step.getDistance();
				// Seconds and meters add up over every step of every leg, so steps of 150 s and
				// 100 s give 250 s.
				time += duration.getInSeconds();
				distance += distance2.getInMeters();
			}
		}

		// note: time is in seconds, the duration is stored in minutes

		// update route
		setDuration(time / 60);
		// Integer division truncates the duration, so 250 s is stored as 4 minutes. Each setter
		// writes where the getters read: to the wrapper or to the field.
		setDistance(distance);
	}

	public void setDuration(int duration) {
		if (this.route instanceof RouteDocWrapper) {
			long value = new Long(duration);
			((RouteDocWrapper) route).setDurationMin(value);
		} else {
			this.durationMinutes = duration;
		}
	}

	public void setDistance(int distance) {
		if (this.route instanceof RouteDocWrapper) {
			long value = new Long(distance);
			((RouteDocWrapper) route).setDistanceMeters(value);
		} else {
			this.distanceMeters = distance;
		}
	}

}
