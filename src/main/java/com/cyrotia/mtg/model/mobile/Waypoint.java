/*
 * A mutable stop on a route: a location, a list of POI id strings, and two RouteStop values, one
 * forward and one computed in reverse. None of its getters or setters check for null.
 */
package com.cyrotia.mtg.model.mobile;

import java.util.List;

public class Waypoint {
	private LatLng location;
	/**
	 * ids
	 */
	private List<String> pois;
	private RouteStop routeStop;
	/**
	 * computed back: e.g. to get distance from non leg end to leg end
	 */
	private RouteStop routeStopReverse;	
	public Waypoint() {
	}
	
	/**
	 * The reverse RouteStop is not taken here and stays null until setRouteStopReverse is called.
	 */
	public Waypoint(LatLng location, List<String> pois, RouteStop routeStop) {
		super();
		this.location = location;
		this.pois = pois;
		this.routeStop = routeStop;
	}
	public LatLng getLocation() {
		return location;
	}
	public List<String> getPois() {
		return pois;
	}
	public RouteStop getRouteStop() {
		return routeStop;
	}
	public RouteStop getRouteStopReverse() {
		return routeStopReverse;
	}
	public void setLocation(LatLng location) {
		this.location = location;
	}
	public void setPois(List<String> pois) {
		this.pois = pois;
	}
	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}
	public void setRouteStopReverse(RouteStop routeStopReverse) {
		this.routeStopReverse = routeStopReverse;
	}
	@Override
	public String toString() {
		// Guards against a null POI list. For example, three ids print as "pois.count=3", and a
		// missing list prints as "pois.count=null".
		return "location="+location+" pois.count="+(pois==null?"null":pois.size());
	}
}
