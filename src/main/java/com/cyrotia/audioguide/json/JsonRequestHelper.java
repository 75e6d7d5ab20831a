/*
 * Loads destination ("city_"), destination-ads ("cityads_") and hotel ("hotel_") content from
 * local SQLite files named key_timestamp.sqlite, fetching newer copies from the server when
 * needed, and turns their JSON rows into JsonDoc objects. fillAppDataContainer is the main path:
 * getJsonDoc resolves each document from the newest local file, then the server, then older local
 * copies, and the results become DAOs inside an AppDataContainer. The static caches, AppData's
 * per-file database and document caches and the stored "latestLiteDbsTS" map (key to timestamp in
 * use) are shared by these methods and must be kept in step when files are deleted. The second
 * half manages media folders: it works out which files are missing, downloads them through "_"
 * temporary names, honours stop.txt markers and estimates download progress.
 */
package com.cyrotia.audioguide.json;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StrictMode;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.AdvertisementDAO;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.json.AdsNodeTagIndexDoc;
import com.cyrotia.mtg.model.json.DbMetaDoc;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.MapClusterListDoc;
import com.cyrotia.mtg.model.json.MapPropertyDoc;
import com.cyrotia.mtg.model.json.MediaDoc;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import ads.AdBannerBuilder;
import ads.AdvertisementManager;

import app.prefs.AppPreferences;
import app.settings.AppState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import javax.net.ssl.SSLHandshakeException;

import logging.Logger2;

import org.apache.commons.io.FileUtils;

public class JsonRequestHelper {
	private static final String TAG = "JsonRequestHelper";
	
	/**
	 * Keys matched against the objid column of the document table; DB_META_DOC, NODE_INDEX,
	 * ADS_SETTINGS, FILTER_* and INFO are matched with startsWith, while MAPINFO, POI, MEDIA,
	 * MEDIA_V2, CROWD_INFO and METEO must match exactly.
	 */
	public static final String INFO = "info";
	
	private static final String MAPINFO = "mapinfo";

	private static final String BANNERCONTENT = "bannerContent_";
	
	private static final String ADS_SETTINGS = "adsSettings";

	
	private static final String DB_META_DOC = "dbMetaDoc";
	private static final String NODE_INDEX = "nodeIndex";
	public static final String POI = "poi";
	private static final String MEDIA = "media";
	
	private static final String FILTER_ADS_NODE_CACHE = "filterAdsNodeCache";
	
	/**
	 * On API level LOLLIPOP and above, city and hotel files read this row instead of MEDIA;
	 * city-ads files read MEDIA at every API level.
	 */
	private static final String MEDIA_V2 = "media_v2";
	
	
	private static final String FILTER_POI_CACHE = "filterPoiCache";

	private static final String CROWD_INFO = "crowdInfo";
	
	private static final String METEO = "meteo";
	
	private static final String SIMPLEROUTE = "simpleroute-";
	
	/**
	 * Set to true per destination id by downloadCityBasesAndFiles once a city document is
	 * available, just before the city map timer is started.
	 */
	public static volatile Map<String, Boolean> isLoadLiteCompleted = new HashMap<String, Boolean>();
	
	/**
	 * Caches keyed by destination id (city and city-ads) and by hotel id;
	 * downloadCityBasesAndFiles checks and fills the city ones, and fillAppDataContainer
	 * overwrites all three after a container is built.
	 */
	public volatile static Map<String, JsonDoc> jDocForCitiesMap = new HashMap<String, JsonDoc>();
	public volatile static Map<String, JsonDoc> jDocForCitiesAdsMap = new HashMap<String, JsonDoc>();
	public volatile static Map<String, JsonDoc> jDocForHotelsMap = new HashMap<String, JsonDoc>();
	
	/**
	 * Hotel download progress stored by checkDownloadPercentage for the single fixed hotel id it
	 * special-cases, later averaged into the city progress; 0 means no pending value.
	 */
	private static int percentOfFakeCity = 0;

	// files still being downloaded end with "_"
	private static final FilenameFilter completedFilesFilter = (file, name) -> !name.endsWith("_");
	/**
	 * Complement of completedFilesFilter: matches files still being written under their temporary
	 * "_" name.
	 */
	private static final FilenameFilter notLoadedFilesFilter = (file, name) -> name.endsWith("_");

	/**
	 * Per dbFullName stall tracking for checkDownloadPercentage: auxCountMap counts consecutive
	 * checks with the same non-zero number of empty temporary files, auxPrevsMap holds that number
	 * from the previous check.
	 */
	private static final ConcurrentHashMap<String, Integer> auxCountMap = new ConcurrentHashMap<String, Integer>();
	private static final ConcurrentHashMap<String, Integer> auxPrevsMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * Loads the documents for one destination without building a container: returns at once when
	 * both city and ads documents are already cached, otherwise the city document is required and
	 * the ads document optional. Keys are "city_<destId>_<language>" and "cityads_<destId>"; the
	 * completion flag and the map timer are set only when a city document was found, and any
	 * exception is logged and swallowed.
	 */
	public static void downloadCityBasesAndFiles(final String destId, final String language) {
		try {
			JsonDoc jsonDoc = jDocForCitiesMap.get(destId);
			JsonDoc jsonDocAds = jDocForCitiesAdsMap.get(destId);
			
			if(null != jsonDoc && null != jsonDocAds) {
				isLoadLiteCompleted.put(destId, true);
				AppData.getInstance().startTimerForCityMap(destId, language);
				return;
			}
			
			// Stored key-to-timestamp map; getJsonDoc2 writes newly used timestamps into this same
			// instance and persists it.
			final Map<String, String> latestLiteDbsTS = AppPreferences.instance.getJsonMap("latestLiteDbsTS");
			
			final String cityDbKey = "city_" + destId + "_" + language;
			
			// A missing key becomes the empty string, which makes getJsonDoc2 skip its exact-file
			// lookup.
			final String jsonDbTimestampForCity = latestLiteDbsTS.get(cityDbKey) != null ? latestLiteDbsTS.get(cityDbKey) : "";
			
			final JsonDoc jsonDocCity = getJsonDoc2(destId, language, jsonDbTimestampForCity, cityDbKey, latestLiteDbsTS);
			// Without a city document nothing is cached and neither the completion flag nor the
			// timer is set.
			if(null == jsonDocCity) {
				return;
			} else {
				jDocForCitiesMap.put(destId, jsonDocCity);
			}
			
			final String cityAdsDbKey = "cityads_" + destId;
			
			final String jsonDbTimestampForCityAds = latestLiteDbsTS.get(cityAdsDbKey) != null ? latestLiteDbsTS.get(cityAdsDbKey) : "";
			
			// The ads document is tried even after the city one, but a null result does not block
			// completion.
			final JsonDoc jsonDocCityAds = getJsonDoc2(destId, language, jsonDbTimestampForCityAds, cityAdsDbKey, latestLiteDbsTS);
			
			if(null != jsonDocCityAds) {
				jDocForCitiesAdsMap.put(destId, jsonDocCityAds);
			}
			
			isLoadLiteCompleted.put(destId, true);
			AppData.getInstance().startTimerForCityMap(destId, language);
			
		} catch (Exception e) {
			Logger2.log(TAG, "EXCEPTION LOADING CITY (cityId = " + destId + ") " + e.getMessage());
		}
		
	}
	
	/**
	 * Resolves one document in three stages: the exact file "<dbKey>_<timestamp>.sqlite" (e.g.
	 * "city_42_en" with "170" gives city_42_en_170.sqlite), then the newest matching file on disk,
	 * then a server download when connected. The second and third stages record the timestamp they
	 * used in latestLiteDbsTS and save it. It uses the three-argument readLite, so the document
	 * holds only map area, media maps and the database handle unless a full document for that file
	 * is already cached.
	 */
	private static JsonDoc getJsonDoc2(final String destId, final String language, final String jsonDbTimestamp, final String dbKey, final Map<String, String> latestLiteDbsTS) throws Exception {
		try {
			JsonDoc jsonDoc = null;
			
			if(!jsonDbTimestamp.isEmpty()) {
				final File dbFileLite = new File(AppState.getStoragePath(), dbKey + "_" + jsonDbTimestamp + LITE_EXTENSION);
				if(dbFileLite.exists() && dbFileLite.length() > 0) {
					jsonDoc = readLite(dbFileLite, destId, language);
				}
				if(null != jsonDoc) {
					return jsonDoc;
				}
			}
			// With no matching file the result is the bare key and "0", so the probe below looks
			// for "<dbKey>.sqlite".
			final String[] dbData = getTrueDbName(dbKey, null);
			
			final File dbFileLite = new File(AppState.getStoragePath(), dbData[0] + LITE_EXTENSION);
			if(dbFileLite.exists() && dbFileLite.length() > 0) {
				jsonDoc = readLite(dbFileLite, destId, language);
				if(null != jsonDoc) {
					latestLiteDbsTS.put(dbKey, dbData[1]);
					AppPreferences.instance.putJsonMap(latestLiteDbsTS, "latestLiteDbsTS");
					return jsonDoc;
				}
			}
			
			// A failed or empty timestamp lookup ends the method with null instead of downloading.
			if(AppState.isMobileDataConnected()) {
				
				String jsonDbTimestampFromServer = null;
				try {
					// 10 is the timeout in seconds for both connect and read.
					jsonDbTimestampFromServer = getJsonDbTimestamp(dbKey, 10);
				} catch (Exception e){
				}
				
				if(jsonDbTimestampFromServer == null || jsonDbTimestampFromServer.isEmpty()) {
					return null;
				}
				
				final File dbFileFullLite = getDBFullLite(dbKey, jsonDbTimestampFromServer);
				
				if(null != dbFileFullLite && dbFileFullLite.exists() && dbFileFullLite.length() > 0) {
					jsonDoc = readLite(dbFileFullLite, destId, language);
					if(null != jsonDoc) {
						latestLiteDbsTS.put(dbKey, jsonDbTimestampFromServer);
						AppPreferences.instance.putJsonMap(latestLiteDbsTS, "latestLiteDbsTS");
						return jsonDoc;
					}
				}
			}
			
			return jsonDoc;
			
		} catch (Exception e) {
			Logger2.logError(TAG, "Exception!!!", e);
			throw e;
		}
		
	}
	
	/**
	 * Sorts one media entry (key is the file name, value the server path) into the maps, always
	 * prefixing the value with "/". Video and PDF keys go to cityTabletMedia for ads and to
	 * pdfUrls otherwise; other keys containing "tablet" also register a "thumb" key for the same
	 * path, e.g. "a_tablet.jpg" to "/x" adds "a_thumb.jpg" to "/x". Exceptions are logged per
	 * entry so one bad entry does not stop the caller's loop.
	 */
	private static void handleEntry(final Map.Entry<String, String> entry, final boolean isCityAds, final Map<String, String> cityTabletMedia,final Map<String, String> pdfUrls, final Map<String, String> destTabletMedia, final String hotelPoiId, final String spaPoiId) {
		try {
			final String key = entry.getKey();
			final String value = entry.getValue();
			if(isCityAds) {
				if(key.contains(".mp4") || key.contains(".pdf")) {
					cityTabletMedia.put(key, "/" + value);
				} else {
					if(key.contains("tablet")) {
						cityTabletMedia.put(key.replaceAll("tablet", "thumb"), "/" + value);
					}
					cityTabletMedia.put(key, "/" + value);
				}
			} else {
				if(key.contains(".mp4") || key.contains(".pdf")) {
					pdfUrls.put(key, "/" + value);
				} else {
					if(key.contains("tablet")) {
						destTabletMedia.put(key.replaceAll("tablet", "thumb"), "/" + value);
					}
					destTabletMedia.put(key, "/" + value);
					if(value.contains(AppPreferences.instance.getDestinationIdOrEmpty()) ||
							(hotelPoiId != null && value.contains(hotelPoiId)) ||
							(spaPoiId != null && value.contains(spaPoiId))) {
						destTabletMedia.put(key, "/" + value);
					}
				}
			}
		} catch (Exception e) {
			Logger2.logError(TAG, "Exception!", e);
		}
	}
	
