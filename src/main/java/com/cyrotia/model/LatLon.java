/*
 * Mutable latitude and longitude pair, both public and set by the constructor.
 */
package com.cyrotia.model;

public class LatLon {
	public double lat;
	public double lon;

	public LatLon(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
}
