/*
 * Holds one content node as public fields and can be built from a Node by copying its values. The
 * copy constructor takes most values straight from the Node's getters, appends its id lists and
 * attachments to lists this class creates, re-keys question items by id, and rebuilds the location
 * as a new RegionLocation. Fields such as icoMap, icoSmall, photos, documents, activityClassName,
 * params, mainPhotos, bgHorizontal, bgVertical and photoDimensions are never set by that
 * constructor and keep their defaults.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.hotel.Link;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionItem;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NodeDoc {
	public String type;
	public String name;
	public String key;
	public Date updated;
	public Date created;
	public String parentId;

	public Map<String, Object> href;
	public Link link;
	public String lview;
	public String lviewSubType;
	public String extendedNodeId;

	public String description;
	public String roomNumber;
	public String icoMap;
	public String icoSmall;

	public Object[] photos;
	public List<String> childNodeIds = new ArrayList<String>();
	public List<String> poiIds = new ArrayList<String>();
	public List<String> advIds = new ArrayList<String>();
	public List<String> speIds = new ArrayList<String>();
	/**
	 * A LinkedHashMap keeps question items in the order the Node lists them, keyed by item id.
	 */
	public Map<String, QuestionItem> questionItems = new LinkedHashMap<String, QuestionItem>();
	public List<NamedList> attachments = new ArrayList<NamedList>();
	public List<NamedList> documents = new ArrayList<NamedList>();

	public boolean fromAttachment;
	public String galleryFontColor;
	public String galleryBGColor;
	public String galleryGradientBGColor;
	public boolean isPriceCategory;
	public RegionLocation location;
	public Map<String, String> internalRefs;
	public List<String> mapObjects;

	public String moreInfoLinkTitle;
	public String moreInfoLink;
	public boolean mapOnly;
	public boolean mapClustering;
	public boolean textUnderChildren;
	public String ownerId;
	public String ownerType;
	public String slug;
	/** An ACTIVITY node's screen (e.g. ".FastMapActivity") and its extras, as the server sends them. */
	public String activityClassName;
	public Map<String, Object> params;
	public Object[] videos;
	public Object[] videosnapshots;

	public double lat;
	public double lng;
	public int zoom;

	public String visibleConditions;
	public String unlockConditions;
	public boolean hasChildConditions;

	public List<Question> userProfile;

	public String userProfileCorrectAnswers;
	public int pressedAnswer;
	public int pressedSkip;

	public Object[] mainPhotos;
	public Object[] bgHorizontal;
	public Object[] bgVertical;

	public Map<String, int[]> photoDimensions = new HashMap<String, int[]>();

	/**
	 * Leaves every field at its declared default: collections empty, everything else null, zero or
	 * false.
	 */
	public NodeDoc() {
	};

	/**
	 * n must not be null, since its getters are called at once.
	 */
	public NodeDoc(Node n) {
		type = n.getType();
		name = n.getName();
		key = n.getKey();
		href = n.getHref();

		link = n.getLink();
		lview = n.getLview();
		lviewSubType = n.getLviewSubType();
		extendedNodeId = n.getExtendedNodeId();

		description = n.getDescription();
		roomNumber = n.getRoomNumber();

		// These lists are new ArrayLists filled by addAll, so later changes to them do not alter
		// the source lists; addAll throws NullPointerException if any getter here or for
		// attachments returns null.
		childNodeIds.addAll(n.getChildNodeIds());
		poiIds.addAll(n.getPoiIds());
		advIds.addAll(n.getAdvIds());
		speIds.addAll(n.getSpeIds());

		// Only question items are null-checked; a repeated id overwrites the earlier value but
		// keeps its first position. For ids a, b, a the map holds two entries, a mapped to the
		// third item and still first.
		if (n.getQuestionItems() != null && !n.getQuestionItems().isEmpty()) {
			for (QuestionItem questionItem : n.getQuestionItems()) {
				questionItems.put(questionItem.getId(), questionItem);
			}
		}
		attachments.addAll(n.getAttachments());

		updated = n.getUpdated();
		created = n.getCreated();
		parentId = n.getParentId();

		fromAttachment = n.isFromAttachment();

		galleryFontColor = n.getGalleryFontColor();
		galleryBGColor = n.getGalleryBGColor();
		galleryGradientBGColor = n.getGalleryGradientBGColor();
		isPriceCategory = n.isPriceCategory();
		// Copies only lat, lng, radius and destination id into a new RegionLocation, so this doc
		// does not hold the Node's location object; a null location stays null.
		if (n.getLocation() != null) {
			location = new RegionLocation();
			location.setLat(n.getLocation().getLat());
			location.setLng(n.getLocation().getLng());
			location.setRadius(n.getLocation().getRadius());
			location.setDestinationId(n.getLocation().getDestinationId());
		} else {
			location = null;
		}
		internalRefs = n.getInternalRefs();
		mapObjects = n.getMapObjects();
		moreInfoLinkTitle = n.getMoreInfoLinkTitle();
		moreInfoLink = n.getMoreInfoLink();
		mapOnly = n.isMapOnly();
		mapClustering = n.isMapClustering();
		textUnderChildren = n.isTextUnderChildren();
		ownerId = n.getOwnerId();
		ownerType = n.getOwnerType();
		slug = n.getSlug();
		videos = n.getVideos();
		videosnapshots = n.getVideosnapshots();
		// Taken from the Node's own lat, lng and zoom getters, separately from location.
		lat = n.getLat();
		lng = n.getLng();
		zoom = n.getZoom();
		visibleConditions = n.getVisibleConditions();
		unlockConditions = n.getUnlockConditions();
		hasChildConditions = n.isHasChildConditions();
		userProfile = n.getUserProfile();

		userProfileCorrectAnswers = n.getUserProfileCorrectAnswers();
		pressedAnswer = n.getPressedAnswer();
		pressedSkip = n.getPressedSkip();

	}

}
