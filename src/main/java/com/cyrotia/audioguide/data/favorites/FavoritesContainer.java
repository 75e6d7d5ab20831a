/*
 * Plain holder for the whole favorites state. FavoritesHelper fills it and Gson turns it into
 * JSON, so the field names become the keys written to the file. Getters hand out the stored lists
 * themselves, and setters keep the reference they are given.
 */
package com.cyrotia.audioguide.data.favorites;

import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import app.guide.PoiItem;

import java.util.ArrayList;

public class FavoritesContainer {

    /**
     * Full POI objects made by the user, unlike favoritePoiIds, whose entries are looked up in the
     * app data.
     */
    private ArrayList<PoiItem> userFavoritePois = new ArrayList<PoiItem>();

    private ArrayList<String> favoritePoiIds = new ArrayList<String>();

    private ArrayList<UserRoute> favoriteRoutes = new ArrayList<>();

    private String distancePoiId = null;
    /**
     * Defaults to true, the same value FavoritesHelper sets when no favorites file exists.
     */
    private boolean calcFromDistancePoi = true;

    public String getDistancePoiId() {
        return distancePoiId;
    }

    public ArrayList<String> getFavoritePoiIds() {
        return favoritePoiIds;
    }

    public ArrayList<UserRoute> getFavoriteRoutes() {
        return favoriteRoutes;
    }

    public ArrayList<PoiItem> getUserFavoritePois() {
        return userFavoritePois;
    }

    public boolean isCalcFromDistancePoi() {
        return calcFromDistancePoi;
    }

    public void setCalcFromDistancePoi(boolean calcFromDistancePoi) {
        this.calcFromDistancePoi = calcFromDistancePoi;
    }

    public void setDistancePoiId(String distancePoiId) {
        this.distancePoiId = distancePoiId;
    }

    public void setFavoritePoiIds(ArrayList<String> favoritePoiIds) {
        this.favoritePoiIds = favoritePoiIds;
    }

    public void setFavoriteRoutes(ArrayList<UserRoute> favoriteRoutes) {
        this.favoriteRoutes = favoriteRoutes;
    }

    public void setUserFavoritePois(ArrayList<PoiItem> userFavoritePois) {
        this.userFavoritePois = userFavoritePois;
    }

}
