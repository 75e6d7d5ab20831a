/*
 * Reads a destination's routes, points of interest, nodes and metadata from a read-only SQLite
 * table named document, where column 1 of each row holds the id and column 3 a JSON payload that
 * Gson turns into model documents and their wrappers. Each query method first reopens the database
 * from the stored file path when the handle is null or closed, and returns an empty list, zero or
 * null when it still cannot be opened. Three id sets, replaced through setters, keep nodes, POIs
 * and ad POIs out of most queries. Hotel data from the app-wide container takes precedence for
 * routes and is merged last into node maps. Three POI lists and the last fetched POI are cached in
 * fields once loaded, so the order matters: exclusion sets must be set before the first POI query
 * to affect those cached lists.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.PoiTagKeys;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.DestinationDocWrapper;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.json.RouteDocWrapper;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.StructureNode;
import com.cyrotia.mtg.model.json.DbMetaDoc;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.json.RouteDoc2;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;

import app.guide.PoiItem;
import app.guide.RouteEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.prefs.AppPreferences;

import logging.Logger2;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * Destination document backed by an SQLite file; the handle and file path come from the JsonDoc
 * given to the constructor, and every query method shares the same handle field.
 */
public class DestinationDAO extends DestinationDocWrapper {

    private static final String TAG = "DestinationDAO";

    private Map<String, Node> nodes = new HashMap<>();
    private Map<String, Node> nodes2 = new HashMap<>();
    /**
     * Cache for getAGPOIs(); an empty list counts as not loaded, so a query that found nothing is
     * run again on the next call.
     */
    private List<PoiItem> pois = new ArrayList<>();

