/*
 * Holds one favourite point: id, name, coordinates, an optional poiId, its own RouteWayPoint list,
 * and distance and time values, all mutable through setters.
 */
package com.cyrotia.mtg.model.mobile.favorites;

import java.util.List;

public class Point {
	private String id;
	private String name;
	private double lat;
	private double lng;
	private String poiId;
	/**
	 * Null until setRouteWayPoints runs; the setter keeps the caller's list, so later edits to
	 * that list show here.
	 */
	private List<RouteWayPoint> routeWayPoints;
	/**
	 * distance and time default to 0.0 and 0 until their setters run.
	 */
	private double distance;
	private long time;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
	public String getPoiId() {
		return poiId;
	}
	public List<RouteWayPoint> getRouteWayPoints() {
		return routeWayPoints;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}
	public void setRouteWayPoints(List<RouteWayPoint> routeWayPoints) {
		this.routeWayPoints = routeWayPoints;
	}
	public double getDistance() {
		return distance;
	}
	public long getTime() {
		return time;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
