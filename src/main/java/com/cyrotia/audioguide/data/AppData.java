/*
 * Holds the app's process-wide state in one eagerly created singleton. Lookups answer from the
 * current AppDataContainer, trying partner content before city content, and images and media are
 * forwarded to ResourceProvider. Per-key Timers download a city's or partner's media and poll its
 * progress every two seconds, writing percentages into JSON maps in AppPreferences under
 * CITIES_MONITOR. A HandlerThread reposts updateCycle every five minutes while appDataUpdate is
 * true, and each cycle refills the container from the server. The rest is get/set state that
 * screens share across threads (filters, routes, transport, journal, flags); only some of it is
 * volatile or concurrent.
 */
package com.cyrotia.audioguide.data;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.cyrotia.mtg.model.json.MapClusterListDoc;

import images.ImageRequest;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.filter.FilterItem;
import app.guide.BaseItem;
import app.guide.DrawablePair;
import app.guide.ImageSet;
import app.guide.MapItem;
import app.guide.PoiItem;
import app.guide.RouteEntry;
import app.guide.RouteItem;
import app.media.ImageDownloadTask;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.transport.BooleanHolder;
import app.transport.CachingFinishedListener;
import app.transport.CountryInfo;
import app.transport.MapLayerData;
import app.ui.handlers.MarkerFilter;

/**
 * The state of the running app: the loaded city and partner content with its lookups, the
 * download timers, the periodic content refresh, and what the screens share (filters, routes,
 * transport, selections and flags).
 */
public class AppData {

	private static final String TAG = "AppData";

	/**
	 * Server of the media files that the download timers fetch.
	 */
	public static final String MEDIA_DOMAIN = "https://files.example";

	/**
	 * One refresh cycle; checkAppDataUpdate restarts the cycle when none ran for seven minutes.
	 */
	public static final long APP_DATA_UPDATE_INTERVAL = 5 * 60 * 1000L;

	/**
	 * Download progress is checked this often.
	 */
	public static final long DOWNLOAD_CHECK_INTERVAL = 2000L;

	/**
	 * Guards the download state of cities and partners.
	 */
	public static final Object CITIES_MONITOR = new Object();

	/**
	 * Set to true by the cacheSights worker once its loop ends; after that cacheSights returns at
	 * once. Nothing here sets it back to false. It is volatile so the calling thread sees the
	 * worker's write.
	 */
	public static volatile boolean cachingFinished;

	/**
	 * URLs the server answered with an error; they are not asked again.
	 */
	public static final Set<String> notFoundOnServer = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Stored through setContainerUpdateStatus; the field is null until a value is first set.
	 */
	public enum ContainerUpdateStatus {
		PROCESSING, ERROR
	}

	/**
	 * The size of an image; its ordinal indexes the drawables of one image (the slideshow reads
	 * the tablet one at 2).
	 */
	public enum ImageFilter {
		THUMB, MOBILE, TABLET
	}

	/**
	 * Created when the class loads, so getInstance never returns null. The static helpers
	 * clearFilter and useEmbededBrowser reach state through this instance.
	 */
	private static final AppData instance = new AppData();

	public static AppData getInstance() {
		return instance;
	}

	/**
	 * Keyed by the key that startDownload was given; TRUE makes the download loop skip each
	 * remaining descriptor. The start methods put FALSE under the city or hotel id. The ads
	 * download reads the separate key destId + "_ads".
	 */
	public final Map<String, Boolean> isInterruptLoading = new ConcurrentHashMap<>();

	/**
	 * Each lookup reads through this reference. Null means nothing is loaded, and lookups then
	 * answer null, 0 or an empty list.
	 */
	private volatile AppDataContainer container;
	private volatile boolean wasContainerUpdated;
	private volatile ContainerUpdateStatus containerUpdateStatus;
	/**
	 * Returned live by getLiteDbs; callers add and remove entries on this map directly.
	 */
	private final ConcurrentHashMap<String, SQLiteDatabase> liteDbs = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, JsonDoc> liteJsonDocs = new ConcurrentHashMap<>();
	/**
	 * Filled from a CitiesContainer; getCityInfoById scans it in order.
	 */
	private List<City> citiesInfo;

	/**
	 * Download timers of city content under the city id and of city ads under the city id plus
	 * "_ads". Partner downloads are not tracked here or anywhere else.
	 */
	private final Map<String, Timer> checkDlsTimer2 = new ConcurrentHashMap<>();
	/**
	 * Progress-check timers of cities, keyed by city id. resumeCurrentCityDownloadIfLoading treats
	 * an entry as a sign that the city is already being followed.
	 */
	private final Map<String, Timer> checkDlsTimerForMap2 = new ConcurrentHashMap<>();
	/**
	 * Progress-check timers of partners, keyed by hotel id.
	 */
	private final Map<String, Timer> checkDlsTimerForHotel2 = new ConcurrentHashMap<>();
	/**
	 * Latest percentage per city written by its check task; the same value also goes to
	 * preferences.
	 */
	private final Map<String, Integer> citiesTotalPercents = new ConcurrentHashMap<>();
	private final Map<String, Integer> hotelsPercents = new ConcurrentHashMap<>();
	/**
	 * Counters created on demand by getLoadedPdfProgress, one per name.
	 */
	private final Map<String, AtomicInteger> loadedPdfProgress = new ConcurrentHashMap<>();

	/**
	 * Created on the first startAppDataUpdate and dropped by clearAppDataUpdateHandler; the next
	 * start builds a new one.
	 */
	private HandlerThread appDataUpdateThread;
	private Handler appDataUpdateHandler;
	private volatile boolean appDataUpdate;
	private volatile long timeOfLastCheckOfDbTimestamp;
	private volatile long timeOfLastCall;
	/**
	 * Set when the refresh starts and at the top of each cycle, so it tells when the refresh loop
	 * last ran.
	 */
	private volatile long timeOfLastCycle;
	private volatile String lastChatName = "";
	private volatile String lastThreadName_1 = "";
	private volatile String lastThreadName_3 = "";
	private String randomToken;
	/**
	 * Feeds getRandomString only.
	 */
	private final SecureRandom random = new SecureRandom();

	/**
	 * Thumb bitmaps by name. This class only adds entries and never removes any; null names and
	 * bitmaps are rejected on put.
	 */
	private final Map<String, Bitmap> imageCache = new ConcurrentHashMap<>();
	private final Map<String, Drawable> iconCache = new ConcurrentHashMap<>();
	/**
	 * Keyed by POI id. Only BitmapDrawable values are stored, which is what lets getPhotoFromCache
	 * cast.
	 */
	private final Map<String, Drawable> photoCache = new ConcurrentHashMap<>();
	private CachingFinishedListener cachingFinishedListener;

	/**
	 * Replaced by a fresh map in clearFilter, so a caller holding the old map no longer affects
	 * the filters.
	 */
	private Map<String, FilterWrapper> mapOfNodeFilters = new HashMap<>();
	private List<FilterItem> mapFilter;
	private String mapSearchWordFilter = "";
	private String mapPOIFiltered;
	private final Set<PoiTagIndex> selectedTags = new HashSet<>();
	private final Map<String, Set<PoiTagIndex>> subTagIndexMap = new HashMap<>();
	private List<FilterItem> listOfAllPossibleFilterMenuItems;
	private String filterViewPresentation = "grid";
	private MarkerFilter positionSelector;
	private boolean mapFilterInSpecialMode;
	private boolean clearSearch;
	private String currentSearchDbPath;
	private HashMap<String, ILabelledImage> globalSearchResult;
	private final Set<String> loadedNodesAsAsync = new HashSet<>();
	/**
	 * Concurrent, so that map code can read it while entries are removed in bulk by key.
	 */
	private final Map<String, MarkerMapData> displayMarkerMapData = new ConcurrentHashMap<>();
	private final Map<String, RouteMapData> displayRouteMapData = new ConcurrentHashMap<>();
	private TreeMap<Integer, Integer> sortedDistanceMap;

	/**
	 * Emptied by setDestinationAndSetFields and rebuilt by setRoutesStringIdsToIntegers. Each
	 * rebuild swaps in a new map rather than changing this one.
	 */
	private Map<String, Integer> routesStringIdsToIntegers = new HashMap<>();
	/**
	 * Compared with the ids of the items built by getRoutes, through BaseItem.findById.
	 */
	private int selectedRouteId;
	private MapLayerData calculatedRoutePath;
	private Marker calculatedRouteEndMarker;
	private MapLayerData routeCalculationArea;
	private Marker startPoint;
	private Marker endPoint;
	private Marker selectedMarker;
	private boolean settingRoute;
	private float savedBearing;
	private UserRoute editedUserRoute;
	private PoiItem editedUserPoi;
	private Point editedRoutePoint;
	private LatLng lastUserLocation;

