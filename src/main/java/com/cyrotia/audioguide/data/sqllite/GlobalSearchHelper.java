/*
 * Searches the app's downloaded SQLite content databases (city and hotel ones) and turns matching
 * rows of their document table into node and POI wrapper objects. Database file names come from
 * the "latestLiteDbsTS" preference map as key_value.sqlite. Each database is taken from the app's
 * registry of open connections when it is open there; otherwise getPreparedDatabase opens it
 * read-only from storage, and the caller closes it again when it is not the registered instance.
 * The two keyword searches classify databases with getDatabaseInfo, group hits under
 * GlobalSearchHeader entries and publish an id map to AppData. The static dbInfos list is shared
 * state: every method that iterates it refills it earlier in the same call.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.PoiTagKeys;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.mobile.ILabelledImage;


import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.prefs.AppPreferences;

import app.settings.AppState;

import logging.Logger2;

/**
 * Every member is static; the only state kept between calls is the dbInfos list.
 */
public class GlobalSearchHelper {

    private static final String TAG = "GlobalSearchHelper";

    /**
     * Positional indices into rows of "select * from document". They assume the id, type and JSON
     * text are the second, third and fourth columns of that table; index 0 is never read.
     */
    public static final int ID_COLUMN = 1;
    public static final int TYPE_COLUMN = 2;
    public static final int JSON_COLUMN = 3;

    /**
     * Values of the document type column. Only node and poi rows become result items;
     * dictionarynode rows are turned into nodes only by searchInDbByIds.
     */
    public static final String TYPE_NODE = "node";
    public static final String TYPE_DICTIONARY_NODE = "dictionarynode";
    public static final String TYPE_POI = "poi";
    public static final String TYPE_HEADER = "header";


    /**
     * Databases picked by the latest search or getUpdatedDbInfo call, in preference-map iteration
     * order. Each of those calls clears and refills it, and the id lookups below walk it in that
     * order.
     */
    private static List<DatabaseInfo> dbInfos = new ArrayList<>();

