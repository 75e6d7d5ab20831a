/*
 * Holds one destination's display data as public fields: name, languages, images with per-image
 * node id and title maps, logo with dimensions, colour, checked sites and flags.
 */
package com.cyrotia.mtg.model.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DestinationInfoDoc {
	public String name;
	public List<String> languages;
	/**
	 * Defaults to 5; the image list and maps start empty, while languages, logo and
	 * checkedWebSites start null.
	 */
	public int imageInterval = 5;
	public List<String> images = new ArrayList<String>();
	public Map<String, String> imageNodeIds = new HashMap<String, String>();
	public Map<String, String> imageNodeTitles = new HashMap<String, String>();
	public Object[] logo;
	public Map<String, int[]> logoDimensions;
	public String appPrimarycolor;
	public List<String> checkedWebSites;
	public boolean usePhotos0ForPresentation;
	public boolean pushEnabled;
	public String parentSpecialNodeId;
}
