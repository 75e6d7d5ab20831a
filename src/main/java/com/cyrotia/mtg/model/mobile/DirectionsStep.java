/*
 * Groups one step's distance, duration, end point, HTML instructions and path points; each is set
 * and read on its own, so any may be null.
 */
package com.cyrotia.mtg.model.mobile;

public class DirectionsStep {
	private Distance distance;
	private Duration duration;
	private LatLng endLocation;
	private HtmlInstructions htmlInstructions;
	/**
	 * The array passed to setPath is stored itself, not copied, and getPath hands back that same
	 * array.
	 */
	private LatLng[] path;

	public Distance getDistance() {
		return distance;
	}
	public Duration getDuration() {
		return duration;
	}
	public LatLng getEndLocation() {
		return endLocation;
	}
	public HtmlInstructions getHtmlInstructions() {
		return htmlInstructions;
	}
	public LatLng[] getPath() {
		return path;
	}
	public void setDistance(Distance distance) {
		this.distance = distance;
	}
	public void setDuration(Duration duration) {
		this.duration = duration;
	}
	public void setEndLocation(LatLng endLocation) {
		this.endLocation = endLocation;
	}
	public void setHtmlInstructions(HtmlInstructions htmlInstructions) {
		this.htmlInstructions = htmlInstructions;
	}
	public void setPath(LatLng[] path) {
		this.path = path;
	}
}
