package com.cyrotia.mtg.model.misc;

import com.cyrotia.mtg.model.mobile.LatLng;

/** The same point as LatLng, under the name that the content models use. */
public class Location extends LatLng {

	public Location() {
	}

	public Location(double lat, double lng) {
		super(lat, lng);
	}
}