    /**
     * Builds a grouped result with hotel databases first, then city databases. Each database with
     * hits gets one collapsed header of type 1 that holds its hits as child items, so the returned
     * list itself contains only headers. Section headers of type 3 are placed before each group
     * that has hits.
     */
    public static ArrayList<ILabelledImage> searchHotelsFirst(String searchString, String nodeId) {
        ArrayList<ILabelledImage> result = new ArrayList<>();
        ConcurrentHashMap<String, SQLiteDatabase> liteDbs = AppData.getInstance().getLiteDbs();
        Map<String, String> liteDbsInfo = AppPreferences.instance.getJsonMap("latestLiteDbsTS");
        List<DatabaseInfo> localCityDbs = new ArrayList<>();
        List<DatabaseInfo> localHotelDbs = new ArrayList<>();
        // dbInfos is rebuilt from scratch here so later id lookups see only the databases this
        // search picked.
        dbInfos.clear();
        boolean searchedInCurrentCity = false;
        for (String dbName : liteDbsInfo.keySet()) {
            // The preference key plus its stored value forms the file name, e.g. key "city_x" with
            // value "17" gives "city_x_17.sqlite".
            String dbFullName = dbName + "_" + liteDbsInfo.get(dbName) + ".sqlite";
            SQLiteDatabase db = getPreparedDatabase(dbFullName, liteDbs.get(dbFullName));
            DatabaseInfo info = getDatabaseInfo(dbFullName, db);
            // Only a connection that getPreparedDatabase opened just for this step is closed; a
            // registered connection from liteDbs stays open for the rest of the app.
            if (db != null && db != liteDbs.get(dbFullName)) {
                db.close();
            }
            // When the database name contains the given node id, dbInfos is reset so that it ends
            // up holding only this database. The local city and hotel lists keep the entries
            // already added.
            if (nodeId != null && dbName.contains(nodeId)){
                searchedInCurrentCity = true;
                dbInfos.clear();
            }
            if (info.isCityDb()){
                localCityDbs.add(info);
                dbInfos.add(info);
            } else if (info.isHotelDb()) {
                localHotelDbs.add(info);
                dbInfos.add(info);
            }
            // Stops scanning once the matching database has been classified as city or hotel. If
            // it is neither, the loop goes on and the next city or hotel database also ends up in
            // dbInfos.
            if (searchedInCurrentCity && !dbInfos.isEmpty()) {
                break;
            }
        }
        List<String> ids = new ArrayList<>();
        Node node = AppData.getInstance().getNodeById(nodeId);
        // The id filter from the node's children and POIs is applied only when no database matched
        // the node id. An empty list means searchInDb adds no id condition.
        if (!searchedInCurrentCity) {
            if (node != null) {
                ids.addAll(node.getChildNodeIds());
                ids.addAll(node.getPoiIds());
            }
        }
        // Hotels are ordered by display name; a pair in which either name is null counts as equal.
        Collections.sort(localHotelDbs, new Comparator<DatabaseInfo>() {
            @Override
            public int compare(DatabaseInfo db1, DatabaseInfo db2) {
                if (db1.getName() == null || db2.getName() == null) {
                    return 0;
                }
                return db1.getName().compareTo(db2.getName());
            }
        });
        // Cities whose destination id equals the stored current destination sort first; the rest
        // sort by name. For example, with current destination "b", the order of cities a, b, c
        // becomes b, a, c.
        Collections.sort(localCityDbs, new Comparator<DatabaseInfo>() {
            @Override
            public int compare(DatabaseInfo db1, DatabaseInfo db2) {
                if (db1.getName() == null || db2.getName() == null) {
                    return 0;
                }
                if (db1.getDestinationId() != null
                        && db1.getDestinationId().equals(AppPreferences.instance.getDestinationIdOrEmpty())) {
                    return -1;
                }
                if (db2.getDestinationId() != null
                        && db2.getDestinationId().equals(AppPreferences.instance.getDestinationIdOrEmpty())) {
                    return 1;
                }
                return db1.getName().compareTo(db2.getName());
            }
        });

        // Hotel databases are searched for nodes only (nodesOnly true), so POI rows in them are
        // never returned here.
        for (DatabaseInfo localHotelDb : localHotelDbs) {
            String dbName = localHotelDb.getDbPath();
            SQLiteDatabase db = getPreparedDatabase(dbName, liteDbs.get(dbName));
            ArrayList<ILabelledImage> hotels = searchInDb(searchString, db, ids, true);
            if (db != null && db != liteDbs.get(dbName)) {
                db.close();
            }
            if (!hotels.isEmpty()) {
                // The label is the hotel name followed by the hit count and the localized
                // "matches" word in parentheses. The database file name is passed so the header
                // can name its source.
                GlobalSearchHeader hotelsHeader = new GlobalSearchHeader(localHotelDb.getName() + " (" + hotels.size() + " " + AGApplication.instance.getString(R.string.matches) + ")", dbName);
                hotelsHeader.setExpanded(false);
                hotelsHeader.setHeaderType(1);
                result.add(hotelsHeader);
                hotelsHeader.setChildItems(hotels);
            }
        }
        // The partners section header goes to index 0, above the hotel headers just added, and
        // only when at least one hotel produced hits.
        if (!result.isEmpty()) {
            GlobalSearchHeader destinationsHeader = new GlobalSearchHeader(AGApplication.instance.getString(R.string.cooperation_partners), "");
            destinationsHeader.setHeaderType(3);
            result.add(0, destinationsHeader);
        }

        // The position is taken before any city header is added, so the destinations header can
        // later be inserted directly above the first city header.
        int destinationHeaderPosition = result.size();
        boolean closestCityWasFound = false;
        for (DatabaseInfo localCityDb : localCityDbs) {
            String dbName = localCityDb.getDbPath();
            SQLiteDatabase db = getPreparedDatabase(dbName, liteDbs.get(dbName));
            ArrayList<ILabelledImage> objectsAndCategories = searchInDb(searchString, db, ids, false);
            if (db != null && db != liteDbs.get(dbName)) {
                db.close();
            }
            if (!objectsAndCategories.isEmpty()) {
                GlobalSearchHeader destinationHeader = new GlobalSearchHeader(localCityDb.getName() + " (" + objectsAndCategories.size() + " " + AGApplication.instance.getString(R.string.matches) + ")", dbName);
                destinationHeader.setExpanded(false);
                destinationHeader.setHeaderType(1);
                result.add(destinationHeader);
                destinationHeader.setChildItems(objectsAndCategories);
                closestCityWasFound = true;
            }
        }
        // Inserting at the saved position shifts the city headers down by one and leaves the hotel
        // group above them untouched.
        if (closestCityWasFound) {
            GlobalSearchHeader destinationsHeader = new GlobalSearchHeader(AGApplication.instance.getString(R.string.destinations), "");
            destinationsHeader.setHeaderType(3);
            result.add(destinationHeaderPosition, destinationsHeader);
        }

        // Only top-level entries are indexed by id. Hits here are held as header children, not
        // list items, so they are not in this map. When two entries share an id, the later one
        // replaces the earlier.
        HashMap<String, ILabelledImage> results = new HashMap<>();
        for (ILabelledImage item : result) {
            results.put(item.getId(), item);
        }
        AppData.getInstance().setGlobalSearchResult(results);
        return result;
    }

