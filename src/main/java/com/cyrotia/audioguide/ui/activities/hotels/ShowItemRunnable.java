/*
 * Runnable that takes the route item at the stored index, casts it to PoiItem, and adds a marker
 * for it to the route map fragment's map view, passing the stored flag along.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import app.guide.PoiItem;

import java.util.List;

public class ShowItemRunnable implements Runnable {
	
	public final HotelInfoRouteActivity activity;
	public final List items;
	public final int index;
	public final boolean flag;

	public ShowItemRunnable(HotelInfoRouteActivity hotelInfoRouteActivity,
			List routeItems, int currentRouteItemIndex, boolean marked) {
		activity = hotelInfoRouteActivity;
		items = routeItems;
		index = currentRouteItemIndex;
		flag = marked;
	}

	@Override
	public void run() {
		// Any exception from the lookup, the cast or the marker call ends the run with no marker
		// added.
		try {
			PoiItem poi = (PoiItem) items.get(index);
			activity.
			mapFragment.
			addPoiMarker(activity.mapFragment.mapView, poi, flag);
		} catch (Exception e) {			
		}
	}
}