	/**
	 * Bit n set: public transport type n may be used.
	 */
	public static final int ALL_TRANSPORT_FLAGS = 0x3FF;
	/**
	 * Starts with every type allowed; resetTransportFlags returns to this value.
	 */
	private int transportFlags = ALL_TRANSPORT_FLAGS;
	private final List<MapLayerData> transportPaths = new ArrayList<>();
	private final List<Marker> transportMarkers = new ArrayList<>();
	private LatLng transportStartPoint;
	private LatLng transportEndPoint;
	private Marker transportStartMarker;
	private Marker transportEndMarker;
	/**
	 * Zero stands for "now"; see getTransportStartTime.
	 */
	private long transportStartTime;
	private int transportMenuType = -1;
	private Plan transportPlan;
	private Itinerary currentItinerary;
	private Leg currentLeg;
	private boolean settingTransport;
	private boolean transportDetailsOpen;
	private boolean transportRouteOpen;
	private boolean forceOnlineMap;

	private String currentSubdestinationId;
	private String previousSubdestinationId;
	private String currentSpeType;
	private String selectedPoiId;
	private String nodeIdFromLink;
	private String poiIdFromLink;
	private PoiItem favoritePoiFromLink;
	private City returnToCityInfo;
	private String lastOpenedService;
	private String partnersHistorySearchWord;
	private String selectedCurrencyFrom;
	private String selectedCurrencyTo;
	private Comment justMadeComment;
	private long servicesLoaded;
	private final Set<String> lastReadNews = new HashSet<>();
	private final Map<String, Object> poiTodayEvents = new ConcurrentHashMap<>();
	private final List<String> userPOIsMinusTemporal = new ArrayList<>();
	private final List<PoiItem> userPOIsPlusTemporal = new ArrayList<>();
	private Set<String> previousBeaconIds = new HashSet<>();

	private boolean askedForVitalPermissions;
	private boolean backroundMusicPlaying;
	private boolean stoppedByFinger;
	private boolean beaconsChildActive;
	private boolean beaconsGridActivityRunning;
	private boolean singleBeaconActivityRunning;
	private boolean beaconMaintenanceEnabled = true;
	private boolean favoritesMode;
	private boolean registerMode;
	private boolean skipAskingAfterScan;
	private boolean showPlay;
	private boolean smallDevice;
	private boolean splashForMainPage;
	private boolean journalPlaybackMode;
	private boolean generalTrackersRefreshing;
	private boolean userPushPullViaRestRunning;
	/**
	 * Set by markNormalStart and by setDestinationAndSetFields; nothing here sets it back to
	 * false.
	 */
	private boolean normalStart;

	//region Loaded content

	public AppDataContainer getContainer() {
		return container;
	}

	/**
	 * Replaces the container without the route-number reset and the normalStart flag that
	 * setDestinationAndSetFields applies.
	 */
	public void setContainer(AppDataContainer container) {
		this.container = container;
	}

	/**
	 * Takes a newly loaded container: its content is what the lookups answer from now on.
	 */
	public void setDestinationAndSetFields(AppDataContainer container) {
		this.container = container;
		// A new empty map, so route numbers from the previous content do not survive.
		// setRoutesStringIdsToIntegers must be called again to fill it.
		routesStringIdsToIntegers = new HashMap<>();
		normalStart = true;
	}

	public DestinationDAO getDestination() {
		return container != null ? container.destination : null;
	}

	/**
	 * Drops the city content; the container no longer names a destination.
	 */
	public void setDestination(DestinationDAO destination) {
		// With no container loaded the value is dropped. Passing null leaves the partner content
		// in place while every city lookup answers null.
		if (container != null) {
			container.destination = destination;
		}
	}

	public HotelDAO getHotelInfo() {
		return container != null ? container.hotelInfo : null;
	}

	public boolean getWasContainerUpdated() {
		return wasContainerUpdated;
	}

	public void setWasContainerUpdated(boolean wasContainerUpdated) {
		this.wasContainerUpdated = wasContainerUpdated;
	}

	public ContainerUpdateStatus getContainerUpdateStatus() {
		return containerUpdateStatus;
	}

	public void setContainerUpdateStatus(ContainerUpdateStatus containerUpdateStatus) {
		this.containerUpdateStatus = containerUpdateStatus;
	}

	public ConcurrentHashMap<String, SQLiteDatabase> getLiteDbs() {
		return liteDbs;
	}

	public ConcurrentHashMap<String, JsonDoc> getLiteJsonDocs() {
		return liteJsonDocs;
	}

	public List<City> getCitiesInfo() {
		return citiesInfo;
	}

	public void setCitiesInfo(CitiesContainer cities) {
		// A null container leaves the list null, and getCityInfoById then finds nothing.
		this.citiesInfo = cities != null ? cities.getList() : null;
	}

	public City getCityInfoById(String cityId) {
		// Returns the first city with an equal id; a null id or an unloaded list gives null.
		if (citiesInfo != null && cityId != null) {
			for (City city : citiesInfo) {
				if (cityId.equals(city.getId())) {
					return city;
				}
			}
		}
		return null;
	}

	public Meteo getMeteo() {
		return container != null ? container.meteo : null;
	}

	public MapClusterListDoc getCrowdInfo() {
		return container != null ? container.crowdInfo : null;
	}

	public long getAdsFrequency() {
		// Zero when there is no container or no ads settings; the two getters below follow the
		// same rule.
		return container != null && container.adsSettings != null ? container.adsSettings.adsFrequency : 0;
	}

	public long getAdsMoratorium() {
		return container != null && container.adsSettings != null ? container.adsSettings.adsMoratorium : 0;
	}

	public long getAdsViewTime() {
		return container != null && container.adsSettings != null ? container.adsSettings.adsViewTime : 0;
	}

	public PoiTagIndex getFilterPoiCache() {
		return container != null && container.poiTagIndexDoc != null ? container.poiTagIndexDoc.poiTagIndex : null;
	}

	public AdsNodeTagIndex getFilterAdsCache() {
		return container != null && container.adsTagIndexDoc != null ? container.adsTagIndexDoc.adsNodeTagIndex : null;
	}

	public String getOffersRootNodeId() {
		return container != null ? container.parentSpecialNodeId : null;
	}

	public List<SpecialOffer> getSpecialOffers() {
		// Builds one offer for each child id of the offers root that resolves through getNodeById;
		// unknown children are skipped. When there is no root the list is empty.
		List<SpecialOffer> offers = new ArrayList<>();
		Node root = getNodeById(getOffersRootNodeId());
		if (root != null && root.getChildNodeIds() != null) {
			for (String id : root.getChildNodeIds()) {
				Node node = getNodeById(id);
				if (node != null) {
					// Missing params are replaced with an empty map, so category and address
					// become null instead of throwing. A value there that is not a String throws
					// ClassCastException at the casts below.
					Map<String, Object> params = node.getParams() != null ? node.getParams() : new HashMap<String, Object>();
					Object discount = params.get("discount");
					String[] images = node.getMainImages();
					// Any Number discount is truncated, so 15.7 gives 15; a missing or non-numeric
					// discount gives 0. The image is the first main image, or null when there is
					// none.
					SpecialOffer offer = new SpecialOffer(discount instanceof Number ? ((Number) discount).intValue() : 0, node.getName(),
							(String) params.get("category"), (String) params.get("address"), new LatLng(node.getLat(), node.getLng()),
							images != null && images.length > 0 ? images[0] : null);
					offer.setShopId(id);
					offers.add(offer);
				}
			}
		}
		return offers;
	}

	//endregion

	//region Lookups

	/**
	 * The partner's node of that id, else the city's.
	 */
	public Node getNodeById(String id) {
		// Checked before either lookup, so neither DAO is asked for a null id.
		if (id == null || container == null) {
			return null;
		}
		// The partner is asked first, so a partner node hides a city node that has the same id.
		Node node = getPartnerNodeById(id);
		return node != null ? node : getDestinationNodeById(id);
	}

	public Node getPartnerNodeById(String id) {
		return container != null && container.hotelInfo != null ? container.hotelInfo.getNodeById(id) : null;
	}

	public Node getDestinationNodeById(String id) {
		return container != null && container.destination != null ? container.destination.getNodeById(id) : null;
	}

	/**
	 * The city node whose JSON holds the fragment, e.g. a link to a POI grid of one tag.
	 */
	public Node getDestinationNodeByLikeParameter(String fragment) {
		return container != null && container.destination != null ? container.destination.getNodeByLikeParameter(fragment) : null;
	}

	public boolean isCityNode(String id) {
		// True only for ids in the city content, even when the partner also has a node with that
		// id.
		return getDestinationNodeById(id) != null;
	}

	/**
	 * The partner's POI of that id, else the city's, else one of the user's own points.
	 */
	public PoiItem getPoiById(String id) {
		if (id == null || container == null) {
			return null;
		}
		// Same order as getNodeById: partner, then city, then user points.
		PoiItem poi = container.hotelInfo != null ? container.hotelInfo.getPoiById(id) : null;
		if (poi == null) {
			poi = getDestinationPoiById(id);
		}
		if (poi == null) {
			// User points are searched only when neither content has the id, by a linear scan that
			// returns the first match.
			for (PoiItem userPoi : userPOIsPlusTemporal) {
				if (id.equals(userPoi.getId())) {
					return userPoi;
				}
			}
		}
		return poi;
	}

	public PoiItem getAGPoiById(String id) {
		return getPoiById(id);
	}

	public PoiItem getDestinationPoiById(String id) {
		return container != null && container.destination != null ? container.destination.getPoiById(id) : null;
	}

