/*
 * Bundles the data-access objects and parsed documents for a destination, its hotel and its ads
 * into one object of public fields. The constructor copies every argument. Then, when preferences
 * hold a hotel id, it reads that hotel's state from the "partnersInAlterMode" preference map under
 * FirebaseService.syncLock. Depending on that state it may replace hotelInfoDoc and hotelImage and
 * set a static flag on HotelInfoDocWrapper. It ends by calling AppPreferences.checkState, so
 * building one both reads and acts on shared preference state.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.audioguide.data.sqllite.AdvertisementDAO;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.mtg.model.json.AdsNodeTagIndexDoc;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.MapClusterListDoc;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Meteo;

import java.util.List;
import java.util.Map;

import app.prefs.AppPreferences;

import ads.AdBanner;

public class AppDataContainer {
	public DestinationDAO destination;
	public HotelDAO hotelInfo=null;
	public AdvertisementDAO adsDAO;

	public PoiTagIndexDoc poiTagIndexDoc;
	public DestinationInfoDoc destinationInfoDoc;
	public HotelInfoDoc hotelInfoDoc;
	public MapArea mapArea;
	public NodeIndexDoc nodeIndexDoc;
	public Map<String,String> attachNameToDocId;

	public String parentSpecialNodeId;
	public String hotelImage;

	public Map<String,String> cityMediaUrls;
	public Map<String,String> cityLangMediaUrls;

	public Map<String,String> hotelMediaUrls;
	public Map<String,String> hotelLangMediaUrls;

	public String cityJsonDbTimestamp;
	public String hotelJsonDbTimestamp;
	public String cityadsJsonTimestamp;
	public AdsSettings adsSettings;
	public Map<String,String> cityadsMediaUrls;
	public List<AdBanner> advertisments;
	public AdsNodeTagIndexDoc adsTagIndexDoc;
	public Meteo meteo;
	public MapClusterListDoc crowdInfo;
	public Map<String,String> mediaAttributes;
	/**
	 * Alternate hotel documents: the constructor switches hotelInfoDoc to the first for "state_2"
	 * and to the second for "state_0".
	 */
	public HotelInfoDoc hotelInfoDoc2;
	public HotelInfoDoc hotelInfoDoc3;
	/**
	 * Stays false unless the stored state for the current hotel is "state_2".
	 */
	public boolean isAlterModeForPartner;

	public AppDataContainer (DestinationDAO destination, HotelDAO hotelInfo, AdvertisementDAO adsDAO,
			PoiTagIndexDoc poiTagIndexDoc, DestinationInfoDoc destinationInfoDoc, HotelInfoDoc hotelInfoDoc, MapArea mapArea,
			NodeIndexDoc nodeIndexDoc, Map<String, String> attachNameToDocId,
			String parentSpecialNodeId, String hotelImage, Map<String, String> cityMediaUrls,
			Map<String, String> cityLangMediaUrls, Map<String, String> hotelMediaUrls,
			Map<String, String> hotelLangMediaUrls,
			String cityJsonDbTimestamp, String hotelJsonDbTimestamp,
			String cityadsJsonTimestamp,
			AdsSettings adsSettings, Map<String, String> cityadsMediaUrls,
			List<AdBanner> advertisments,
			AdsNodeTagIndexDoc tagIndexDoc, Meteo meteo, MapClusterListDoc crowdInfo,
			Map<String, String> mediaAttributes, HotelInfoDoc hotelInfoDoc2, HotelInfoDoc hotelInfoDoc3) {
		this.destination = destination;
		this.hotelInfo = hotelInfo;
		this.adsDAO = adsDAO;
		this.poiTagIndexDoc = poiTagIndexDoc;
		this.destinationInfoDoc = destinationInfoDoc;
		this.hotelInfoDoc = hotelInfoDoc;
		this.mapArea = mapArea;
		this.nodeIndexDoc = nodeIndexDoc;
		this.attachNameToDocId = attachNameToDocId;
		this.cityMediaUrls = cityMediaUrls;
		this.cityLangMediaUrls = cityLangMediaUrls;
		this.hotelMediaUrls=hotelMediaUrls;
		this.hotelLangMediaUrls=hotelLangMediaUrls;
		this.parentSpecialNodeId = parentSpecialNodeId;
		this.hotelImage = hotelImage;
		this.cityJsonDbTimestamp=cityJsonDbTimestamp;
		this.hotelJsonDbTimestamp=hotelJsonDbTimestamp;
		this.cityadsJsonTimestamp=cityadsJsonTimestamp;
		this.adsSettings=adsSettings;
		this.cityadsMediaUrls=cityadsMediaUrls;
		this.advertisments=advertisments;
		this.adsTagIndexDoc=tagIndexDoc;
		this.meteo = meteo;
		this.crowdInfo = crowdInfo;
		this.mediaAttributes = mediaAttributes;
		this.hotelInfoDoc2 = hotelInfoDoc2;
		this.hotelInfoDoc3 = hotelInfoDoc3;
		String hotelId = AppPreferences.instance.getHotelId();
		if (hotelId != null) {
			// The lock is shared with FirebaseService, so the map is read only while no other
			// holder of that lock is inside its block. getJsonMap must return a map here, since
			// get is called on its result directly.
			synchronized (FirebaseService.syncLock) {
				 String state = AppPreferences.instance.getJsonMap("partnersInAlterMode").get(hotelId);
				// "state_2" turns alter mode on. The static HotelInfoDocWrapper flag is set as
				// well, so the mode reaches beyond this instance. hotelImage is taken from the DAO
				// and hotelInfoDoc from hotelInfoDoc2, each only when non-null; otherwise the
				// passed values stay.
				if (state != null && state.equals("state_2")) {
					isAlterModeForPartner = true;
					HotelInfoDocWrapper.setAlterModeForPartner(true);
					if (hotelInfo != null && hotelInfo.getHotelImage() != null) {
						this.hotelImage = hotelInfo.getHotelImage();
					}
					if (hotelInfoDoc2 != null) {
						this.hotelInfoDoc = hotelInfoDoc2;
					}
				}
				// "state_0" turns alter mode off and prefers hotelInfoDoc3. A missing or other
				// state leaves the static flag, document and image exactly as passed in.
				if (state != null && state.equals("state_0")) {
					isAlterModeForPartner = false;
					HotelInfoDocWrapper.setAlterModeForPartner(false);
					if (hotelInfoDoc3 != null) {
						this.hotelInfoDoc = hotelInfoDoc3;
					}
					if (hotelInfo != null && hotelInfo.getHotelImage() != null) {
						this.hotelImage = hotelInfo.getHotelImage();
					}
				}
			}
		}
		// Runs whether or not a hotel id is stored, and outside the lock.
		AppPreferences.instance.checkState();
	}
}
