/*
 * A latitude/longitude rectangle stored as four public edge values. It can be built from edges or
 * from an Envelope, yields its centre, corners and size as LatLon values, and tests whether a
 * Location lies inside.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Location;

public class BoundingBox {
	public double north;
	public double south;
	public double east;
	public double west;

	public BoundingBox() {}
	public BoundingBox(double north, double south, double east, double west) {
		super();
		this.north = north;
		this.south = south;
		this.east = east;
		this.west = west;
	}

	/**
	 * Dimension 0 of the envelope is read as longitude (west/east) and dimension 1 as latitude
	 * (south/north).
	 */
	public BoundingBox(Envelope envelope) {
		west = envelope.getMinimum(0);
		south = envelope.getMinimum(1);
		east = envelope.getMaximum(0);
		north = envelope.getMaximum(1);
	}

	public LatLon getCenter() {
		// Averages opposite edges, e.g. north 10, south 0, east 20, west 10 gives a centre of (5,
		// 15).
		return new LatLon((north + south) / 2, (east + west) / 2);
	}

	public LatLon getNECornerPoint() {
		return new LatLon(north, east);
	}

	public LatLon getNWCornerPoint() {
		return new LatLon(north, west);
	}

	public LatLon getSECornerPoint() {
		return new LatLon(south, east);
	}

	public LatLon getSWCornerPoint() {
		return new LatLon(south, west);
	}

	public LatLon getSize() {
		// Latitude span first, then longitude span; with the example above that gives (10, 10).
		return new LatLon(north - south, east - west);
	}

	/**
	 * 
	 * @param location cannot be null
	 */
	public boolean has(Location location) {
		// Edges count as inside because every comparison is inclusive.
		return location.getLng() >= west && location.getLng() <= east && location.getLat() >= south && location.getLat() <= north;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Printed as [west, east, south, north], not in constructor order.
		sb.append("[").append(west);
		sb.append(", ").append(east);
		sb.append(", ").append(south);
		sb.append(", ").append(north).append("]");
		return sb.toString();
	}
}
