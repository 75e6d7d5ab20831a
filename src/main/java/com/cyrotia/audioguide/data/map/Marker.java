/*
 * Map marker model holding a geographic point, optional display settings (drawable, anchor,
 * hotspot, clustering flag) and an arbitrary related object. Apart from the point, every field
 * starts unset: null, or false for clustering. Each setter stores its argument as given, without
 * checks.
 */
package com.cyrotia.audioguide.data.map;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.cyrotia.mtg.model.mobile.LatLng;

public class Marker {
	
	public enum HotspotPlace {
	    NONE,
	    CENTER,
	    BOTTOM_CENTER,
	    TOP_CENTER,
	    RIGHT_CENTER,
	    LEFT_CENTER,
	    UPPER_RIGHT_CORNER,
	    LOWER_RIGHT_CORNER,
	    UPPER_LEFT_CORNER,
	    LOWER_LEFT_CORNER;
	}

	
	private PointF anchor;
	/**
	 * Off unless setClusterable is called.
	 */
	private boolean clusterable = false;
	private HotspotPlace hotspot;
	/**
	 * Read through getDrawable and written through setMarker.
	 */
	private Drawable marker;
	private LatLng point;
	/**
	 * A link to the related object
	 */
	private Object relatedObject;



	/**
	 * Stores the point as given, with no null check; the other fields stay unset.
	 */
	public Marker(final LatLng point) {
		super();
		this.point = point;
	}
	
	

	public PointF getAnchor() {
		return anchor;
	}



	public Drawable getDrawable() {
		return marker;
	}



	public HotspotPlace getHotspot() {
		return hotspot;
	}



	public LatLng getPoint() {
		return point;
	}



	public Object getRelatedObject() {
		return relatedObject;
	}



	public boolean isClusterable() {
		return clusterable;
	}



	public void setAnchor(PointF anchor) {
		this.anchor = anchor;
	}



	public void setClusterable(boolean isClusterable) {
		this.clusterable = isClusterable;
	}



	public void setHotspot(HotspotPlace hotspot) {
		this.hotspot = hotspot;
	}



	public void setMarker(Drawable marker) {
		this.marker = marker;
	}



	public void setPoint(LatLng point) {
		this.point = point;
	}



	public void setRelatedObject(Object relatedObject) {
		this.relatedObject = relatedObject;
	}

}
