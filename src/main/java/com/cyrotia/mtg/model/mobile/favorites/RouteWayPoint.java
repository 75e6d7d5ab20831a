/*
 * Latitude and longitude pair fixed at construction, with no setters and no no-argument
 * constructor.
 */
package com.cyrotia.mtg.model.mobile.favorites;

public class RouteWayPoint {
	private double lat;
	private double lng;

	public RouteWayPoint(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
}
