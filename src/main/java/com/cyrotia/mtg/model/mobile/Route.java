/*
 * A mutable named route made of a list of Waypoints, with a summary, a database id, photo URLs and
 * a map from photo URL to dimensions. The copy constructor carries over only the name, the summary
 * and the waypoint list.
 */
package com.cyrotia.mtg.model.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Route {

	private List<Waypoint> waypoints;
	private String name;
	private String summary;
	/**
	 * Database id
	 */
	private String id;
	private String[] photo;

	/**
	 * photoUrl to dimensions
	 */
	public Map<String, int[]> photoDimensions = new HashMap<String, int[]>();

	public Map<String, int[]> getPhotoDimensions() {
		return photoDimensions;
	}
	public void setPhotoDimensions(Map<String, int[]> photoDimensions) {
		this.photoDimensions = photoDimensions;
	}
	public String[] getPhoto() {

		// A missing array becomes a stored empty array, so callers never get null from this
		// getter.
		if(this.photo==null) {
			this.photo = new String[] {};
		}

		return photo;
	}
	public void setPhoto(String[] photo) {
		this.photo = photo;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Route() {
	}
	/**
	 * Shares the same waypoint list rather than copying it. The id and photo are not copied, and
	 * photoDimensions starts as a new empty map. Passing null throws NullPointerException.
	 */
	public Route(Route route) {
		this.name = route.name;
		this.summary = route.summary;
		this.waypoints = route.waypoints;
	}
	
	/**
	 * The waypoint list is kept by reference. The id, summary and photo stay unset.
	 */
	public Route(String name, List<Waypoint> waypoints) {
		super();
		this.name = name;
		this.waypoints = waypoints;
	}
	public List<Waypoint> getWaypoints() {
		return waypoints;
	}
	public String getName() {
		return name;
	}
	public void setWaypoints(List<Waypoint> waypoints) {
		this.waypoints = waypoints;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
