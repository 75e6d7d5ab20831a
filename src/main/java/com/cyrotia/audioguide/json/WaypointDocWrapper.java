/*
 * Wraps a WaypointDoc2 document as a Waypoint. The location is read from and written to the
 * document on each call, while POI ids and the forward and reverse route stops are copied into the
 * superclass once at construction. Later changes to those document fields are therefore not seen,
 * and the setters do not write back to the document.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.json.WaypointDoc2;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.RouteStop;
import com.cyrotia.mtg.model.mobile.Waypoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WaypointDocWrapper extends Waypoint {

	public WaypointDoc2 waypointDoc;
	public WaypointDocWrapper(WaypointDoc2 waypointDoc) {
		this.waypointDoc = waypointDoc;
		// the document's POI ids and stops are what the route's readers take from the Waypoint
		if (waypointDoc.pois != null) setPois((List) new ArrayList<>(Arrays.asList(waypointDoc.pois)));
		setRouteStop(waypointDoc.routeStop);
		setRouteStopReverse(waypointDoc.routeStopReverse);
	}
	
	@Override
	public LatLng getLocation() {
		return new LatLng(this.waypointDoc.lat, this.waypointDoc.lng);
	}
	
	@Override
	public List<String> getPois() {
		return super.getPois();
	}
	
	@Override
	public RouteStop getRouteStop() {
		return super.getRouteStop();
	}
	
	@Override
	public RouteStop getRouteStopReverse() {
		return super.getRouteStopReverse();
	}
	
	@Override
	public void setLocation(LatLng location) {
		this.waypointDoc.lat = location.getLat();
		this.waypointDoc.lng = location.getLng();
	}
	
	@Override
	public void setPois(List<String> pois) {
		super.setPois(pois);
	}
	
	@Override
	public void setRouteStop(RouteStop routeStop) {
		super.setRouteStop(routeStop);
	}
	
	@Override
	public void setRouteStopReverse(RouteStop routeStopReverse) {
		super.setRouteStopReverse(routeStopReverse);
	}
	
	@Override
	public String toString() {
		return super.toString();
	}

}
