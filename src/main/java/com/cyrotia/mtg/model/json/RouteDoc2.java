/*
 * Holds a route's ids, distance, duration, name, summary and photos, with waypoints typed as
 * WaypointDoc2.
 */
package com.cyrotia.mtg.model.json;

import java.util.Map;

public class RouteDoc2 {
	public String destinationId;
	public String destinationRouteId;
	public String hotelId;
	public long distanceMeters;
	public long durationMin;
	public String name;
	public String summary;
	public WaypointDoc2[] waypoints;
	public Object[] photo;
	public Map<String, int[]> photoDimensions;
}
