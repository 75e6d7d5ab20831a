/*
 * Plain holder for one travel segment: a description, two int distances, a duration, an id and a
 * WTYPE transport mode. There are no checks or units here. Ints start at 0 and the other fields
 * start at null until they are set.
 */
package com.cyrotia.model;

public class Way {
	/**
	 * Declaration order fixes each mode's ordinal(), so reordering the modes changes those
	 * numbers.
	 */
	public enum WTYPE {
		foot, bike, car, bus, train, ship, cableway
	};

	private String description;
	private int distanceGeo;
	private int distanceRoute;
	private int duration;
	private String id;
	private WTYPE wtype;

	public String getDescription() {
		return description;
	}

	public int getDistanceGeo() {
		return distanceGeo;
	}

	public int getDistanceRoute() {
		return distanceRoute;
	}

	public int getDuration() {
		return duration;
	}

	public String getId() {
		return id;
	}

	public WTYPE getWtype() {
		return wtype;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDistanceGeo(int distanceGeo) {
		this.distanceGeo = distanceGeo;
	}

	public void setDistanceRoute(int distanceRoute) {
		this.distanceRoute = distanceRoute;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setWtype(WTYPE wtype) {
		this.wtype = wtype;
	}

}
