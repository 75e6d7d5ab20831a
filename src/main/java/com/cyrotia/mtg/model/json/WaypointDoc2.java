/*
 * Holds one waypoint: a position, a RouteStop and a reverse RouteStop, and an untyped POI array.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.mobile.RouteStop;

public class WaypointDoc2 {
	public double lat;
	public double lng;
	public RouteStop routeStop;
	public RouteStop routeStopReverse;
	public Object[] pois;
}
