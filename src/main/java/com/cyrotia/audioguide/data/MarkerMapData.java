/*
 * Map marker record linking a composite id, a position, a tracker and a marker. The tracker and
 * marker are transient, so serialization keeps only status, ids, point and id.
 */
package com.cyrotia.audioguide.data;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Tracker;

public class MarkerMapData {

	private int status= 0;
	private String[] ids;
	private LatLng point;
	private String id;
	private transient Tracker tracker;
	private transient Marker marker = null;
	public static int STAT_DEL = 5;

	//stores id in the form journalId:trackerId
	public String getId() {
		return id;
	}
	/**
	 * setId must have run first. An id with no colon splits into one part, so getTrackerId then
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public String getJournalId() {
		return ids[0];
	}
	public Marker getMarker() {
		return marker;
	}
	public LatLng getPoint() {
		return point;
	}
	public int getStatus() {
		return status;
	}
	public Tracker getTracker() {
		return tracker;
	}
	public String getTrackerId() {
		return ids[1];
	}
	public void setId(String id) {
		this.id = id;
		this.ids = id.split(":");
	}
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * point is updated only when both coordinates are non-zero. Otherwise it keeps its earlier
	 * value, null at first, while tracker is stored either way.
	 */
	public void setTracker(Tracker tracker) {
		if (tracker != null && tracker.getLat() != 0.0 && tracker.getLng() != 0.0) {
			this.point = new LatLng(tracker.getLat(), tracker.getLng());
		}
		this.tracker = tracker;
	}
}
