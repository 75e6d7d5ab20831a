/*
 * Holds one point of interest as public fields: title, short and long bodies, coordinates and
 * area, contact, image, video and audio arrays, tags, view type, attachments, per-image maps, and
 * partner and QR code data.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiDoc {
	public String title;
	public String tagPic;
	public String tagKeyPic;
	public String body;
	public double lat;
	public double lng;
	public List<Double> area;
	public boolean nomoney;
	public boolean userTracking;
	public Contact contact;
	public Object[] images;
	public Object[] video;
	public Object[] audio;
	public Object[] videosnapshots;
	public String videoUrl;
	public boolean autoPlay;
	public List<String> tags;
	public List<String> tagKeys;
	/**
	 * Defaults to picture, as imageInterval defaults to 5 and showOnMap to true; other scalars
	 * start at zero or false.
	 */
	public PoiViewType viewType = PoiViewType.picture;
	/**
	 * Attachments and the three image maps start empty; tags, tagKeys and the remaining references
	 * start null.
	 */
	public List<NamedList> attachments = new ArrayList<NamedList>();
	public String destinationId;
	public Object[] mainImages;
	public String bodyLong;
	public int imageInterval = 5;
	public Map<String, String> imageNodeIds = new HashMap<String, String>();
	public Map<String, String> imageNodeTitles = new HashMap<String, String>();
	public Map<String, int[]> imageDimensions = new HashMap<String, int[]>();
	public String board;
	public boolean showOnMap = true;
	public String subDestinationNodeId;
	public String partnerId;
	public QRCodeData qrCodeData;
	public String hotelPoiId;
}
