/*
 * Callback contract that receives map scroll and zoom changes as event objects.
 */
package com.cyrotia.audioguide.data.map;

public interface MapListener {
	
	void onScroll(ScrollEvent event);

	void onZoom(ZoomEvent event);

}