	/**
	 * Full reader used by getJsonDoc: returns the cached document for this file name, otherwise
	 * opens the database read-only (reusing an open cached handle), walks the document rows and
	 * builds a JsonDoc, then caches both handle and document by file name. Exceptions are logged
	 * and rethrown so getJsonDoc can delete the file; dbMetaDoc is dereferenced when building the
	 * result, so a file without a dbMetaDoc row fails here.
	 */
	private static JsonDoc readLite(File dbFileLite) throws Exception {
		try {
			final String dbFileName = dbFileLite.getName();
			JsonDoc jsonDoc = AppData.getInstance().getLiteJsonDocs().get(dbFileName);
			if(null != jsonDoc) return jsonDoc;
			
			final boolean isCity = dbFileName.startsWith("city_");
			final boolean isCityAds = dbFileName.startsWith("cityads_");
			final boolean isHotel = dbFileName.startsWith("hotel_");
			
			// Destination language, lowercased, selects the language block of media for city and
			// ads files; hotel files use the hotel language instead.
			final String lang = AppPreferences.instance.getDestinationLanguage().toLowerCase();
			final Gson gson = new Gson();
			Map<String, String> mediaAttributes = new HashMap<String, String>();
			final Map<String, Poi> poiDocuments = new HashMap<String, Poi>();
			Map<String, Poi> secondPoiDocuments = new HashMap<String, Poi>();
			final Map<String, Node> nodeDocuments = new HashMap<String, Node>();
			final Map<String, Route> simpleRoutes = new HashMap<String, Route>();
			final Map<String, String> attachNameToDocId = new HashMap<String, String>();
			final Map<String, String> destTabletMedia = new HashMap<String, String>();
			final Map<String, String> pdfUrls = new LinkedHashMap<String, String>();
			String ddd = "";
			String secondPoiImage = "";
			final Map<String, String> cityTabletMedia = new HashMap<String, String>();
			Map<String, AdsBannerContentDocWrapper> adsBannerContentObjects = new HashMap<String, AdsBannerContentDocWrapper>();
			
			DbMetaDoc dbMetaDoc = null;
			String specialNodeId = null;
			PoiTagIndexDoc poiTagIndexDoc = null;
			DestinationInfoDoc destinationInfoDoc = null;
			HotelInfoDoc hotelInfoDoc = null;
			HotelInfoDoc hotelInfoDoc2 = null;
			HotelInfoDoc hotelInfoDoc3 = null;
			MapAreaDocWrapper mapAreaDocWrapper = null;
			NodeIndexDoc nodeIndexDoc = null;
			AdsSettings adsSettings = null;
			AdsNodeTagIndexDoc adsNodeTagIndexDoc = null;
			Meteo meteo = null;
			MapClusterListDoc crowdInfo = null;
			String hotelPoiId = null;
			String spaPoiId = null;
			
			// A cached handle that has been closed is replaced by a fresh read-only connection.
			SQLiteDatabase liteDb = AppData.getInstance().getLiteDbs().get(dbFileName);
			if(liteDb == null || !liteDb.isOpen()) {
				liteDb = SQLiteDatabase.openDatabase(dbFileLite.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			}
			// Skips route, banner, node and per-poi rows, while the final or-clause lets the
			// destination's own node row through. Descending objid order puts the "poi" rows ahead
			// of the "media" rows, so hotelPoiId and spaPoiId are already set when media entries
			// reach handleEntry; "info_2" also precedes "info".
			final String q = "select * from document where objid not like 'simpleroute-%' and objid not like 'bannerContent%' and objid not like '%node-%' and objid not like 'poi-%' or objid = 'node-" + AppPreferences.instance.getDestinationIdOrEmpty() + "' order by objid DESC";
			final Cursor cursorDocument = liteDb.rawQuery(q, null);
			try {
			if(null != cursorDocument && cursorDocument.getCount() > 0) {
				if (cursorDocument.moveToFirst()) {
					do {
						// Column 0 is objid and column 3 holds the JSON text; rows with either one
						// null are skipped.
						final String _id = cursorDocument.getString(0);
						final String doc = cursorDocument.getString(3);
						if(null != _id && null != doc) {
							if(_id.startsWith(DB_META_DOC)) {
								dbMetaDoc = gson.fromJson(doc, DbMetaDoc.class);
							} else if(_id.equals(CROWD_INFO)) {
								crowdInfo = gson.fromJson(doc, MapClusterListDoc.class);
							}  else if(_id.equals(METEO)) {			
								meteo = gson.fromJson(doc, Meteo.class);
							}  else if(_id.startsWith(ADS_SETTINGS)) {			
								adsSettings = gson.fromJson(doc, AdsSettings.class);
							} else if(_id.startsWith(FILTER_ADS_NODE_CACHE)) {			
								adsNodeTagIndexDoc = gson.fromJson(doc, AdsNodeTagIndexDoc.class);
							} else if(_id.equals("node-"+AppPreferences.instance.getDestinationIdOrEmpty())) {
								NodeDoc nodeDoc = gson.fromJson(doc, NodeDoc.class);
								
								NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nodeDoc);
								nodeDocWrapper.setId(AppPreferences.instance.getDestinationIdOrEmpty());
								nodeDocuments.put(nodeDocWrapper.getId(),nodeDocWrapper);
							} else if(_id.startsWith(FILTER_POI_CACHE)) {			
								poiTagIndexDoc = gson.fromJson(doc, PoiTagIndexDoc.class);	
							} else if(_id.startsWith(INFO)) {
								// City files yield the destination info and its parent special
								// node id; hotel files split into "info" rows containing "_2" and
								// the main info row.
								if(isCity) {
									destinationInfoDoc = gson.fromJson(doc, DestinationInfoDoc.class);
									specialNodeId = destinationInfoDoc.parentSpecialNodeId;
								} else if(isHotel) {
									if(_id.contains("_2")) {
										hotelInfoDoc2 = gson.fromJson(doc, HotelInfoDoc.class);
									} else {
										hotelInfoDoc =  gson.fromJson(doc, HotelInfoDoc.class);
										
										// When a second condition is present the row is parsed
										// again so hotelInfoDoc3 is a separate object, and the
										// condition is stored per hotel id under
										// FirebaseService.syncLock; partnersInAlterMode gets
										// "state_0" only if the hotel has no state yet.
										if(hotelInfoDoc.showSecondCondition != null) {											
											hotelInfoDoc3 =  gson.fromJson(doc, HotelInfoDoc.class);
											synchronized (FirebaseService.syncLock) {
												Map<String, String> secondsConditionsMap = AppPreferences.instance.getJsonMap("secondsConditionsMap");
												secondsConditionsMap.put(AppPreferences.instance.getHotelId(), hotelInfoDoc.showSecondCondition);
												AppPreferences.instance.putJsonMap(secondsConditionsMap, "secondsConditionsMap");
												
												Map<String, String> partnersInAlterMode = AppPreferences.instance.getJsonMap("partnersInAlterMode");
												if(partnersInAlterMode.get(AppPreferences.instance.getHotelId()) == null) {
													partnersInAlterMode.put(AppPreferences.instance.getHotelId(), "state_0");
													AppPreferences.instance.putJsonMap(partnersInAlterMode, "partnersInAlterMode");
												}
											}												
										} else {
											// Without a condition the hotel's entry is dropped
											// from secondsConditionsMap, outside the lock.
											Map<String, String> secondsConditionsMap = AppPreferences.instance.getJsonMap("secondsConditionsMap");
											secondsConditionsMap.remove(AppPreferences.instance.getHotelId());
											AppPreferences.instance.putJsonMap(secondsConditionsMap, "secondsConditionsMap");
										}
									}
								}
							} else if(_id.equals(MAPINFO)) {
								MapPropertyDoc mapPropertyDoc = gson.fromJson(doc, MapPropertyDoc.class);
								mapAreaDocWrapper = new MapAreaDocWrapper(mapPropertyDoc);
							} else if(_id.startsWith(NODE_INDEX)) {
								nodeIndexDoc = gson.fromJson(doc, NodeIndexDoc.class);
							} else if(_id.equals(POI) || _id.equals(POI + "_2")) {							
								// The hotel image path is "poi/1/<hotelPoiId>/" plus the first
								// main image with "thumb" or "mobile" turned into "tablet", e.g.
								// "x_thumb.jpg" becomes "poi/1/P/x_tablet.jpg"; an empty
								// mainImages array throws and fails the whole read.
								if(_id.equals(POI)){
									PoiDoc poiDoc = gson.fromJson(doc, PoiDoc.class);
									PoiDocWrapper poiDocWrapper = new PoiDocWrapper(poiDoc,POI);
									poiDocWrapper.setId(POI);
									ddd="poi/1/" + poiDoc.hotelPoiId + "/" + poiDoc.mainImages[0].toString().replace("thumb","tablet").replace("mobile","tablet");	
									poiDocuments.put(poiDocWrapper.getId(),poiDocWrapper);
									hotelPoiId = poiDoc.hotelPoiId;
								} else {
									PoiDoc poiDoc = gson.fromJson(doc, PoiDoc.class);
									PoiDocWrapper poiDocWrapper = new PoiDocWrapper(poiDoc,POI);
									poiDocWrapper.setId(POI);
									secondPoiImage="poi/1/" + poiDoc.hotelPoiId + "/" + poiDoc.mainImages[0].toString().replace("thumb","tablet").replace("mobile","tablet");	 
									// Both wrappers use the id POI, so each map holds a single
									// entry and the "poi_2" row replaces rather than adds.
									secondPoiDocuments = new HashMap<String, Poi>();
									secondPoiDocuments.put(poiDocWrapper.getId(),poiDocWrapper);
									spaPoiId = poiDoc.hotelPoiId;
								}
							} else if((_id.equals(MEDIA) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isCityAds)) || 
									(_id.equals(MEDIA_V2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (isCity || isHotel))) {
								try {
									final MediaDoc media = gson.fromJson(doc, MediaDoc.class);
									if(media.mediaAttributes != null) {
										mediaAttributes = media.mediaAttributes;
									}
									if(media.mediaFiles != null) {
										final String hotelLang = AppPreferences.instance.getHotelLanguage().toLowerCase();
										// "all" is merged with the destination language (city, ads) or the hotel language
										Map<String, String> media_ = media.mediaFiles.get("all");
										// putAll merges the language block into the "all" map of
										// the parsed document, so language entries win on equal
										// keys; only one language is merged per file type.
										if((isCity || isCityAds) && media.mediaFiles.get(lang) != null) {
											if(media_ == null) {
												media_ = media.mediaFiles.get(lang);
											} else {
												media_.putAll(media.mediaFiles.get(lang));
											}
										} else if(isHotel && media.mediaFiles.get(hotelLang) != null) {
											if(media_ == null) {
												media_ = media.mediaFiles.get(hotelLang);
											} else {
												media_.putAll(media.mediaFiles.get(hotelLang));
											}
										}
										// When neither "all" nor the selected language exists,
										// media_ is null and the loop throws; the surrounding
										// catch logs it and the remaining rows are still parsed.
										for(Map.Entry<String, String> entry : media_.entrySet()) {
											handleEntry(entry, isCityAds, cityTabletMedia, pdfUrls, destTabletMedia, hotelPoiId, spaPoiId);
										}
									}
								} catch(Exception e) {
									Logger2.logError(TAG, "Exception!!!", e);
								}
							}
						}
					} while (cursorDocument.moveToNext());
				}
			}
			} finally {
				// The cursor is closed in finally so a parse failure does not leave it open; the
				// database handle itself is kept for the cache.
				if(null != cursorDocument && !cursorDocument.isClosed()) {
					cursorDocument.close();
				}
			}
			
			
			// Only the first handle stored for a file name is kept; later reads reuse it through
			// the lookup above.
			if(!AppData.getInstance().getLiteDbs().containsKey(dbFileName)) {
				AppData.getInstance().getLiteDbs().put(dbFileName, liteDb);
			}			
			
			// simpleRoutes, attachNameToDocId and adsBannerContentObjects are passed as empty maps
			// because no rows fill them here.
			jsonDoc = new JsonDoc(
					dbMetaDoc.jsonDbTimestamp,
					poiDocuments,
					nodeDocuments,
					simpleRoutes,
					poiTagIndexDoc,
					destinationInfoDoc,
					hotelInfoDoc,
					mapAreaDocWrapper,
					nodeIndexDoc,
					attachNameToDocId,
					specialNodeId,
					ddd,
					destTabletMedia,
					pdfUrls,
					adsBannerContentObjects,
					adsSettings,
					cityTabletMedia,
					adsNodeTagIndexDoc,
					meteo,
					crowdInfo,
					mediaAttributes,
					liteDb,
					dbFileLite.getPath(),
					secondPoiDocuments,
					hotelInfoDoc2,
					secondPoiImage,
					hotelInfoDoc3
			);
			if(!AppData.getInstance().getLiteJsonDocs().containsKey(dbFileName)) {
				AppData.getInstance().getLiteJsonDocs().put(dbFileName, jsonDoc);
			}				
			return jsonDoc;
		} catch (Exception e) {
			Logger2.logError(TAG, "Exception!!!", e);
			throw e;
		}
	}

