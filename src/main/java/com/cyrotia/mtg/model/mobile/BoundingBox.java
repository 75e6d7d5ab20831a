/*
 * Stores the four edges of a box as doubles, set together by the constructor or one at a time
 * through setters.
 */
package com.cyrotia.mtg.model.mobile;

public class BoundingBox {
	private double north;
	private double south;
	private double east;
	private double west;

	/**
	 * Leaves all four edges at 0.0 until the setters run.
	 */
	public BoundingBox() {
	}

	/**
	 * Arguments go north, south, east, west, so swapping two of them compiles but misplaces those
	 * edges.
	 */
	public BoundingBox(double north, double south, double east, double west) {
		this.north = north;
		this.south = south;
		this.east = east;
		this.west = west;
	}
	public double getNorth() {
		return north;
	}
	public double getSouth() {
		return south;
	}
	public double getEast() {
		return east;
	}
	public double getWest() {
		return west;
	}
	public void setNorth(double north) {
		this.north = north;
	}
	public void setSouth(double south) {
		this.south = south;
	}
	public void setEast(double east) {
		this.east = east;
	}
	public void setWest(double west) {
		this.west = west;
	}
}
