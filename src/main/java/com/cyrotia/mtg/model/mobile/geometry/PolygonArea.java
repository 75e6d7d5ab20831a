/*
 * Polygon given by an array of LatLng corners, stored as passed without copying.
 */
package com.cyrotia.mtg.model.mobile.geometry;

import com.cyrotia.mtg.model.mobile.LatLng;

public class PolygonArea implements IArea {
	private LatLng[] points;

	public PolygonArea(LatLng[] points) {
		this.points = points;
	}
	public LatLng[] getPoints() {
		return points;
	}
}
