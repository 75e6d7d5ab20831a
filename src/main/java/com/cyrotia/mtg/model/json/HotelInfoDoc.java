/*
 * Holds one hotel's settings as public fields: destination id, HotelInfo, region, name, languages,
 * logo with dimensions, sets of hidden nodes, ads and POIs, route ids, start-page options and an
 * untyped params map. Every reference field starts null.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class HotelInfoDoc {
	public String destinationId;
	public HotelInfo hotelInfo;
	public RegionLocation region;
	public String name;
	public List<String> languages;
	public Object[] logo;
	public Map<String, int[]> logoDimensions;
	public String mapNodeImage;
	public Set<String> hiddenNodes;
	public Set<String> nodesFiltersBlackSet;
	public Set<String> allHiddenNodes;
	public Set<String> allHiddenAds;
	public Set<String> allHiddenPois;
	public List<String> routeIds;
	/**
	 * Starts true, while pushEnabled defaults to false.
	 */
	public boolean overwriteDestinationColor = true;
	public String startpageViewType;
	public String startpageImageSize;
	public String showSecondCondition;
	public Map<String, Object> params;
	public boolean pushEnabled;
}
