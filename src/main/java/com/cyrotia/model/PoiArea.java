package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Location;

/**
 * Describes an area as a CIRCLE, the default, with a radius, or as a POLYGON with a path of
 * Locations. Radius and path are stored whatever the type, and nothing here checks that they match
 * it.
 */
public class PoiArea {
	public static enum TYPE {CIRCLE, POLYGON}
	
    private TYPE type = TYPE.CIRCLE;
    private double radius;
    private Location[] path;
    
	public Location[] getPath() {
		return path;
	}

	public double getRadius() {
		return radius;
	}

	public TYPE getType() {
		return type;
	}

	public void setPath(Location[] path) {
		this.path = path;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

}