	/**
	 * Partial reader for non-hotel files, reached through the three-argument readLite: only media,
	 * poi and mapinfo rows are read and the result carries the map area, the three media maps and
	 * the handle, with every other field null. It returns a cached full document for this file if
	 * one exists but caches only the handle, not its own result. An empty destId falls back to the
	 * hotel's city id for the path match below.
	 */
	private static JsonDoc readLiteForCity(File dbFileLite, String destId, String language) {
		try {
			final String dbFileName = dbFileLite.getName();
			
			JsonDoc jsonDoc = AppData.getInstance().getLiteJsonDocs().get(dbFileName);
			if(null != jsonDoc) return jsonDoc;
			
			if(destId.isEmpty()) {
				destId = AppPreferences.instance.getHotelCityId();
			}

			final boolean isCity = dbFileName.startsWith("city_");
			final boolean isCityAds = dbFileName.startsWith("cityads_");
			final Gson gson = new Gson();
			final Map<String, String> destTabletMedia = new HashMap<String, String>();
			final Map<String, String> pdfUrls = new LinkedHashMap<String, String>();
			final Map<String, String> cityTabletMedia = new HashMap<String, String>();
			
			SQLiteDatabase liteDb = AppData.getInstance().getLiteDbs().get(dbFileName);
			if(liteDb == null || !liteDb.isOpen()) {
				liteDb = SQLiteDatabase.openDatabase(dbFileLite.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			}
			
			// '%media%' matches both media and media_v2; descending order reads "poi" before them
			// so spaPoi is set when media values are checked.
			Cursor cursorDocument = liteDb.rawQuery("select * from document where objid like '%media%' or objid = 'poi' or objid like '%mapinfo%' order by objid DESC", null);
			String spaPoi=null;
			MapAreaDocWrapper mapAreaDocWrapper = null;
			try {
			if(null != cursorDocument && cursorDocument.getCount() > 0) {
				if (cursorDocument.moveToFirst()) {
					do {
						final String _id = cursorDocument.getString(0);
						final String doc = cursorDocument.getString(3);
						if(null != _id && null != doc) {
							if(_id.equals(MAPINFO)) {
								MapPropertyDoc mapPropertyDoc = gson.fromJson(doc, MapPropertyDoc.class);
								mapAreaDocWrapper = new MapAreaDocWrapper(mapPropertyDoc);
							}  else if(_id.equals(POI)) {	
								
									PoiDoc poiDoc = gson.fromJson(doc, PoiDoc.class);
									spaPoi=poiDoc.hotelPoiId;
									
							}  else if((_id.equals(MEDIA) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isCityAds)) ||
								(_id.equals(MEDIA_V2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isCity)) {
								try {
									final MediaDoc media = gson.fromJson(doc, MediaDoc.class);
									if(media.mediaFiles != null) {
										Iterator<String> iteratorDocumentName = media.mediaFiles.keySet().iterator();
										while (iteratorDocumentName.hasNext()) {
											String documentName =  iteratorDocumentName.next();
											// The "all" block is always processed; other blocks
											// must equal the requested language for city and ads
											// files, or the hotel language for any other file
											// name.
											if(!documentName.equals("all")) {
												if(!(isCity || isCityAds)) {
													if(!(AppPreferences.instance.getHotelLanguage().toLowerCase().equals(documentName))) continue;
												} else if(!language.equals(documentName)) {
													continue;
												}
											}
											
											Iterator<Map.Entry<String, String>> iterFiles = media.mediaFiles.get(documentName).entrySet().iterator();
										
											while (iterFiles.hasNext()) {
												 try{Map.Entry pairs = (Map.Entry)iterFiles.next();
											        String keyName = (String)pairs.getKey();
											        String valueName = (String)pairs.getValue();
											        // For ads every non-video key also gets its
											        // "tablet"-to-"thumb" variant; when the key has no
											        // "tablet" the two puts write the same key with the
											        // same value.
											        if(isCityAds) {
											        	if(!keyName.contains(".mp4") && !keyName.contains(".pdf")) {
											        		cityTabletMedia.put(keyName.replaceAll("tablet", "thumb"), "/" + valueName);
											        	}
											        	cityTabletMedia.put(keyName, "/"+valueName);
													} else {
														if(keyName.contains(".mp4") || keyName.contains(".pdf")) {
															pdfUrls.put(keyName, "/"+valueName);
											        } else {
													
											        	if(keyName.contains("tablet")) {
																destTabletMedia.put(keyName.replaceAll("tablet", "thumb"), "/" + valueName);
															}
											        	destTabletMedia.put(keyName, "/"+valueName);
											        
											        	if(valueName.contains(destId) || (null != spaPoi && valueName.contains(spaPoi))) {
															destTabletMedia.put(keyName, "/"+valueName);
														}
		
														}
													}
											    }catch(Exception e){
													Logger2.logError(TAG, "Exception!", e);
												}
											}
											
										}
											
									}
								} catch (Exception e) {
									Logger2.logError(TAG, "Exception!", e);
								}
							}
						}
					} while (cursorDocument.moveToNext());
				}
			}
			} finally {
				if(null != cursorDocument && !cursorDocument.isClosed()) {
					cursorDocument.close();
				}
			}
			if(!AppData.getInstance().getLiteDbs().containsKey(dbFileName)) {
				AppData.getInstance().getLiteDbs().put(dbFileName, liteDb);
			}				
			
			// Callers of this path only read the map area and media maps, so the timestamp and
			// content fields are left null.
			jsonDoc = new JsonDoc(
					null,//jsonDbTimestamp,
					null,//poiDocuments,
					null,//nodeDocuments,
					null,//simpleRoutes,
					null,//poiTagIndexDoc,
					null,//destinationInfoDoc,
					null,//hotelInfoDoc,
					mapAreaDocWrapper,
					null,//nodeIndexDoc,
					null,//attachNameToDocId,
					null,//specialNodeId,
					null,//poi image,
					destTabletMedia,
					pdfUrls,
					null,//adsBannerContentObjects,
					null,//adsSettings,
					cityTabletMedia,
					null,//adsNodeTagIndexDoc,
					null,//meteo,
					null,//crowdInfo,
					null,//mediaAttributes,
					liteDb,
					null,
					null,
					null,//hotelInfoDoc2,
					null,
					null//hotelInfoDoc3
			);
			
			return jsonDoc;
		} catch (Exception e) {
			Logger2.logError(TAG, "readLite error", e);
		}
		return null;
	}
	
	/**
	 * Builds the app's data container from the city, city-ads and optional hotel documents;
	 * synchronized so only one build runs at a time. It records the start time and sets
	 * PROCESSING, loads the documents (in parallel for a non-periodic refresh with a hotel),
	 * checks which are required, builds DAOs and the container, updates caches and stored
	 * timestamps, prunes stale files and hands the container to AppData. Returns null on failure,
	 * setting ERROR on the non-periodic failure paths.
	 */
	public static synchronized AppDataContainer fillAppDataContainer(final AppDataContainer dataContainer, final boolean mandatoryTakeFromServer, final boolean isPeriodicRefresh) {
		AppPreferences.getInstance().setLastTimeStartFillAppContainerValue(System.currentTimeMillis());
		try {
			AppData.getInstance().setContainerUpdateStatus(AppData.ContainerUpdateStatus.PROCESSING);

			JsonDoc cityJsonDoc = null;
			JsonDoc cityAdsJsonDoc = null;
			JsonDoc hotelJsonDoc = null;
			
			// && binds tighter than ||, so this is true when there is no container, no
			// destination, or a hotel id is set but hotelInfo is missing; it lets getJsonDoc fall
			// back to older local copies even during a periodic refresh.
			boolean mandatoryReturnDoc = (dataContainer == null 
					|| dataContainer.destination == null 
					|| AppPreferences.getInstance().getHotelId() != null && dataContainer.hotelInfo == null);

			// Collects, per database key, the timestamp now in use; later written to
			// latestLiteDbsTS and passed to removeOldLiteDbs.
			final Map<String, String> mustBeDeleted = new HashMap<>();
			final Map<String, String> latestLiteDbsTS = AppPreferences.getInstance().getJsonMap("latestLiteDbsTS");
			
			final String cityDbKey = "city_" + AppPreferences.getInstance().getDestinationIdOrEmpty() + "_" + AppPreferences.getInstance().getDestinationLanguage();

			final String cityJsonDbTimestamp = latestLiteDbsTS.get(cityDbKey) != null ? latestLiteDbsTS.get(cityDbKey) : "";
			
			final String cityAdsDbKey = "cityads_" + AppPreferences.getInstance().getDestinationIdOrEmpty();
			
			final String cityAdsJsonDbTimestamp = latestLiteDbsTS.get(cityAdsDbKey) != null ? latestLiteDbsTS.get(cityAdsDbKey) : "";
			
			String hotelJsonDbTimestamp = "";
			String hotelName = "";
			if(AppPreferences.getInstance().getHotelId() != null) {
				hotelName = "hotel_" + AppPreferences.getInstance().getHotelId() + "_" + AppPreferences.getInstance().getHotelLanguage();
				hotelJsonDbTimestamp = latestLiteDbsTS.get(hotelName) != null ? latestLiteDbsTS.get(hotelName) : "";
				// A periodic refresh loads the hotel first on this thread; city and ads follow
				// only if the hotel document is found.
				if(isPeriodicRefresh) {
					hotelJsonDoc = getJsonDoc(hotelJsonDbTimestamp, hotelName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
				} else {
				// Three threads, one per document; city and ads always ask for a returned
				// document, and get() blocks in hotel, city, ads order. An exception from get()
				// reaches the outer catch and the method returns null.
				final ExecutorService executor = Executors.newFixedThreadPool(3);
				final Future<HotelCallableResult> hotelFuture = executor.submit(new HotelCallable(hotelJsonDbTimestamp, hotelName, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc));
				final Future<CityCallableResult> cityFuture = executor.submit(new CityCallable(cityJsonDbTimestamp, cityDbKey, mandatoryTakeFromServer, isPeriodicRefresh, true));
				final Future<CityAdsCallableResult> cityAdsFuture = executor.submit(new CityAdsCallable(cityAdsJsonDbTimestamp, cityAdsDbKey, mandatoryTakeFromServer, isPeriodicRefresh, true));			
				// shutdown lets the three submitted tasks finish while refusing new ones.
				executor.shutdown();
				
				final HotelCallableResult hotelCallableResult = hotelFuture.get();
				hotelJsonDoc = hotelCallableResult.hotel;
				mustBeDeleted.putAll(hotelCallableResult.mustBeDeleted);
				
				final CityCallableResult cityCallableResult = cityFuture.get();
				cityJsonDoc = cityCallableResult.city;
				mustBeDeleted.putAll(cityCallableResult.mustBeDeleted);
				
				final CityAdsCallableResult cityAdsCallableResult = cityAdsFuture.get();
				cityAdsJsonDoc = cityAdsCallableResult.cityAds;
				mustBeDeleted.putAll(cityAdsCallableResult.mustBeDeleted);
				}
			}
				
			if(null != hotelJsonDoc) {
				// In the parallel branch city and ads are already loaded, so only the periodic
				// branch loads them here, forcing a returned document.
				if(isPeriodicRefresh) {
					cityJsonDoc =  getJsonDoc(cityJsonDbTimestamp, cityDbKey, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, true);
					cityAdsJsonDoc = getJsonDoc(cityAdsJsonDbTimestamp, cityAdsDbKey, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, true);
				}
			} else {
				// A non-periodic build with a hotel id but no hotel document fails at once.
				if(!isPeriodicRefresh && AppPreferences.getInstance().getHotelId() != null) {
					AppData.getInstance().setContainerUpdateStatus(AppData.ContainerUpdateStatus.ERROR);
					return null;
				}
				// Without a hotel document, ads are tried first with the caller's flag; the city
				// and hotel loads that follow it force a returned document, and when ads fail,
				// city is tried with the caller's flag and gates the rest.
				cityAdsJsonDoc = getJsonDoc(cityAdsJsonDbTimestamp, cityAdsDbKey, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
				if (null != cityAdsJsonDoc) {
					cityJsonDoc = getJsonDoc(cityJsonDbTimestamp, cityDbKey, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, true);
					if(AppPreferences.getInstance().getHotelId() != null) {
						hotelJsonDoc = getJsonDoc(hotelJsonDbTimestamp, hotelName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, true);
					}
				} else {
					cityJsonDoc = getJsonDoc(cityJsonDbTimestamp, cityDbKey, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
					if (null != cityJsonDoc) {
						cityAdsJsonDoc = getJsonDoc(cityAdsJsonDbTimestamp, cityAdsDbKey, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, true);
						if(AppPreferences.getInstance().getHotelId() != null) {
							hotelJsonDoc = getJsonDoc(hotelJsonDbTimestamp, hotelName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, true);
						}
					}
				}
			}
			
			// A periodic refresh that found nothing keeps the current data and only marks the
			// update as done.
			if(null == cityJsonDoc && null == cityAdsJsonDoc && null == hotelJsonDoc && isPeriodicRefresh) {
				AppData.getInstance().setWasContainerUpdated(true);
				return null;
			}
			
			// A non-periodic build needs the city document and, when a hotel id is set, the hotel
			// document.
			if(!isPeriodicRefresh && (null == hotelJsonDoc && AppPreferences.getInstance().getHotelId() != null 
					|| null == cityJsonDoc)) {
				AppData.getInstance().setContainerUpdateStatus(AppData.ContainerUpdateStatus.ERROR);
				return null;
			}
			
			if(null != cityJsonDoc) {
				final AdvertisementDAO cityAdsDao = null != cityAdsJsonDoc ? new AdvertisementDAO(cityAdsJsonDoc) : null;
				
				final HotelDAO hotelDao = null != hotelJsonDoc ? new HotelDAO(hotelJsonDoc) : null;
				final DestinationDAO destDao = new DestinationDAO(cityJsonDoc);
				
				AppDataContainer appDataContainer;
				if(null != hotelJsonDoc) {
					// Copies keep the city document's maps unchanged; hotel entries override city
					// entries with the same key.
					final Map<String, String> attachNameToDocId = new HashMap<String, String>(cityJsonDoc.attachNameToDocId);
					attachNameToDocId.putAll(hotelJsonDoc.attachNameToDocId);
					final Map<String, String> mediaAttributes = new HashMap<String, String>(cityJsonDoc.mediaAttributes);
					mediaAttributes.putAll(hotelJsonDoc.mediaAttributes);
						appDataContainer = new AppDataContainer(
								destDao, 
								hotelDao, 
								cityAdsDao,
								cityJsonDoc.poiTagIndexDoc, 
								cityJsonDoc.destinationInfoDoc, 
								hotelJsonDoc.hotelInfoDoc,
								cityJsonDoc.mapArea,
								cityJsonDoc.nodeIndexDoc,
								attachNameToDocId,
								cityJsonDoc.parentSpecialNodeId,
								hotelJsonDoc.hotelImage,
								cityJsonDoc.mediaUrls,
								cityJsonDoc.langMediaUrls, 	
								hotelJsonDoc.mediaUrls,
								hotelJsonDoc.langMediaUrls,
								cityJsonDoc.jsonDbTimestamp,
								hotelJsonDoc.jsonDbTimestamp,
								cityAdsJsonDoc != null ? cityAdsJsonDoc.jsonDbTimestamp : null,
								cityAdsJsonDoc != null ? cityAdsJsonDoc.adsSettings : null,
								cityAdsJsonDoc != null ? cityAdsJsonDoc.cityadsMediaUrls : null, 
								cityAdsJsonDoc != null ? AdBannerBuilder.buildAdBanners(cityAdsJsonDoc.adsBannerContentObjects) : null,
								cityAdsJsonDoc != null ? cityAdsJsonDoc.adsNodeTagIndexDoc : null,
								cityJsonDoc.meteo,
								cityJsonDoc.crowdInfo,
								mediaAttributes, 
								hotelJsonDoc.hotelInfoDoc2, hotelJsonDoc.hotelInfoDoc3
						);
					
				} else {
					appDataContainer = new AppDataContainer(
							destDao, 
							null, 
							cityAdsDao,
							cityJsonDoc.poiTagIndexDoc,
							cityJsonDoc.destinationInfoDoc,
							null,
							cityJsonDoc.mapArea,
							cityJsonDoc.nodeIndexDoc,
							cityJsonDoc.attachNameToDocId,
							cityJsonDoc.parentSpecialNodeId,
							null,
							cityJsonDoc.mediaUrls, 	
							cityJsonDoc.langMediaUrls,
							null,
							null,
							cityJsonDoc.jsonDbTimestamp,
							null,
							cityAdsJsonDoc != null ? cityAdsJsonDoc.jsonDbTimestamp : null,
							cityAdsJsonDoc != null ? cityAdsJsonDoc.adsSettings : null,
							cityAdsJsonDoc != null ? cityAdsJsonDoc.cityadsMediaUrls : null,
							cityAdsJsonDoc != null ? AdBannerBuilder.buildAdBanners(cityAdsJsonDoc.adsBannerContentObjects) : null, 
							cityAdsJsonDoc != null ? cityAdsJsonDoc.adsNodeTagIndexDoc : null,
							cityJsonDoc.meteo,
							cityJsonDoc.crowdInfo,
							cityJsonDoc.mediaAttributes,
							null,
							null
					);
				}
				
				// Caches are updated only once a container has been built.
				jDocForCitiesMap.put(AppPreferences.getInstance().getDestinationIdOrEmpty(), cityJsonDoc);
				
				if(null != cityAdsJsonDoc) {
					// The advertisement manager is reset before the new ads document is cached.
					AdvertisementManager.reset();
					jDocForCitiesAdsMap.put(AppPreferences.getInstance().getDestinationIdOrEmpty(), cityAdsJsonDoc);
				}
				
				if(null != hotelJsonDoc) {
					jDocForHotelsMap.put(AppPreferences.getInstance().getHotelId(), hotelJsonDoc);
				}
				
				// A fresh copy of the stored map receives the chosen timestamps and the language
				// cleanups before being saved once below.
				final Map<String, String> latestLiteDbsTSFinal = AppPreferences.getInstance().getJsonMap("latestLiteDbsTS");
				
				Iterator<String> iterHashMap = mustBeDeleted.keySet().iterator();
				
				// Each key records its chosen timestamp and has older files pruned; a failure on
				// one key is logged and the others still run.
				while (iterHashMap.hasNext()) {
					try {
						String documentName =  iterHashMap.next();
						latestLiteDbsTSFinal.put(documentName, mustBeDeleted.get(documentName));
						removeOldLiteDbs(documentName, mustBeDeleted.get(documentName));
					} catch (Exception e) {
						Logger2.logError(TAG, "Exception!!!", e);
					}
				}
				
				// Files for the same destination or hotel in another language are deleted and
				// their keys removed from the map before it is saved.
				removeLiteDbsForCityButDifferentLanguages(latestLiteDbsTSFinal);
				removeLiteDbsForHotelButDifferentLanguages(latestLiteDbsTSFinal);
				
				AppPreferences.getInstance().putJsonMap(latestLiteDbsTSFinal, "latestLiteDbsTS");
				
				if(null != hotelJsonDoc) {
					// The device-code update runs only when the hotel info sets a start page view
					// type or image size, a token and user id exist, a connection is available and
					// partnersData has an entry for this hotel.
					if(null != hotelJsonDoc.hotelInfoDoc && (hotelJsonDoc.hotelInfoDoc.startpageViewType != null ||
							hotelJsonDoc.hotelInfoDoc.startpageImageSize != null) &&
							!HotelInfoPreferences.getToken().isEmpty() && !HotelInfoPreferences.getUserId().isEmpty() &&
							AppState.isMobileDataConnected()) {
						Map<String, String> partnersData = AppPreferences.getInstance().getJsonMap("partnersData");
						String qrHotelData = partnersData.get(AppPreferences.getInstance().getHotelId());
						if(qrHotelData != null) {
							try {
								// The stored value is split on "@@"; fields 7 and 8 are compared
								// with the start page view type and image size, and any mismatch
								// triggers the request. A shorter value throws and is logged by
								// the outer catch.
								String[] qrHotelDataSplitted = qrHotelData.split("@@");
								if(!(qrHotelDataSplitted[7].equals(hotelJsonDoc.hotelInfoDoc.startpageViewType)) ||
										!(qrHotelDataSplitted[8].equals(hotelJsonDoc.hotelInfoDoc.startpageImageSize))) {
									try {
										String deviceCode = AppState.getInstance().getAndroidId();
										
										if(deviceCode != null) {
											HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
											QRResponseDataHolder dataQR = HttpRequestHelper.sendHttpRequest("https://tours.example/rest/auth/updateDeviceCode", "{\"deviceCode\":\"" + deviceCode + "\"}", QRResponseDataHolder.class).getResponse();
											AGActionBarActivity.updatePartnersData(dataQR);
										}
									} catch (SecurityException e) {
										Logger2.logError(TAG, "Exception!", e);
									}
								}
							} catch (Exception e) {
								Logger2.logError(TAG, "Exception!", e);
							}
						}
					}
				}
				
				// The container is handed to AppData before the questionnaire fetch starts.
				AppData.getInstance().setDestinationAndSetFields(appDataContainer);
				AppData.getInstance().setWasContainerUpdated(true);
				
				if(null != hotelJsonDoc && null != hotelJsonDoc.hotelInfoDoc && !HotelInfoPreferences.getToken().isEmpty() 
						&& !HotelInfoPreferences.getUserId().isEmpty()) {
					// The questionnaire is fetched on a new thread only for an explicit server
					// load that is not periodic, when the hotel has a questionnaire and a
					// connection is available.
					if(mandatoryTakeFromServer) {
						if(!isPeriodicRefresh) {
							if(appDataContainer.hotelInfo.hasQuestionnaire()) {
								if(AppState.isMobileDataConnected()) {
									new Thread(() -> {
										QuestionsHelper.loadQuestionnaireFromServer();
									}).start();
								}
							}
						}			
					}									
				}
				
				return appDataContainer;
			} else {
				AppData.getInstance().setWasContainerUpdated(true);
				return null;
			}
		} catch(Exception e) {
			Logger2.logError(TAG, "Exception!!!", e);
			// A failed periodic refresh still marks the update as done; the status is not set to
			// ERROR on this path.
			if(isPeriodicRefresh) {
				AppData.getInstance().setWasContainerUpdated(true);
			}
			return null;
		}
	}
	
	/**
	 * Resolves one database key through up to four stages: the newest local file (skipped when
	 * mandatoryTakeFromServer), a server download when the server timestamp calls for it, older
	 * local copies newest first, and finally a server download regardless of timestamp. Each
	 * success records key to timestamp in mustBeDeleted; unreadable files are deleted and dropped
	 * from both AppData caches. Returns null on an unexpected exception.
	 */
	private static JsonDoc getJsonDoc(String jsonDbTimestamp, String dbAbsoluteName, Map<String, String> mustBeDeleted, boolean mandatoryTakeFromServer, boolean isPeriodicRefresh, boolean mandatoryReturnDoc) {
		try {
			JsonDoc jsonDoc = null;
			
			// name of a local db that could not be read; it is skipped when looking for older copies
			String brokenDbName = null;
				
			if(!mandatoryTakeFromServer) {
				// The newest file is chosen from the file names on disk, not from the
				// jsonDbTimestamp argument.
				final String[] dbData = getTrueDbName(dbAbsoluteName, null);
				final File dbFileLite = new File(AppState.getStoragePath(), dbData[0] + LITE_EXTENSION);
				if(dbFileLite.exists() && dbFileLite.length() > 0) {
					try {
						jsonDoc = readLite(dbFileLite);
					} catch (Exception e) {
						// The broken name is remembered so stage three does not pick the same
						// file, and it forces a download in stage two.
						brokenDbName = dbData[0];
						try {
							SQLiteDatabase.deleteDatabase(dbFileLite);
							AppData.getInstance().getLiteDbs().remove(dbData[0] + LITE_EXTENSION);
							AppData.getInstance().getLiteJsonDocs().remove(dbData[0] + LITE_EXTENSION);
						} catch (Exception e1) {}
						jsonDoc = null;
					}
					if(null != jsonDoc && mustBeDeleted != null) {
						mustBeDeleted.put(dbAbsoluteName, dbData[1]);
					}
				}
			}
			
			if(null == jsonDoc && AppState.isMobileDataConnected()) {
				String jsonDbTimestampFromServer = null;
				try {
					jsonDbTimestampFromServer = getJsonDbTimestamp(dbAbsoluteName, 10);
				} catch (Exception e){
				}
				
				if(jsonDbTimestampFromServer != null && !jsonDbTimestampFromServer.isEmpty()) {
					final boolean isNewTimestamp = !jsonDbTimestampFromServer.equals(jsonDbTimestamp);
					// Precedence: a broken local file always downloads; otherwise a changed server
					// timestamp downloads only when forced or when no timestamp is known, e.g.
					// stored "170" and server "200" with mandatoryTakeFromServer false keeps the
					// local file.
					if(brokenDbName != null || isNewTimestamp  && (mandatoryTakeFromServer || jsonDbTimestamp.isEmpty())) {
						try {
							final File dbFullLite = getDBFullLite(dbAbsoluteName, jsonDbTimestampFromServer);
							if(dbFullLite != null && dbFullLite.exists() && dbFullLite.length() > 0) {
								try {
									jsonDoc = readLite(dbFullLite);
									if(mustBeDeleted != null){
										mustBeDeleted.put(dbAbsoluteName, jsonDbTimestampFromServer);
									}
								} catch(Exception e) {
									SQLiteDatabase.deleteDatabase(dbFullLite);
									AppData.getInstance().getLiteDbs().remove(dbFullLite.getName());
									AppData.getInstance().getLiteJsonDocs().remove(dbFullLite.getName());
								}
							}
						} catch (Exception e) {}
					}
				}
			}
			
			// Older copies are tried on non-periodic loads, or on periodic ones that must return a
			// document.
			if(null == jsonDoc && (!isPeriodicRefresh || mandatoryReturnDoc)) {
				final List<String> dbNames = getTrueDbNamesOnDisk(dbAbsoluteName, brokenDbName);
				if(dbNames != null) {
					for(String dbName : dbNames) {
						final File dbFileLite = new File(AppState.getStoragePath(), dbName + LITE_EXTENSION);
						if(dbFileLite.exists() && dbFileLite.length() > 0) {
							try {
								jsonDoc = readLite(dbFileLite);
							} catch (Exception e) {
								continue;
							}
							if(mustBeDeleted != null) {
								// The timestamp is the last name part: "hotel_7_en_170" splits
								// into four parts with "170" at index 3, "cityads_42_170" into
								// three with "170" at index 2.
								final String[] dbNamePart = dbName.split("_");
								try {
									if(dbNamePart.length == 4) {
										mustBeDeleted.put(dbAbsoluteName, "" + Long.parseLong(dbNamePart[3]));
									} else if(dbNamePart.length == 3) {
										mustBeDeleted.put(dbAbsoluteName, "" + Long.parseLong(dbNamePart[2]));
									}
								} catch (Exception e) {
									Logger2.logError(TAG, "Exception!!!", e);
								}
							}
							break;
						}
					}
				}
			}
			
			// Returns once a document is found or when offline.
			if(null != jsonDoc || !AppState.isMobileDataConnected()) {
				return jsonDoc;
			}
			
			// This last attempt downloads whatever timestamp the server lists, even one equal to
			// the stored one, when no local copy could be read.
			String jsonDbTimestampFromServer = null;
			try {
				jsonDbTimestampFromServer = getJsonDbTimestamp(dbAbsoluteName, 10);
			} catch (Exception e) {
			}
			if(jsonDbTimestampFromServer == null || jsonDbTimestampFromServer.isEmpty()) {
				return jsonDoc;
			}
			try {
				final File dbFullLite = getDBFullLite(dbAbsoluteName, jsonDbTimestampFromServer);
				if(dbFullLite != null && dbFullLite.exists() && dbFullLite.length() > 0) {
					try {
						jsonDoc = readLite(dbFullLite);
						if(mustBeDeleted != null) {
							mustBeDeleted.put(dbAbsoluteName, jsonDbTimestampFromServer);
						}
					} catch(Exception e) {
						SQLiteDatabase.deleteDatabase(dbFullLite);
						AppData.getInstance().getLiteDbs().remove(dbFullLite.getName());
						AppData.getInstance().getLiteJsonDocs().remove(dbFullLite.getName());
					}
				}
			} catch (Exception e) {}
			return jsonDoc;
		} catch (Exception e) {
			Logger2.logError(TAG, "Exception!!!", e);
			return null;
		}
	}
	
	/**
	 * Finds the newest local file for dbName: scans the storage folder for ".sqlite" names
	 * containing dbName and parses the last "_" part minus 7 characters as the timestamp, e.g.
	 * "city_42_en_170.sqlite" gives 170. Timestamps whose digits appear in excludedDbName are
	 * skipped. Returns {dbName_maxTs, maxTs}, or {dbName, "0"} when nothing matches or listing
	 * fails.
	 */
	public static String[] getTrueDbName(String dbName, final String excludedDbName) {
		long timestamp = 0;
		try {
			final File[] allSqlites = new File(AppState.getStoragePath()).listFiles();
			if(null != allSqlites) {
				long maxTimestamp = 0;
				for (File f : allSqlites) {
					final String fileName = f.getName();
					if(fileName.endsWith(LITE_EXTENSION) && fileName.contains(dbName)) {
						final String[] bits = fileName.split("_");
						try {
							// Names whose last part does not parse as a number are logged and
							// ignored.
							final long ts = Long.parseLong(bits[bits.length - 1].substring(0, bits[bits.length - 1].length() - 7));
							if(ts <= maxTimestamp) {
								continue;
							}
							if(excludedDbName != null && excludedDbName.contains("" + ts)) {
								continue;
							}
							maxTimestamp = ts;
						} catch (Exception e) {
							Logger2.logError(TAG, "Exception!!!", e);
						}
					}
				}
				if(maxTimestamp > 0) {
					dbName = dbName + "_" + maxTimestamp;
				}
				timestamp = maxTimestamp;
			}
		} catch (Exception e) {}
		return new String[] {dbName, "" + timestamp};
	}
	
	/**
	 * Lists every local name for dbName as "dbName_ts", newest first, leaving out timestamps found
	 * in excludedDbName; returns an empty list when nothing matches and null only when the scan
	 * throws.
	 */
	private static List<String> getTrueDbNamesOnDisk(final String dbName, final String excludedDbName) {
		final List<Long> timestamps = new ArrayList<Long>();
		final List<String> dbNames = new ArrayList<String>();
		try {
			final File[] allSqlites = new File(AppState.getStoragePath()).listFiles();
			if(null != allSqlites) {
				for (File f : allSqlites) {
					final String fileName = f.getName();
					if(fileName.endsWith(LITE_EXTENSION) && fileName.contains(dbName)) {
						final String[] bits = fileName.split("_");
						try {
							final long ts = Long.parseLong(bits[bits.length - 1].substring(0, bits[bits.length - 1].length() - 7));
							if(excludedDbName == null || !excludedDbName.contains("" + ts)) {
								timestamps.add(ts);
							}
						} catch (Exception e) {
							Logger2.logError(TAG, "Exception!!!", e);
						}
					}
				}
				// newest first
				Collections.sort(timestamps, Collections.reverseOrder());
				for (Long ts : timestamps) {
					dbNames.add(dbName + "_" + ts);
				}
			}
			return dbNames;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * True when nothing is missing; the helper it calls also deletes files in the folder that are
	 * not keys of mediaUrls.
	 */
	public static boolean checkMediaIsDownloaded(Map<String, String> mediaUrls, File mediaFolder) {
		return getMediaURLs4Downloaded(mediaUrls, mediaFolder).isEmpty();
	}
	
	/**
	 * Sums the sizes of all files under path; unreadable entries are skipped and an exception is
	 * logged and yields the sum so far. Needs API level O for java.nio.file.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static long size(Path path) {
		final AtomicLong size = new AtomicLong(0);
		try {
			Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
	      		size.addAndGet(attrs.size());
	      		return FileVisitResult.CONTINUE;
				}
	    
				@Override
				public FileVisitResult visitFileFailed(Path file, IOException exc) {
	      		return FileVisitResult.CONTINUE;
				}
	    
				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
	      		return FileVisitResult.CONTINUE;
	    		}
			});
		} catch (Exception e) {
			Logger2.logError(TAG, "Exception!!!", e);
		}
		return size.get();
	}
	
	/**
	 * Estimates media download progress as completed files over expected entries across hotel,
	 * city and ads folders. A full name like "hotel_7_en" is checked both as the shared folder
	 * without its last part ("hotel_7") and as the full-name folder. City progress is blended with
	 * stored hotel progress, and a hotel download stuck on the same empty temporary files for
	 * enough checks is reported and returned as 100.
	 */
	public static int checkDownloadPercentage(String mediaFolder, final String dbFullName, Map<String, String> tabletUrls, final Map<String, String> legacyUrls,
			final String dbFullNameCity, final Map<String, String> cityTabletUrls, final Map<String, String> cityLegacyUrls, final String dbFullNameCityAds, final Map<String, String> cityAdsTabletUrls) {
		
		// Expected total is the entry count of every non-null URL map.
		int sum = ((tabletUrls == null) ? 0 : tabletUrls.size()) + ((legacyUrls == null) ? 0 : legacyUrls.size())
				+ ((cityTabletUrls == null) ? 0 : cityTabletUrls.size()) + ((cityLegacyUrls == null) ? 0 : cityLegacyUrls.size())
				+ ((cityAdsTabletUrls == null) ? 0 : cityAdsTabletUrls.size());
		int sumDownloaded = 0;
		
		File mainFolder = new File(mediaFolder);
		if(mainFolder.exists()) {
			File mediaDownloadFolder = null;
			if(dbFullName != null) {
				mediaDownloadFolder = new File(mainFolder.getAbsolutePath() + "/" + dbFullName.substring(0,dbFullName.lastIndexOf('_')));
				if(mediaDownloadFolder.exists() && mediaDownloadFolder.list(completedFilesFilter) != null) {
					sumDownloaded += mediaDownloadFolder.list(completedFilesFilter).length;
				}
				mediaDownloadFolder = new File(mainFolder.getAbsolutePath() + "/" + dbFullName);
				if(mediaDownloadFolder.exists() && mediaDownloadFolder.list(completedFilesFilter) != null) {
					sumDownloaded += mediaDownloadFolder.list(completedFilesFilter).length;
				}
			}
			if(dbFullNameCityAds != null) {
				mediaDownloadFolder = new File(mainFolder.getAbsolutePath() + "/" + dbFullNameCityAds);
				if(mediaDownloadFolder.exists() && mediaDownloadFolder.list(completedFilesFilter) != null) {
					sumDownloaded += mediaDownloadFolder.list(completedFilesFilter).length;
				}
			}
			if(dbFullNameCity != null) {
				mediaDownloadFolder = new File(mainFolder.getAbsolutePath() + "/" + dbFullNameCity.substring(0,dbFullNameCity.lastIndexOf('_')));
				if(mediaDownloadFolder.exists() && mediaDownloadFolder.list(completedFilesFilter) != null) {
					sumDownloaded += mediaDownloadFolder.list(completedFilesFilter).length;
				}
				mediaDownloadFolder = new File(mainFolder.getAbsolutePath() + "/" + dbFullNameCity);
				if(mediaDownloadFolder.exists() && mediaDownloadFolder.list(completedFilesFilter) != null) {
					sumDownloaded += mediaDownloadFolder.list(completedFilesFilter).length;
				}
			}
		}
	
		// With a city name given, full completion still returns the average with stored hotel
		// progress while that stays below 95, e.g. stored 60 gives (60+100)/2 = 80; stored 90
		// gives 95, so the store is cleared and 100 returned.
		float percentage = 0f;
		if(dbFullNameCity != null) {
			if (sumDownloaded == sum) {
				if(percentOfFakeCity > 0) {
					int fakePercentage = (int) (percentOfFakeCity + (float) 100) / 2;
					if(fakePercentage < 95) return fakePercentage;
				}
				percentOfFakeCity = 0;
				return 100;
			} else {
				// Example: 30 of 40 files gives 75; with stored hotel progress 60 the result is
				// (75+60)/2 = 67.
				percentage = (float) sumDownloaded / sum * 100;
				int intPercentage = (int)percentage;
				if(percentOfFakeCity > 0) {
					intPercentage = (int) (intPercentage + (float) percentOfFakeCity) / 2;
				}
				return intPercentage;
			}
		} else {
			// The hotel branch uses dbFullName without a null check, so callers must pass it when
			// dbFullNameCity is null.
			if (sumDownloaded == sum) {
				return 100;
			} else {
				percentage = (float) sumDownloaded / sum * 100;
				int intPercentage = (int)percentage;
				int limitToFake = 99;
				// For this single fixed id the progress is stored for the city branch and the
				// stall check starts at 95 instead of 99.
				if(dbFullName.contains("6013cb190c0ab3a3829adfdc")) {
					percentOfFakeCity = intPercentage;
					limitToFake = 95;
				} else {
					percentOfFakeCity = 0;
				}
				// Below the limit the stall counters are reset and the plain percentage returned.
				if (intPercentage < limitToFake) {
					auxCountMap.put(dbFullName, 0);
					auxPrevsMap.put(dbFullName, 0);
					return intPercentage;
				}
				if(auxCountMap.get(dbFullName) == null) {
					auxCountMap.put(dbFullName,0); 
				}
				if(auxPrevsMap.get(dbFullName) == null) {
					auxPrevsMap.put(dbFullName,0);
				}
				
				
				ArrayList<String> ids = new ArrayList<String>();
				
				// Counts zero-length temporary files; their paths are collected only once the
				// stall counter is above 5.
				int partialFiles = 0;
				
					File mediaDownloadFolder = new File(mainFolder.getAbsolutePath() + "/" + dbFullName.substring(0, dbFullName.lastIndexOf('_')));
					if(mediaDownloadFolder.exists()) {
						File[] items = mediaDownloadFolder.listFiles(notLoadedFilesFilter);				
						for (File item : items) {
							// A zero-length "_" file is what a failed or unfinished download
							// leaves behind, and downloadFile will not retry while it exists.
							if (item.length() == 0) {
								partialFiles++;
								if(auxCountMap.get(dbFullName) != null && auxCountMap.get(dbFullName) > 5) {
									ids.add(dbFullName.substring(0, dbFullName.lastIndexOf('_')) + "/" + item.getName());
								}
							}
						}
					}
					mediaDownloadFolder = new File(mainFolder.getAbsolutePath() + "/" + dbFullName);
					if(mediaDownloadFolder.exists()) {
						File[] items = mediaDownloadFolder.listFiles(notLoadedFilesFilter);
						for (File item : items) {
							if (item.length() == 0) {
								partialFiles++;
								if(auxCountMap.get(dbFullName) != null && auxCountMap.get(dbFullName) > 5) {
									ids.add(dbFullName + "/" + item.getName());
								}
							}
						}
					}
					
				if(dbFullNameCityAds != null) {
					mediaDownloadFolder = new File(mainFolder.getAbsolutePath() + "/" + dbFullNameCityAds);
					if(mediaDownloadFolder.exists()) {
						File[] items = mediaDownloadFolder.listFiles(notLoadedFilesFilter);				
						for (File item : items) {							
							if (item.length() == 0) {
								partialFiles++;
								if(auxCountMap.get(dbFullName) != null && auxCountMap.get(dbFullName) > 5) {
									ids.add(dbFullNameCityAds + "/" + item.getName());
								}
							}
						}
					}
				}
					// a download stuck on the same partial files for too many checks is reported and treated as complete
					if(auxPrevsMap.get(dbFullName) == partialFiles && partialFiles > 0) {
						int visit = auxCountMap.get(dbFullName);
						visit++;
						auxCountMap.put(dbFullName, visit);
					} else {
					auxCountMap.put(dbFullName, 0);
					auxPrevsMap.put(dbFullName, partialFiles);
					}
					
					// Example with limit 7: three empty files seen on nine checks in a row push
					// the counter to 8, which is above 7, so their paths are reported and 100 is
					// returned.
					int maxVisitsPossible = dbFullName.contains("6013cb190c0ab3a3829adfdc") ? 14 : 7;
					
					if(auxCountMap.get(dbFullName) > maxVisitsPossible) {
				
						HashMap<String, String> mapDestList = new HashMap<String, String>();
						int c = 0;
						
						for (String id : ids) {
							// Each stuck path becomes an entry "FileNotFound <n>" in the log map.
							mapDestList.put("FileNotFound " + c, id);
							c++;
						}

						AGActionBarActivity.sendAnylog(mapDestList);
						percentOfFakeCity = 0;
						return 100;
					}
					return intPercentage;
				}
			}
	}

	/**
	 * Downloads the compressed database "<key>.sqlitez?p=<timestamp>" into
	 * "<key>_<timestamp>.sqlite_" and renames it without the trailing "_". A "cityads" key is
	 * served from the "city" path, e.g. "cityads_42" from "/city/1/42/". Gzip decoding is chosen
	 * from the Content-Encoding header; connect timeout is 10 s and read timeout 15 s.
	 */
	public static void loadDBFullLite(final String dbAbsoluteName, final String jsonDbTimestamp) throws Exception{
		
		HttpURLConnection connection = null;
		InputStream is = null;
		File dbFile = null;
		final String URL = "https://tours.example" + PUB;
		try {
			String[] params = dbAbsoluteName.split("_");
			String type = params[0];
			final String destId = params[1];
			if(type.equals("cityads")) {
				type = "city";
			}
			
			final URL urlServer = new URL(URL + "/" + type + "/1/" + destId + "/" + dbAbsoluteName + LITE_EXTENSION + "z" + "?p=" + jsonDbTimestamp);
			connection = (HttpURLConnection)urlServer.openConnection();

			connection.setRequestProperty("Content-Type", "application/x-sqlite3; charset=UTF-8");
			connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			connection.setDoInput(true);
			int TIMEOUT  = 10 * 1000;
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT + 5 * 1000);

			final String encoding = connection.getHeaderField("Content-Encoding");
			final boolean isGZip = encoding == null ? false : encoding.toLowerCase().contains("gzip");
			
			final InputStream inputStream;
			is = connection.getInputStream();
			if(isGZip) {
				inputStream = new BufferedInputStream(new GZIPInputStream(is));
			} else {
				inputStream = new BufferedInputStream(is);
			}
			
			final String newFileTempName = dbAbsoluteName + "_" + jsonDbTimestamp + LITE_EXTENSION + "_";
			final String destDbPathFileName = AppState.getStoragePath() + File.separator + newFileTempName;
			dbFile = new File(destDbPathFileName);
			
			FileUtils.copyInputStreamToFile(inputStream, dbFile);
			// After a successful rename the temporary file no longer exists, so the finally block
			// only removes a partial file left by a failed copy.
			new File(destDbPathFileName).renameTo(new File(destDbPathFileName.substring(0, destDbPathFileName.length() - 1)));
		} finally {
			if(dbFile != null && dbFile.exists()) {
				if(!dbFile.delete()) {
					dbFile.deleteOnExit();
				}
			}
			if(connection != null) {
				connection.disconnect();
			}
			if(is != null) {
				try { is.close(); } catch (IOException ioe) {
				}
			}
		}
	}
	
	public static class BooleanWrapper {
		public boolean value;
		
		public BooleanWrapper(final boolean value) {
			this.value = value;
		}
	}

	/**
	 * Only three-part names such as "city_42_en" are handled: folders for the same "city_42" in
	 * other languages are emptied and deleted.
	 */
	public static void cleanMediaDb(final String mediaFolder, final String dbFullName) {
		final String[] dbNameData = dbFullName.split("_");
		if(dbNameData.length == 3) {
			deleteOtherLanguage(mediaFolder, dbFullName, true);
		}
	}
	
	/**
	 * When legacy URLs are given, files already in other-language folders are moved into this one
	 * first, and only then are those folders emptied and marked with stop.txt, so moved files are
	 * reused rather than downloaded again.
	 */
	public static DownloadDescriptor[] prepareMediaDb(final String domainName, final String mediaFolder,
			final String dbFullName, final Map<String, String> tabletUrls,
			final Map<String, String> legacyUrls) {
		if(legacyUrls != null) {
			moveFromOtherLanguage(mediaFolder, dbFullName);
			deleteOtherLanguage(mediaFolder, dbFullName, false);
		}
		
			return prepareDownloadMedia(mediaFolder, dbFullName, tabletUrls, legacyUrls, domainName);
	}
	
	/**
	 * Targets folders of the same type but another id; with doDelete false each keeps only its
	 * stop.txt so running downloads stop.
	 */
	private static void deleteOther(final String mediaFolder, final String dbFullName, final boolean doDelete) {
		final String[] params = dbFullName.split("_");
		final String objType = params[0];
		final String prefix = objType + "_" + params[1];
		final File mainFolder = new File(mediaFolder);
		if(!mainFolder.exists()) return;
		
		File[] otherFolders = mainFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory() && pathname.getName().startsWith(objType + "_") && 
						!pathname.getName().startsWith(prefix);
			}
		});
		if(otherFolders != null && otherFolders.length > 0) {
			for(int i = 0; i < otherFolders.length; i++) {
				File folder = otherFolders[i];
				deleteFiles(folder, doDelete ? null : "stop.txt");
				deleteOrStopFolderDownload(folder, doDelete);
			}
		}
	}
	
	/**
	 * Targets folders that start with "<type>_<id>" but are neither the full name nor the bare
	 * prefix, e.g. for "city_42_en" it takes "city_42_de" and leaves the shared "city_42" folder.
	 */
	private static void deleteOtherLanguage(final String mediaFolder, final String dbFullName, final boolean doDelete) {
		final String[] params = dbFullName.split("_");
		final String prefix = params[0] + "_" + params[1];
		final File mainFolder = new File(mediaFolder);
		if(!mainFolder.exists()) return;
		
		File[] otherFolders = mainFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory() && !pathname.getName().equals(dbFullName)
						&& pathname.getName().startsWith(prefix) && !pathname.getName().equals(prefix);
			}
		});
		
