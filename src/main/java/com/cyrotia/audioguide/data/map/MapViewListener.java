/*
 * Callback contract for taps, long presses, movement, rotation and marker show or hide. Each call
 * passes the reporting MapControl as host.
 */
package com.cyrotia.audioguide.data.map;

import com.cyrotia.audioguide.ui.components.MapControl;
import com.cyrotia.mtg.model.mobile.LatLng;

public interface MapViewListener {
	
	void onHidemarker(MapControl host, Marker m);
	
	void onLongPressMap(MapControl host, LatLng geoPoint);

	void onLongPressMarker(MapControl host, Marker m);

	void onMapMove(MapControl host);

	void onMapRotate(MapControl host, float rotation);

	void onShowMarker(MapControl host, Marker m);

	void onTapMap(MapControl host, LatLng geoPoint);

	void onTapMarker(MapControl host, Marker m);

}