	public String getDestinationPoiTitleById(String id) {
		PoiItem poi = getDestinationPoiById(id);
		return poi != null ? poi.getName() : null;
	}

	/**
	 * The city's POIs; with the flag, the user's own points as well.
	 */
	public List<PoiItem> getPOIs(boolean withUserPois) {
		// Copied into a new list, so adding the user points never changes the list the DAO
		// returned. User points come after the city's.
		List<PoiItem> pois = new ArrayList<>(getDestAGPOIs());
		if (withUserPois) {
			pois.addAll(userPOIsPlusTemporal);
		}
		return pois;
	}

	public List<PoiItem> getPOIs(Collection<String> ids) {
		// Keeps the order of the ids and silently skips unknown ones. A repeated id yields the
		// same POI twice, and a null collection throws.
		List<PoiItem> pois = new ArrayList<>();
		for (String id : ids) {
			PoiItem poi = getPoiById(id);
			if (poi != null) {
				pois.add(poi);
			}
		}
		return pois;
	}

	public List<PoiItem> getDestAGPOIs() {
		// A new empty list when no city content is loaded, so callers may iterate without a null
		// check.
		return container != null && container.destination != null ? container.destination.getAGPOIs() : new ArrayList<PoiItem>();
	}

	public List<PoiItem> getDestAGPOIsShrunk(Collection<String> ids) {
		return container != null && container.destination != null ? container.destination.getAGPOIs(ids) : new ArrayList<PoiItem>();
	}

	public int howManyMatch(String search, Collection<String> ids) {
		return container != null && container.destination != null ? container.destination.howManyMatch(search, ids) : 0;
	}

	public List<PoiTagKeys> getPOITagKeys() {
		return container != null && container.destination != null ? container.destination.getPOITagKeys() : new ArrayList<PoiTagKeys>();
	}

	/**
	 * The POI standing for the partner's own place.
	 */
	public PoiItem getHotelPoi() {
		// Built fresh on each call, always with the id "hotel_location". It is null when there is
		// no partner or the partner has no location.
		HotelDAO hotel = getHotelInfo();
		if (hotel == null || hotel.getHotelLocation() == null) {
			return null;
		}
		Poi poi = new Poi();
		poi.setId("hotel_location");
		poi.setTitle(hotel.getName());
		poi.setLocation(hotel.getHotelLocation());
		return new PoiItem(poi);
	}

	/**
	 * Ids of the partner's nodes of type NEWS.
	 */
	public List<String> getAllNewsNodesIds() {
		List<String> ids = new ArrayList<>();
		HotelDAO hotel = getHotelInfo();
		if (hotel != null) {
			for (Node node : hotel.getNodes().values()) {
				// Matches the node's type string against the enum constant's name. The ids come in
				// the iteration order of the partner's node map.
				if (Node.NODE_TYPE.NEWS.name().equals(node.getType())) {
					ids.add(node.getId());
				}
			}
		}
		return ids;
	}

	public Set<String> getLastReadNews() {
		return lastReadNews;
	}

	/**
	 * The partner's beacon addresses, each with the ids of the items it opens: the "beacons"
	 * parameter of the hotel info document, beside "beaconInterval".
	 */
	@SuppressWarnings("unchecked")
	private Map<String, List<String>> getBeaconItems() {
		HotelDAO hotel = getHotelInfo();
		// The path is walked only while each step is non-null, so a partial hotel document gives
		// no beacons rather than an exception.
		Object beacons = hotel != null && hotel.hotelDoc != null && hotel.hotelDoc.hotelInfoDoc != null
				&& hotel.hotelDoc.hotelInfoDoc.params != null ? hotel.hotelDoc.hotelInfoDoc.params.get("beacons") : null;
		// Anything other than a Map counts as no beacons. The cast is not checked, so a value that
		// is not a list of strings fails only where it is used.
		return beacons instanceof Map ? (Map<String, List<String>>) beacons : new HashMap<>();
	}

	public List<String> getItemIdsFromBeacon(String beaconId) {
		// A copy is returned, so callers cannot change the stored lists. A null or unknown beacon
		// gives an empty list.
		List<String> ids = beaconId != null ? getBeaconItems().get(beaconId) : null;
		return ids != null ? new ArrayList<>(ids) : new ArrayList<>();
	}

	public List<String> getAllBeaconItemIds() {
		// An item that belongs to several beacons appears once for each of them.
		List<String> ids = new ArrayList<>();
		for (List<String> items : getBeaconItems().values()) {
			ids.addAll(items);
		}
		return ids;
	}

	public int getBeaconInterval() {
		HotelDAO hotel = getHotelInfo();
		Object interval = hotel != null && hotel.hotelDoc != null && hotel.hotelDoc.hotelInfoDoc != null
				&& hotel.hotelDoc.hotelInfoDoc.params != null ? hotel.hotelDoc.hotelInfoDoc.params.get("beaconInterval") : null;
		// Falls back to 60 when the value is missing or not a number; any Number is truncated, so
		// 30.5 gives 30.
		return interval instanceof Number ? ((Number) interval).intValue() : 60;
	}

	//endregion

	//region Routes

	public List<MapItem> getRoutes() {
		List<MapItem> routes = new ArrayList<>();
		DestinationDAO destination = getDestination();
		if (destination != null) {
			// Numbers the routes from 1 in the DAO's order. New RouteItems are built on each call,
			// so items from two calls are different objects.
			int index = 1;
			for (com.cyrotia.mtg.model.mobile.Route route : destination.getRoutes()) {
				routes.add(new RouteItem(route, index++));
			}
		}
		return routes;
	}

	public MapItem getRoute(String routeId) {
		DestinationDAO destination = getDestination();
		RouteEntry entry = destination != null ? destination.getRoute(routeId) : null;
		// The number comes from the DAO's own entry, not from a count taken here.
		return entry != null ? new RouteItem(entry.route, entry.index) : null;
	}

	public MapItem getSelectedRoute() {
		// Rebuilds the full route list on each call to find one item.
		return BaseItem.findById(getRoutes(), selectedRouteId);
	}

	public int getSelectedRouteId() {
		return selectedRouteId;
	}

	public void setSelectedRouteId(int selectedRouteId) {
		this.selectedRouteId = selectedRouteId;
	}

	public Map<String, Integer> getRoutesStringIdsToIntegers() {
		return routesStringIdsToIntegers;
	}

	/**
	 * Numbers the city's routes from 1 in their stored order.
	 */
	public void setRoutesStringIdsToIntegers() {
		// Built in a local map and assigned at the end, so a reader sees either the old map or the
		// complete new one. Ids "a", "b" give a=1 and b=2; with no city content the result is
		// empty.
		Map<String, Integer> ids = new HashMap<>();
		DestinationDAO destination = getDestination();
		if (destination != null) {
			int index = 1;
			for (String id : destination.getRoutesIds()) {
				ids.put(id, index++);
			}
		}
		routesStringIdsToIntegers = ids;
	}

	//endregion

	//region Images and media

	public static Drawable getSpinner() {
		// Static, and needs AGApplication.instance to be set before it is called.
		return AGApplication.instance.getResources().getDrawable(R.drawable.spinner_frame_transparent);
	}

	public Drawable getImageByName(String name) {
		// This and the image overloads below only forward to ResourceProvider, passing 0 for its
		// two int arguments where they take them.
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(name);
	}

