/*
 * A mutable record for one point of interest: its id, location, texts, media lists, tags, contact,
 * areas and display flags, read and written through getters and setters. Equality and hashing
 * depend only on id, so two instances with the same id are equal even if every other field
 * differs. The audio, video, tag, tag key and photo getters replace a null list with a new empty
 * one and store it, so callers can add to what they get back. The constructors and setters keep
 * the caller's lists and arrays as given rather than copying them.
 */
package com.cyrotia.mtg.model.mobile;

import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.geometry.IArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Poi {

	/**
	 * The getter returns this same map, so changes made through it change this Poi; the setter may
	 * also replace it with null.
	 */
	public Map<String, int[]> photoDimensions = new HashMap<String, int[]>();

	/**
	 * If we load from a destination
	 */
	public String destinationId;
	public String subDestinationNodeId;
	/**
	 * How this POI is shown (by default it's a picture)
	 */
	private PoiViewType viewType = PoiViewType.picture;
	
	/**
	 * Starts as false until set.
	 */
	private boolean autoPlay;

	public Map<String, int[]> getPhotoDimensions() {
		return photoDimensions;
	}
	public void setPhotoDimensions(Map<String, int[]> photoDimensions) {
		this.photoDimensions = photoDimensions;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public Long getDate() {
		return date;
	}
	public void setDate(Long date) {
		this.date = date;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String[] getMainPhotos() {
		return mainPhotos;
	}
	public void setMainPhotos(String[] mainPhotos) {
		this.mainPhotos = mainPhotos;
	}
	/**
	 * Unlike the tag and media getters, this one has no null guard, so it returns null until areas
	 * are set by the setter or the constructor.
	 */
	public List<IArea> getAreas() {
		return areas;
	}
	public void setAreas(List<IArea> areas) {
		this.areas = areas;
	}
	public boolean isUserTracking() {
		return userTracking;
	}
	public void setUserTracking(boolean userTracking) {
		this.userTracking = userTracking;
	}
	public Contact getContact() {
		return contact;
	}
	public void setContact(Contact contact) {
		this.contact = contact;
	}
	public List<NamedList> getAttachments() {
		return attachments;
	}
	public void setAttachments(List<NamedList> attachments) {
		this.attachments = attachments;
	}
	public String getBoard() {
		return board;
	}
	public void setBoard(String board) {
		this.board = board;
	}
	public boolean isUserDefined() {
		return userDefined;
	}
	public void setUserDefined(boolean userDefined) {
		this.userDefined = userDefined;
	}
	/**
	 * Only show in item filter
	 */
	public boolean showOnMap=true;
	public boolean isShowOnMap() {
		return showOnMap;
	}
	public void setShowOnMap(boolean showOnMap) {
		this.showOnMap = showOnMap;
	}
	/**
	 * I am an Item (not a destination)
	 */
	private boolean userDefined;
	/**
	 * It was my own position we tracked
	 */
	private boolean userTracking;
	/**
	 * Generic attachments like POI attachments
	 */
	private List<NamedList> attachments = new ArrayList<NamedList>();
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public LatLng getLocation() {
		return location;
	}
	public void setLocation(LatLng location) {
		this.location = location;
	}
	/**
	 * The only field read by equals and hashCode. Changing it while this Poi is a key in a
	 * hash-based set or map leaves the entry in the wrong bucket.
	 */
	private String id;
	private LatLng location;
	private String board;
	/**
	 * Starts as false until set.
	 */
	private boolean nomoney;
	private List<IArea> areas;
	private String videoUrl;
	/**
	 * Returned as stored, with no null guard, so it may be null.
	 */
	private String[] mainPhotos;
	
	/**
	 * A list of all photos
	 */
	private List<String[]> photos;
	
	private Contact contact;
	private String partnerId;
	private String deviceId;
	private String title;
	private String body;
	private String bodyLong;
	private Long date;
	/**
	 * The photo visualising the tag
	 */
	private String tagPic;
	/**
	 * Picture for tag key (parent tag)
	 */
	private String tagKeyPic;
	private List<String> tags;
	/**
	 * All parent tags
	 */
	private List<String> tagKeys;
	private List<AudioFile> audioFiles;
	
	/**
	 * Available audio files
	 */
	public List<AudioFile> getAudioFiles() {
		
		// The new list is stored in the field, so later calls return the same list and items added
		// to it are kept.
		if(this.audioFiles==null) {
			this.audioFiles = new ArrayList<AudioFile>();
		}
		
		return audioFiles;
	}
	public void setAudioFiles(List<AudioFile> audioFiles) {
		this.audioFiles = audioFiles;
	}
	private List<VideoFile> videoFiles;
	
	/**
	 * Available video files
	 */
	public List<VideoFile> getVideoFiles() {
		
		// Same lazy creation as for audio files: the empty list is stored and reused.
		if(this.videoFiles==null) {
			this.videoFiles = new ArrayList<VideoFile>();
		}
		
		return videoFiles;
	}
	public void setVideoFiles(List<VideoFile> videoFiles) {
		this.videoFiles = videoFiles;
	}
	/**
	 * Leaves viewType as picture, showOnMap as true and attachments as an empty list. All other
	 * references stay null, and the booleans other than showOnMap stay false.
	 */
	public Poi() {
	}
	/**
	 * QRCode data
	 */
	private QRCodeData qrCodeData;
	/**
	 * @param tags NULL allowed
	 */
	public Poi(String id, LatLng location,
			List<String[]> photos, String partnerId, String title,
			String body, String bodyLong,
			List<AudioFile> audioFiles, List<VideoFile> videoFiles,
			String boards, List<IArea> areas, List<String> tags,
			List<String> tagKeys, String deviceId) {
		// Lists are stored by reference, so later changes the caller makes to them show up in this
		// Poi. Null is accepted for every list; getters with a null guard turn it into an empty
		// list on first use, but areas stays null.
		super();
		this.id = id;
		this.location = location;
		this.photos = photos;
		this.partnerId = partnerId;
		this.deviceId = deviceId;
		this.title = title;
		this.body = body;
		this.bodyLong = bodyLong;
		this.audioFiles = audioFiles;
		this.videoFiles = videoFiles;
		// The boards parameter becomes the single board value.
		setBoard(boards);
		setAreas(areas);
		setTags(tags);
		setTagKeys(tagKeys);
	}
	/**
	 * Compares only id. Two Pois whose ids are both null count as equal. The getClass check means
	 * an instance of a subclass is never equal to a plain Poi.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Poi other = (Poi) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	@Override
	public int hashCode() {
		// Matches equals by hashing only id; a null id gives 31, and an id whose hash is 5 gives
		// 36.
		return 31 + (id == null ? 0 : id.hashCode());
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	public String getDestinationId() {
		return destinationId;
	}
	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}
	public String getSubDestinationNodeId() {
		return subDestinationNodeId;
	}
	public void setSubDestinationNodeId(String subDestinationNodeId) {
		this.subDestinationNodeId = subDestinationNodeId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getBodyLong() {
		return bodyLong;
	}
	public void setBodyLong(String bodyLong) {
		this.bodyLong = bodyLong;
	}
	public String getTagPic() {
		return tagPic;
	}
	public void setTagPic(String tagPic) {
		this.tagPic = tagPic;
	}
	public String getTagKeyPic() {
		return tagKeyPic;
	}
	public void setTagKeyPic(String tagKeyPic) {
		this.tagKeyPic = tagKeyPic;
	}
	/**
	 * In order they get added
	 */
	public List<String> getTags() {
		
		// Lazy creation, so a null passed to the constructor or to setTags still yields a usable
		// empty list here.
		if(this.tags==null) {
			this.tags = new ArrayList<String>();
		}
		
		return tags;
	}
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	/**
	 * 
	 * @return A collection of all keys (e.g. parent keys)
	 */
	public List<String> getTagKeys() {
		
		// Same lazy creation as getTags.
		if(this.tagKeys==null) {
			this.tagKeys = new ArrayList<String>();
		}
		
		return tagKeys;
	}
	public void setTagKeys(List<String> tagKeys) {
		this.tagKeys = tagKeys;
	}
	public boolean isNomoney() {
		return nomoney;
	}
	public void setNomoney(boolean nomoney) {
		this.nomoney = nomoney;
	}
	public List<String[]> getPhotos() {
		// Each element is a String array. A missing list becomes a stored empty list.
		if(this.photos==null) {
			this.photos = new ArrayList<String[]>();
		}
		return photos;
	}
	public void setPhotos(List<String[]> photos) {
		this.photos = photos;
	}
	public QRCodeData getQrCodeData() {
		return qrCodeData;
	}
	public void setQrCodeData(QRCodeData qrCodeData) {
		this.qrCodeData = qrCodeData;
	}
	public PoiViewType getViewType() {
		return viewType;
	}
	/**
	 * No null check, so null can replace the picture default.
	 */
	public void setViewType(PoiViewType viewType) {
		this.viewType = viewType;
	}
	public boolean isAutoPlay() {
		return autoPlay;
	}
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
	
}
