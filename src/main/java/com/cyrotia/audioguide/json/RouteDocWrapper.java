/*
 * Adapts a RouteDoc2 document to the Route model: name, summary, distance, duration, photos and
 * photo dimensions are read from and written to the document, while the id stays in the
 * superclass. Waypoints are built from the document as WaypointDocWrapper objects on each call
 * until setWaypoints stores a list, after which the superclass list is returned.
 */
package com.cyrotia.audioguide.json;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.json.RouteDoc2;
import com.cyrotia.mtg.model.json.WaypointDoc2;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.Waypoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteDocWrapper extends Route{
	/**
	 * Slot order here is mobile 0, tablet 1, thumb 2, unlike the order in PoiDocWrapper.
	 */
	public static Map<String, Integer> imagePlacement = new HashMap<String, Integer>(3);
	static {
		imagePlacement.put("mobile", 0);
		imagePlacement.put("tablet", 1);
		imagePlacement.put("thumb", 2);
	}
	
	public RouteDoc2 routeDoc;
	public RouteDocWrapper() {}
	public RouteDocWrapper(RouteDoc2 routeDoc) {
		this.routeDoc = routeDoc;
	}
	
	public long getDistanceMeters() {
		return routeDoc.distanceMeters;
	}
	
	public long getDurationMin() {
		return routeDoc.durationMin;
	}
	
	@Override
	public String getId() {
		return super.getId();
	}
	
	@Override
	public String getName() {
		return routeDoc.name;
	}
	
	@Override
	public String[] getPhoto() {
		// Only the first three filenames are read. A known size goes to its slot and an unknown
		// one to slot 0; then on small devices a name containing "mobile", and on others one
		// containing "tablet", fills all three slots. Example on a large device with
		// ["r-thumb.jpg","r-tablet.jpg"]: thumb goes to slot 2, then the tablet file overwrites
		// every slot.
		String[] photoArr = new String[3];
		for (int i = 0; i < 3; i++) {
			if(i >= routeDoc.photo.length)
				break;
			String photoFilename = routeDoc.photo[i].toString();
			String size = photoFilename.substring(photoFilename.indexOf('-')+1,photoFilename.lastIndexOf('.'));
			if(imagePlacement.containsKey(size))
				photoArr[imagePlacement.get(size)] = photoFilename;
			else
				photoArr[0] = photoFilename;
			if(AppData.getInstance().isSmallDevice()) {
				if(photoFilename.contains("mobile"))
					photoArr[0] = photoArr[1] = photoArr[2] = photoFilename;
			} else {
				if(photoFilename.contains("tablet"))
					photoArr[0] = photoArr[1] = photoArr[2] = photoFilename;
			}
		}
			
		return photoArr;
	}

	@Override
	public Map<String, int[]> getPhotoDimensions() {
		return this.routeDoc.photoDimensions;
	}

	@Override
	public String getSummary() {
		return this.routeDoc.summary;
	}

	@Override
	public List<Waypoint> getWaypoints() {
		if(waypointsSet)
			return super.getWaypoints();
		// Returns a fresh list each call, so changes to it are not kept unless passed to
		// setWaypoints.
		List<Waypoint> waypoints = new ArrayList<Waypoint>();
		Gson gson = new Gson();
		for(WaypointDoc2 waypointDoc : routeDoc.waypoints) {
			waypoints.add(new WaypointDocWrapper(waypointDoc));
		}
		return waypoints;
	}
	
	public void setDistanceMeters(long distanceMeters) {
		this.routeDoc.distanceMeters = distanceMeters;
	}
	
	public void setDurationMin(long durationMin) {
		this.routeDoc.durationMin = durationMin;
	}
	
	@Override
	public void setId(String id) {
		super.setId(id);
	}
	
	@Override
	public void setName(String name) {
		this.routeDoc.name = name;
	}
	
	@Override
	public void setPhoto(String[] photo) {
		this.routeDoc.photo=photo;
	}
	
	@Override
	public void setSummary(String summary) {
		this.routeDoc.summary = summary;
	}
	
	@Override
	public void setWaypoints(List<Waypoint> waypoints) {
		super.setWaypoints(waypoints);
		waypointsSet = true;
	}

	/**
	 * Transient, so it is left out of Java serialization and Gson output.
	 */
	private transient boolean waypointsSet;
	
	
}
