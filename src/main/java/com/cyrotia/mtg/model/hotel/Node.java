/*
 * A mutable holder for one hotel content node, with no logic beyond storing values. It keeps the
 * node's identity and parent link, display settings, map position and zoom, and media arrays. It
 * also keeps lists of child, poi, adv and spe IDs, questionnaire state, and attachment lists. Most
 * getters return the stored field as is. Several list and map getters first replace a null field
 * with an empty collection, so callers can add to the returned object and the change stays on the
 * node. addAttachment and the deprecated addDocument each turn a list of paths into a NamedList of
 * bare file names and keep the full paths in a separate running list.
 */
package com.cyrotia.mtg.model.hotel;

import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Node implements IHotelNode, HasAttachments {
	/**
	 * Starts as an empty list, but getQuestionItems has no null check, so after
	 * setQuestionItems(null) it returns null.
	 */
	private List<QuestionItem> questionItems = new ArrayList<>();

	public static final String LVIEW_LIST = "LIST";
	public static final String LVIEW_CARD = "CARD";
	public static final String LVIEW_ROND = "ROND";
	public static final String LVIEW_EDGES = "EDGES";
	public static final String LVIEW_KLST = "KLST";
	public static final String LVIEW_GALLERY = "GALLERY";

	/**
	 * lat, lng, zoom, imageDimensions and hasChildConditions are public, so they can be written
	 * directly without their setters; lat and lng default to 0.0.
	 */
	public double lat;
	public double lng;
	private String icoMap;
	private String icoSmall;
	private String activityClassName;
	private int imageId = 0;

	/**
	 * Starts null; getHref creates an empty HashMap on the first call, so the map it returns can
	 * be filled in place.
	 */
	@Deprecated
	private Map<String, Object> href;

	private String lview;
	private String lviewSubType;
	private Map<String, Object> params;
	private String[] mainImages;
	private String[] bgVertical;
	private String[] bgHorizontal;
	/**
	 * Starts as an empty map, but the getter does no null check, so after setImageDimensions(null)
	 * getImageDimensions returns null.
	 */
	public Map<String, int[]> imageDimensions = new HashMap<>();

	private String galleryFontColor, galleryBGColor, galleryGradientBGColor;
	/**
	 * The only flag here that defaults to true; the other boolean fields default to false.
	 */
	private boolean showBackground = true;

	/**
	 * These four ID lists start empty, and their getters rebuild an empty list if a setter stored
	 * null, so those getters never return null; duplicate IDs are not checked.
	 */
	private List<String> childNodeIds = new ArrayList<>();
	private List<String> poiIds = new ArrayList<>();
	private List<String> advIds = new ArrayList<>();
	private List<String> speIds = new ArrayList<>();
	/**
	 * Starts null; getImages creates the list on first call.
	 */
	private List<String[]> images;
	private Object videosnapshots[];
	private Object videos[];

	private String id;
	private String key;
	private String parentId;

	/**
	 * Has no lazy creation, so getMapObjects returns null until setMapObjects stores a list.
	 */
	private List<String> mapObjects;
	private boolean mapClustering;

	private String type;
	private String name;
	private Map<String, String> internalRefs;
	private String description;
	private String moreInfoLink;
	private String moreInfoLinkTitle;
	private String extendedNodeId;
	private String ownerType;
	private String ownerId;
	private String roomNumber;
	/**
	 * A node that never calls setZoom reports zoom 12.
	 */
	public int zoom = 12;
	private String slug;
	private Link link;
	private Date updated;
	private Date created;

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	/**
	 * Returns the live list rather than a copy, so a caller's add or remove changes this node.
	 */
	public List<String> getPoiIds() {
		if (poiIds == null) {
			poiIds = new ArrayList<String>();
		}
		return poiIds;
	}

	public void setPoiIds(List<String> poiIds) {
		this.poiIds = poiIds;
	}

	public List<String> getAdvIds() {
		if (advIds == null) {
			advIds = new ArrayList<String>();
		}
		return advIds;
	}

	public void setAdvIds(List<String> advIds) {
		this.advIds = advIds;
	}

	public List<String> getSpeIds() {
		if (speIds == null) {
			speIds = new ArrayList<String>();
		}
		return speIds;
	}

	public void setSpeIds(List<String> speIds) {
		this.speIds = speIds;
	}

	public String getActivityClassName() {
		return activityClassName;
	}

	/**
	 * addAttachment appends through this getter, so a null stored by setAttachments is replaced
	 * before the append.
	 */
	public List<NamedList> getAttachments() {
		if (attachments == null) {
			attachments = new ArrayList<NamedList>();
		}
		return attachments;
	}

	@Deprecated
	public List<NamedList> getDocuments() {
		if (documents == null) {
			documents = new ArrayList<NamedList>();
		}
		return documents;
	}

	public String[] getBgHorizontal() {
		return bgHorizontal;
	}

	public String[] getBgVertical() {
		return bgVertical;
	}

	public List<String> getChildNodeIds() {
		if (childNodeIds == null) {
			childNodeIds = new ArrayList<String>();
		}
		return childNodeIds;
	}

	public Date getCreated() {
		return created;
	}

	public String getDescription() {
		return description;
	}

	public String getExtendedNodeId() {
		return extendedNodeId;
	}

	public String getGalleryBGColor() {
		return galleryBGColor;
	}

	public String getGalleryFontColor() {
		return galleryFontColor;
	}

	public String getGalleryGradientBGColor() {
		return galleryGradientBGColor;
	}

	@Override
	public Map<String, Object> getHref() {
		if (href == null) {
			href = new HashMap<String, Object>();
		}
		return href;
	}

	public String getIcoMap() {
		return icoMap;
	}

	public String getIcoSmall() {
		return icoSmall;
	}

	@Override
	public String getId() {
		return id;
	}

	public Map<String, int[]> getImageDimensions() {
		return imageDimensions;
	}

	@Override
	public int getImageId() {
		return imageId;
	}

	@Override
	public List<String[]> getImages() {
		if (images == null) {
			images = new ArrayList<>();
		}
		return images;
	}

	public String getKey() {
		return key;
	}

	public double getLat() {
		return lat;
	}

	@Override
	public Link getLink() {
		return link;
	}

	public double getLng() {
		return lng;
	}

	/**
	 * location has no lazy creation, so this returns null until setLocation is called.
	 */
	public RegionLocation getLocation() {
		return location;
	}

	public String getLview() {
		return lview;
	}

	public String getLviewSubType() {
		return lviewSubType;
	}

	public String[] getMainImages() {
		return mainImages;
	}

	public List<String> getMapObjects() {
		return mapObjects;
	}

	public String getMoreInfoLink() {
		return moreInfoLink;
	}

	public String getMoreInfoLinkTitle() {
		return moreInfoLinkTitle;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerType() {
		return ownerType;
	}

	/**
	 * Returns null until setParams stores a map, because there is no lazy creation here.
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	public String getParentId() {
		return parentId;
	}

	public int getPressedAnswer() {
		return pressedAnswer;
	}

	public int getPressedSkip() {
		return pressedSkip;
	}

	public List<QuestionItem> getQuestionItems() {
		return questionItems;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public String getSlug() {
		return slug;
	}

	@Override
	public String getType() {
		return type;
	}

	public Date getUpdated() {
		return updated;
	}

	/**
	 * Returns null until setUserProfile is called.
	 */
	public List<Question> getUserProfile() {
		return userProfile;
	}

	public String getUserProfileCorrectAnswers() {
		return userProfileCorrectAnswers;
	}

	public Object[] getVideos() {
		return videos;
	}

	public Object[] getVideosnapshots() {
		return videosnapshots;
	}

	public int getZoom() {
		return zoom;
	}

	public boolean isHasChildConditions() {
		return hasChildConditions;
	}

	public boolean isMapClustering() {
		return mapClustering;
	}

	/**
	 * Reads the isPriceCategory field, which is set through setPriceCategory.
	 */
	public boolean isPriceCategory() {
		return isPriceCategory;
	}

	public boolean isShowBackground() {
		return showBackground;
	}

	public void setActivityClassName(String activityClassName) {
		this.activityClassName = activityClassName;
	}

	/**
	 * Stores the reference as given; attachmentUrls is left unchanged, and a null here is replaced
	 * with an empty list on the next getAttachments call.
	 */
	public void setAttachments(List<NamedList> attachments) {
		this.attachments = attachments;
	}

	public void setBgHorizontal(String[] bgHorizontal) {
		this.bgHorizontal = bgHorizontal;
	}

	public void setBgVertical(String[] bgVertical) {
		this.bgVertical = bgVertical;
	}

	public void setChildNodeIds(List<String> childNodeIds) {
		this.childNodeIds = childNodeIds;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Deprecated
	public void setDocuments(List<NamedList> documents) {
		this.documents = documents;
	}

	public void setExtendedNodeId(String extendedNodeId) {
		this.extendedNodeId = extendedNodeId;
	}

	public void setGalleryBGColor(String galleryBGColor) {
		this.galleryBGColor = galleryBGColor;
	}

	public void setGalleryFontColor(String galleryFontColor) {
		this.galleryFontColor = galleryFontColor;
	}

	public void setGalleryGradientBGColor(String galleryGradientBGColor) {
		this.galleryGradientBGColor = galleryGradientBGColor;
	}

	public void setHasChildConditions(boolean hasChildConditions) {
		this.hasChildConditions = hasChildConditions;
	}

	public void setHref(Map<String, Object> href) {
		this.href = href;
	}

	public void setIcoMap(String icoMap) {
		this.icoMap = icoMap;
	}

	public void setIcoSmall(String icoSmall) {
		this.icoSmall = icoSmall;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setImages(List<String[]> images) {
		this.images = images;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setLocation(RegionLocation location) {
		this.location = location;
	}

	public void setLview(String lview) {
		this.lview = lview;
	}

	public void setLviewSubType(String lviewSubType) {
		this.lviewSubType = lviewSubType;
	}

	public void setMainImages(String[] mainImages) {
		this.mainImages = mainImages;
	}

	public void setMapClustering(boolean mapClustering) {
		this.mapClustering = mapClustering;
	}

	public void setMapObjects(List<String> mapObjects) {
		this.mapObjects = mapObjects;
	}

	public void setMoreInfoLink(String moreInfoLink) {
		this.moreInfoLink = moreInfoLink;
	}

	public void setMoreInfoLinkTitle(String moreInfoLinkTitle) {
		this.moreInfoLinkTitle = moreInfoLinkTitle;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setPressedAnswer(int pressedAnswer) {
		this.pressedAnswer = pressedAnswer;
	}

	public void setPressedSkip(int pressedSkip) {
		this.pressedSkip = pressedSkip;
	}

	public void setPriceCategory(boolean isPriceCategory) {
		this.isPriceCategory = isPriceCategory;
	}

	public void setQuestionItems(List<QuestionItem> questionItems) {
		this.questionItems = questionItems;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public void setShowBackground(boolean showBackground) {
		this.showBackground = showBackground;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTextUnderChildren(boolean textUnderChildren) {
		this.textUnderChildren = textUnderChildren;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public void setUserProfile(List<Question> userProfile) {
		this.userProfile = userProfile;
	}

	public void setUserProfileCorrectAnswers(String userProfileCorrectAnswers) {
		this.userProfileCorrectAnswers = userProfileCorrectAnswers;
	}

	public void setVideos(Object[] videos) {
		this.videos = videos;
	}

	public void setVideosnapshots(Object[] videosnapshots) {
		this.videosnapshots = videosnapshots;
	}

	/**
	 * Declared here but read through isHasChildConditions; defaults to false.
	 */
	public boolean hasChildConditions;

	public void setMapOnly(boolean mapOnly) {
		this.mapOnly = mapOnly;
	}

	public void setImageDimensions(Map<String, int[]> imageDimensions) {
		this.imageDimensions = imageDimensions;
	}

	public boolean isFromAttachment() {
		return fromAttachment;
	}

	public void setFromAttachment(boolean fromAttachment) {
		this.fromAttachment = fromAttachment;
	}

	private List<NamedList> attachments = new ArrayList<NamedList>();

	/**
	 * Gathers the full path strings from every addAttachment call, in call order and across all
	 * attachments; the getter returns this live list.
	 */
	private List<String> attachmentUrls = new ArrayList<String>();

	/**
	 * For urls ["/data/a.png", "/data/b.pdf"], the new NamedList holds ["a.png", "b.pdf"] and
	 * attachmentUrls gains both full strings. An empty urls gives an entry with an empty list, and
	 * a null urls throws at urls.size().
	 */
	@Override
	public void addAttachment(String name, String fileMainName, String fileShortcutName, List<String> urls) {
		NamedList attachment = new NamedList();
		attachment.setName(name);
		attachment.setFileMain(fileMainName);
		attachment.setFileShortcut(fileShortcutName);

		ArrayList<String> fileNames = new ArrayList<String>(urls.size());
		for (String url : urls) {
			// File.getName keeps the text after the last name separator of the running platform,
			// so the NamedList holds bare names in the same order as urls.
			File file = new File(url);
			String fileName = file.getName();
			fileNames.add(fileName);
		}

		// Full paths go into the shared list before the entry is appended; duplicates across calls
		// are kept.
		attachmentUrls.addAll(urls);
		attachment.setList(fileNames);
		getAttachments().add(attachment);
	}

	@Deprecated
	private List<NamedList> documents = new ArrayList<>();

	@Deprecated
	private List<String> documentUrls = new ArrayList<String>();

	public List<String> getAttachmentUrls() {
		return attachmentUrls;
	}

	@Deprecated
	public List<String> getDocumentUrls() {
		return documentUrls;
	}

	/**
	 * Follows the same steps as addAttachment without the main and shortcut file names, feeding
	 * documents and documentUrls instead.
	 */
	@Deprecated
	public void addDocument(String name, List<String> urls) {
		NamedList document = new NamedList();
		document.setName(name);
		ArrayList<String> fileNames = new ArrayList<String>(urls.size());
		for (String url : urls) {
			File file = new File(url);
			String fileName = file.getName();
			fileNames.add(fileName);
		}

		documentUrls.addAll(urls);
		document.setList(fileNames);

		getDocuments().add(document);
	}

	private boolean fromAttachment = false;

	public void addChildNodeId(String id) {
		getChildNodeIds().add(id);
	}

	public boolean isMapOnly() {
		return mapOnly;
	}

	public boolean isTextUnderChildren() {
		return textUnderChildren;
	}

	private RegionLocation location;

	/**
	 * unlockConditions and visibleConditions are kept as plain strings; nothing in this class
	 * parses them.
	 */
	private String unlockConditions;

	private String userProfileCorrectAnswers;
	private int pressedSkip;
	private boolean isPriceCategory;
	private boolean textUnderChildren;

	/**
	 * Like pressedSkip, pressedAnswer starts at 0.
	 */
	private int pressedAnswer = 0;

	private List<Question> userProfile;

	private boolean mapOnly;

	public Map<String, String> getInternalRefs() {
		return internalRefs;
	}

	public void setInternalRefs(Map<String, String> internalRefs) {
		this.internalRefs = internalRefs;
	}

	public String getUnlockConditions() {
		return unlockConditions;
	}

	public void setUnlockConditions(String unlockConditions) {
		this.unlockConditions = unlockConditions;
	}

	public String getVisibleConditions() {
		return visibleConditions;
	}

	public void setVisibleConditions(String visibleConditions) {
		this.visibleConditions = visibleConditions;
	}

	private String visibleConditions;
}
