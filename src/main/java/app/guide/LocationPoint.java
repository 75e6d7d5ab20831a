/*
 * Wraps a LatLng as a Coordinate2, with longitude as x and latitude as y.
 */
package app.guide;

import android.location.Location;

import com.cyrotia.mtg.model.mobile.LatLng;

import geometry.Coordinate2;

/** 
 * Holder class to make {@link LatLng} conform {@link Coordinate2} interface.

 */
public class LocationPoint implements Coordinate2 {

	public LatLng latLng;

	/**
	 * Copies latitude and longitude once, so later changes to the Location are not seen.
	 */
	public LocationPoint(Location location) {
		this.latLng = new LatLng(location.getLatitude(), location.getLongitude());
	}

	public LocationPoint(LatLng latLng) {
		this.latLng = latLng;
	}

	@Override
	public Double getX() {
		return latLng.getLng();
	}

	@Override
	public Double getY() {
		return latLng.getLat();
	}

	@Override
	public String toString() {
		return latLng.toString();
	}

}