		if(otherFolders != null && otherFolders.length > 0) {
			for(int i = 0; i < otherFolders.length; i++) {
				File folder = otherFolders[i];
				deleteFiles(folder, doDelete ? null : "stop.txt");
				deleteOrStopFolderDownload(folder, doDelete);
			}
		}
	}
	
	/**
	 * Deletes files recursively but leaves every folder in place; a file that cannot be deleted is
	 * scheduled for deletion on exit.
	 */
	private static void deleteFiles(final File folder, final String fileToNotDelete) {
		File[] files = folder.listFiles();
		if(files != null && files.length > 0) {
			for(int i = 0; i < files.length; i++) {
				File file = files[i];
				if(file.isDirectory()) {
					deleteFiles(file, fileToNotDelete);
				} else {
					if(fileToNotDelete != null && file.getName().equals(fileToNotDelete)) {
						continue;
					}
					if(!file.delete()) {
						file.deleteOnExit();
					}
				}
			}
		}
	}  
	
	/**
	 * Deleting a folder only succeeds once it is empty; in stop mode a stop.txt marker makes
	 * downloadFiles and downloadFile skip that folder.
	 */
	private static void deleteOrStopFolderDownload(final File folder, final boolean toDelete) {
		if(toDelete) {
			if(!folder.delete()) {
				folder.deleteOnExit();
			}
		} else {
			final File stopFile = new File(folder.getAbsolutePath() + "/stop.txt");
			try {
				if(!stopFile.exists()) {
					stopFile.createNewFile();
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Moves only the top-level files of each other-language folder into the dbFullName folder,
	 * creating it when needed; subfolders are not moved.
	 */
	private static void moveFromOtherLanguage(final String mediaFolder, final String dbFullName) {
		final String[] params = dbFullName.split("_");
		final String prefix = params[0] + "_" + params[1];
		final File mainFolder = new File(mediaFolder);
		if(!mainFolder.exists()) return;
		
		File[] otherFolders = mainFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory() && !pathname.getName().equals(dbFullName)
						&& pathname.getName().startsWith(prefix) && !pathname.getName().equals(prefix);
			}
		});
		if(otherFolders != null && otherFolders.length > 0) {
			final File destFolder = new File(mediaFolder + "/" + dbFullName);
			if(!destFolder.exists()) {
				destFolder.mkdirs();
			}
			for(int i = 0; i < otherFolders.length; i++) {
				File folder = otherFolders[i];
				File[] files = folder.listFiles();
				if(files != null && files.length > 0) {
					for(int j = 0; j < files.length; j++) {
							files[j].renameTo(new File(destFolder.getAbsolutePath() + "/" + files[j].getName()));
					}
				}
			}
		}
	}
	
	/**
	 * Returns one descriptor for the shared "<type>_<id>" folder and, when legacy URLs exist, a
	 * second for the full-name folder; either entry is null when nothing is missing.
	 */
	private static DownloadDescriptor[] prepareDownloadMedia(final String mediaFolder, final String dbFullName,
			final Map<String, String> tabletUrls, final Map<String, String> legacyUrls, final String domainName) {
		final DownloadDescriptor[] downloadDescriptors = new  DownloadDescriptor[(legacyUrls == null) ? 1 : 2];
		File mainFolder = new File(mediaFolder);
		if(!mainFolder.exists()) {
			mainFolder.mkdirs();
		}
		
		final String[] nameData = dbFullName.split("_");
		final DownloadDescriptor tabletDownloadDescriptor = prepareDownloadMedia(tabletUrls, new File(mainFolder.getAbsolutePath() + "/" + nameData[0] + "_" + nameData[1]), domainName);
		downloadDescriptors[0] = tabletDownloadDescriptor;
		
		if(legacyUrls != null) {
			downloadDescriptors[1] = prepareDownloadMedia(legacyUrls, new File(mainFolder.getAbsolutePath() + "/" + dbFullName), domainName);
		}
		return downloadDescriptors;
	}
	
	/**
	 * Creates the folder and returns a descriptor with the server base plus PUB, or null when
	 * every file is already present.
	 */
	private static DownloadDescriptor prepareDownloadMedia(final Map<String, String> mediaUrls, final File mediaFolder, final String domainName) {
		if(!mediaFolder.exists()) {
			mediaFolder.mkdirs();
		}
		
		final Map<String,String> mediaFilesToDownload = getMediaURLs4Downloaded(mediaUrls, mediaFolder);
		
		if (!mediaFilesToDownload.isEmpty()) {
			return new DownloadDescriptor(domainName + PUB, mediaFilesToDownload, mediaFolder);
		}
		
		return null;
	}
	
	/**
	 * Checks the folder's stop.txt before each file and abandons the remaining files once it
	 * appears.
	 */
	public static void downloadFiles(final String mediaFolder, final DownloadDescriptor downloadDescriptor) {
		downloadDescriptor.mediaFilesToDownload.size();
		for (Map.Entry<String, String> mediaFile: downloadDescriptor.mediaFilesToDownload.entrySet()) {
				if((new File(downloadDescriptor.mediaFolder.getAbsolutePath() + "/stop.txt").exists())) {
					break;
				}
				downloadFile(mediaFolder, downloadDescriptor.domainName, mediaFile.getKey(), mediaFile.getValue(), downloadDescriptor.mediaFolder);
		}
	}
	
	/**
	 * Skips the file when its path contains an id flagged in isInterruptLoading, or when the final
	 * file, its "_" temporary file or stop.txt exists. The URL is the map value followed by the
	 * file name; on failure the parent folder is swapped for "temp", e.g. "/poi/1/P/a.jpg" is
	 * retried as "/poi/1/temp/a.jpg".
	 */
	private static void downloadFile(final String mediaFolder, final String domainName, final String relativePath, final String objid, final File mediaFolderFile) {
			for(String id : AppData.getInstance().isInterruptLoading.keySet()){
				if((mediaFolderFile.getAbsolutePath() + "/" + relativePath).contains(id)) { 
					if(AppData.getInstance().isInterruptLoading.get(id)) {
						return;
					}
				}
			}
		final File fileToDownload = new File(mediaFolderFile.getAbsolutePath() + "/" + relativePath);
		final File fileDownloading = new File(mediaFolderFile.getAbsolutePath() + "/" + relativePath + "_");
		final File fileStoppingFolder = new File(mediaFolderFile.getAbsolutePath() + "/stop.txt");
		if(!fileToDownload.exists() && !fileDownloading.exists() && !fileStoppingFolder.exists()) {
			final String completeUrl = objid + relativePath;
			if(!downloadFile(mediaFolder, domainName, completeUrl, mediaFolderFile)) {
				// retry from the "temp" folder that replaces the parent folder of the file
				final int indexLastUrlPart = completeUrl.lastIndexOf('/');
				final String firstUrlPart = completeUrl.substring(0, indexLastUrlPart);
				final int indexPreLastUrlPart = firstUrlPart.lastIndexOf('/');
				final String alternativeUrl = completeUrl.substring(0, indexPreLastUrlPart + 1) + "temp" + completeUrl.substring(indexLastUrlPart);
				downloadFile(mediaFolder, domainName, alternativeUrl, mediaFolderFile);
			}
		}
	}
	
	/**
	 * Downloads one file to "<name>_" and renames it to its final name, returning true on an HTTP
	 * 200 even when a stop.txt that appeared meanwhile caused the file to be deleted. The
	 * temporary file is created before the status is checked, so any other status leaves an empty
	 * "_" file, reports the URL to AppData and the analytics log, and returns false. An unknown
	 * host returns false before any file is made; other IO errors are logged and return false.
	 */
	private static boolean downloadFile(final String mediaFolder, String domainName, final String relativePath, final File mediaFolderFile) {
		boolean ok = false;
		final int folderPartIndex = relativePath.lastIndexOf('/');
		final String url = domainName + relativePath;
		final String fileName = relativePath.substring(folderPartIndex + 1, relativePath.length());
		final String fileOurNamePath = mediaFolderFile.getAbsolutePath() + "/" + fileName + "_";
		for(String id : AppData.getInstance().isInterruptLoading.keySet()){
			if(fileOurNamePath.contains(id)) { 
				if(AppData.getInstance().isInterruptLoading.get(id)) {
					return ok;
				}
			}
		}

		
		HttpURLConnection connection = null;
		InputStream is = null;
		FileOutputStream os = null;
		
		try {
			final int responseCode;
			try {
				final URL urlToDownload = new URL(url);
				connection = (HttpURLConnection)urlToDownload.openConnection();
				responseCode = connection.getResponseCode();
			} catch (UnknownHostException e) {
				return false;
			}
			
			int bytesRead;
			final byte[] buffer = new byte[100000];
			File fileOurName = new File(fileOurNamePath);
			fileOurName.createNewFile();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				os = new FileOutputStream(fileOurName);
				while ((bytesRead = is.read(buffer)) != -1) {	
						os.write(buffer, 0, bytesRead);
				}
				os.close();
				is.close();
				// stop.txt seen after the copy means the folder was abandoned, so the file is
				// discarded instead of renamed.
				if((new File(mediaFolderFile.getAbsolutePath() + "/stop.txt").exists())) {
					if(!fileOurName.delete()) {
						fileOurName.deleteOnExit();
					}
				} else {
					try {
						new File(fileOurNamePath).renameTo(new File(fileOurNamePath.substring(0, fileOurNamePath.length() - 1)));
					} catch (Exception e) {
						Logger2.logError(TAG, "renameTo(" + fileOurNamePath + ") failed with exception", e);
						throw e;
					} catch (Error e) {
						Logger2.logError(TAG, "renameTo(" + fileOurNamePath + ") failed with error", e);
						throw e;
					}
				}
				ok = true;
			} else {
				AppData.reportUrlNotFoundOnServer(domainName + relativePath);
				final HashMap<String, String> mapDestList = new HashMap<String, String>();
				mapDestList.put("FileNotFound", domainName + relativePath);
				AGActionBarActivity.sendAnylog(mapDestList);
			}
			
			connection.disconnect();
		} catch(IOException e) {
			Logger2.logError(TAG, mediaFolder + " --> Exception!!! CANNOT DONLOAD FILE " + relativePath, e);
		} finally {
			if(os != null) {
				try { os.close(); } catch (IOException ioe) {}
			}
			if(is != null) {
				try { is.close(); } catch (IOException ioe) {}
			}
			if(connection != null) {
				connection.disconnect();
			}
		}
		
		return ok;
	}
	
	/**
	 * Returns the entries of mediaUrls whose key has no file in the folder, in map order. Any file
	 * in the folder whose name is not a key is deleted, which includes "_" temporary files and
	 * stop.txt. A null map gives an empty result and a missing folder gives a copy of the whole
	 * map.
	 */
	private static Map<String,String> getMediaURLs4Downloaded(final Map<String,String> mediaUrls, final File mediaFolder) {
		if (mediaUrls == null) return Collections.emptyMap();

		if (!mediaFolder.exists()) {
			if (!mediaUrls.isEmpty()) {
				return new LinkedHashMap<String,String>(mediaUrls);
			}
		}
		
		final File[] files = mediaFolder.listFiles();
		final Set<String> fileNames = new HashSet<String>();
		
		if(files != null && files.length > 0) {
			for(int i = 0; i < files.length; i++) {          
				final String fileName = files[i].getName();
				if(mediaUrls.containsKey(fileName)) {
					fileNames.add(fileName);
				} else {
					if(files[i].delete()) {
						files[i].deleteOnExit();
					}
				}
			}
			
			
		}
		final Map<String,String> copiedMap = new LinkedHashMap<String,String>(mediaUrls);		
		for (String fileName: fileNames) {
			copiedMap.remove(fileName);
		}
		return copiedMap;
	}
	
	/**
	 * Work unit for downloadFiles: server base URL, file name to server path, and the target
	 * folder.
	 */
	public static class DownloadDescriptor {
		public String domainName;
		public Map<String,String> mediaFilesToDownload;
		public File mediaFolder;
		
		public DownloadDescriptor(final String domainName, final Map<String,String> mediaFilesToDownload, final File mediaFolder) {
			this.domainName = domainName;
			this.mediaFilesToDownload = mediaFilesToDownload;
			this.mediaFolder = mediaFolder;
		}
	}
	
	/**
	 * Deletes city files for the current destination whose name lacks "_<language>_", evicts them
	 * from the AppData caches, and for four-part names removes the "city_<id>_<lang>" key from the
	 * given map.
	 */
	private static void removeLiteDbsForCityButDifferentLanguages(final  Map<String, String> latestLiteDbsTSFinal) {
		final Map<Integer,File> citiesLiteDbs = new HashMap<Integer,File>();
		
		final File[] allSqlites = new File(AppState.getStoragePath()).listFiles();
		if(null != allSqlites) {
			int i = 0;
			for (int j = 0; j < allSqlites.length; j++) {
				final String fileName = allSqlites[j].getName();
				if(fileName.endsWith(LITE_EXTENSION) && fileName.contains(AppPreferences.instance.getDestinationIdOrEmpty()) && fileName.contains("city_") && !fileName.contains("_" + AppPreferences.instance.getDestinationLanguage() + "_")) {
					try {
						citiesLiteDbs.put(i++, allSqlites[j]);
					} catch (Exception e) {}
				}
			}
			
			for(Integer id : citiesLiteDbs.keySet()) {
				try {
					final File dbFileToDelete = citiesLiteDbs.get(id);
					final String dbFileName = dbFileToDelete.getName();
					SQLiteDatabase.deleteDatabase(dbFileToDelete);
					AppData.getInstance().getLiteDbs().remove(dbFileName);
					AppData.getInstance().getLiteJsonDocs().remove(dbFileName);
					String[] param = dbFileName.split("_");
					if(param.length == 4){
						latestLiteDbsTSFinal.remove("city_" + param[1] + "_" + param[2]);
					}
				} catch(Exception e) {
					Logger2.logError(TAG, "Exception!!!", e);
				}
			}
			
		}
	}
	
	/**
	 * Prunes old files for dbName: files not containing the current timestamp (and not the fixed
	 * id) are sorted by timestamp and all but the newest are deleted. Example with current 200 and
	 * old files 100, 150, 170: 100 and 150 are deleted, 170 is kept; with fewer than two old files
	 * nothing happens.
	 */
	private static void removeOldLiteDbs(final String dbName, final String jsonDbTimestamp) {
		final Map<Long,File> timestamps = new HashMap<Long,File>();
		final File[] allSqlites = new File(AppState.getStoragePath()).listFiles();
		if(null != allSqlites) {
			for(File f : allSqlites) {
				final String fileName = f.getName();
				if(fileName.endsWith(LITE_EXTENSION) && fileName.contains(dbName) && !fileName.contains(jsonDbTimestamp) && !fileName.contains("6013cb190c0ab3a3829adfdc")) {
					final String[] bits = fileName.split("_");
					try {
						timestamps.put(Long.parseLong(bits[bits.length - 1].substring(0, bits[bits.length - 1].length() - 7)), f);
					} catch (Exception e) {}
				}
			}
		}
		
		int size = timestamps.size();
		if(size < 2) return;
		final Map<Long,File> treeMapTimestamps = new TreeMap<Long,File>(timestamps);
		
		// keeps the newest of the old databases
		int i = 1;
		for(Long ts : treeMapTimestamps.keySet()) {
			if(i >= size) return;
			try {
				final File dbFileToDelete = treeMapTimestamps.get(ts);
				final String dbFileName = dbFileToDelete.getName();
				SQLiteDatabase.deleteDatabase(dbFileToDelete);
				AppData.getInstance().getLiteDbs().remove(dbFileName);
				AppData.getInstance().getLiteJsonDocs().remove(dbFileName);
			} catch(Exception e) {
				Logger2.logError(TAG, "Exception!!!", e);
			}
			i++;
		}
	}
	
	/**
	 * Same cleanup for the current hotel: files whose name lacks "_<hotel language>_" are deleted
	 * and their "hotel_<id>_<lang>" keys removed; does nothing without a hotel id.
	 */
	private static void removeLiteDbsForHotelButDifferentLanguages(final  Map<String, String> latestLiteDbsTSFinal) {
		if(null == AppPreferences.instance.getHotelId()) return;
		
		final Map<Integer,File> hotelLiteDbs = new HashMap<Integer,File>();
		
		final File[] allSqlites = new File(AppState.getStoragePath()).listFiles();
		if(null != allSqlites) {
			int i = 0;
			for (int j = 0; j < allSqlites.length; j++) {
				final String fileName = allSqlites[j].getName();
				if(fileName.endsWith(LITE_EXTENSION) && fileName.contains(AppPreferences.instance.getHotelId()) && fileName.contains("hotel_") && !fileName.contains("_" + AppPreferences.instance.getHotelLanguage() + "_")) {
					try {
						hotelLiteDbs.put(i++, allSqlites[j]);
					} catch (Exception e) {}
				}
			}
			
			for(Integer id : hotelLiteDbs.keySet()) {
				try {
					final File dbFileToDelete = hotelLiteDbs.get(id);
					final String dbFileName = dbFileToDelete.getName();
					SQLiteDatabase.deleteDatabase(dbFileToDelete);
					AppData.getInstance().getLiteDbs().remove(dbFileName);
					AppData.getInstance().getLiteJsonDocs().remove(dbFileName);
					String[] param = dbFileName.split("_");
					if(param.length == 4){
						latestLiteDbsTSFinal.remove("hotel_" + param[1] + "_" + param[2]);
					}
				} catch(Exception e) {
					Logger2.logError(TAG, "Exception!!!", e);
				}
			}
		}
	}
	
	/**
	 * Deletes every local file whose name contains filterDbName and removes its key from the
	 * stored timestamp map, "<a>_<b>_<c>" for four-part names or "<a>_<b>" for three-part ones;
	 * the map is saved only when a key was removed.
	 */
	public static void removeLiteDbsForCityOrHotel(final String filterDbName) {
		final Map<Long,File> timestamps = new HashMap<Long,File>();
		final File[] allSqlites = new File(AppState.getStoragePath()).listFiles();
		boolean deleted = false;
		if(null != allSqlites) {
			final Map<String, String> latestLiteDbsTS = AppPreferences.instance.getJsonMap("latestLiteDbsTS");
			for (int j = 0; j < allSqlites.length; j++) {
				final String fileName = allSqlites[j].getName();
				if(fileName.endsWith(LITE_EXTENSION) && fileName.contains(filterDbName)) {
					final String[] bits = fileName.split("_");
					try {
						timestamps.put(Long.parseLong(bits[bits.length - 1].substring(0, bits[bits.length - 1].length() - 7)), allSqlites[j]);
					} catch (Exception e) {
						Logger2.logError(TAG, "Exception!!!", e);
					}
				}
			}
			
			for(Long ts : timestamps.keySet()) {
				try {
					final File dbFileToDelete = timestamps.get(ts);
					final String dbFileName = dbFileToDelete.getName();
					SQLiteDatabase.deleteDatabase(dbFileToDelete);
					AppData.getInstance().getLiteDbs().remove(dbFileName);
					String param = null;
					try {
						String[] dbFileNameSplitted = dbFileName.split("_");
						if(dbFileNameSplitted.length == 4){
							param = dbFileNameSplitted[0] + "_" + dbFileNameSplitted[1] + "_" + dbFileNameSplitted[2];
						} else {
							if(dbFileNameSplitted.length == 3){
								param = dbFileNameSplitted[0] + "_" + dbFileNameSplitted[1];
							}
						}
						if(latestLiteDbsTS.containsKey(param)){
							latestLiteDbsTS.remove(param);
							deleted = true;
						}
					} catch (Exception e) {
						Logger2.logError(TAG, "Exception!!!", e);
					}
				} catch(Exception e) {
					Logger2.logError(TAG, "Exception!!!", e);
				}
			}
			if(deleted){
				AppPreferences.instance.putJsonMap(latestLiteDbsTS, "latestLiteDbsTS");
			}
		}
	}
	
	/**
	 * Deletes every city, city-ads and hotel file and evicts them from both AppData caches; the
	 * stored timestamp map is left as is.
	 */
	public static void removeAllLiteDbsForCityAndHotel() {
		final Map<Long,File> timestamps = new HashMap<Long,File>();
		final File[] allSqlites = new File(AppState.getStoragePath()).listFiles();
		if(null != allSqlites) {
			for (File f : allSqlites) {
				final String fileName = f.getName();
				if(fileName.endsWith(LITE_EXTENSION) && (fileName.contains("city_") || fileName.contains("hotel_") || fileName.contains("cityads_"))) {
					final String[] bits = fileName.split("_");
					try {
						timestamps.put(Long.parseLong(bits[bits.length - 1].substring(0, bits[bits.length - 1].length() - 7)), f);
					} catch (Exception e) {
						Logger2.logError(TAG, "Exception!!!", e);
					}
				}
			}
			
			final Map<Long,File> treeMapTimestamps = new TreeMap<Long,File>(timestamps);
			
			for(Long ts : treeMapTimestamps.keySet()) {
				try {
					final File dbFileToDelete = treeMapTimestamps.get(ts);
					final String dbFileName = dbFileToDelete.getName();
					SQLiteDatabase.deleteDatabase(dbFileToDelete);
					AppData.getInstance().getLiteDbs().remove(dbFileName);
					AppData.getInstance().getLiteJsonDocs().remove(dbFileName);
				} catch(Exception e) {
					Logger2.logError(TAG, "Exception!!!", e);
				}
			}
		}
	}

	/**
	 * Tries HTTPS first and repeats over plain HTTP only on a TLS handshake failure; every other
	 * error is logged and rethrown.
	 */
	public static String getJsonDbTimestamp(final String dbName, final int timeout) throws Exception {
		try {
			return getJsonDbTimestamp(dbName, true, timeout);
		} catch (SSLHandshakeException ssle) {
			try {
				return getJsonDbTimestamp(dbName, false, timeout);
			} catch (Exception e1) {
				Logger2.logError(TAG, "Exception!!!", e1);
				throw e1;
			}
		} catch (Exception e2) {
			Logger2.logError(TAG, "Exception!!!", e2);
			throw e2;
		}
	}
	
	/**
	 * Reads "<type>/1/<id>/<dbName>_timestamp.json" as a DbMetaDoc and returns its timestamp. The
	 * timeout is in seconds and applies to connect and read; 0 or less keeps the connection
	 * defaults. The time of the last check is recorded only when no exception was raised.
	 */
	private static String getJsonDbTimestamp(final String dbName, final boolean tryHttps, final int timeout) throws Exception {
		final String URL = tryHttps ? "https://tours.example" + PUB : "http://tours.example" + PUB;
		
		HttpURLConnection connection = null;
		InputStream is = null;
		boolean connectionException = false;
		try {
			final String[] params = dbName.split("_");
			String type = params[0];
			final String destId = params[1];
			if(type.equals("cityads")) {
				type = "city";
			}
			final URL urlServer = new URL(URL + "/" + type + "/1/" + destId + "/" + dbName + "_timestamp.json");
            connection = (HttpURLConnection)urlServer.openConnection();
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            connection.setDoInput(true);

            if (timeout > 0) {
                int TIMEOUT = timeout * 1000;
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
            }

            is = connection.getInputStream();
            final Gson gson = new Gson();
            String jsonDbTimestamp;
            jsonDbTimestamp = gson.fromJson(new InputStreamReader(is), DbMetaDoc.class).jsonDbTimestamp;
            
    	    return jsonDbTimestamp;
		} catch(Exception e) {
			connectionException = true;
			throw e;
		} finally {
			if(!connectionException) {
				AppData.getInstance().setTimeOfLastCheckOfDbTimestamp(System.currentTimeMillis());
			}
			
			if(is != null) {
				try {
					is.close();
				} catch (Exception e) { 
					Logger2.logError(TAG, "Exception!!! On close stream", e);
				}
			}
			if(connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Catches a TLS handshake failure and makes one more attempt with the same arguments; other
	 * failures are logged and rethrown.
	 */
	private static File getDBFullLite(final String dbName, final String jsonDbTimestamp) throws Exception {
		try {
			return getDBFullLite(dbName, true, jsonDbTimestamp, true);
		} catch (SSLHandshakeException ssle) {
			try {
				return getDBFullLite(dbName, true, jsonDbTimestamp, true);
			} catch (Exception e1) {
				Logger2.logError(TAG, "Exception!!!", e1);
				throw e1;
			}
		} catch (Exception e2) {
			Logger2.logError(TAG, "Exception!!!", e2);
			throw e2;
		}
	}
	
	/**
	 * Fetches the compressed copy "<name>.sqlitez?p=<timestamp>" first; a missing file
	 * (HttpURLConnection raises FileNotFoundException for 404) or a gzip error falls back once to
	 * the plain ".sqlite". The body is written straight to "<name>_<timestamp>.sqlite", the name
	 * getTrueDbName looks for. Other errors are logged and return null.
	 */
	private static File getDBFullLite(final String dbName, final boolean tryHttps, final String jsonDbTimestamp, final boolean zipped) throws SSLHandshakeException {
		final String URL = tryHttps ? "https://tours.example" + PUB : "http://tours.example" + PUB;
		File dbFile = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			// Permits every operation for the current thread's StrictMode policy so network and
			// disk access are not flagged when called from the main thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			String[] params = dbName.split("_");
			String type = params[0];
			final String destId = params[1];
			if(type.equals("cityads")) {
				type = "city";
			}
			
			final URL urlServer;
			if(zipped) {
				urlServer = new URL(URL + "/" + type + "/1/" + destId + "/" + dbName + LITE_EXTENSION + "z" + "?p=" + jsonDbTimestamp);
			} else {
				urlServer = new URL(URL + "/" + type + "/1/" + destId + "/" + dbName + LITE_EXTENSION);
			}
			connection = (HttpURLConnection)urlServer.openConnection();
			connection.setRequestProperty("Content-Type", "application/x-sqlite3; charset=UTF-8");
			connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			connection.setDoInput(true);
			int TIMEOUT  = 10 * 1000;
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT + 5 * 1000);

			final String encoding = connection.getHeaderField("Content-Encoding");
			final boolean isGZip = encoding == null ? false : encoding.toLowerCase().contains("gzip");
			
			final InputStream inputStream;
			is = connection.getInputStream();
			if(isGZip) {
				inputStream = new BufferedInputStream(new GZIPInputStream(is));
			} else {
				inputStream = new BufferedInputStream(is);
			}
			
			final String newFileTempName = dbName + "_" + jsonDbTimestamp + LITE_EXTENSION;
			final String destDbPathFileName = AppState.getStoragePath() + File.separator + newFileTempName;
			dbFile = new File(destDbPathFileName);
			FileUtils.copyInputStreamToFile(inputStream, dbFile);
			return dbFile;
		} catch (SSLHandshakeException ssle) {
			throw ssle;
		} catch (FileNotFoundException fe) {
			// the zipped copy is missing: fall back once to the plain database
			if(zipped) {
				return getDBFullLite(dbName, tryHttps, jsonDbTimestamp, false);
			} else {
				return null;
			}
		} catch (ZipException zip) {
			if(zipped) {
				return getDBFullLite(dbName, tryHttps, jsonDbTimestamp, false);
			} else {
				return null;
			}
		} catch (Exception e) {
			Logger2.logError(TAG, "getDBFullLite error", e);
			return null;
		} finally {
			if(connection != null) {
				connection.disconnect();
			}
			if(is != null) {
				try { is.close(); } catch (IOException ioe) {
					Logger2.logError(TAG, "getDBFullLite error", ioe);
				}
			}
		}
	}
	
	/**
	 * Gunzips the stream into a file of the given name in the storage folder; a ZipException is
	 * rethrown so callers can try a plain copy, other errors are logged and return null.
	 */
	private static File decompress(final InputStream is, final String dbName) throws ZipException {
		FileOutputStream fos = null;
		GZIPInputStream gzis = null;
		File dbFile = null;
		try {
			final byte[] buffer = new byte[1024];
			gzis = new GZIPInputStream(is);
			dbFile = new File(AppState.getStoragePath(), dbName);
			fos = new FileOutputStream(dbFile);
			int len;
			while ((len = gzis.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			return dbFile;
		} catch(ZipException zip) {
			throw zip;
		} catch (Exception e) {
			Logger2.logError(TAG, "decompress error", e);
			return null;
		} finally {
			if(gzis != null) {
				try { gzis.close(); } catch(IOException ioe) {
					Logger2.logError(TAG, "decompress error", ioe);
				}
			}
			if(fos != null) {
				try { fos.close(); } catch(IOException ioe) {
					Logger2.logError(TAG, "decompress error", ioe);
				}
			}
		}
		
	}
	
	/**
	 * Runs getJsonDoc for the city-ads key on a pool thread with its own mustBeDeleted map, which
	 * fillAppDataContainer merges after get().
	 */
	public static class CityAdsCallable implements Callable<CityAdsCallableResult> {
		public String cityAdsJsonDbTimestamp;
		public String cityAdsName;
		public boolean mandatoryTakeFromServer;
		public boolean isPeriodicRefresh;
		public boolean mandatoryReturnDoc;
		
		public CityAdsCallable(final String cityAdsJsonDbTimestamp, final String cityAdsName, final boolean mandatoryTakeFromServer, final boolean isPeriodicRefresh, final boolean mandatoryReturnDoc) {
			this.cityAdsJsonDbTimestamp = cityAdsJsonDbTimestamp;
			this.cityAdsName = cityAdsName;
			this.mandatoryTakeFromServer = mandatoryTakeFromServer;
			this.isPeriodicRefresh = isPeriodicRefresh;
			this.mandatoryReturnDoc = mandatoryReturnDoc;
		}
		
		@Override
		public CityAdsCallableResult call() {
			final Map<String, String> mustBeDeleted = new HashMap<>();
			final JsonDoc cityAdsJsonDoc = getJsonDoc(cityAdsJsonDbTimestamp, cityAdsName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
			return new CityAdsCallableResult(cityAdsJsonDoc, mustBeDeleted);
		}
	}
	
	/**
	 * Carries the city-ads document, possibly null, with the key-to-timestamp entries its load
	 * recorded.
	 */
	public static class CityAdsCallableResult {
		public JsonDoc cityAds;
		public Map<String, String> mustBeDeleted;
		
		public CityAdsCallableResult(final JsonDoc cityAds, final Map<String, String> mustBeDeleted) {
			this.cityAds = cityAds;
			this.mustBeDeleted = mustBeDeleted;
		}
	}
	
	/**
	 * Runs getJsonDoc for the city key on a pool thread with a private mustBeDeleted map so the
	 * three loads never write to one map.
	 */
	public static class CityCallable implements Callable<CityCallableResult> {
		public String cityJsonDbTimestamp;
		public String cityName;
		public boolean mandatoryTakeFromServer;
		public boolean isPeriodicRefresh;
		public boolean mandatoryReturnDoc;
		
		public CityCallable(final String cityJsonDbTimestamp, final String cityName, final boolean mandatoryTakeFromServer, final boolean isPeriodicRefresh, final boolean mandatoryReturnDoc) {
			this.cityJsonDbTimestamp = cityJsonDbTimestamp;
			this.cityName = cityName;
			this.mandatoryTakeFromServer = mandatoryTakeFromServer;
			this.isPeriodicRefresh = isPeriodicRefresh;
			this.mandatoryReturnDoc = mandatoryReturnDoc;
		}
		
		@Override
		public CityCallableResult call() {
			final Map<String, String> mustBeDeleted = new HashMap<>();
			final JsonDoc cityJsonDoc =  getJsonDoc(cityJsonDbTimestamp, cityName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
			return new CityCallableResult(cityJsonDoc, mustBeDeleted);
		}
	}
	
	/**
	 * Carries the city document, possibly null, with its recorded key-to-timestamp entries.
	 */
	public static class CityCallableResult {
		public JsonDoc city;
		public Map<String, String> mustBeDeleted;
		
		public CityCallableResult(final JsonDoc city, final Map<String, String> mustBeDeleted) {
			this.city = city;
			this.mustBeDeleted = mustBeDeleted;
		}
	}
	
	/**
	 * Runs getJsonDoc for the hotel key on a pool thread with a private mustBeDeleted map.
	 */
	public static class HotelCallable implements Callable<HotelCallableResult> {
		public String hotelJsonDbTimestamp;
		public String hotelName;
		public boolean mandatoryTakeFromServer;
		public boolean isPeriodicRefresh;
		public boolean mandatoryReturnDoc;
		
		public HotelCallable(final String hotelJsonDbTimestamp, final String hotelName, final boolean mandatoryTakeFromServer, final boolean isPeriodicRefresh, final boolean mandatoryReturnDoc) {
			this.hotelJsonDbTimestamp = hotelJsonDbTimestamp;
			this.hotelName = hotelName;
			this.mandatoryTakeFromServer = mandatoryTakeFromServer;
			this.isPeriodicRefresh = isPeriodicRefresh;
			this.mandatoryReturnDoc = mandatoryReturnDoc;
		}
		
		@Override
		public HotelCallableResult call() {
			final Map<String, String> mustBeDeleted = new HashMap<>();
			final JsonDoc hotelJsonDoc =  getJsonDoc(hotelJsonDbTimestamp, hotelName, mustBeDeleted, mandatoryTakeFromServer, isPeriodicRefresh, mandatoryReturnDoc);
			return new HotelCallableResult(hotelJsonDoc, mustBeDeleted);
		}
	}	
	/**
	 * Carries the hotel document, possibly null, with its recorded key-to-timestamp entries.
	 */
	public static class HotelCallableResult {
		public JsonDoc hotel;
		public Map<String, String> mustBeDeleted;
		
		public HotelCallableResult(final JsonDoc hotel, final Map<String, String> mustBeDeleted) {
			this.hotel = hotel;
			this.mustBeDeleted = mustBeDeleted;
		}
	}

	/**
	 * Seven characters long; every timestamp parser strips exactly 7 characters from the last name
	 * part, so a different extension length would break them.
	 */
	private static final String LITE_EXTENSION = ".sqlite";
	private static final String PUB = "/pub";

	/**
	 * Partial reader for hotel files: reads the map area, the hotel poi id and the media rows for
	 * "all" and langId, choosing MEDIA or MEDIA_V2 by API level only. Non-video keys go to
	 * tabletMedia (with "thumb" variants for "tablet" keys), video and PDF keys to legacyMedia.
	 * Only the handle is cached, not the returned document; errors are logged and return null.
	 */
	private static JsonDoc readLiteForHotel(final File dbFileLite, final String destAreaId, final String langId) {
		try {
			final String dbFileName = dbFileLite.getName();

			JsonDoc jsonDoc = AppData.getInstance().getLiteJsonDocs().get(dbFileName);
			if(null != jsonDoc) return jsonDoc;

			final Gson gson = new Gson();

			final Map<String, String> tabletMedia = new HashMap<String, String>();

			final Map<String, String> legacyMedia = new LinkedHashMap<String, String>();

			SQLiteDatabase liteDb = AppData.getInstance().getLiteDbs().get(dbFileName);
			if(liteDb == null || !liteDb.isOpen()) {
				liteDb = SQLiteDatabase.openDatabase(dbFileLite.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			}
			// Descending order reads "poi" before the media rows, so spaPoi is known when media
			// values are matched.
			Cursor cursorDocument = liteDb.rawQuery("select * from document where objid like '%media%' or objid = 'poi' or objid like '%mapinfo%' order by objid DESC", null);
			String spaPoi = null;
			MapAreaDocWrapper mapAreaDocWrapper = null;
			if(null != cursorDocument && cursorDocument.getCount() > 0) {
				if (cursorDocument.moveToFirst()) {
					do {
						final String _id = cursorDocument.getString(0);
						final String doc = cursorDocument.getString(3);
						if(null != _id && null != doc) {
							if(_id.equals(MAPINFO)) {
								MapPropertyDoc mapPropertyDoc = gson.fromJson(doc, MapPropertyDoc.class);
								mapAreaDocWrapper = new MapAreaDocWrapper(mapPropertyDoc);
							} else if(_id.equals(POI)) {
								final PoiDoc poiDoc = gson.fromJson(doc, PoiDoc.class);
								spaPoi=poiDoc.hotelPoiId;
							} else if((_id.equals(MEDIA) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ||
									(_id.equals(MEDIA_V2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
								try {
									final MediaDoc media = gson.fromJson(doc, MediaDoc.class);
									// In a do-while, continue jumps to the moveToNext test, so a
									// media row without files moves on to the next row.
									if(media.mediaFiles == null) continue;
									Iterator<String> iteratorDocumentName = media.mediaFiles.keySet().iterator();
									while (iteratorDocumentName.hasNext()) {
										String documentName =  iteratorDocumentName.next();
										if(!documentName.equals("all")  && 
												!langId.toLowerCase().equals(documentName)) { 
												continue;
										}
										Iterator<Map.Entry<String, String>> iterFiles = media.mediaFiles.get(documentName).entrySet().iterator();


										while (iterFiles.hasNext()) {
											try{ 
												final Map.Entry pairs = (Map.Entry)iterFiles.next();
												final String keyName = (String)pairs.getKey();
												final String valueName = (String)pairs.getValue();
												if(keyName.contains(".mp4") || keyName.contains(".pdf")) {
													legacyMedia.put(keyName, "/" + valueName);
												} else {
													if(keyName.contains("tablet")) {
														tabletMedia.put(keyName.replaceAll("tablet", "thumb"), "/" + valueName);
													}
													tabletMedia.put(keyName, "/" + valueName);
													if(valueName.contains(destAreaId) || (null != spaPoi && valueName.contains(spaPoi))) {
														tabletMedia.put(keyName, "/" + valueName);
													}
												}
											}catch(Exception e){
												Logger2.logError(TAG, "Exception!", e);
											}
										}

									}
								} catch(Exception e) {
									Logger2.logError(TAG, "Exception!", e);
								}

							} 
						}
					} while (cursorDocument.moveToNext()); 
				}
				if(!cursorDocument.isClosed()) {
					cursorDocument.close();
				}
			}
			if(!AppData.getInstance().getLiteDbs().containsKey(dbFileName)) {
				AppData.getInstance().getLiteDbs().put(dbFileName, liteDb);
			}				

			jsonDoc = new JsonDoc(
					null,//jsonDbTimestamp,
					null,//poiDocuments,
					null,//nodeDocuments,
					null,//simpleRoutes,
					null,//poiTagIndexDoc,
					null,//destinationInfoDoc,
					null,//hotelInfoDoc,
					mapAreaDocWrapper,
					null,//nodeIndexDoc,
					null,//attachNameToDocId,
					null,//specialNodeId,
					null,//poi image,
					tabletMedia,
					legacyMedia,
					null,//adsBannerContentObjects,
					null,//adsSettings,
					null,
					null,//adsNodeTagIndexDoc,
					null,//meteo,
					null,//crowdInfo,
					null,//mediaAttributes,
					liteDb,
					null,
					null,
					null,//hotelInfoDoc2,
					null,
					null//hotelInfoDoc3
					);

			return jsonDoc;
		} catch (Exception e) {
			Logger2.logError(TAG, "readLite error", e);
		}
		return null;
	}
	
	/**
	 * Dispatches by file name: names containing "hotel_" use the hotel reader, all others (city
	 * and city-ads) the city reader; errors return null.
	 */
	private static JsonDoc readLite(final File dbFileLite, final String destId, final String language) {
		try {
			if(dbFileLite.getName().contains("hotel_")) {
				return readLiteForHotel(dbFileLite, destId, language);
			}
			return readLiteForCity(dbFileLite, destId, language);
		} catch (Exception e) {
			Logger2.logError(TAG, "Exception!!!", e);
		}
		return null;
	}
	
}