    /**
     * The returned list items might be instances of any supported doc type. In a list they can be separated by headers which represent its origin databases (e.g. city database, hotel database, etc.)
     *
     * @param searchString String to search
     *
     * @return mixed list with group headers as instances of {@link GlobalSearchHeader}
     */
    public static ArrayList<ILabelledImage> search(String searchString, String nodeId) {
        // Unlike searchHotelsFirst, this applies the node id filter whenever the node exists. It
        // also lists each city's matching hotels directly after that city's own group.
        ArrayList<ILabelledImage> result = new ArrayList<>();
        ConcurrentHashMap<String, SQLiteDatabase> liteDbs = AppData.getInstance().getLiteDbs();
        Map<String, String> liteDbsInfo = AppPreferences.instance.getJsonMap("latestLiteDbsTS");
        List<DatabaseInfo> localCityDbs = new ArrayList<>();
        List<DatabaseInfo> localHotelDbs = new ArrayList<>();
        dbInfos.clear();
        for (String dbName : liteDbsInfo.keySet()) {
            String dbFullName = dbName + "_" + liteDbsInfo.get(dbName) + ".sqlite";
            SQLiteDatabase db = getPreparedDatabase(dbFullName, liteDbs.get(dbFullName));
            DatabaseInfo info = getDatabaseInfo(dbFullName, db);
            if (db != null && db != liteDbs.get(dbFullName)) {
                db.close();
            }
            if (info.isCityDb()){
                localCityDbs.add(info);
            } else if (info.isHotelDb()) {
                localHotelDbs.add(info);
            } else {
                // Databases that are neither city nor hotel are dropped before they reach dbInfos
                // and are never searched.
                continue;
            }
            dbInfos.add(info);
        }
        List<String> ids = new ArrayList<>();
        Node node = AppData.getInstance().getNodeById(nodeId);
        if (node != null) {
            ids.addAll(node.getChildNodeIds());
            ids.addAll(node.getPoiIds());
        }
        Collections.sort(localCityDbs, new Comparator<DatabaseInfo>() {
            @Override
            public int compare(DatabaseInfo db1, DatabaseInfo db2) {
                if (db1.getName() == null || db2.getName() == null) {
                    return 0;
                }
                if (db1.getDestinationId() != null
                    && db1.getDestinationId().equals(AppPreferences.instance.getDestinationIdOrEmpty())){
                    return -1;
                }
                if (db2.getDestinationId() != null
                        && db2.getDestinationId().equals(AppPreferences.instance.getDestinationIdOrEmpty())) {
                    return 1;
                }
                return db1.getName().compareTo(db2.getName());
            }
        });
        // For each city in sorted order, the city's own hits come first, then the hits of hotels
        // that share its destination id.
        for (DatabaseInfo localCityDb : localCityDbs) {
            String dbName = localCityDb.getDbPath();
            SQLiteDatabase db = getPreparedDatabase(dbName, liteDbs.get(dbName));
            ArrayList<ILabelledImage> madoor = searchInDb(searchString, db, ids, false);
            if (db != null && db != liteDbs.get(dbName)) {
                db.close();
            }
            if (!madoor.isEmpty()) {
                // City headers carry only the city name, with no hit count, and hold their hits as
                // children.
                GlobalSearchHeader h2 = new GlobalSearchHeader(localCityDb.getName(), dbName);
                h2.setExpanded(false);
                h2.setHeaderType(1);
                result.add(h2);
                h2.setChildItems(madoor);
            }

            // every hotel database of this city is checked against it
            Iterator<DatabaseInfo> hotelIterator = localHotelDbs.iterator();
            while (hotelIterator.hasNext()) {
                DatabaseInfo localHotelDb = hotelIterator.next();
                // The hotel list is not sorted in this method, so the hotels follow the iteration
                // order of the preference map.
                if (localHotelDb.getDestinationId().equals(localCityDb.getDestinationId())) {
                    // dbName and db are reused for the hotel database; the city database was
                    // already closed or kept above, so overwriting them loses nothing.
                    dbName = localHotelDb.getDbPath();
                    db = getPreparedDatabase(dbName, liteDbs.get(dbName));
                    ArrayList<ILabelledImage> hotels = searchInDb(searchString, db, ids, true);
                    if (db != null && db != liteDbs.get(dbName)) {
                        db.close();
                    }
                    if (!hotels.isEmpty()) {
                        // The hotel header label is "hotel name (city name)". Unlike city hits,
                        // hotel hits are added to the list itself after the header, not set as
                        // children.
                        GlobalSearchHeader h1 = new GlobalSearchHeader(localHotelDb.getName() + " (" + localCityDb.getName() + ")", dbName);
                        // A hotel whose destination id matches no city database is never searched,
                        // because hotels are reached only through this inner loop.
                        result.add(h1);
                        result.addAll(hotels);
                    }
                }
            }
        }

        // This map holds the city headers, hotel headers and the flat hotel hits, but not the city
        // hits, which sit inside their headers.
        HashMap<String, ILabelledImage> results = new HashMap<>();
        for (ILabelledImage item : result) {
            results.put(item.getId(), item);
        }
        AppData.getInstance().setGlobalSearchResult(results);
        return result;
    }

