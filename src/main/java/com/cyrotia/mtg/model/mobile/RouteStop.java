/*
 * A plain holder that pairs a DirectionsLeg with a location and an address, with no checks.
 * Waypoint uses it in both a forward and a reverse form.
 */
package com.cyrotia.mtg.model.mobile;

public class RouteStop {
	private DirectionsLeg leg;
	private LatLng location;
	private String address;

	public RouteStop() {
	}
	
	/**
	 * Stores all three values as given, and any of them may be null.
	 */
	public RouteStop(DirectionsLeg leg, LatLng location, String address) {
		super();
		this.leg = leg;
		this.location = location;
		this.address = address;
	}
	
	public String getAddress() {
		return address;
	}
	public DirectionsLeg getLeg() {
		return leg;
	}
	public LatLng getLocation() {
		return location;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setLeg(DirectionsLeg leg) {
		this.leg = leg;
	}
	public void setLocation(LatLng location) {
		this.location = location;
	}
	
}
