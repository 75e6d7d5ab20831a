package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.MapControl;

/**
 * Holds a reference to the activity that owns the map view.
 */
public class FastMapHolder {

	// single instance
	public static final FastMapHolder INSTANCE = new FastMapHolder();
	
	// reference to the activity holding the map view
	public FastMapActivity activity;
	
	/**
	 * Returns null while no activity is set. The field is read once into a local so the check and
	 * the use see the same value.
	 */
	public MapControl getMapView() {
		FastMapActivity activity = this.activity;
		if (activity == null) {
			return null;
		}
		return activity.mapView;
	}
	
}