    /**
     * Shared handle; any query method may replace it with a freshly opened read-only handle when
     * it is null or closed.
     */
    private SQLiteDatabase database;
    /**
     * File path used for every reopen; opened with OPEN_READONLY, so nothing here writes to the
     * database.
     */
    private String dbFilePass;
    /**
     * Cache for getPois(), filled on the first call that finds rows.
     */
    private List<Poi> pois2 = new ArrayList<>();
    /**
     * Cache of POI ids for getPoiIds(); unlike the other POI caches it ignores the exclusion sets.
     */
    private List<String> pois3 = new ArrayList<>();
    /**
     * Cache for getPOITagKeys(), built from the same rows as the POI lists.
     */
    private List<PoiTagKeys> poiTagKeys = new ArrayList<>();
    /**
     * Single-entry cache: getPoiById() returns this item without a query when the requested id
     * equals its id.
     */
    private PoiItem lastVisitPoi;
    /**
     * Node ids left out of getNodeById(), getNodeByLikeParameter() and getNodes(filterList).
     */
    private Set<String> nodesBlackSet = new HashSet<>();
    /**
     * POI ids left out of the POI lists, tag keys and getPoiById(), together with the ad set
     * below.
     */
    private Set<String> poisBlackSet = new HashSet<>();
    /**
     * Second POI exclusion set; the POI queries use the union of this set and the one above.
     */
    private Set<String> adsBlackSet = new HashSet<>();
    /**
     * Returns hotel routes when the hotel city is the current destination and the hotel has any;
     * otherwise scans route rows in id order. A row is kept only if its raw JSON text contains
     * "photo" and, when a current subdestination is set, the route's destinationId equals that
     * node's location destination id. Example: hotel city and destination both equal one id and
     * the hotel has 3 routes, so those 3 are returned and the database is never touched.
     */
    @Override
    public List<Route> getRoutes() {
        List<Route> result = new ArrayList<>();
        AppDataContainer destinationData = AppData.getInstance().getContainer();
        boolean onlyHotel = false;
        String currentHotelId = AppPreferences.instance.getHotelCityId();
        String currentDestinationId = AppPreferences.instance.getDestinationIdOrEmpty();

        // When the hotel city is the current destination, the hotel's own routes take precedence
        if ((currentHotelId != null && currentHotelId.equals(currentDestinationId))) {
            onlyHotel = true;
        }

        // An empty hotel route list falls through to the database, whose rows are then added to
        // that list.
        if (onlyHotel && destinationData != null && destinationData.hotelInfo != null) {
            result = destinationData.hotelInfo.getRoutes();
            if (!result.isEmpty()) {
                return result;
            }
        }

        // Open errors are swallowed here; the next check turns a failed open into the result
        // gathered so far.
        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        if (database == null || !database.isOpen()) {
            return result;
        }

        Cursor cursor = null;
        try {
            Gson gson = new Gson();
            // Route rows are picked by the objid prefix; the select * column positions fix column
            // 1 as the id and column 3 as the JSON.
            cursor = database.rawQuery("select * from document where objid like 'simpleroute-%' order by id", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String _id = cursor.getString(1);
                        String jsondata = cursor.getString(3);
                        // Plain substring test on the raw JSON, so "photo" anywhere in the text,
                        // key or value, lets the row through.
                        if(jsondata.contains("photo")) {
                            RouteDoc2 routeDoc2 = gson.fromJson(jsondata, RouteDoc2.class);
                            RouteDocWrapper doc = new RouteDocWrapper(routeDoc2);
                            doc.setId(_id);
                            // With a subdestination set, a route is dropped when the node is not
                            // found or has no location or destination id.
                            if (AppData.getInstance().getCurrentSubdestinationId() != null) {
                                Node node = AppData.getInstance().getNodeById(AppData.getInstance().getCurrentSubdestinationId());
                                if (node != null) {
                                    if (node.getLocation() != null && node.getLocation().getDestinationId() != null && node.getLocation().getDestinationId().equals(routeDoc2.destinationId)) {
                                        result.add(doc);
                                    }
                                }
                            } else {
                                result.add(doc);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan; routes added before it are still returned.
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            // Closed in finally so the cursor is released on both the normal and the exception
            // path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns route ids with the same hotel precedence as getRoutes(), but without the "photo" and
     * subdestination filters, so it can list more ids than getRoutes() returns routes.
     */
    public List<String> getRoutesIds() {
        List<String> result = new ArrayList<>();
        AppDataContainer destinationData = AppData.getInstance().getContainer();
        boolean onlyHotel = false;
        String currentHotelId = AppPreferences.instance.getHotelCityId();
        String currentDestinationId = AppPreferences.instance.getDestinationIdOrEmpty();

        if ((currentHotelId != null && currentHotelId.equals(currentDestinationId))) {
            onlyHotel = true;
        }

        if (onlyHotel && destinationData != null && destinationData.hotelInfo != null) {
            // Hotel ids win only when non-empty; otherwise the database ids are appended to this
            // list.
            result = AppData.getInstance().getContainer().hotelInfo.getRoutesIds();
            if (!result.isEmpty()) {
                return result;
            }
        }

        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        if (database == null || !database.isOpen()) {
            return result;
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from document where objid like 'simpleroute-%' order by id", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 1 is the id; the JSON is never parsed here, so malformed route
                        // rows still yield their ids.
                        result.add(cursor.getString(1));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Takes both the handle and the path from the JsonDoc; a null or closed handle is tolerated
     * because every query reopens from the path.
     */
    public DestinationDAO(JsonDoc doc) {
        super(doc);
        database = doc.mDatabase;
        dbFilePass = doc.dbFilePass;
    }

    /**
     * Splits both strings on single spaces, so two spaces in a row produce an empty token that
     * still counts toward the token totals.
     */
    private boolean match(String search, String title) {
        return matchInternal(search.split(" "), title.split(" "));
    }

    // Fuzzy word match: longer words tolerate a larger Levenshtein distance
    private boolean matchInternal(String[] searchTokens, String[] titleTokens) {
        int matches = 0;
        int sCount = searchTokens.length;
        int tCount = titleTokens.length;
        // Success needs as many matching token pairs as the shorter side has tokens. Example:
        // search "cathedral", title "the catedral" gives maxCount 1; "cathedral" has 9 letters,
        // distance 1 to "catedral" is below 3, so the result is true.
        int maxCount = Math.min(sCount, tCount);

        // Each search token is compared with every title token and each hit counts, so search "ab
        // cd" against title "ab ab" reaches 2 matches from "ab" alone and returns true.
        for (int k1 = 0; k1 < searchTokens.length; k1++) {
            int length = searchTokens[k1].length();

            for (int k2 = 0; k2 < titleTokens.length; k2++) {

                // The tolerance tier depends only on the search token's length: under 5 letters
                // needs an exact match.
                if (length < 5) {
                    if (searchTokens[k1].equals(titleTokens[k2])) {
                        matches++;
                        if (matches >= maxCount) return true;
                    }
                } else if (length >= 5 && length <= 7) {
                    Integer result = LevenshteinDistance.getDefaultInstance().apply(searchTokens[k1], titleTokens[k2]);
                    if ((result < 2)) {
                        matches++;
                        if (matches >= maxCount) return true;
                    }
                } else if (length >= 8 && length <= 10) {
                    Integer result = LevenshteinDistance.getDefaultInstance().apply(searchTokens[k1], titleTokens[k2]);
                    if ((result < 3)) {
                        matches++;
                        if (matches >= maxCount) return true;
                    }
                } else if (length > 10) {
                    Integer result = LevenshteinDistance.getDefaultInstance().apply(searchTokens[k1], titleTokens[k2]);
                    if ((result < 4)) {
                        matches++;
                        if (matches >= maxCount) return true;
                    }
                }
            }
        }

        // Reached when the count never hits maxCount, including when a side has no tokens at all.
        return false;
    }

    /**
     * Returns POIs not in either exclusion set, cached after the first load that finds rows. The
     * exclusion ids are quoted and joined with commas into the NOT IN list: set {a, b} gives "'a',
     * 'b'". With both sets empty the list is empty, which SQLite accepts and which then excludes
     * nothing.
     */
    public List<PoiItem> getAGPOIs() {
        if (!pois.isEmpty()) {
            return pois;
        }
        List<PoiItem> result = new ArrayList<>();
        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        if (database == null || !database.isOpen()) {
            return result;
        }

        Cursor cursor = null;
        try {

            Set<String> convertSets = new HashSet<>();
            // Union of both sets, so an id present in both appears once in the list.
            convertSets.addAll(poisBlackSet);
            convertSets.addAll(adsBlackSet);
            StringBuilder strb = new StringBuilder();
            {
                int index = 0;
                Iterator<String> urlIterator = convertSets.iterator();
                while (urlIterator.hasNext()) {
                    String url = urlIterator.next();
                    strb.append("'" + url + "'");
                    // The comma goes after every id but the last, counted against the set size.
                    if (index < convertSets.size() - 1) strb.append(", ");
                    index++;
                }
            }

            Gson gson = new Gson();
            cursor = database.rawQuery("select * from document where doctype = 'poi' and id not in (" + strb.toString() + ")", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String _id = cursor.getString(1);
                        String jsondata = cursor.getString(3);
                        // A row whose JSON fails to parse ends the whole scan through the outer
                        // catch, leaving only the rows read before it.
                        PoiDoc poiDoc = gson.fromJson(jsondata, PoiDoc.class);
                        PoiDocWrapper doc = new PoiDocWrapper(poiDoc, _id);
                        result.add(new PoiItem(doc));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Stored even when empty or partial; an empty result is queried again next time, a partial
        // one stays cached.
        pois = result;

        return result;

    }

    /**
     * Loads POIs for the given ids without caching and without the exclusion sets; rows are
     * matched by id alone, whatever their doctype. Each row is parsed in its own try, so one bad
     * row is logged and skipped while the rest still load.
     */
    public List<PoiItem> getAGPOIs(Collection<String> selPoi) {
        List<PoiItem> result = new ArrayList<>();
        // Null or empty input returns before the database is touched and before an empty IN list
        // is built.
        if (selPoi == null || selPoi.isEmpty()) return result;
        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        if (database == null || !database.isOpen()) {
            return result;
        }

        StringBuilder strb = new StringBuilder();
        {
            int index = 0;
            Iterator<String> urlIterator = selPoi.iterator();
            while (urlIterator.hasNext()) {
                String url = urlIterator.next();
                strb.append("'" + url + "'");
                if (index < selPoi.size() - 1) strb.append(", ");
                index++;
            }
        }


        Cursor cursor = null;
        try {

            Gson gson = new Gson();
            cursor = database.rawQuery("select * from document where id in (" + strb.toString() + ")", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            String _id = cursor.getString(1);
                            String jsondata = cursor.getString(3);
                            PoiDoc doc = gson.fromJson(jsondata, PoiDoc.class);
                            PoiDocWrapper poiDocWrapper = new PoiDocWrapper(doc, _id);
                            result.add(new PoiItem(poiDocWrapper));
                        } catch (Exception e) {
                            Logger2.error(TAG, "Exception!!!", e);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;

    }

    /**
     * Returns the live set, so changes made through it affect later uncached queries.
     */
    public Set<String> getAdsBlackSet() {
        return adsBlackSet;
    }

    @Override
    public String getAppPrimaryColor() {
        return super.getAppPrimaryColor();
    }

    @Override
    public StructureNode getCityRootNode() {
        return super.getCityRootNode();
    }

    /**
     * Returns the handle as it stands, which may be null or closed; getPreparedDatabase() reopens
     * first.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public LatLng getDestCenter() {
        return super.getDestCenter();
    }

    @Override
    public String getLanguage() {
        return super.getLanguage();
    }

    @Override
    public String[] getLogo() {
        return super.getLogo();
    }

    @Override
    public Map<String, int[]> getLogoDimensions() {
        return super.getLogoDimensions();
    }

    @Override
    public List<MapArea> getMaps() {
        return super.getMaps();
    }

    /**
     * Reads the media size from the metadata row; when several rows match, the last one read wins
     * because the loop overwrites mediaSize. Returns 0 when the database cannot be opened, no row
     * matches or parsing fails.
     */
    public long getMediaSize() {
        long result = 0;
        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        if (database == null || !database.isOpen()) {
            return result;
        }

        Cursor cursor = null;
        try {
            Gson gson = new Gson();
            cursor = database.rawQuery("select * from document where objid = 'dbMetaDoc'", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    long mediaSize;
                    do {
                        String jsondata = cursor.getString(3);
                        DbMetaDoc doc = gson.fromJson(jsondata, DbMetaDoc.class);
                        mediaSize = doc.mediaSize;
                    } while (cursor.moveToNext());
                    // Assigned only after the loop, so an exception in any row leaves the result
                    // at 0.
                    result = mediaSize;
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public String getName() {
        return super.getName();
    }

    /**
     * Looks up one row by exact id with a bound parameter and parses it as a node. An id in the
     * node exclusion set gives null; the returned node carries the id that was passed in.
     */
    public Node getNodeById(String likeParam) {
        Node resultNode = null;
        Cursor cursor = null;
        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        if (database == null || !database.isOpen()) {
            return null;
        }


        try {
            Gson gson = new Gson();
            cursor = database.rawQuery("select * from document where id = ?", new String[]{likeParam});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String _id = cursor.getString(1);
                        String jsondata = cursor.getString(3);
                        // Inside a do-while, continue jumps to moveToNext(), so an excluded row is
                        // skipped without ending the loop.
                        if (nodesBlackSet.contains(_id)) continue;
                        NodeDoc nodeDoc = gson.fromJson(jsondata, NodeDoc.class);
                        NodeDocWrapper doc = new NodeDocWrapper(nodeDoc);
                        doc.setId(likeParam);
                        resultNode = doc;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return resultNode;
    }

    /**
     * Finds a node row whose raw JSON contains the given text anywhere. The text sits inside %
     * wildcards of a LIKE pattern, so any % or _ in it also acts as a wildcard. With several
     * matches the last non-excluded row read wins, and no ORDER BY fixes which one that is.
     */
    public Node getNodeByLikeParameter(String likeParam) {
        Node resultNode = null;
        Cursor cursor = null;
        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        if (database == null || !database.isOpen()) {
            return null;
        }


        try {
            Gson gson = new Gson();
            cursor = database.rawQuery("select * from document where doctype = 'node' and jsondata like ?", new String[]{"%" + likeParam + "%"});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String _id = cursor.getString(1);
                        String jsondata = cursor.getString(3);
                        if (nodesBlackSet.contains(_id)) continue;
                        NodeDoc nodeDoc = gson.fromJson(jsondata, NodeDoc.class);
                        NodeDocWrapper doc = new NodeDocWrapper(nodeDoc);
                        // The stored row id is used here, since the search text is not an id.
                        doc.setId(_id);
                        resultNode = doc;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return resultNode;
    }

    /**
     * Merges nodes in three steps: superclass nodes first, then database node rows whose id is in
     * filterList and not excluded, then hotel nodes for the same filter. Later puts replace
     * earlier ones with the same key, so hotel nodes win over database nodes and both over
     * superclass nodes.
     */
    public Map<String, Node> getNodes(List<String> filterList) {
        Map<String, Node> result = new HashMap<>();
        result.putAll(super.getNodes());

        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        // The database step runs only for a non-empty filter list; a null or empty filter keeps
        // the superclass and hotel nodes alone.
        if (database != null && database.isOpen() && filterList != null && !filterList.isEmpty()) {
            Cursor cursor = null;
            try {

                StringBuilder blackListString = new StringBuilder();
                {
                    int index = 0;
                    Iterator<String> urlIterator = nodesBlackSet.iterator();
                    while (urlIterator.hasNext()) {
                        String url = urlIterator.next();
                        blackListString.append("'" + url + "'");
                        if (index < nodesBlackSet.size() - 1) blackListString.append(", ");
                        index++;
                    }
                }

                StringBuilder filterListString = new StringBuilder();
                {
                    int index = 0;
                    Iterator<String> urlIterator = filterList.iterator();
                    while (urlIterator.hasNext()) {
                        String url = urlIterator.next();
                        filterListString.append("'" + url + "'");
                        if (index < filterList.size() - 1) filterListString.append(", ");
                        index++;
                    }
                }

                Gson gson = new Gson();
                // LIKE '%node%' accepts any doctype containing "node", not only "node" itself.
                cursor = database.rawQuery("select * from document where doctype like '%node%' and id not in ("
                        + blackListString.toString() + ") and id in ("
                        + filterListString.toString() + ")", null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String _id = cursor.getString(1);
                            String jsondata = cursor.getString(3);
                            NodeDoc doc = gson.fromJson(jsondata, NodeDoc.class);
                            NodeDocWrapper documentWrapper = new NodeDocWrapper(doc);
                            documentWrapper.setId(_id);
                            result.put(_id, documentWrapper);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                Logger2.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        // Hotel nodes are added whenever the container has hotel info, whether or not the database
        // step ran.
        if (AppData.getInstance().getContainer() != null && AppData.getInstance().getContainer().hotelInfo != null) {
            Map<String, Node> nodes = AppData.getInstance().getContainer().hotelInfo.getNodes(filterList);
            result.putAll(nodes);
        }

        return result;
    }

    public Set<String> getNodesBlackSet() {
        return nodesBlackSet;
    }

    /**
     * Returns each non-excluded POI's id with its tag keys, cached after the first load that finds
     * rows, with the same exclusion list and caching rules as getAGPOIs().
     */
    public List<PoiTagKeys> getPOITagKeys() {
        if (!poiTagKeys.isEmpty()) {
            return poiTagKeys;
        }
        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        List<PoiTagKeys> result = new ArrayList<>();
        if (database == null || !database.isOpen()) {
            return result;
        }

        Cursor cursor = null;
        try {
            Set<String> convertSets = new HashSet<>();
            convertSets.addAll(poisBlackSet);
            convertSets.addAll(adsBlackSet);
            StringBuilder strb = new StringBuilder();
            {
                int index = 0;
                Iterator<String> urlIterator = convertSets.iterator();
                while (urlIterator.hasNext()) {
                    String url = urlIterator.next();
                    strb.append("'" + url + "'");
                    if (index < convertSets.size() - 1) strb.append(", ");
                    index++;
                }
            }

            Gson gson = new Gson();

            cursor = database.rawQuery("select * from document where doctype = 'poi' and id not in (" + strb.toString() + ")", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String _id = cursor.getString(1);
                        String jsondata = cursor.getString(3);
                        PoiDoc doc = gson.fromJson(jsondata, PoiDoc.class);
                        PoiDocWrapper docWrapper = new PoiDocWrapper(doc, _id);
                        result.add(new PoiTagKeys(docWrapper.getId(), docWrapper.getTagKeys()));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Cached even when empty or cut short by an exception.
        poiTagKeys = result;
        return result;
    }

    /**
     * Superclass nodes only, without database rows, exclusions or hotel nodes.
     */
    public Map<String, Node> getParentNodes() {
        return super.getNodes();
    }

    /**
     * Returns the POI with this id, or null when it is missing, excluded or unreadable. id must
     * not be null, because it is compared with equals before any query. Rows are matched by id
     * alone, so a row of another doctype with this id is still parsed as a POI.
     */
    public PoiItem getPoiById(String id) {
        if (lastVisitPoi != null) {
            if (id.equals(lastVisitPoi.getId())) {
                return lastVisitPoi;
            }
        }

        PoiItem result = null;
        Cursor cursor = null;

        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        if (database == null || !database.isOpen()) {
            return result;
        }

        try {
            Gson gson = new Gson();
            cursor = database.rawQuery("select * from document where id = ?", new String[]{id});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String _id = cursor.getString(1);
                        String jsondata = cursor.getString(3);
                        // An excluded id leaves the result null, and the cached last POI stays as
                        // it was.
                        if (poisBlackSet.contains(_id) || adsBlackSet.contains(_id)) continue;
                        PoiDoc doc = gson.fromJson(jsondata, PoiDoc.class);
                        PoiDocWrapper docWrapper = new PoiDocWrapper(doc, id);
                        result = new PoiItem(docWrapper);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Only a found POI replaces the cache, so a failed lookup keeps the earlier entry.
        if (result != null) {
            lastVisitPoi = result;
        }

        return result;
    }

    /**
     * Returns every POI id in id order, cached once loaded; unlike getPois() it does not apply the
     * exclusion sets.
     */
    public List<String> getPoiIds() {
        if (!pois3.isEmpty()) {
            return pois3;
        }
        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }
        List<String> result = new ArrayList<>();
        if (database == null || !database.isOpen()) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select id from document where doctype = 'poi' order by id", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // The column is looked up by name because this query selects only the id
                        // column.
                        result.add(cursor.getString(cursor.getColumnIndex("id")));
                    } while (cursor.moveToNext());
                }
            }
            // Cached inside the try, so an exception before this point leaves the cache unchanged.
            pois3 = result;
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same query and exclusions as getAGPOIs(), but returns the wrappers themselves as Poi and
     * keeps its own cache.
     */
    public List<Poi> getPois() {
        if (!pois2.isEmpty()) {
            return pois2;
        }
        List<Poi> result = new ArrayList<>();
        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        if (database == null || !database.isOpen()) {
            return result;
        }

        Cursor cursor = null;
        try {
            Set<String> convertSets = new HashSet<>();
            convertSets.addAll(poisBlackSet);
            convertSets.addAll(adsBlackSet);
            StringBuilder strb = new StringBuilder();
            {
                int index = 0;
                Iterator<String> urlIterator = convertSets.iterator();
                while (urlIterator.hasNext()) {
                    String url = urlIterator.next();
                    strb.append("'" + url + "'");
                    if (index < convertSets.size() - 1) strb.append(", ");
                    index++;
                }
            }

            Gson gson = new Gson();
            cursor = database.rawQuery("select * from document where doctype = 'poi' and id not in (" + strb.toString() + ")", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String _id = cursor.getString(1);
                        String jsondata = cursor.getString(3);
                        PoiDoc doc = gson.fromJson(jsondata, PoiDoc.class);
                        PoiDocWrapper docWrapper = new PoiDocWrapper(doc, _id);
                        result.add(docWrapper);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Cached even when empty or partial, with the same re-query rule as the other POI caches.
        pois2 = result;

        return result;
    }

    public Set<String> getPoisBlackSet() {
        return poisBlackSet;
    }


    /**
     * Reopens read-only when needed and returns the handle, which is still null or closed when the
     * open failed.
     */
    public SQLiteDatabase getPreparedDatabase() {
        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }
        return database;
    }

    @Override
    public String getRootNodeId() {
        return super.getRootNodeId();
    }

    /**
     * Returns the route with this id, paired with its 1-based position among all route rows in id
     * order, or null when not found. Hotel routes are checked first whenever hotel info exists,
     * whatever the current destination, unlike getRoutes().
     */
    public RouteEntry getRoute(String routeId) {
        RouteEntry result = null;

        AppDataContainer destinationData = AppData.getInstance().getContainer();

        if (destinationData != null && destinationData.hotelInfo != null) {
            result = destinationData.hotelInfo.getRoute(routeId);
            if (result != null) {
                return result;
            }
        }

        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        if (database == null || !database.isOpen()) {
            return result;
        }

        Cursor cursor = null;
        try {
            Gson gson = new Gson();
            cursor = database.rawQuery("select * from document where objid like 'simpleroute-%' order by id", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // The position counts every route row, including rows getRoutes() would drop,
                    // so it can differ from the index in that list. Example: rows r1, r2, r3 and
                    // routeId r2 give index 2.
                    int index = 1;
                    do {
                        String _id = cursor.getString(1);
                        if (_id.equals(routeId)) {
                            String jsondata = cursor.getString(3);
                            RouteDoc2 routeDoc2 = gson.fromJson(jsondata, RouteDoc2.class);
                            RouteDocWrapper doc = new RouteDocWrapper(routeDoc2);
                            doc.setId(routeId);
                            result = new RouteEntry();
                            result.index = index;
                            result.route = doc;
                        }
                        // Counted for every row, and the scan goes on after a match, so a repeated
                        // id leaves the last copy in the result.
                        index++;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Counts POIs among the given ids whose title matches the search, either literally or fuzzily
     * through match(). selPoi must not be null, since its iterator is used; an empty collection
     * builds an empty IN list, which selects no rows and gives 0. Blank or null search returns 0
     * before the database is opened.
     */
    public int howManyMatch(String search, Collection<String> selPoi) {
        int result = 0;
        if (search == null || search.trim().isEmpty()) return result;
        if (database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        }

        if (database == null || !database.isOpen()) {
            return result;
        }

        StringBuilder strb = new StringBuilder();
        {
            int index = 0;
            Iterator<String> urlIterator = selPoi.iterator();
            while (urlIterator.hasNext()) {
                String url = urlIterator.next();
                strb.append("'" + url + "'");
                if (index < selPoi.size() - 1) strb.append(", ");
                index++;
            }
        }

        // Only lowercased, not trimmed, while titles are trimmed and lowercased, so leading or
        // trailing spaces in the search stay in the comparison.
        search = search.toLowerCase();

        // A space at index 0 does not count, so " ab" is treated as a single short word.
        boolean hasSpaces = search.indexOf(" ") > 0;
        // More than 4 characters: "louvre" qualifies, "bar" does not.
        boolean bigWord = search.length() > 4;

        Cursor cursor = null;
        try {
            Gson gson = new Gson();
            cursor = database.rawQuery("select * from document where id in (" + strb.toString() + ")", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            String jsondata = cursor.getString(3);
                            PoiDoc doc = gson.fromJson(jsondata, PoiDoc.class);
                            String title = doc.title;
                            // Rows without a title are skipped; continue goes straight to
                            // moveToNext().
                            if (title == null || title.trim().isEmpty()) continue;
                            title = title.trim().toLowerCase();

                            // Short single words must be contained literally; otherwise fall back to fuzzy matching
                            if(!title.contains(search)) {
                                // Example: search "bat" against title "bar" is neither contained
                                // nor long, so it is skipped. Search "louvre" against "the louvr
                                // museum" is long, and match() finds "louvr" one edit away, so it
                                // counts.
                                if(!hasSpaces && !bigWord) continue;

                                if (match(search, title)) {
                                    result++;
                                }

                            } else {
                                result++;
                            }
                        } catch (Exception e) {
                            // Errors are caught per row, so one unreadable POI does not stop the
                            // count.
                            Logger2.error(TAG, "Exception!!!", e);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Replaces the whole set; POI lists and tag keys already cached are not rebuilt.
     */
    public void setAdsBlackSet(Set<String> adsBlackSet) {
        this.adsBlackSet = adsBlackSet;
    }

    /**
     * Replaces the node exclusion set; node queries have no cache, so the next call uses it.
     */
    public void setNodesBlackSet(Set<String> nodesBlackSet) {
        this.nodesBlackSet = nodesBlackSet;
    }

    /**
     * Replaces the POI exclusion set; caches filled before this call keep their old contents.
     */
    public void setPoisBlackSet(Set<String> poisBlackSet) {
        this.poisBlackSet = poisBlackSet;
    }
}
