package com.cyrotia.mtg.model.mobile;

/**
 * One point of a journal track. time and end are epoch milliseconds; time stays 0 until the
 * tracker is stored and end stays 0 until the next point closes this one.
 */
public class Tracker {
	public enum TYPE {start, comment, faw, general, note, poi, route}

	private long time;
	private long end;
	private double lat;
	private double lng;
	private TYPE type;
	private String objectId;
	private String title;

	public long getTime() {
		return time;
	}
	public long getEnd() {
		return end;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
	public TYPE getType() {
		return type;
	}
	public String getObjectId() {
		return objectId;
	}
	public String getTitle() {
		return title;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setEnd(long end) {
		this.end = end;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public void setType(TYPE type) {
		this.type = type;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
