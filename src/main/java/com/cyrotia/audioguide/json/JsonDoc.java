/*
 * Bundles every part of the loaded JSON database into one object of public fields: points of
 * interest, nodes, routes, index documents, map area, media URL maps, ads data, weather, crowd
 * info and a SQLiteDatabase handle. Wrappers such as HotelInfoDocWrapper read and write these
 * fields in place, so changes made through them land here. Primary and alternate hotel data sit
 * side by side as pois and pois2, hotelInfoDoc and hotelInfoDoc2, and hotelImage and hotelImage2.
 */
package com.cyrotia.audioguide.json;

import android.database.sqlite.SQLiteDatabase;

import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.AdsNodeTagIndexDoc;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.MapClusterListDoc;
import com.cyrotia.mtg.model.json.NodeIndexDoc;
import com.cyrotia.mtg.model.json.PoiTagIndexDoc;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the contents of the JSON database
 *
 */
public class JsonDoc {

    /**
     * These initializers are overwritten by the constructor, so a null argument leaves the field
     * null rather than an empty map.
     */
    public Map<String, Poi> pois = new HashMap<String, Poi>();
    /**
     * Alternate set read by HotelInfoDocWrapper in alternate mode; when this is null it falls back
     * to pois.
     */
    public Map<String, Poi> pois2 = new HashMap<String, Poi>();
    /**
     * Shared with HotelInfoDocWrapper, whose addNode writes into this map.
     */
    public Map<String, Node> nodes = new HashMap<String, Node>();
    public Map<String, Route> routes = new HashMap<String, Route>();
    public PoiTagIndexDoc poiTagIndexDoc = null;
    public DestinationInfoDoc destinationInfoDoc = null;
    public HotelInfoDoc hotelInfoDoc = null;
    public HotelInfoDoc hotelInfoDoc2 = null;
    public HotelInfoDoc hotelInfoDoc3 = null;
    public MapArea mapArea = null;
    public NodeIndexDoc nodeIndexDoc = null;
    public String parentSpecialNodeId = null;
    public Map<String, String> attachNameToDocId = new HashMap<String, String>();
    public String hotelImage;
    public Map<String, String> mediaUrls = new HashMap<String, String>();
    public Map<String, String> langMediaUrls = new HashMap<String, String>();
    public Map<String, AdsBannerContentDocWrapper> adsBannerContentObjects = new HashMap<String, AdsBannerContentDocWrapper>();
    public AdsSettings adsSettings;
    public Map<String, String> cityadsMediaUrls;
    public AdsNodeTagIndexDoc adsNodeTagIndexDoc;
    public Meteo meteo;
    public MapClusterListDoc crowdInfo;
    public Map<String, String> mediaAttributes;
    public String jsonDbTimestamp;
    public SQLiteDatabase mDatabase;
    public String dbFilePass;
    public String hotelImage2;

    /**
     * Arguments are positional and several share the type Map<String, String> (attachNameToDocId,
     * mediaUrls, langMediaUrls, cityadsMediaUrls, mediaAttributes), so swapping two of them still
     * compiles; their order also differs from the field order.
     */
    public JsonDoc(String jsonDbTimestamp, Map<String, Poi> pois, Map<String, Node> nodes, Map<String, Route> routes,
                   PoiTagIndexDoc poiTagIndexDoc, DestinationInfoDoc destinationInfoDoc, HotelInfoDoc hotelInfoDoc,
                   MapArea mapArea, NodeIndexDoc nodeIndexDoc, Map<String, String> attachNameToDocId,
                   String parentSpecialNodeId, String hotelImage, Map<String, String> mediaUrls, Map<String, String>
                           langMediaUrls, Map<String, AdsBannerContentDocWrapper> adsBannerContentObjects, AdsSettings adsSettings,
                   Map<String, String> cityadsMediaUrls, AdsNodeTagIndexDoc adsNodeTagIndexDoc, Meteo meteo, MapClusterListDoc crowdInfo, Map<String, String> mediaAttributes,
                   SQLiteDatabase mDatabase, String dbFilePass, Map<String, Poi> pois2, HotelInfoDoc hotelInfoDoc2, String hotelImage2, HotelInfoDoc hotelInfoDoc3) {
        this.jsonDbTimestamp = jsonDbTimestamp;
        // Maps are stored by reference, not copied, so later changes made by the caller show here
        // too.
        this.pois = pois;
        this.nodes = nodes;
        this.routes = routes;
        this.poiTagIndexDoc = poiTagIndexDoc;
        this.destinationInfoDoc = destinationInfoDoc;
        this.hotelInfoDoc = hotelInfoDoc;
        this.mapArea = mapArea;
        this.nodeIndexDoc = nodeIndexDoc;
        this.attachNameToDocId = attachNameToDocId;
        this.parentSpecialNodeId = parentSpecialNodeId;
        this.hotelImage = hotelImage;
        this.mediaUrls = mediaUrls;
        this.langMediaUrls = langMediaUrls;
        this.cityadsMediaUrls = cityadsMediaUrls;
        this.adsBannerContentObjects = adsBannerContentObjects;
        this.adsSettings = adsSettings;
        this.adsNodeTagIndexDoc = adsNodeTagIndexDoc;
        this.meteo = meteo;
        this.crowdInfo = crowdInfo;
        this.mediaAttributes = mediaAttributes;
        this.mDatabase = mDatabase;
        this.dbFilePass = dbFilePass;
        this.pois2 = pois2;
        this.hotelInfoDoc2 = hotelInfoDoc2;
        this.hotelImage2 = hotelImage2;
        this.hotelInfoDoc3 = hotelInfoDoc3;
    }
}
