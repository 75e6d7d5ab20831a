/*
 * Value object for one zoom change: the MapControl that raised it, the new zoom level, and whether
 * a user started it. Its public fields can be changed directly, and unlike ScrollEvent its
 * toString includes userAction.
 */
package com.cyrotia.audioguide.data.map;

import com.cyrotia.audioguide.ui.components.MapControl;

public class ZoomEvent implements MapEvent {
	
	public MapControl source;
	public float zoomLevel;
	public boolean userAction;

	public ZoomEvent(MapControl source, float zoomLevel, boolean userAction) {
		this.source = source;
		this.zoomLevel = zoomLevel;
		this.userAction = userAction;
	}


	public MapControl getSource() {
		return source;
	}


	public boolean getUserAction() {
		return userAction;
	}


	public float getZoomLevel() {
		return zoomLevel;
	}


	@Override
	public String toString() {
		return "ZoomEvent [source=" + source + ", zoomLevel=" + zoomLevel
				+ ", userAction=" + userAction + "]";
	}

}
