/*
 * Has the same fields as RouteDoc2, except that waypoints form an untyped Object array.
 */
package com.cyrotia.mtg.model.json;

import java.util.Map;

public class SimpleRouteDoc {
	public String destinationId;
	public String destinationRouteId;
	public String hotelId;
	public long distanceMeters;
	public long durationMin;
	public String name;
	public String summary;
	public Object[] waypoints;
	public Object[] photo;
	public Map<String, int[]> photoDimensions;
}
