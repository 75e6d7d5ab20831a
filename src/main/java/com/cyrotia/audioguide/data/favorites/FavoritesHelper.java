/*
 * Keeps the user's favorites in static fields shared across the process: POIs the user created,
 * ids of app POIs, user routes, the distance POI id and a flag. The state is read from a
 * favorites.json file tied to the current destination. After each change the whole state is
 * written back through a FavoritesContainer. Several getters reload when their collection is
 * empty, so an empty state rereads the file on every call, while the single-item lookups read
 * memory only.
 */
package com.cyrotia.audioguide.data.favorites;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import app.guide.PoiItem;
import app.prefs.AppPreferences;
import app.settings.AppState;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesHelper {

    private static final String TAG = "FavoritesHelper";

    /**
     * User-created POIs keyed by id. The raw type is why getUserFavorite needs a cast.
     */
    private static HashMap userFavoritePois = new HashMap<String, PoiItem>();

    /**
     * Replaced by the list a load returns, which saving then puts into the container by reference.
     */
    private static ArrayList<String> favoritePoiIds = new ArrayList<String>();

    private static HashMap<String, UserRoute> favoriteRoutes = new HashMap<String, UserRoute>();

    private static String distancePoiId = null;
    /**
     * Stays false until a load runs, and a load that finds no file sets it to true.
     */
    private static boolean calcFromDistancePoi;

    /**
     * The label comes from a string resource, so AGApplication.context must already be set.
     */
    public static PoiItem createAGPoi(double lat, double lng) {
        return new PoiItem(new FavoritePoi(lat, lng,
                AGApplication.context.getResources().getString(R.string.user_poi_default_label)));
    }

    public static PoiItem createAGPoi(double lat, double lng, String label) {
        return new PoiItem(new FavoritePoi(lat, lng, label));
    }


    /**
     * Reloads only when no id is held, then looks the id up among all favorites. Null means there
     * is no distance POI or the id was not found.
     */
    public static PoiItem getDistancePoi() {
        if (distancePoiId == null) {
            loadFavoritesContainer();
        }
        return getFavoritePois().get(distancePoiId);
    }

    public static List<String> getFavoritePoiIds() {
        if (favoritePoiIds.isEmpty()) {
            loadFavoritesContainer();
        }
        return favoritePoiIds;
    }

    /**
     * Builds a fresh map, user POIs first, then each id resolved through AppData, which replaces a
     * user POI with the same id. For example, user POI 'a' and ids ['b'] give keys a and b.
     */
    public static Map<String, PoiItem> getFavoritePois() {
        HashMap<String, PoiItem> res = new HashMap<>();
        res.putAll(getUserFavoritePois());
        for (String id : getFavoritePoiIds()) {
            res.put(id, AppData.getInstance().getPoiById(id));
        }
        return res;
    }

    /**
     * Reads memory only, so before any load it returns null even for saved routes, and isUserRoute
     * inherits that.
     */
    public static UserRoute getFavoriteRoute(String id) {
        return favoriteRoutes.get(id);
    }

    /**
     * Changes to the returned list leave the stored routes untouched. The order follows the
     * HashMap and is unspecified.
     */
    public static ArrayList<UserRoute> getFavoriteRoutes() {
        if (favoriteRoutes.isEmpty()) {
            loadFavoritesContainer();
        }
        return new ArrayList<>(favoriteRoutes.values());
    }

    /**
     * Scans the points in order. A null route gives null, and each point needs a non-null id.
     */
    public static Point getPointById(String id, UserRoute r) {
        if (r == null) {
            return null;
        }
        for (Point p : r.getPoints()) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public static PoiItem getUserFavorite(String id) {
        return (PoiItem) userFavoritePois.get(id);
    }

    public static Map<String, PoiItem> getUserFavoritePois() {
        if (userFavoritePois.isEmpty()) {
            loadFavoritesContainer();
        }
        return userFavoritePois;
    }

    /**
     * Rereads the file on every call, so the in-memory state is overwritten by what was last
     * saved.
     */
    public static boolean isCalcFromDistancePoi() {
        loadFavoritesContainer();
        return calcFromDistancePoi;
    }

    public static boolean isFavorite(String id) {
        if (getUserFavoritePois().containsKey(id)) return true;

        return getFavoritePoiIds().contains(id);
    }

    public static boolean isUserFavorite(String id) {
        return getUserFavoritePois().containsKey(id);
    }

    public static boolean isUserRoute(String id) {
        return getFavoriteRoute(id) != null;
    }

    /**
     * The path joins storage path, separator, destination id and 'favorites.json' with no
     * separator after the id. For example, '/s' with id '42' gives '/s/42favorites.json', and an
     * empty id gives '/s/favorites.json'.
     */
    public static void loadFavoritesContainer() {
        AppState appState = AppState.instance;
        String fstr = AppState.getStoragePath() + File.separator
                + AppPreferences.instance.getDestinationIdOrEmpty()
                + "favorites.json";

        File f = new File(fstr);

        if (f.exists()) {
            try {
                InputStream jsonStream = new FileInputStream(f);

                ResourceProvider fetcher = ResourceProvider.getInstance();

                FavoritesContainer container = fetcher.parseJson(jsonStream, FavoritesContainer.class);

                // Parsing runs before anything is cleared, so a parse failure leaves the earlier
                // state in place.
                userFavoritePois.clear();

                for (PoiItem p : container.getUserFavoritePois()) {
                    userFavoritePois.put(p.getId(), p);
                }

                favoriteRoutes.clear();
                for (UserRoute r : container.getFavoriteRoutes()) {
                    favoriteRoutes.put(r.getId(), r);
                }

                favoritePoiIds = container.getFavoritePoiIds();
                distancePoiId = container.getDistancePoiId();

                calcFromDistancePoi = container.isCalcFromDistancePoi();

            } catch (Exception e) {
                Log.e(TAG, "loadFavoritesContainer: could not read from file", e);
            }
        } else {
            // Without a file, the state resets to the same defaults an empty FavoritesContainer
            // has.
            userFavoritePois.clear();
            favoritePoiIds.clear();
            favoriteRoutes.clear();
            distancePoiId = null;
            calcFromDistancePoi = true;
        }

    }

    /**
     * A String argument selects List.remove(Object), which drops the first matching id. The file
     * is saved only when the id was present.
     */
    public static void removeFavorite(String id) {
        if (getFavoritePoiIds().contains(id)){
            favoritePoiIds.remove(id);
            saveFavoritesContainer();
        }
    }

    public static void removeFavoritePoi(PoiItem poi) {
        userFavoritePois.remove(poi.getId());
        saveFavoritesContainer();
    }

    public static void removeFavoriteRoute(UserRoute r) {
        if (favoriteRoutes.containsKey(r.getId())) {
            favoriteRoutes.remove(r.getId());
            saveFavoritesContainer();
        }
    }

    /**
     * Does not load first. The file is rewritten from memory, and any entry with the same id is
     * replaced.
     */
    public static void saveFavoritePoi(PoiItem poi) {
        userFavoritePois.remove(poi.getId());
        userFavoritePois.put(poi.getId(), poi);
        saveFavoritesContainer();
    }

    /**
     * Unboxes the Boolean, so null throws NullPointerException.
     */
    public static void setCalcFromDistancePoi(Boolean b) {
        calcFromDistancePoi = b;
        saveFavoritesContainer();
    }

    /**
     * Saves only on a change: null clears a held id and a different POI replaces it. Null with
     * nothing held, or the same POI again, returns early.
     */
    public static void setDistancePoi(PoiItem distanceP) {
        if (distanceP == null) {
            if (distancePoiId == null) {
                return;
            }
            distancePoiId = null;
        } else if (!distanceP.getId().equals(distancePoiId)) {
            distancePoiId = distanceP.getId();
        } else {
            return;
        }
        saveFavoritesContainer();
    }

    /**
     * Writes a snapshot of the whole state and overwrites the file each time. The id list goes
     * into the container by reference.
     */
    private static void saveFavoritesContainer() {
        Gson gson = new Gson();

        FavoritesContainer container = new FavoritesContainer();
        container.setUserFavoritePois(new ArrayList<>(userFavoritePois.values()));
        container.setFavoriteRoutes(new ArrayList<>(favoriteRoutes.values()));
        container.setFavoritePoiIds(favoritePoiIds);
        container.setDistancePoiId(distancePoiId);
        container.setCalcFromDistancePoi(calcFromDistancePoi);

        String json = gson.toJson(container, FavoritesContainer.class);
        Log.d(TAG, "saveFavoritesContainer: json=" + json);

        AppState appState = AppState.instance;
        // Must match the path built in loadFavoritesContainer, or saved favorites won't be found.
        String fstr = AppState.getStoragePath() + File.separator
                + AppPreferences.instance.getDestinationIdOrEmpty()
                + "favorites.json";

        File f = new File(fstr);
        //Construct the BufferedWriter object
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(f))) {

            //Start writing to the output stream
            writer.write(json);

            //Close the writer
            writer.close();
        } catch (IOException ioe) {
            // A failed write is only logged, and the in-memory change stays.
            Log.e(TAG, "saveFavoritesContainer: could not write to file", ioe);
        }
    }

    /**
     * Shares a link whose fields are joined by '_': destination id, title in URL-safe Base64
     * without line breaks, longitude, then latitude. Underscores inside the Base64 become
     * 'underscore' so that '_' only separates fields. Every '-' in the link, whether from Base64
     * or a negative coordinate, becomes 'dash', so longitude -1.5 appears as 'dash1.5'.
     */
    public static void shareFavoritePoi(PoiItem poi, Activity currentActivity) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, currentActivity.getString(R.string.share_point));
        String m = "https://app.example/mobileapp?point_" + AppPreferences.instance.getDestinationIdOrEmpty() + "_" +
                Base64.encodeToString(poi.getTitle().getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP).replace("_", "underscore")
                + "_" + poi.latLng.getLng() + "_" +
                poi.latLng.getLat();
        m = m.replace("-", "dash");
        intent.putExtra(Intent.EXTRA_TEXT, currentActivity.getString(R.string.user_shared_point) + "\n\n" + m);
        Intent chooser = Intent.createChooser(intent, currentActivity.getString(R.string.share_point));
        currentActivity.startActivity(chooser);
    }

    /**
     * Loads first if the list is empty, then adds the id only once and saves.
     */
    public static void addFavorite(String osmId) {
        if (!getFavoritePoiIds().contains(osmId)) {
            favoritePoiIds.add(osmId);
            saveFavoritesContainer();
        }
    }

    /**
     * Ids containing 'plusRoute' are skipped without saving. Otherwise a route with the same id is
     * replaced and the file is rewritten.
     */
    public static void addFavoriteRoute(UserRoute r) {
        if (r.getId().contains("plusRoute")){
            return;
        }
        favoriteRoutes.put(r.getId(), r);
        saveFavoritesContainer();

    }


}
