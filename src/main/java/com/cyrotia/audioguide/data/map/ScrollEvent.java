/*
 * Value object for one map scroll: the MapControl that raised it, its x and y values, and whether
 * a user started it. The fields are public and mutable, so getters and direct field access return
 * the same values. toString leaves out userAction.
 */
package com.cyrotia.audioguide.data.map;

import com.cyrotia.audioguide.ui.components.MapControl;

public class ScrollEvent implements MapEvent {

	public MapControl source;
	public int x, y;
	public boolean userAction;
	
	public ScrollEvent(MapControl source, int x, int y, boolean userAction) {
		this.source = source;
		this.x = x;
		this.y = y;
		this.userAction = userAction;
	}

	public MapControl getSource() {
		return source;
	}

	public boolean getUserAction() {
		return userAction;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public String toString() {
		return "ScrollEvent [source=" + source + ", x=" + x + ", y=" + y
				+ "]";
	}

}
