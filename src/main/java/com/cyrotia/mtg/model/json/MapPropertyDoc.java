/*
 * Describes a map as public fields: name and attribution, a centre and radius, two sets of north,
 * east, south and west bounds, zoom limits, transport flags and named route-finding boxes.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.mobile.BoundingBox;

import java.util.HashMap;
import java.util.Map;

public class MapPropertyDoc {

	public String name;
	public String description;
	public String attribution;
	public double centerLat;
	public double centerLng;
	public int radius;
	public double north;
	public double east;
	public double south;
	public double west;
	public int minzoom;
	public int maxzoom;
	public boolean gzip;
	public boolean inverted;
	public boolean onlineTransport;
	public boolean offlineTransport;
	public double north_2;
	public double east_2;
	public double south_2;
	public double west_2;
	/**
	 * Starts as an empty map from string keys to boxes; all other fields default to null, zero or
	 * false.
	 */
	public Map<String, BoundingBox> routeFindingAreas = new HashMap<String, BoundingBox>();
	public int defaultOverzoom;
}
