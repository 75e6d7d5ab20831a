/*
 * Adapts a PoiDoc JSON document to the Poi model. Most getters and setters read and write the
 * wrapped document's fields directly, while id, date, device id and the user-defined flag stay in
 * the Poi superclass. Areas are kept flat as a list of doubles: a single value is a circle radius
 * around the POI's lat/lng, and an even count of six or more gives polygon vertices. Image
 * filenames are sorted into three-slot arrays by the size word between the first '-' and the last
 * '.', using imagePlacement and the device size from AppData. Audio and video lists are built from
 * the document's URLs on first read and stored in the superclass, and a flag then makes later
 * reads return the stored list.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.geometry.CircleArea;
import com.cyrotia.mtg.model.mobile.geometry.IArea;
import com.cyrotia.mtg.model.mobile.geometry.PolygonArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;
import util.ListFormatter;

public class PoiDocWrapper extends Poi implements ILabelledImage{
	private static final String TAG = "PoiDocWrapper";
	/**
	 * Slot index of each image size in the three-element photo arrays: mobile 0, thumb 1, tablet
	 * 2.
	 */
	public static Map<String, Integer> imagePlacement = new HashMap<String, Integer>(3);
	static {
		imagePlacement.put("mobile", 0);
		imagePlacement.put("tablet", 2);
		imagePlacement.put("thumb", 1);
	}
	
	private String databaseName;
	/**
	 * Once true, getAudioFiles returns the superclass list instead of rebuilding it from
	 * poiDoc.audio; set by the first getAudioFiles call or by setAudioFiles.
	 */
	private boolean useSuperForAudio = false;
	private boolean useSuperForVideo = false;
	private PoiDoc poiDoc;
	
	/**
	 * Starts with an empty document so the setters have somewhere to write.
	 */
	public PoiDocWrapper() {
		poiDoc = new PoiDoc();
		useSuperForAudio = useSuperForVideo = false;
	}

	public PoiDocWrapper(PoiDoc poiDoc, String id) {
		// A null document is only logged and still stored, so accessors that read poiDoc will
		// throw.
		if(poiDoc == null) {
			Logger2.log(TAG,"PoiDoc passed IS NULL!!!!");
		}
		this.poiDoc = poiDoc;
		this.setId(id);
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public List<IArea> getAreas() {
		if(poiDoc.area == null) return null;
		
		List<IArea> areas = new ArrayList<IArea>();
		int l = poiDoc.area.size();
		
		if(l == 1) { //circle area
			areas.add(new CircleArea(new LatLng(poiDoc.lat,poiDoc.lng),poiDoc.area.get(0)));
			return areas;
		}
		if (l < 6 || l%2!=0 ) {
			String msg = "Wrong number ("+l+") of coordinates for area!!!";
			Logger2.log(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
		// Values are read in pairs as latitude then longitude, matching the order setAreas writes.
		Double[] vals = poiDoc.area.toArray(new Double[l]);
		List<LatLng> LatLngs = new ArrayList<LatLng>();
		for (int i = 0; i < l; i+=2) {
			LatLngs.add(new LatLng(vals[i],vals[i+1]));
		}
		areas.add(new PolygonArea(LatLngs.toArray(new LatLng[l/2])));
		return areas;
	}

	@Override
	public List<NamedList> getAttachments() {
		return poiDoc.attachments;
	}
	
	@Override
	public List<AudioFile> getAudioFiles() {
		if(useSuperForAudio) return super.getAudioFiles();
		// Every AudioFile shares the same empty times list.
		List<AudioFile> audioFiles = new ArrayList<AudioFile>();
		List<Number> times = new ArrayList<Number>();
		if(poiDoc.audio != null) {
			for (Object audioUrl: poiDoc.audio) {
				audioFiles.add(new AudioFile(audioUrl.toString(), times));
			}
		}
		// Caches the result in the superclass so later calls skip the rebuild and keep any changes
		// made to the returned files.
		super.setAudioFiles(audioFiles);
		useSuperForAudio = true;
		
		return audioFiles;
	}

	@Override
	public String getBoard() {
		return poiDoc.board;
	}

	@Override
	public String getBody() {
		return poiDoc.body != null ? poiDoc.body : "";
	}

	@Override
	public String getBodyLong() {
		return poiDoc.bodyLong != null ? poiDoc.bodyLong : "";
	}

	@Override
	public Contact getContact() {
		return poiDoc.contact;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public Long getDate() {
		return super.getDate();
	}

	@Override
	public String getDestinationId() {
		return poiDoc.destinationId;
	}

	@Override
	public String getDeviceId() {
		return super.getDeviceId();
	}
	@Override
	public String getId() {
		return super.getId();
	}

	public int getImageInterval() {
		return this.poiDoc.imageInterval;
	}

	public Map<String, String> getImageNodeIds() {
		return this.poiDoc.imageNodeIds;
	}

	public Map<String,String> getImageNodeTitles() {
		return this.poiDoc.imageNodeTitles;
	}

	@Override
	public String getImg() {
		// Slot 0 is the mobile slot. For id "abc" and file "x-tablet.jpg" the result is
		// "poi/1/abc/x-tablet.jpg"; it is null when there are no main images or slot 0 is empty,
		// for example when only a thumb exists.
		String[] mainPhotos = getMainPhotos();
		if (mainPhotos != null && mainPhotos.length != 0 && mainPhotos[0] != null) {
			return new StringBuilder("poi/1/").append(getId()).append("/").append(mainPhotos[0]).toString();
		}
		return null;
	}

	@Override
	public LatLng getLocation() {
		return new LatLng(poiDoc.lat, poiDoc.lng);
	}

	@Override
	public String[] getMainPhotos() {
		if (this.poiDoc.mainImages == null) {
			getId();
			return null;
		}
		String[] photoArr = new String[3];
		for (int i = 0; i < this.poiDoc.mainImages.length; i++) {
			String photoFilename = this.poiDoc.mainImages[i].toString();
			String size = photoFilename.substring(photoFilename.indexOf('-')+1,photoFilename.lastIndexOf('.'));
			if(size.equals("mobile")) {
				if(AppData.getInstance().isSmallDevice())
					photoArr[imagePlacement.get("mobile")] = photoArr[imagePlacement.get("tablet")] = photoFilename;
			} else
			if(size.equals("tablet")) {
				photoArr[imagePlacement.get("mobile")] = photoArr[imagePlacement.get("tablet")] = photoFilename;
			} else {
				photoArr[imagePlacement.get("thumb")] = photoFilename;
			}
		}
			
		return photoArr;
	}

	@Override
	public String getName() {
		return getTitle();
	}

	@Override
	public String getPartnerId() {
		return this.poiDoc.partnerId;
	}

	@Override
	public Map<String, int[]> getPhotoDimensions() {
		return this.poiDoc.imageDimensions;
	}

	@Override
	public List<String[]> getPhotos() {
		List<String[]> photoList = new ArrayList<String[]>();
		if(poiDoc.images == null)
			return photoList;
		for (int i = 0; i < poiDoc.images.length; i+=3) {
			String[] photoArr = new String[3];
			for (int j = 0; j < 3; j++) {
				if(i+j >= poiDoc.images.length)
					break;
				String photoFilename = poiDoc.images[i+j].toString();
				String size = photoFilename.substring(photoFilename.indexOf('-')+1,photoFilename.lastIndexOf('.'));
				if(size.equals("mobile")) {
					if(AppData.getInstance().isSmallDevice())
						photoArr[imagePlacement.get("mobile")] = photoArr[imagePlacement.get("tablet")] = photoFilename;
				} else
				if(size.equals("tablet")) {
					photoArr[imagePlacement.get("mobile")] = photoArr[imagePlacement.get("tablet")] = photoFilename;
				} else {
					photoArr[imagePlacement.get("thumb")] = photoFilename;
				}
			}
			photoList.add(photoArr);
		}
		
		return photoList;
	}

	@Override
	public QRCodeData getQrCodeData() {
		return this.poiDoc.qrCodeData;
	}

	@Override
	public String getSubDestinationNodeId() {
		return this.poiDoc.subDestinationNodeId;
	}

	@Override
	public List<String> getTagKeys() {
		return this.poiDoc.tagKeys;
	}

	@Override
	public String getTagPic() {
		return this.poiDoc.tagPic;
	}

	@Override
	public List<String> getTags() {
		return this.poiDoc.tags;
	}

	@Override
	public String getTitle() {
		return poiDoc.title != null ? poiDoc.title : "";
	}

	@Override
	public List<VideoFile> getVideoFiles() {
		if(useSuperForVideo) return super.getVideoFiles();
		List<VideoFile> videoFiles = new ArrayList<VideoFile>();
		if(poiDoc.video != null)
			for (Object videoUrl: poiDoc.video) {
				VideoFile vf = new VideoFile();
				vf.setUrl(videoUrl.toString());
				videoFiles.add(vf);
			}
		super.setVideoFiles(videoFiles);
		useSuperForVideo = true;
		
			return videoFiles;
	}

	@Override
	public String getVideoUrl() {
		return poiDoc.videoUrl;
	}

	@Override
	public PoiViewType getViewType() {
		return poiDoc.viewType;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean isAutoPlay() {
		return this.poiDoc.autoPlay;
	}

	@Override
	public boolean isNomoney() {
		return this.poiDoc.nomoney;
	}

	@Override
	public boolean isShowOnMap() {
		return this.poiDoc.showOnMap;
	}

	@Override
	public boolean isUserDefined() {
		return super.isUserDefined();
	}

	@Override
	public boolean isUserTracking() {
		return this.poiDoc.userTracking;
	}

	@Override
	public void setAreas(List<IArea> areas) {
		List<Double> areaStrList = new ArrayList<Double>();
		for (IArea area : areas) {
			if(area instanceof CircleArea) {
				CircleArea circle = (CircleArea) area;
				LatLng center = circle.getCenter();
				double radius = circle.getRadius();
				// The centre is taken from the POI's own lat/lng when read back.
				areaStrList.add(radius);
			} else if(area instanceof PolygonArea) {
				LatLng[] points = ((PolygonArea)area).getPoints();
				for (int i = 0; i < points.length; i++) {
					LatLng point = points[i];
					areaStrList.add(point.getLat());
					areaStrList.add(point.getLng());
				}
			} else {
				throw new IllegalArgumentException("Area of the unsupported type!!!");
			}
		}
		poiDoc.area = areaStrList;
	}

	@Override
	public void setAudioFiles(List<AudioFile> audioFilesList) {
		// Setting the flag stops getAudioFiles from overwriting this list with the document's
		// URLs.
		super.setAudioFiles(audioFilesList);
		useSuperForAudio = true;
	}

	@Override
	public void setAutoPlay(boolean autoPlay) {
		this.poiDoc.autoPlay = autoPlay;
	}

	@Override
	public void setBoard(String value) {
		this.poiDoc.board = value;
	}

	@Override
	public void setBody(String value) {
		this.poiDoc.body = value;
	}

	@Override
	public void setBodyLong(String value) {
		this.poiDoc.bodyLong = value;
	}

	@Override
	public void setContact(Contact contact) {
		poiDoc.contact = contact;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	@Override
	public void setDate(Long dateInt) {
		super.setDate(dateInt);
	}

	@Override
	public void setDestinationId(String value) {
		this.poiDoc.destinationId = value;
	}

	@Override
	public void setDeviceId(String value) {
		super.setDeviceId(value);
	}
	@Override
	public void setId(String value) {
		super.setId(value);
	}

	@Override
	public void setImg(String img) {
	}

	@Override
	public void setLocation(LatLng location) {
		this.poiDoc.lat = location.getLat();
		this.poiDoc.lng = location.getLng();
	}

	@Override
	public void setName(String name) {
	}

	@Override
	public void setNomoney(boolean value) {
		this.poiDoc.nomoney = value;
	}

	@Override
	public void setPartnerId(String value) {
		this.poiDoc.partnerId = value;
	}

	@Override
	public void setPhotos(List<String[]> photos) {
		List<Object> images = new ArrayList<Object>();
		for (String[] group : photos) {
			List<String> groupFiles = new ArrayList<String>();
			for (String photoFilename : group) {
				if (photoFilename != null)
					groupFiles.add(photoFilename);
			}
			images.addAll(groupFiles);
		}
		poiDoc.images = images.toArray();
	}

	@Override
	public void setQrCodeData(QRCodeData qrCodeData) {
		this.poiDoc.qrCodeData = qrCodeData;
	}

	@Override
	public void setSubDestinationNodeId(String subDestinationNodeId) {
		this.poiDoc.subDestinationNodeId = subDestinationNodeId;
	}

	@Override
	public void setTagKeys(List<String> tagKeys) {
		this.poiDoc.tagKeys = tagKeys;
	}

	@Override
	public void setTagPic(String tagPic) {
		this.poiDoc.tagPic = tagPic;
	}

	@Override
	public void setTags(List<String> tags) {
		this.poiDoc.tags = tags;
	}

	@Override
	public void setTitle(String value) {
		poiDoc.title = value;
	}

	@Override
	public void setUserDefined(boolean value) {
		super.setUserDefined(value);
	}

	@Override
	public void setUserTracking(boolean userTracking) {
		this.poiDoc.userTracking = userTracking;
	}

	@Override
	public void setVideoFiles(List<VideoFile> videoFiles) {
		super.setVideoFiles(videoFiles);
		useSuperForVideo = true;
	}

	@Override
	public void setViewType(PoiViewType poiViewType) {
		this.poiDoc.viewType = poiViewType;
	}

	@Override
	public String toString() {
		// getAreas runs here, so a malformed area list makes toString throw
		// IllegalArgumentException.
		return super.toString()+
				":: id="+getId()+
				" title="+ getTitle()+
				" areas="+ListFormatter.format(getAreas())
				;
	}

	
}
