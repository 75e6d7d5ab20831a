/*
 * Circle given by a LatLng center and a radius, both fixed once constructed.
 */
package com.cyrotia.mtg.model.mobile.geometry;

import com.cyrotia.mtg.model.mobile.LatLng;

public class CircleArea implements IArea {
	private LatLng center;
	/**
	 * metres
	 */
	private Double radius;

	/**
	 * radius is a boxed Double, so null is accepted.
	 */
	public CircleArea(LatLng center, Double radius) {
		this.center = center;
		this.radius = radius;
	}
	public LatLng getCenter() {
		return center;
	}
	public Double getRadius() {
		return radius;
	}
}