    private static ArrayList<ILabelledImage> searchInDb(String searchString, SQLiteDatabase db, List<String> ids, boolean nodesOnly) {
        // The four-argument form always groups the hits with section headers.
        return searchInDb(searchString, db, ids, nodesOnly, true);
    }

    /**
     * Runs one LIKE query over the JSON text of the document table, optionally limited to the
     * given ids. It splits the matching rows into POI and node wrappers, each tagged with the
     * database file name. The db argument must be non-null, because its path is read before any
     * check.
     */
    private static ArrayList<ILabelledImage> searchInDb(String searchString, SQLiteDatabase db, List<String> ids, boolean nodesOnly, boolean withHeaders) {
        String dbName = db.getPath();
        // The name keeps its leading separator, e.g. ".../files/city_a_1.sqlite" becomes
        // "/city_a_1.sqlite".
        dbName = dbName.substring(dbName.lastIndexOf(File.separator));
        Gson gson;

        ArrayList<ILabelledImage> result = new ArrayList<>();
        ArrayList<ILabelledImage> nodes = new ArrayList<>();
        ArrayList<ILabelledImage> pois = new ArrayList<>();
        String statement = prepareInStatement(ids);
        // With ids [a, b], the statement becomes " id in ('a','b') and ", and the query reads
        // "where id in ('a','b') and  lower(jsondata) like ?". With no ids it is just "where
        // lower(jsondata) like ?".
        if (!statement.isEmpty()) {
            statement += " and ";
        }
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                gson = new Gson();
                // The term is bound as a parameter and wrapped in % on both sides. It matches
                // anywhere in the stored JSON text, including key names and not only displayed
                // values.
                cursor = db.rawQuery("select * from document where" + statement + " lower(jsondata) like ?",
                        new String[] {"%" + searchString + "%"});
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String docId = cursor.getString(ID_COLUMN);
                        String docType = cursor.getString(TYPE_COLUMN);
                        String docJson = cursor.getString(JSON_COLUMN);
                        // Node rows are always kept. POI rows are kept only when nodesOnly is
                        // false. Rows of any other type are skipped.
                        if (docType.equals(TYPE_NODE)) {
                            NodeDoc nodeDoc = gson.fromJson(docJson, NodeDoc.class);

                            NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nodeDoc);
                            nodeDocWrapper.setId(docId);
                            nodeDocWrapper.setDatabaseName(dbName);
                            nodes.add(nodeDocWrapper);
                        } else if (!nodesOnly && docType.equals(TYPE_POI)) {
                            PoiDoc poiDoc = gson.fromJson(docJson, PoiDoc.class);

                            PoiDocWrapper poiDocWrapper = new PoiDocWrapper(poiDoc, docId);
                            poiDocWrapper.setDatabaseName(dbName);
                            pois.add(poiDocWrapper);
                        }
                    } while (cursor.moveToNext());
                    // With headers, POIs come first under the city objects header, which also
                    // receives the POI list, then nodes. Nodes get the information categories
                    // header only in a mixed search; a nodes-only search returns them with no
                    // header at all.
                    if (withHeaders) {
                        if (!nodesOnly && !pois.isEmpty()) {
                            GlobalSearchHeader h1 = new GlobalSearchHeader(AGApplication.instance.getString(R.string.city_objects), pois, dbName);
                            result.add(h1);
                            result.addAll(pois);
                        }
                        if (!nodes.isEmpty()) {
                            if (!nodesOnly) {
                                GlobalSearchHeader h2 = new GlobalSearchHeader(AGApplication.instance.getString(R.string.information_categories), dbName);
                                result.add(h2);
                            }
                            result.addAll(nodes);
                        }
                    } else {
                        result.addAll(pois);
                        result.addAll(nodes);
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
        return result;
    }


    /**
     * Looks the ids up in every registered database and merges the hits into a set. Duplicates are
     * collapsed by the wrappers' own equals and hashCode, and the order of the returned list
     * follows the set, not the ids.
     */
    public static ArrayList<ILabelledImage> getFromDbsByIds(List<String> ids) {
        HashSet<ILabelledImage> resultSet = new HashSet<>();
        ConcurrentHashMap<String, SQLiteDatabase> liteDbs = getUpdatedDbInfo();
        for (DatabaseInfo localDb : dbInfos) {
            String dbName = localDb.getDbPath();
            resultSet.addAll(searchInDbByIds(ids, getPreparedDatabase(dbName, liteDbs.get(dbName))));
            // Stops early once as many distinct items as requested ids are found. For example,
            // with three ids and three hits after the second database, the rest are not queried.
            if (resultSet.size() == ids.size()) {
                break;
            }
        }
        return new ArrayList<>(resultSet);
    }

    /**
     * Fetches every node, dictionary node and POI row whose id is in the list, tagging each
     * wrapper with the database file name including its leading separator.
     */
    public static ArrayList<ILabelledImage> searchInDbByIds(List<String> ids, SQLiteDatabase db) {
        String dbName = db.getPath();
        dbName = dbName.substring(dbName.lastIndexOf(File.separator));
        Gson gson;
        ArrayList<ILabelledImage> result = new ArrayList<>();
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                gson = new Gson();
                // The IN list comes from List.toString: [a, b] becomes "a, b" after stripping the
                // brackets, then "a','b" after the replace, so the clause reads id in ('a','b').
                // An id that itself contains a comma followed by a space would be split into two.
                cursor = db.rawQuery("select * from document where id in ('"
                        + ids.toString().substring(1, ids.toString().length() - 1).replace(", ", "','") + "')", null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String docId = cursor.getString(ID_COLUMN);
                        String docType = cursor.getString(TYPE_COLUMN);
                        String docJson = cursor.getString(JSON_COLUMN);
                        // Unlike the keyword search, dictionary nodes are accepted here and
                        // wrapped as plain nodes.
                        if (docType.equals(TYPE_NODE) || docType.equals(TYPE_DICTIONARY_NODE)) {
                            NodeDoc nodeDoc = gson.fromJson(docJson, NodeDoc.class);
                            NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nodeDoc);
                            nodeDocWrapper.setId(docId);
                            nodeDocWrapper.setDatabaseName(dbName);
                            result.add(nodeDocWrapper);
                        } else if (docType.equals(TYPE_POI)) {
                            PoiDoc poiDoc = gson.fromJson(docJson, PoiDoc.class);

                            PoiDocWrapper poiDocWrapper = new PoiDocWrapper(poiDoc, docId);
                            poiDocWrapper.setDatabaseName(dbName);
                            result.add(poiDocWrapper);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger2.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Same merging and early stop as the id-only variant, but each database runs the keyword query
     * limited to these ids, returning flat POIs and nodes from its matching rows.
     */
    public static ArrayList<ILabelledImage> getFromDbsByIds(List<String> ids, String searchString) {
        HashSet<ILabelledImage> resultSet = new HashSet<>();
        ConcurrentHashMap<String, SQLiteDatabase> liteDbs = getUpdatedDbInfo();
        for (DatabaseInfo localDb : dbInfos) {
            String dbName = localDb.getDbPath();
            resultSet.addAll(searchInDb(searchString, getPreparedDatabase(dbName, liteDbs.get(dbName)), ids, false, false));
            if (resultSet.size() == ids.size()) {
                break;
            }
        }
        return new ArrayList<>(resultSet);
    }

    /**
     * Rebuilds dbInfos from the preference map, keeping only databases that have an entry in the
     * liteDbs registry. It returns that registry so callers can look up the same connections
     * again.
     */
    private static ConcurrentHashMap<String, SQLiteDatabase> getUpdatedDbInfo() {
        ConcurrentHashMap<String, SQLiteDatabase> liteDbs = AppData.getInstance().getLiteDbs();
        dbInfos.clear();
        Map<String, String> liteDbsInfo = AppPreferences.instance.getJsonMap("latestLiteDbsTS");
        for (String dbName : liteDbsInfo.keySet()) {
            String dbFullName = dbName + "_" + liteDbsInfo.get(dbName) + ".sqlite";
            // Databases present only on disk are skipped here, so the id lookups never reach a
            // database that is not registered.
            if (liteDbs.get(dbFullName) != null) {
                SQLiteDatabase db = getPreparedDatabase(dbFullName, liteDbs.get(dbFullName));
                if (db != null) {
                    DatabaseInfo info = getDatabaseInfo(dbFullName, db);
                    dbInfos.add(info);
                }
            }
        }
        return liteDbs;
    }

    /**
     * Collects the id and tag keys of every POI document in one database; an empty list is
     * returned for a null or closed database.
     */
    public static List<PoiTagKeys> getPoiTagKeysFromDb(SQLiteDatabase db) {
        List<PoiTagKeys> result = new ArrayList<>();
        Gson gson;
        // These locals shadow the class constants with the same values, so the column positions
        // match the other queries.
        int ID_COLUMN = 1;
        int JSON_COLUMN = 3;
        if (db != null && db.isOpen()) {
            Cursor cursor = null;
            try {
                gson = new Gson();
                // This query filters on a column named doctype, while getAllFromDbByType filters
                // on one named type.
                cursor = db.rawQuery("select * from document where doctype = 'poi'", null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String docId = cursor.getString(ID_COLUMN);
                        String docJson = cursor.getString(JSON_COLUMN);
                        PoiDoc poiDoc = gson.fromJson(docJson, PoiDoc.class);
                        PoiDocWrapper poiDocWrapper = new PoiDocWrapper(poiDoc, docId);
                        result.add(new PoiTagKeys(poiDocWrapper.getId(), poiDocWrapper.getTagKeys()));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger2.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns originalDb when it is open. Otherwise it opens the file named dbName in the app
     * storage directory read-only. Callers decide whether to close the result by comparing it with
     * the registered instance.
     */
    public static SQLiteDatabase getPreparedDatabase(String dbName, SQLiteDatabase originalDb) {
        SQLiteDatabase db;
        if (originalDb == null || !originalDb.isOpen()) {
            db = null;
            try {
                // A failed open is swallowed and null is returned, so a missing or unreadable file
                // shows up only as a null database.
                db = SQLiteDatabase.openDatabase(AppState.getStoragePath() + File.separator + dbName, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ignored) {
            }
        } else {
            db = originalDb;
        }
        return db;
    }

    /**
     * True when the id is found in any registered database classified as a city database. The
     * lookup is repeated in every database until such a hit occurs.
     */
    public static boolean isCityItem(String id) {
        ConcurrentHashMap<String, SQLiteDatabase> liteDbs = getUpdatedDbInfo();
        for (DatabaseInfo localDb : dbInfos) {
            String dbName = localDb.getDbPath();
            ILabelledImage i = searchInDbById(id, getPreparedDatabase(dbName, liteDbs.get(dbName)));
            if (i != null && localDb.isCityDb()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isCityItem, but the hit must come from a database classified as a hotel
     * database.
     */
    public static boolean isHotelItem(String id) {
        ConcurrentHashMap<String, SQLiteDatabase> liteDbs = getUpdatedDbInfo();
        for (DatabaseInfo localDb : dbInfos) {
            String dbName = localDb.getDbPath();
            ILabelledImage i = searchInDbById(id, getPreparedDatabase(dbName, liteDbs.get(dbName)));
            if (i != null && localDb.isHotelDb()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Classifies a database by its file-name prefix and reads its name and destination id from the
     * first document whose id starts with "info-". If the database is null or closed, or no such
     * row exists, both flags stay false and the search methods skip it.
     */
    public static DatabaseInfo getDatabaseInfo(String dbName, SQLiteDatabase db) {
        Gson gson;
        Cursor cursor = null;
        DatabaseInfo info = new DatabaseInfo();
        info.setDbPath(dbName);
        // The prefix alone is not enough: the city or hotel flag is set only after the info row
        // has been read and parsed.
        boolean isCityDb = dbName.startsWith("city_");
        boolean isHotelDb = dbName.startsWith("hotel_");
        if (db != null && db.isOpen()) {
            try {
                gson = new Gson();

                cursor = db.rawQuery("select * from document where id like 'info-%'", null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String docId = cursor.getString(ID_COLUMN);
                    String docType = cursor.getString(TYPE_COLUMN);
                    String docJson = cursor.getString(JSON_COLUMN);
                    if (isCityDb) {
                        DestinationInfoDoc destinationInfoDoc = gson.fromJson(docJson, DestinationInfoDoc.class);
                        info.setName(destinationInfoDoc.name);
                        info.setCityDb(true);
                        // For a city, the destination id is the info document id minus its
                        // five-character "info-" prefix, e.g. "info-abc" gives "abc".
                        info.setDestinationId(docId.substring(5));
                    } else if (isHotelDb) {
                        HotelInfoDoc hotelInfoDoc = gson.fromJson(docJson, HotelInfoDoc.class);
                        info.setName(hotelInfoDoc.name);
                        // For a hotel, the destination id comes from the hotel info JSON; search
                        // uses it to attach the hotel to the city database with the same id.
                        info.setDestinationId(hotelInfoDoc.destinationId);
                        info.setHotelDb(true);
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
        return info;
    }

    /**
     * Returns every document of the given type from one database as wrappers. Only the node and
     * poi type values produce items; any other type yields an empty list even if rows match.
     */
    public static ArrayList<ILabelledImage> getAllFromDbByType(SQLiteDatabase db, String type) {
        String dbName = db.getPath();
        dbName = dbName.substring(dbName.lastIndexOf(File.separator));
        Gson gson;
        Cursor cursor = null;
        ArrayList<ILabelledImage> result = new ArrayList<>();
        if (db.isOpen()) {
            try {
                gson = new Gson();
                cursor = db.rawQuery("select * from document where type=?", new String[] {String.valueOf(type)});
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String docId = cursor.getString(ID_COLUMN);
                        String docJson = cursor.getString(JSON_COLUMN);
                        if (type.equals(TYPE_NODE)) {
                            NodeDoc nodeDoc = gson.fromJson(docJson, NodeDoc.class);

                            NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nodeDoc);
                            nodeDocWrapper.setId(docId);
                            nodeDocWrapper.setDatabaseName(dbName);
                            result.add(nodeDocWrapper);
                        } else if (type.equals(TYPE_POI)) {
                            PoiDoc poiDoc = gson.fromJson(docJson, PoiDoc.class);

                            PoiDocWrapper poiDocWrapper = new PoiDocWrapper(poiDoc, docId);
                            poiDocWrapper.setDatabaseName(dbName);
                            result.add(poiDocWrapper);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger2.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Builds the optional id filter for searchInDb, with a leading space. Null or empty input
     * gives an empty string, meaning no filter.
     */
    public static String prepareInStatement(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        String result = " id in ('";
        for (String id : ids) {
            result += id + "','";
        }
        // Each id is followed by "','". Dropping the last two characters removes the trailing ",'"
        // and leaves the final quote, e.g. for [a, b] " id in ('a','b','" becomes " id in
        // ('a','b'", and the closing parenthesis then completes it.
        result = result.substring(0, result.length() - 2);
        result += ")";
        return result;
    }

    /**
     * Like getFromDbsByIds, but only databases whose file name contains the stored current
     * destination id are queried.
     */
    public static ArrayList<ILabelledImage> getFromCurrentDbByIds(List<String> ids) {
        HashSet<ILabelledImage> resultSet = new HashSet<>();
        ConcurrentHashMap<String, SQLiteDatabase> liteDbs = getUpdatedDbInfo();
        for (DatabaseInfo localDb : dbInfos) {
            if (!localDb.getDbPath().contains(AppPreferences.instance.getDestinationIdOrEmpty())) {
                continue;
            }
            String dbName = localDb.getDbPath();
            resultSet.addAll(searchInDbByIds(ids, getPreparedDatabase(dbName, liteDbs.get(dbName))));
            if (resultSet.size() == ids.size()) {
                break;
            }
        }
        return new ArrayList<>(resultSet);
    }

    /**
     * The keyword variant of getFromCurrentDbByIds, with the same destination filter and early
     * stop when every id is matched.
     */
    public static ArrayList<ILabelledImage> getFromCurrentDbByIds(List<String> ids, String searchString) {
        HashSet<ILabelledImage> resultSet = new HashSet<>();
        ConcurrentHashMap<String, SQLiteDatabase> liteDbs = getUpdatedDbInfo();
        for (DatabaseInfo localDb : dbInfos) {
            if (!localDb.getDbPath().contains(AppPreferences.instance.getDestinationIdOrEmpty())) {
                continue;
            }
            String dbName = localDb.getDbPath();
            resultSet.addAll(searchInDb(searchString, getPreparedDatabase(dbName, liteDbs.get(dbName)), ids, false, false));
            if (resultSet.size() == ids.size()) {
                break;
            }
        }
        return new ArrayList<>(resultSet);
    }

    /**
     * Reads only the first row with the exact id and wraps it if it is a node or POI. Any other
     * type, no row, a closed database or a failure gives null. db must be non-null.
     */
    public static ILabelledImage searchInDbById(String id, SQLiteDatabase db) {
        String dbName = db.getPath();
        dbName = dbName.substring(dbName.lastIndexOf(File.separator));
        Gson gson;

        ILabelledImage result = null;
        if (db.isOpen()) {
            Cursor cursor = null;
            try {
                gson = new Gson();
                cursor = db.rawQuery("select * from document where id =?", new String[] {String.valueOf(id)});
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String docId = cursor.getString(ID_COLUMN);
                    String docType = cursor.getString(TYPE_COLUMN);
                    String docJson = cursor.getString(JSON_COLUMN);
                    if (docType.equals(TYPE_NODE)) {
                        NodeDoc nodeDoc = gson.fromJson(docJson, NodeDoc.class);

                        NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nodeDoc);
                        nodeDocWrapper.setId(docId);
                        nodeDocWrapper.setDatabaseName(dbName);
                        result = nodeDocWrapper;
                    } else if (docType.equals(TYPE_POI)) {
                        PoiDoc poiDoc = gson.fromJson(docJson, PoiDoc.class);

                        PoiDocWrapper poiDocWrapper = new PoiDocWrapper(poiDoc, docId);
                        poiDocWrapper.setDatabaseName(dbName);
                        result = poiDocWrapper;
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
        return result;
    }

    /**
     * Returns the first hit in dbInfos order, so when the same id exists in several databases, the
     * one earliest in the preference map's iteration order wins.
     */
    public static ILabelledImage searchInLocalDbsById(String id) {
        ConcurrentHashMap<String, SQLiteDatabase> liteDbs = getUpdatedDbInfo();
        ILabelledImage result = null;
        for (DatabaseInfo localDb : dbInfos) {
            String dbName = localDb.getDbPath();
            SQLiteDatabase db = liteDbs.get(dbName);
            // An unregistered database is skipped rather than opened from disk.
            if (db == null) {
                continue;
            }
            result = searchInDbById(id, getPreparedDatabase(dbName, db));
            if (result != null) {
                break;
            }
        }
        return result;
    }
}