	public Drawable getImageByName(String name, ImageView imageView) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(name, imageView, 0, 0);
	}

	public Drawable getImageByName(String name, ImageView imageView, Map<String, Drawable> skipList) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(name, imageView, 0, 0, skipList);
	}

	public Drawable getImageByName(String name, ImageView imageView, Activity activity, Drawable placeholder, boolean abortOnLongRequest) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(name, imageView, activity, placeholder, abortOnLongRequest);
	}

	public Drawable getBackgroundImageByName(String name, LinearLayout layout, ImageView imageView, boolean smallPicture, boolean mediumSize, boolean cityPicture) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(name, layout, imageView, 0, 0, smallPicture, mediumSize, cityPicture);
	}

	public Drawable getBackgroundImageByName(String name, LinearLayout layout, ImageView imageView, boolean smallPicture, boolean mediumSize, boolean cityPicture, boolean b) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(name, layout, imageView, 0, 0, smallPicture, mediumSize, cityPicture, b);
	}

	public Drawable getBackgroundImageByName(String name, LinearLayout layout, ImageView imageView, boolean smallPicture, boolean mediumSize, boolean cityPicture,
			ChooseDestinationMapView mapView, City city, CountryInfo countryInfo) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(name, layout, imageView, 0, 0, smallPicture, mediumSize, cityPicture, mapView, city, countryInfo);
	}

	public Drawable getBackgroundImageByName2(String name, LinearLayout layout, ImageView imageView, boolean smallIcon, boolean circle, boolean roundedCorners, BooleanHolder output) {
		return ResourceProvider.getInstance().getDrawableResourceByNameFromMedia2(name, layout, imageView, 0, 0, smallIcon, circle, roundedCorners, output);
	}

	/**
	 * The image of a full URL from the REST image cache; when not cached yet it is downloaded in
	 * the background into the view's background, and null is returned.
	 */
	public Drawable getBackgroundImageByUrlAsIs(String url, ImageView imageView) {
		// The request carries the view, so a download started below can fill that view when it
		// finishes.
		return getImageByUrlAsIs(url, new ImageRequest(url, imageView));
	}

	public Drawable getImageByUrlAsIsNotBackground(String url, ImageView imageView) {
		return getImageByUrlAsIs(url, new ImageRequest(url, imageView, true));
	}

	public Drawable getImageByUrlAsIs(String url, ImageRequest request) {
		// The cache file is named after the last path segment, so "a/b/pic.jpg" is looked up as
		// RESTImageCache/pic.jpg. Two URLs that end in the same file name share one cached file.
		File cached = new File(AppState.getStoragePath() + File.separator + "RESTImageCache", url.substring(url.lastIndexOf('/') + 1));
		if (cached.exists()) {
			return Drawable.createFromPath(cached.getPath());
		}
		// A download starts only when AppState reports a data connection and the URL has not
		// failed before. Null is returned either way; the request delivers the image later.
		if (AppState.isMobileDataConnected() && !isNotFoundOnServer(url)) {
			new ImageDownloadTask().execute(request);
		}
		return null;
	}

	public Drawable getImageByNameFromREST(String url) {
		Bitmap bitmap = ResourceProvider.getInstance().getBitmapResourceByNameFromMedia(url);
		// Null when ResourceProvider has no bitmap for the URL.
		return bitmap != null ? new BitmapDrawable(AGApplication.instance.getResources(), bitmap) : null;
	}

	public Drawable getVideoThumbnail(String name) {
		return ResourceProvider.getInstance().getDrawableVideoResourceByName(name);
	}

	public InputStream getVideoResourceInputStream(String name) {
		return ResourceProvider.getInstance().getVideoResourceInputStream(name);
	}

	public InputStream getVideoResourceInputStreamFromGallery(String name) {
		return ResourceProvider.getInstance().getVideoResourceInputStreamFromGallery(name);
	}

	public FileDescriptor getAudioResourceAssetDescriptor(String name) {
		return ResourceProvider.getInstance().getAudioResourceAssetDescriptorByName(name);
	}

	public Drawable getBannerAdById(String id) {
		return ResourceProvider.getInstance().getBannerAdById(id);
	}

	public Drawable getFrameAdById(String id, ImageView button) {
		return ResourceProvider.getInstance().getFrameAdById(id, button);
	}

	/**
	 * The caption stored with a media file, by its file name.
	 */
	public String getImageInfoByName(String name) {
		// Any missing piece gives null instead of throwing.
		if (name == null || container == null || container.mediaAttributes == null) {
			return null;
		}
		// Looked up by file name only, so "x/y/a.jpg" and "a.jpg" find the same caption.
		return container.mediaAttributes.get(name.substring(name.lastIndexOf('/') + 1));
	}

	/**
	 * Up to max photos of the POI, each as an array indexed by ImageFilter that holds the size
	 * asked for.
	 */
	public List<Drawable[]> getImages(PoiItem poi, ImageFilter filter, int max) {
		List<Drawable[]> images = new ArrayList<>();
		// A null POI or a POI with no photos gives an empty list.
		if (poi == null || poi.getPhotoImages() == null) {
			return images;
		}
		for (ImageSet set : poi.getPhotoImages()) {
			// Stops once max entries exist, so max 0 gives an empty list.
			if (images.size() >= max) {
				break;
			}
			// Each array has one slot per ImageFilter, and only the slot of the chosen filter is
			// filled. With MOBILE, index 1 holds the image and indices 0 and 2 stay null.
			Drawable[] sizes = new Drawable[ImageFilter.values().length];
			// TABLET uses the tablet URL, THUMB the thumb URL and MOBILE the mobile URL.
			sizes[filter.ordinal()] = getImageByName(filter == ImageFilter.TABLET ? set.getTabletUrl()
					: filter == ImageFilter.THUMB ? set.getThumbUrl() : set.getMobileUrl());
			images.add(sizes);
		}
		return images;
	}

	public List<Drawable[]> getImages(PoiItem poi, ImageFilter filter) {
		return getImages(poi, filter, Integer.MAX_VALUE);
	}

	public List<String> getImageInfos(PoiItem poi) {
		// One caption per photo, in photo order, looked up by mobile URL. Photos without a caption
		// give null entries, so indexes still line up with getImages.
		List<String> infos = new ArrayList<>();
		if (poi != null && poi.getPhotoImages() != null) {
			for (ImageSet set : poi.getPhotoImages()) {
				infos.add(getImageInfoByName(set.getMobileUrl()));
			}
		}
		return infos;
	}

	/**
	 * The route's photo, normal and thumb.
	 */
	public DrawablePair getImages(MapItem route) {
		// The route must not be null; a route without an image set gives a pair of nulls.
		ImageSet set = route.getImageSet();
		if (set == null) {
			return new DrawablePair(null, null);
		}
		return new DrawablePair(getImageByName(set.getMobileUrl()), getImageByName(set.getThumbUrl()));
	}

	public boolean checkNodeImage(Node node) {
		return node != null && node.getImages() != null && !node.getImages().isEmpty();
	}

	public boolean checkNodeMainImage(Node node) {
		return node != null && node.getMainImages() != null && node.getMainImages().length > 0;
	}

	public boolean checkSpecialOfferImage(SpecialOffer offer) {
		return offer != null && offer.getImage() != null && !offer.getImage().isEmpty();
	}

	public Bitmap getImageFromCache(String name) {
		return imageCache.get(name);
	}

	public void putImageToCache(String name, Bitmap bitmap) {
		// Null names or bitmaps are ignored, so a failed load leaves no entry and the name is
		// tried again later.
		if (name != null && bitmap != null) {
			imageCache.put(name, bitmap);
		}
	}

	public int getImagesFromCacheSize() {
		return imageCache.size();
	}

	public Drawable getIconFromCache(String url) {
		return iconCache.get(url);
	}

	public void putIconToCache(String url, Drawable icon) {
		if (url != null && icon != null) {
			iconCache.put(url, icon);
		}
	}

	public BitmapDrawable getPhotoFromCache(PoiItem poi) {
		// The POI must not be null. The cast cannot fail because putPhotoToCache stores only
		// BitmapDrawables.
		return (BitmapDrawable) photoCache.get(poi.getId());
	}

	public void putPhotoToCache(PoiItem poi, Drawable photo) {
		// Drawables that are not bitmaps are dropped.
		if (photo instanceof BitmapDrawable) {
			photoCache.put(poi.getId(), photo);
		}
	}

	public void setCachingFinishedListener(CachingFinishedListener listener) {
		this.cachingFinishedListener = listener;
	}

	/**
	 * Loads the thumbs of the city's sights into the image cache in the background.
	 */
	public void cacheSights() {
		if (cachingFinished) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a new named thread, so the caller returns at once.
				for (PoiItem poi : getDestAGPOIs()) {
					String img = poi.getImg();
					if (img == null) {
						continue;
					}
					// The thumb name replaces "-mobile." with "-thumb.", so "x-mobile.jpg" becomes
					// "x-thumb.jpg". Names without that part are used unchanged.
					String thumb = img.replace("-mobile.", "-thumb.");
					if (getImageFromCache(thumb) == null) {
						putImageToCache(thumb, ResourceProvider.getInstance().getBitmapResourceByNameFromMedia(thumb));
					}
				}
				// Set even when some thumbs could not be loaded. The listener is called on this
				// worker thread, not on the UI thread.
				cachingFinished = true;
				if (cachingFinishedListener != null) {
					cachingFinishedListener.onCachingFinished();
				}
			}
		}, "cacheSights").start();
	}

	public Drawable getDrawableForUserComments(PoiItem comment, boolean thumb) {
		String img = comment.getImg();
		if (img == null) {
			return null;
		}
		// The thumb is derived by the same "-mobile." to "-thumb." rule as in cacheSights, and
		// read from the gallery.
		return ResourceProvider.getInstance().getDrawableResourceByNameFromGallery(thumb ? img.replace("-mobile.", "-thumb.") : img);
	}

	/**
	 * Where the media of a journal comment is kept on the device.
	 */
	public String getUrlInCommentFolder(PoiItem comment) {
		String img = comment.getImg();
		// The comment must have an image; a null image throws. Only its file name is kept, under
		// the comments folder of the data directory.
		return AppState.getDataDir() + File.separator + "comments" + File.separator + img.substring(img.lastIndexOf('/') + 1);
	}

	public static boolean isNotFoundOnServer(String url) {
		return notFoundOnServer.contains(url);
	}

	public static void reportUrlNotFoundOnServer(String url) {
		// Shared by every thread; nothing here ever clears it, so a URL that failed once is not
		// requested again.
		notFoundOnServer.add(url);
	}

	/**
	 * True when the city lists the site of the URL as one to open inside the app.
	 */
	public static boolean useEmbededBrowser(String url) {
		AppDataContainer c = instance.container;
		// False when the URL is null, nothing is loaded or the city lists no sites.
		if (url == null || c == null || c.destinationInfoDoc == null || c.destinationInfoDoc.checkedWebSites == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		for (String site : c.destinationInfoDoc.checkedWebSites) {
			// Reads as (host ends with site) or (URL starts with site). So a site "b.c" matches
			// host "a.b.c", and a site given as a URL prefix matches by that prefix.
			if (host != null && host.endsWith(site) || url.startsWith(site)) {
				return true;
			}
		}
		return false;
	}

	//endregion

	//region Downloads

	public Map<String, Timer> getCheckDlsTimer2() {
		return checkDlsTimer2;
	}

	public Map<String, Timer> getCheckDlsTimerForMap2() {
		return checkDlsTimerForMap2;
	}

	public Map<String, Timer> getCheckDlsTimerForHotel2() {
		return checkDlsTimerForHotel2;
	}

	public Map<String, Integer> getCitiesTotalPercents() {
		return citiesTotalPercents;
	}

	public Map<String, Integer> getHotelsPercents() {
		return hotelsPercents;
	}

	public static boolean isHotelAvaliableOffline(String hotelId) {
		// Only the exact string "100" counts as complete; any other value or a missing entry gives
		// false.
		return "100".equals(AppPreferences.instance.getJsonMap("hotelsLoad").get(hotelId));
	}

	/**
	 * Downloads the media of a city (its content and ads) and keeps its percentage in
	 * "citiesViewMode" until all files are there. The city's content must have been read
	 * (JsonRequestHelper.downloadCityBasesAndFiles).
	 */
	public void startTimerForCityMap(final String destId, final String language) {
		final JsonDoc city = JsonRequestHelper.jDocForCitiesMap.get(destId);
		// Without the city's document nothing is downloaded; the content is read on its own thread
		// instead. The method does not call itself afterwards, so the download starts only when a
		// caller calls it again.
		if (city == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Checked again on the new thread, so no second read starts if the city was
					// loaded in the meantime.
					if (JsonRequestHelper.jDocForCitiesMap.get(destId) == null) {
						JsonRequestHelper.downloadCityBasesAndFiles(destId, language);
					}
				}
			}, "loadCity_" + destId).start();
			return;
		}
		final JsonDoc ads = JsonRequestHelper.jDocForCitiesAdsMap.get(destId);
		// The database names; the city's name includes the language, so each language is its own
		// database.
		final String cityName = "city_" + destId + "_" + language;
		final String adsName = "cityads_" + destId;
		// Clears an earlier interrupt, so a restart downloads again.
		isInterruptLoading.put(destId, Boolean.FALSE);
		// City files and ads run under separate keys, so they can run at the same time and
		// restarting one stops only its own previous timer.
		startDownload(checkDlsTimer2, destId, cityName, city.mediaUrls, city.langMediaUrls);
		if (ads != null) {
			startDownload(checkDlsTimer2, destId + "_ads", adsName, ads.cityadsMediaUrls, null);
		}
		scheduleCheck(checkDlsTimerForMap2, destId, new TimerTask() {
			@Override
			public void run() {
				// One percentage over city and ads files together; the partner arguments are null.
				int percent = JsonRequestHelper.checkDownloadPercentage(AppState.getMediaPath(), null, null, null,
						cityName, city.mediaUrls, city.langMediaUrls, ads != null ? adsName : null, ads != null ? ads.cityadsMediaUrls : null);
				citiesTotalPercents.put(destId, percent);
				// With mustExist true, the value is written only when the city already has an
				// entry and that entry is not "online".
				storePercent("citiesViewMode", destId, percent, true);
				// Only the check timer is stopped here; the download timers end on their own when
				// their loop finishes.
				if (percent >= 100) {
					stopTimer(checkDlsTimerForMap2, destId);
				}
			}
		});
	}

	/**
	 * The same for the current partner, with its percentage in "hotelsLoad".
	 */
	public void startTimerForHotel() {
		// The partner id and language come from preferences. Without a loaded document for that id
		// nothing happens.
		final String hotelId = AppPreferences.instance.getHotelId();
		final JsonDoc hotel = hotelId != null ? JsonRequestHelper.jDocForHotelsMap.get(hotelId) : null;
		if (hotel == null) {
			return;
		}
		final String hotelName = "hotel_" + hotelId + "_" + AppPreferences.instance.getHotelLanguage();
		isInterruptLoading.put(hotelId, Boolean.FALSE);
		// A null timer map means this download is not tracked, so it cannot be stopped by key;
		// only isInterruptLoading can end its loop.
		startDownload(null, hotelId, hotelName, hotel.mediaUrls, hotel.langMediaUrls);
		scheduleCheck(checkDlsTimerForHotel2, hotelId, new TimerTask() {
			@Override
			public void run() {
				int percent = JsonRequestHelper.checkDownloadPercentage(AppState.getMediaPath(), hotelName, hotel.mediaUrls, hotel.langMediaUrls,
						null, null, null, null, null);
				hotelsPercents.put(hotelId, percent);
				// With mustExist false, the first percentage creates the entry.
				storePercent("hotelsLoad", hotelId, percent, false);
				if (percent >= 100) {
					stopTimer(checkDlsTimerForHotel2, hotelId);
				}
			}
		});
	}

	/**
	 * Restarts the download of the current city when it was left unfinished.
	 */
	public void resumeCurrentCityDownloadIfLoading() {
		String destId = AppPreferences.instance.getDestinationIdOrEmpty();
		String state = AppPreferences.instance.getJsonMap("citiesViewMode").get(destId);
		// Nothing is restarted when the city was never recorded, is set "online", is complete at
		// "100", or already has a check timer.
		if (state == null || state.equals("online") || state.equals("100") || checkDlsTimerForMap2.containsKey(destId)) {
			return;
		}
		// This may only start reading the city's content if its document is not loaded yet; see
		// startTimerForCityMap.
		startTimerForCityMap(destId, AppPreferences.instance.getDestinationLanguage());
	}

	/**
	 * Fetches the missing files of one content database on a timer thread, kept under the key
	 * while it runs.
	 */
	public void startDownload(final Map<String, Timer> timers, final String key, final String dbFullName,
			final Map<String, String> tabletUrls, final Map<String, String> legacyUrls) {
		// The media path is read once, when the call is made.
		final String mediaFolder = AppState.getMediaPath();
		// The timer runs on a daemon thread.
		final Timer timer = new Timer("download_" + key, true);
		if (timers != null) {
			// An earlier timer under the key is cancelled before the new one is stored.
			// Timer.cancel does not stop a task that is already running, so an earlier loop keeps
			// going unless isInterruptLoading is set.
			stopTimer(timers, key);
			timers.put(key, timer);
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The interrupt flag is read before each descriptor, so after an interrupt at most
				// the download in progress completes. Null descriptors are skipped.
				for (JsonRequestHelper.DownloadDescriptor descriptor : JsonRequestHelper.prepareMediaDb(MEDIA_DOMAIN, mediaFolder, dbFullName, tabletUrls, legacyUrls)) {
					if (descriptor != null && !Boolean.TRUE.equals(isInterruptLoading.get(key))) {
						JsonRequestHelper.downloadFiles(mediaFolder, descriptor);
					}
				}
				// The one-shot task cancels its own timer so the timer thread ends.
				timer.cancel();
				if (timers != null) {
					// Removes the entry only if it still maps to this timer, so a newer timer
					// stored under the same key stays in place.
					timers.remove(key, timer);
				}
			}
		}, 0);
	}

	public void scheduleCheck(Map<String, Timer> timers, String key, TimerTask task) {
		// Replaces any earlier timer under the key. The task first runs after two seconds and then
		// again two seconds after each run ends.
		stopTimer(timers, key);
		Timer timer = new Timer("check_" + key, true);
		timers.put(key, timer);
		timer.schedule(task, DOWNLOAD_CHECK_INTERVAL, DOWNLOAD_CHECK_INTERVAL);
	}

	public static void stopTimer(Map<String, Timer> timers, String key) {
		// Removing first makes an unknown key a no-op and keeps a cancelled timer out of the map.
		Timer timer = timers.remove(key);
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Stores a percentage unless the entry was set online, or removed when it must exist.
	 */
	public static void storePercent(String mapKey, String id, int percent, boolean mustExist) {
		// The read-modify-write of the preference map happens under the lock, so two check timers
		// cannot overwrite each other's update.
		synchronized (CITIES_MONITOR) {
			Map<String, String> map = AppPreferences.instance.getJsonMap(mapKey);
			String state = map.get(id);
			// An existing entry other than "online" is overwritten. A missing entry is created
			// only when mustExist is false, and "online" is always kept.
			if (state != null ? !state.equals("online") : !mustExist) {
				map.put(id, "" + percent);
				AppPreferences.instance.putJsonMap(map, mapKey);
			}
		}
	}

	public AtomicInteger getLoadedPdfProgress(String name) {
		// Locked, so two callers asking for a new name share one counter instead of each creating
		// its own.
		synchronized (loadedPdfProgress) {
			AtomicInteger progress = loadedPdfProgress.get(name);
			if (progress == null) {
				progress = new AtomicInteger();
				loadedPdfProgress.put(name, progress);
			}
			return progress;
		}
	}

	public void setLoadedPdfProgress(String name, AtomicInteger progress) {
		// Replaces any counter under the name without taking the lock used by
		// getLoadedPdfProgress.
		loadedPdfProgress.put(name, progress);
	}

	public Map<String, AtomicInteger> getLoadedPdfProgressMap() {
		return loadedPdfProgress;
	}

	public long getTimeOfLastCheckOfDbTimestamp() {
		return timeOfLastCheckOfDbTimestamp;
	}

	public void setTimeOfLastCheckOfDbTimestamp(long time) {
		this.timeOfLastCheckOfDbTimestamp = time;
	}

	//endregion

	//region Periodic refresh

	public boolean getAppDataUpdate() {
		return appDataUpdate;
	}

	/**
	 * Refreshes the content from the server every few minutes on its own thread.
	 */
	public synchronized void startAppDataUpdate() {
		// A call while the refresh is on does nothing, so there is only ever one pending cycle.
		if (appDataUpdate) {
			return;
		}
		appDataUpdate = true;
		timeOfLastCycle = System.currentTimeMillis();
		// The thread is built once and reused after stopAppDataUpdate. Only
		// clearAppDataUpdateHandler drops it.
		if (appDataUpdateHandler == null) {
			appDataUpdateThread = new HandlerThread(getRandomString() + "_appDataUpdate");
			appDataUpdateThread.start();
			appDataUpdateHandler = new Handler(appDataUpdateThread.getLooper());
		}
		// The first refresh runs one interval after start, not at once.
		appDataUpdateHandler.postDelayed(updateCycle, APP_DATA_UPDATE_INTERVAL);
	}

	public final Runnable updateCycle = new Runnable() {
		@Override
		public void run() {
			// A run that was already executing when stopAppDataUpdate was called ends here without
			// refreshing.
			if (!appDataUpdate) {
				return;
			}
			timeOfLastCycle = System.currentTimeMillis();
			// Without a connection the refresh is skipped, but the cycle still reposts itself.
			if (AppState.isMobileDataConnected()) {
				synchronizedAppDataUpdate();
			}
			// Copied to a local because clearAppDataUpdateHandler may set the field to null from
			// another thread.
			Handler handler = appDataUpdateHandler;
			if (appDataUpdate && handler != null) {
				handler.postDelayed(this, APP_DATA_UPDATE_INTERVAL);
			}
		}
	};

	public synchronized void stopAppDataUpdate() {
		appDataUpdate = false;
		if (appDataUpdateHandler != null) {
			// Removes only the pending run. A run in progress finishes, then sees the flag false
			// and does not repost.
			appDataUpdateHandler.removeCallbacks(updateCycle);
		}
	}

	public synchronized void clearAppDataUpdateHandler() {
		if (appDataUpdateHandler != null) {
			// Drops every pending message before quitting the looper. appDataUpdate is left as it
			// is, so unless stopAppDataUpdate ran first, startAppDataUpdate returns early and no
			// cycle runs again.
			appDataUpdateHandler.removeCallbacksAndMessages(null);
			appDataUpdateThread.quit();
			appDataUpdateHandler = null;
			appDataUpdateThread = null;
		}
	}

	/**
	 * Reads newer content from the server into the container, if there is any.
	 */
	public void synchronizedAppDataUpdate() {
		// Runs on the refresh thread and fills the container in place, so the lookups see the new
		// content without a new container being set.
		JsonRequestHelper.fillAppDataContainer(container, true, true);
	}

	/**
	 * Chat polling threads run while their name holds the last chat name; a new name ends them.
	 */
	public void stopChatDataUpdate() {
		lastChatName = getRandomString();
	}

	public long getTimeOfLastCall() {
		return timeOfLastCall;
	}

	public void setTimeOfLastCall(long time) {
		this.timeOfLastCall = time;
	}

	public long getTimeOfLastCycle() {
		return timeOfLastCycle;
	}

	public void setTimeOfLastCycle(long time) {
		this.timeOfLastCycle = time;
	}

	public String getRandomString() {
		// Sixteen characters, each drawn by SecureRandom from 36 symbols, which gives about 82
		// bits of randomness.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
		}
		return sb.toString();
	}

	public String getRandomToken() {
		return randomToken;
	}

	public void setRandomToken(String randomToken) {
		this.randomToken = randomToken;
	}

	public String getLastChatName() {
		return lastChatName;
	}

	public void setLastChatName(String lastChatName) {
		this.lastChatName = lastChatName;
	}

	public String getLastThreadName_1() {
		return lastThreadName_1;
	}

	public void setLastThreadName_1(String name) {
		this.lastThreadName_1 = name;
	}

	public String getLastThreadName_3() {
		return lastThreadName_3;
	}

	public void setLastThreadName_3(String name) {
		this.lastThreadName_3 = name;
	}

	//endregion

	//region Map filter and search

	/**
	 * Forgets the map filters, e.g. when another city or partner is entered.
	 */
	public static void clearFilter() {
		// Leaves mapPOIFiltered, the position selector, the view presentation and the special mode
		// untouched.
		instance.mapOfNodeFilters = new HashMap<>();
		instance.mapFilter = null;
		instance.mapSearchWordFilter = "";
		instance.selectedTags.clear();
		instance.subTagIndexMap.clear();
		instance.listOfAllPossibleFilterMenuItems = null;
	}

	public Map<String, FilterWrapper> getMapOfNodeFilters() {
		return mapOfNodeFilters;
	}

	public void setMapOfNodeFilters(Map<String, FilterWrapper> mapOfNodeFilters) {
		this.mapOfNodeFilters = mapOfNodeFilters;
	}

	public List<FilterItem> getMapFilter() {
		return mapFilter;
	}

	public void setMapFilter(List<FilterItem> mapFilter) {
		this.mapFilter = mapFilter;
	}

	public String getMapSearchWordFilter() {
		return mapSearchWordFilter;
	}

	public void setMapSearchWordFilter(String mapSearchWordFilter) {
		this.mapSearchWordFilter = mapSearchWordFilter;
	}

	public String getMapPOIFiltered() {
		return mapPOIFiltered;
	}

	public void setMapPOIFiltered(String mapPOIFiltered) {
		this.mapPOIFiltered = mapPOIFiltered;
	}

	public Set<PoiTagIndex> getSelectedTags() {
		// Returned live; callers change the selection through this set.
		return selectedTags;
	}

	public Map<String, Set<PoiTagIndex>> getSubTagIndexMap() {
		return subTagIndexMap;
	}

	public List<FilterItem> getListOfAllPossibleFilterMenuItems() {
		return listOfAllPossibleFilterMenuItems;
	}

	public void setListOfAllPossibleFilterMenuItems(List<FilterItem> items) {
		this.listOfAllPossibleFilterMenuItems = items;
	}

	public String getFilterViewPresentation() {
		return filterViewPresentation;
	}

	public void setFilterViewPresentation(String filterViewPresentation) {
		this.filterViewPresentation = filterViewPresentation;
	}

	public MarkerFilter getPositionSelector() {
		return positionSelector;
	}

	public void setPositionSelector(MarkerFilter positionSelector) {
		this.positionSelector = positionSelector;
	}

	public boolean isMapFilterInSpecialMode() {
		return mapFilterInSpecialMode;
	}

	public boolean isClearSearch() {
		return clearSearch;
	}

	public void setClearSearch(boolean clearSearch) {
		this.clearSearch = clearSearch;
	}

	public void setCurrentSearchDbPath(String currentSearchDbPath) {
		this.currentSearchDbPath = currentSearchDbPath;
	}

	public void setGlobalSearchResult(HashMap<String, ILabelledImage> globalSearchResult) {
		this.globalSearchResult = globalSearchResult;
	}

	public Set<String> getLoadedNodesAsAsync() {
		return loadedNodesAsAsync;
	}

	public Map<String, MarkerMapData> getDisplayMarkerMapData() {
		return displayMarkerMapData;
	}

	public void removeDisplayMarkerMapData(Collection<String> keys) {
		// Removes every listed key that exists and ignores the rest.
		displayMarkerMapData.keySet().removeAll(keys);
	}

	public Map<String, RouteMapData> getDisplayRouteMapData() {
		return displayRouteMapData;
	}

	public void removeDisplayRouteMapData(Collection<String> keys) {
		displayRouteMapData.keySet().removeAll(keys);
	}

	public TreeMap<Integer, Integer> getSortedDistanceMap() {
		return sortedDistanceMap;
	}

	public void setSortedDistanceMap(TreeMap<Integer, Integer> sortedDistanceMap) {
		this.sortedDistanceMap = sortedDistanceMap;
	}

	//endregion

	//region Map routes and transport

	public MapLayerData getCalculatedRoutePath() {
		return calculatedRoutePath;
	}

	public void setCalculatedRoutePath(MapLayerData calculatedRoutePath) {
		this.calculatedRoutePath = calculatedRoutePath;
	}

	public Marker getCalculatedRouteEndMarker() {
		return calculatedRouteEndMarker;
	}

	public void setCalculatedRouteEndMarker(Marker marker) {
		this.calculatedRouteEndMarker = marker;
	}

	public MapLayerData getRouteCalculationArea() {
		return routeCalculationArea;
	}

	public void setRouteCalculationArea(MapLayerData routeCalculationArea) {
		this.routeCalculationArea = routeCalculationArea;
	}

	public Marker getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Marker startPoint) {
		this.startPoint = startPoint;
	}

	public Marker getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Marker endPoint) {
		this.endPoint = endPoint;
	}

	public Marker getSelectedMarker() {
		return selectedMarker;
	}

	public void setSelectedMarker(Marker selectedMarker) {
		this.selectedMarker = selectedMarker;
	}

	public boolean isSettingRoute() {
		return settingRoute;
	}

	public void setSettingRoute(boolean settingRoute) {
		this.settingRoute = settingRoute;
	}

	public float getSavedBearing() {
		return savedBearing;
	}

	public void setSavedBearing(float savedBearing) {
		this.savedBearing = savedBearing;
	}

	public UserRoute getEditedUserRoute() {
		return editedUserRoute;
	}

	public void setEditedUserRoute(UserRoute editedUserRoute) {
		this.editedUserRoute = editedUserRoute;
	}

	public PoiItem getEditedUserPoi() {
		return editedUserPoi;
	}

	public void setEditedUserPoi(PoiItem editedUserPoi) {
		this.editedUserPoi = editedUserPoi;
	}

	public Point getEditedRoutePoint() {
		return editedRoutePoint;
	}

	public void setEditedRoutePoint(Point editedRoutePoint) {
		this.editedRoutePoint = editedRoutePoint;
	}

	/**
	 * The base point and the choice between it and GPS are kept by FavoritesHelper, in
	 * favorites.json.
	 */
	public PoiItem getDistancePoi() {
		return FavoritesHelper.getDistancePoi();
	}

	public void setDistancePoi(PoiItem distancePoi) {
		FavoritesHelper.setDistancePoi(distancePoi);
	}

	/**
	 * Distances are measured from the base point when one is set and chosen, else from the
	 * user's current fix (null when there is none).
	 */
	public LatLng getDistanceLocation() {
		PoiItem distancePoi = getDistancePoi();
		// The base point is used only when one is set and the switch chooses it. Otherwise the
		// current fix is used, then the last known location.
		if (distancePoi != null && isCalcFromDistancePoi()) {
			return distancePoi.latLng;
		}
		LatLng fix = AppState.instance.getLastLocation();
		return fix != null ? fix : AppState.instance.getLastKnownLocation();
	}

	public boolean isCalcFromDistancePoi() {
		return FavoritesHelper.isCalcFromDistancePoi();
	}

	public void setCalcFromDistancePoi(boolean calcFromDistancePoi) {
		FavoritesHelper.setCalcFromDistancePoi(calcFromDistancePoi);
	}

	public LatLng getLastUserLocation() {
		return lastUserLocation;
	}

	public void setLastUserLocation(LatLng lastUserLocation) {
		this.lastUserLocation = lastUserLocation;
	}

	public int getTransportFlags() {
		return transportFlags;
	}

	public void setTransportFlags(int transportFlags) {
		// The value is stored as given, with no masking to ALL_TRANSPORT_FLAGS.
		this.transportFlags = transportFlags;
	}

	public void resetTransportFlags() {
		transportFlags = ALL_TRANSPORT_FLAGS;
	}

	public List<MapLayerData> getTransportPaths() {
		return transportPaths;
	}

	public List<Marker> getTransportMarkers() {
		return transportMarkers;
	}

	public LatLng getTransportStartPoint() {
		return transportStartPoint;
	}

	public void setTransportStartPoint(LatLng transportStartPoint) {
		this.transportStartPoint = transportStartPoint;
	}

	public LatLng getTransportEndPoint() {
		return transportEndPoint;
	}

	public void setTransportEndPoint(LatLng transportEndPoint) {
		this.transportEndPoint = transportEndPoint;
	}

	public Marker getTransportStartMarker() {
		return transportStartMarker;
	}

	public void setTransportStartMarker(Marker transportStartMarker) {
		this.transportStartMarker = transportStartMarker;
	}

	public Marker getTransportEndMarker() {
		return transportEndMarker;
	}

	public void setTransportEndMarker(Marker transportEndMarker) {
		this.transportEndMarker = transportEndMarker;
	}

	/**
	 * The departure time; 0 means now.
	 */
	public long getTransportStartTime() {
		// A zero field is read as the current time at each call, so "now" moves forward from call
		// to call.
		return transportStartTime != 0 ? transportStartTime : System.currentTimeMillis();
	}

	public void setTransportStartTime(long transportStartTime) {
		this.transportStartTime = transportStartTime;
	}

	public void setTransportStartTimeUTC(long transportStartTime) {
		// Writes the same field as setTransportStartTime, with no conversion.
		this.transportStartTime = transportStartTime;
	}

	public int getTransportMenuType() {
		return transportMenuType;
	}

	public void setTransportMenuType(int transportMenuType) {
		this.transportMenuType = transportMenuType;
	}

	public Plan getTransportPlan() {
		return transportPlan;
	}

	public void setTransportPlan(Plan transportPlan) {
		this.transportPlan = transportPlan;
	}

	public Itinerary getCurrentItinerary() {
		return currentItinerary;
	}

	public void setCurrentItinerary(Itinerary currentItinerary) {
		this.currentItinerary = currentItinerary;
	}

	public Leg getCurrentLeg() {
		return currentLeg;
	}

	public void setCurrentLeg(Leg currentLeg) {
		this.currentLeg = currentLeg;
	}

	public boolean isSettingTransport() {
		return settingTransport;
	}

	public void setSettingTransport(boolean settingTransport) {
		this.settingTransport = settingTransport;
	}

	public boolean isTransportDetailsOpen() {
		return transportDetailsOpen;
	}

	public void setTransportDetailsOpen(boolean transportDetailsOpen) {
		this.transportDetailsOpen = transportDetailsOpen;
	}

	public boolean isTransportRouteOpen() {
		return transportRouteOpen;
	}

	public void setTransportRouteOpen(boolean transportRouteOpen) {
		this.transportRouteOpen = transportRouteOpen;
	}

	public boolean isForceOnlineMap() {
		return forceOnlineMap;
	}

	public void setForceOnlineMap(boolean forceOnlineMap) {
		this.forceOnlineMap = forceOnlineMap;
	}

	//endregion

	//region Journal

	public Comment getJustMadeComment() {
		return justMadeComment;
	}

	public void setJustMadeComment(Comment justMadeComment) {
		this.justMadeComment = justMadeComment;
	}

	public List<String> getUserPOIsMinusTemporal() {
		return userPOIsMinusTemporal;
	}

	public List<PoiItem> getUserPOIsPlusTemporal() {
		return userPOIsPlusTemporal;
	}

	/**
	 * One entry per city with journal days, its id the destination id and its title the city's
	 * name when the city is known.
	 */
	public List<PoiItem> getUserDestinationsAGPois() {
		List<PoiItem> result = new ArrayList<>();
		// One entry for each destination id from UserDb. The title falls back to the id when the
		// city list does not know it.
		for (String id : UserDb.getInstance(AGApplication.appContext).getUserDestinationIds(false)) {
			Poi poi = new Poi();
			poi.setId(id);
			City city = getCityInfoById(id);
			poi.setTitle(city != null ? city.getName() : id);
			result.add(new PoiItem(poi));
		}
		return result;
	}

	public List<PoiItem> getUserPOIByDate(long date, String destinationId) {
		return UserDb.getInstance(AGApplication.appContext).getCommentAsAGPoiByDate(date, destinationId);
	}

	public List<PoiItem> getUserPOIByDateAndDeviceId(long date, String deviceId, String destinationId) {
		List<PoiItem> pois = new ArrayList<>();
		// Each comment Poi from the database is wrapped as a PoiItem, keeping the database's
		// order.
		for (Poi poi : UserDb.getInstance(AGApplication.appContext).getCommentByDateAndDeviceFromLiteBase(date, deviceId, destinationId)) {
			pois.add(new PoiItem(poi));
		}
		return pois;
	}

	/**
	 * The years of the journal days in the city, one entry each, its id the year.
	 */
	public List<PoiItem> getUserYearsAGPois(String destinationId, boolean newestFirst) {
		// Passing -1 for both year and month groups the days by year.
		return journalEntries(destinationId, -1, -1, newestFirst);
	}

	/**
	 * The months of the year, its id the month as Calendar counts it (0 to 11), the form the
	 * journal screens pass on as journal_month, its title the month's name.
	 */
	public List<PoiItem> getUserMonthsAGPois(String destinationId, Integer year, boolean newestFirst) {
		return journalEntries(destinationId, year, -1, newestFirst);
	}

	/**
	 * The days of the month, one entry per day and device, its id the day's date, its title that
	 * date as the day's notes screen titles it.
	 */
	public List<PoiItem> getUserDateAGPois(String destinationId, Integer year, Integer month, boolean newestFirst) {
		return journalEntries(destinationId, year, month, newestFirst);
	}

	public List<PoiItem> journalEntries(String destinationId, int year, int month, boolean newestFirst) {
		// Keeps the first Poi found for each grouping key; the final order comes from the sort at
		// the end.
		Map<String, Poi> entries = new LinkedHashMap<>();
		Map<String, List<Long>> dates = UserDb.getInstance(AGApplication.appContext).getAllDatesForAllDevicesAsMap(destinationId, false);
		TreeMap<Long, String[]> sorted = new TreeMap<>();
		for (Map.Entry<String, List<Long>> device : dates.entrySet()) {
			for (Long date : device.getValue()) {
				sorted.put(date, new String[] {device.getKey()});
				Calendar calendar = Calendar.getInstance();
				// Year and month are taken in the device's default time zone, and Calendar months
				// count from 0, so a March timestamp gives m = 2.
				calendar.setTimeInMillis(date);
				int y = calendar.get(Calendar.YEAR);
				int m = calendar.get(Calendar.MONTH);
				// Reads as (year set and different) or (month set and different). Days outside the
				// asked year or month are skipped.
				if (year >= 0 && y != year || month >= 0 && m != month) {
					continue;
				}
				// The id is the year when no year is given, the month number when only a year is
				// given, and the timestamp as text when both are given.
				String id = year < 0 ? "" + y : month < 0 ? "" + m : "" + date;
				// Years and months are merged across devices; days stay separate per device, so
				// one date on two devices gives two entries.
				String key = month < 0 ? id : id + "/" + device.getKey();
				if (!entries.containsKey(key)) {
					Poi poi = new Poi();
					poi.setId(id);
					// Years are titled with their number, months with the stand-alone month name
					// in the default locale, and days in the "d MMM yyyy, E" pattern.
					poi.setTitle(year < 0 ? id : new SimpleDateFormat(month < 0 ? "LLLL" : "d MMM yyyy, E").format(date));
					// The stored date is the first timestamp met for the key, and it is what the
					// sort below orders by.
					poi.setDate(date);
					poi.setDeviceId(device.getKey());
					entries.put(key, poi);
				}
			}
		}
		List<PoiItem> result = new ArrayList<>();
		for (Poi poi : entries.values()) {
			result.add(new PoiItem(poi));
		}
		// Ascending by stored date; newestFirst flips the sign of the comparison to give newest
		// first.
		Collections.sort(result, (a, b) -> Long.compare(a.poi.getDate(), b.poi.getDate()) * (newestFirst ? -1 : 1));
		return result;
	}

	public boolean getWasJournalHelpLoaded() {
		// Reports whether the journal help video file exists at its local path.
		return new File(ResourceProvider.getlocalJournalVideoPath()).exists();
	}

	public boolean isRecordingJournal() {
		// False unless the preference has been set.
		return AppPreferences.instance.preferences.getBoolean("journal_recording", false);
	}

	public boolean isPlanningPointsEnabled() {
		// True unless the preference has been set to false.
		return AppPreferences.instance.preferences.getBoolean("planning_points_enabled", true);
	}

	public boolean isJournalPlaybackMode() {
		return journalPlaybackMode;
	}

	public void setIsJournalPlaybackMode(boolean journalPlaybackMode) {
		this.journalPlaybackMode = journalPlaybackMode;
	}

	public Map<String, Object> getPoiTodayEvents() {
		return poiTodayEvents;
	}

	//endregion

	//region Screens and flags

	public boolean isNormalStart() {
		return normalStart;
	}

	/** The app came up through its launcher, not restored straight into a later screen. */
	public void markNormalStart() {
		// Never cleared here, so it stays true for the rest of the process.
		normalStart = true;
	}

	public String getCurrentSubdestinationId() {
		return currentSubdestinationId;
	}

	public void setCurrentSubdestinationId(String currentSubdestinationId) {
		this.currentSubdestinationId = currentSubdestinationId;
	}

	public String getPreviousSubdestinationId() {
		return previousSubdestinationId;
	}

	public void setPreviousSubdestinationId(String previousSubdestinationId) {
		this.previousSubdestinationId = previousSubdestinationId;
	}

	public String getCurrentSpeType() {
		return currentSpeType;
	}

	public void setCurrentSpeType(String currentSpeType) {
		this.currentSpeType = currentSpeType;
	}

	public String getSelectedPoiId() {
		return selectedPoiId;
	}

	public void setSelectedPoiId(String selectedPoiId) {
		this.selectedPoiId = selectedPoiId;
	}

	public String getNodeIdFromLink() {
		return nodeIdFromLink;
	}

	public void setNodeIdFromLink(String nodeIdFromLink) {
		this.nodeIdFromLink = nodeIdFromLink;
	}

	public String getPoiIdFromLink() {
		return poiIdFromLink;
	}

	public void setPoiIdFromLink(String poiIdFromLink) {
		this.poiIdFromLink = poiIdFromLink;
	}

	public PoiItem getFavoritePoiFromLink() {
		return favoritePoiFromLink;
	}

	public void setFavoritePoiFromLink(PoiItem favoritePoiFromLink) {
		this.favoritePoiFromLink = favoritePoiFromLink;
	}

	public City getReturnToCityInfo() {
		return returnToCityInfo;
	}

	public void setReturnToCityInfo(City returnToCityInfo) {
		this.returnToCityInfo = returnToCityInfo;
	}

	public String getLastOpenedService() {
		return lastOpenedService;
	}

	public void setLastOpenedService(String lastOpenedService) {
		this.lastOpenedService = lastOpenedService;
	}

	public String getPartnersHistorySearchWord() {
		return partnersHistorySearchWord;
	}

	public void setPartnersHistorySearchWord(String partnersHistorySearchWord) {
		this.partnersHistorySearchWord = partnersHistorySearchWord;
	}

	public String getSelectedCurrencyFrom() {
		return selectedCurrencyFrom;
	}

	public void setSelectedCurrencyFrom(String selectedCurrencyFrom) {
		this.selectedCurrencyFrom = selectedCurrencyFrom;
	}

	public String getSelectedCurrencyTo() {
		return selectedCurrencyTo;
	}

	public void setSelectedCurrencyTo(String selectedCurrencyTo) {
		this.selectedCurrencyTo = selectedCurrencyTo;
	}

	public long getServicesLoaded() {
		return servicesLoaded;
	}

	public void setServicesLoaded(long servicesLoaded) {
		this.servicesLoaded = servicesLoaded;
	}

	public Set<String> getPreviousBeaconIds() {
		return previousBeaconIds;
	}

	public void setPreviousBeaconIds(Set<String> previousBeaconIds) {
		this.previousBeaconIds = previousBeaconIds;
	}

	public boolean isAskedForVitalPermissions() {
		return askedForVitalPermissions;
	}

	public void setAskedForVitalPermissions(boolean askedForVitalPermissions) {
		this.askedForVitalPermissions = askedForVitalPermissions;
	}

	public boolean isBackroundMusicPlaying() {
		return backroundMusicPlaying;
	}

	public void setBackroundMusicPlaying(boolean backroundMusicPlaying) {
		this.backroundMusicPlaying = backroundMusicPlaying;
	}

	public boolean isStoppedByFinger() {
		return stoppedByFinger;
	}

	public void setStoppedByFinger(boolean stoppedByFinger) {
		this.stoppedByFinger = stoppedByFinger;
	}

	public boolean isBeaconsChildActive() {
		return beaconsChildActive;
	}

	public void setBeaconsChildActive(boolean beaconsChildActive) {
		this.beaconsChildActive = beaconsChildActive;
	}

	public boolean isBeaconsGridActivityRunning() {
		return beaconsGridActivityRunning;
	}

	public void setBeaconsGridActivityRunning(boolean beaconsGridActivityRunning) {
		this.beaconsGridActivityRunning = beaconsGridActivityRunning;
	}

	public boolean isSingleBeaconActivityRunning() {
		return singleBeaconActivityRunning;
	}

	public void setSingleBeaconActivityRunning(boolean singleBeaconActivityRunning) {
		this.singleBeaconActivityRunning = singleBeaconActivityRunning;
	}

	public void setBeaconMaintenanceEnabled(boolean beaconMaintenanceEnabled) {
		this.beaconMaintenanceEnabled = beaconMaintenanceEnabled;
	}

	public boolean isFavoritesMode() {
		return favoritesMode;
	}

	public void setFavoritesMode(boolean favoritesMode) {
		this.favoritesMode = favoritesMode;
	}

	public boolean isRegisterMode() {
		return registerMode;
	}

	public void setRegisterMode(boolean registerMode) {
		this.registerMode = registerMode;
	}

	public boolean isSkipAskingAfterScan() {
		return skipAskingAfterScan;
	}

	public void setSkipAskingAfterScan(boolean skipAskingAfterScan) {
		this.skipAskingAfterScan = skipAskingAfterScan;
	}

	public boolean isShowPlay() {
		return showPlay;
	}

	public void setShowPlay(boolean showPlay) {
		this.showPlay = showPlay;
	}

	public boolean isSmallDevice() {
		return smallDevice;
	}

	public void setSmallDevice(boolean smallDevice) {
		this.smallDevice = smallDevice;
	}

	public boolean isSplashForMainPage() {
		return splashForMainPage;
	}

	public void setSplashForMainPage(boolean splashForMainPage) {
		this.splashForMainPage = splashForMainPage;
	}

	public boolean isGeneralTrackersRefreshing() {
		return generalTrackersRefreshing;
	}

	public void setGeneralTrackersRefreshing(boolean generalTrackersRefreshing) {
		this.generalTrackersRefreshing = generalTrackersRefreshing;
	}

	public boolean isUserPushPullViaRestRunning() {
		return userPushPullViaRestRunning;
	}

	public void setUserPushPullViaRestRunning(boolean userPushPullViaRestRunning) {
		this.userPushPullViaRestRunning = userPushPullViaRestRunning;
	}

	//endregion
}
