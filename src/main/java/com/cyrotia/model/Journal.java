/*
 * A journal of trackers (timed points) plus ways keyed "earlierTime|laterTime" that link trackers.
 * Static helpers parse the style string, find trackers by time or object id, and remove a tracker
 * while rebuilding the ways around it. Lists and maps are created lazily by their getters, and the
 * order of the trackers list decides which trackers count as adjacent.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Journal{
	public static enum JACCESS {lnk, pub}
	public static enum JTYPE { faw, plan, route	}

	private JACCESS access = null;
	private List<Comment> comments;
	private long date;

	private String destinationId;

	private String deviceCode;
	private String hotelId;
	private String id;
	private JTYPE jtype;

	private SyncStatus status = SyncStatus.New;

	private String style;

	private String subtitle;
	private String text;
	private String title;
	private List<Tracker> trackersList;

	private String userId;

	private Map<String, Way> waysMap;


	/**
	 * Parses "key:value;key:value" into a map with trimmed keys and values; "color: red; width:2"
	 * gives {color=red, width=2}. Only the first two colon parts are kept, so "u:a:b" stores u=a.
	 * A segment before the last with no colon, as in "a:b;;c:d", throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Map<String, String> getStyle(Journal jrn) {
		if (jrn == null || jrn.getStyle() == null || jrn.getStyle().length() == 0)
			return null;
		HashMap<String, String> styleMap = new HashMap<>();
		String[] elems = jrn.getStyle().trim().split(";");
		for (String keyval : elems) {
			String[] keyvalList = keyval.split(":");
			styleMap.put(keyvalList[0].trim(), keyvalList[1].trim());
		}
		return styleMap;

	}

	public static  Tracker getTracker(Journal jrn, long time) {
		if ( (jrn == null) || (jrn.getTrackersList() == null) || (jrn.getTrackersList().size()==0) )
			return null;
		// Linear scan that returns the first tracker whose time equals the argument.
		for (Tracker trk : jrn.getTrackersList() )
			if (trk.getTime() == time)
				return trk;
		return null;
	}

	public static  Tracker getTracker(Journal jrn, String time) {
		// A null or non-numeric string returns null, because every exception is caught.
		try{
			long timeInLong = Long.parseLong(time);
			return getTracker(jrn, timeInLong);
		} catch (Exception e)
		{
			return null;
		}
	}

	public static List<Tracker> getTrackersByObjectId(Journal jrn, String objectId) {
		// Returns null when there are no trackers, but an empty list when trackers exist and none
		// match; a null objectId matches nothing.
		if ( (jrn == null) || (jrn.getTrackersList() == null) || (jrn.getTrackersList().size()==0) )
			return null;
		List<Tracker> trackers = new ArrayList<>();
		for (Tracker trk : jrn.getTrackersList() ) {
			if ( (trk.getObjectId() != null)  && (trk.getObjectId().equals(objectId)) )
				trackers.add(trk);
		}
		return trackers;
	}

	/**
	 * Removes the tracker, drops every way touching its time, then walks the remaining trackers in
	 * list order and adds a way for each adjacent pair that lacks one. For example, with trackers
	 * 10, 20, 30 and ways "10|20" and "20|30", removing 20 drops both ways and creates "10|30".
	 */
	public static  Tracker removeTracker(Journal jrn, long time) {
		boolean isWayDeleted = false;
		Tracker trk = getTracker(jrn, time);
		if (trk == null )
			return trk;
		jrn.getTrackersList().remove(trk);
		if ( (jrn.getWaysMap() != null ) && (jrn.getWaysMap().size()>0) ){
			Collection<Way> waysCollection = jrn.getWaysMap().values();
			int waysCounter = 0;
			// collect first, the map must not change while its values are iterated
			List<String> removedWayIds = new ArrayList<>();
			for ( Way w : waysCollection) {
				// Matching with the "|" separator keeps time 2 from matching a way such as
				// "20|30".
				if (  (w.getId().startsWith( trk.getTime()   + "|"))
						|| (w.getId().endsWith( "|" + trk.getTime())) ) {
					removedWayIds.add(w.getId());
					isWayDeleted = true;
					waysCounter++;
				}
			}
			for (String wayId : removedWayIds)
				jrn.getWaysMap().remove(wayId);
			
			List<Tracker> trackersList = jrn.getTrackersList();
			// Rebuilding runs only when at least one way was dropped and at least two trackers
			// remain; existing ways for a pair are kept unchanged.
			if ( isWayDeleted && (waysCounter > 0) && (trackersList != null ) && (trackersList.size() > 1) ) {
				Tracker oldTracker = null;
				for (Tracker tracker : trackersList) {
					if  (oldTracker != null) {
						String newKey = oldTracker.getTime() + "|" + tracker.getTime();
						Way myNewWay = jrn.getWaysMap().get(newKey);
						if (myNewWay == null) {
							myNewWay = new Way();
							myNewWay.setId(newKey);
							// New ways get -1 for duration and distance and the foot type, as
							// placeholder values.
							myNewWay.setDuration(-1);
							myNewWay.setDistanceRoute(-1);
							myNewWay.setWtype(Way.WTYPE.foot);
							jrn.getWaysMap().put(newKey, myNewWay);
						}
					}
					oldTracker = tracker;
				}
			}
		}
		return trk;
	}

	public static  Tracker removeTracker(Journal jrn, String time) {
		// A string that does not parse as a long returns null without removing anything.
		try {
			long timeInLong = Long.parseLong(time);
			return removeTracker(jrn, timeInLong);
		} catch (Exception e) {
			return null;
		}
	}

	public JACCESS getAccess() {
		return access;
	}
	
	public List<Comment> getComments() {
		if (comments == null){
			comments = new ArrayList<>();
		}
		return comments;
	}

	public long getDate() {
		return date;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getId() {
		return id;
	}

	public JTYPE getJtype() {
		return jtype;
	}

	public SyncStatus getStatus() {
		return status;
	}

	public String getStyle() {
		return style;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getText() {
		return this.text;
	}

	public String getTitle() {
		return title;
	}

	public List<Tracker> getTrackersList() {
		// Lazily creates and stores the list; removeTracker relies on this list's order to pair
		// neighbouring trackers.
		if (trackersList == null){
			trackersList = new ArrayList<>();
		}
		return trackersList;
	}

	public String getUserId() {
		return userId;
	}

	public Map<String, Way> getWaysMap() {
		if (waysMap == null){
			waysMap = new HashMap<>();
		}
		return waysMap;
	}
	
	public void setAccess(JACCESS access) {
		this.access = access;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setJtype(JTYPE jtype) {
		this.jtype = jtype;
	}

	public void setStatus(SyncStatus status) {
		this.status = status;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTrackersList(List<Tracker> trackersList) {
		this.trackersList = trackersList;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setWaysMap(Map<String, Way> waysMap) {
		this.waysMap = waysMap;
	}


}
