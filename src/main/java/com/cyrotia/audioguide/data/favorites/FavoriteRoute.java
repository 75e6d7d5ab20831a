/*
 * Holds a named user route with its POIs, its ways and an id that defaults to a random UUID. Ways
 * are stored as a list but exchanged with callers as a map keyed by way id.
 */
package com.cyrotia.audioguide.data.favorites;

import com.cyrotia.model.Journal;
import com.cyrotia.model.Way;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FavoriteRoute implements ILabelledImage {

    /**
     * Each route created this way gets a fresh random id, while name and description stay null.
     */
    public FavoriteRoute() {
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up in this route.
     */
    public FavoriteRoute(String id, String nam, String desc, ArrayList<FavoritePoi> locL) {
        this.id = id;
        this.name = nam;
        this.description = desc;
        this.locationsList = locL;
    }

    public FavoriteRoute(String nam, String desc, ArrayList<FavoritePoi> locL) {
        this(UUID.randomUUID().toString(), nam, desc, locL);
    }

    public String id;

    public String name;

    public String description;

    public ArrayList<FavoritePoi> locationsList = new ArrayList<FavoritePoi>();

    public ArrayList<FavoritePoi> favlocationsList = new ArrayList<FavoritePoi>();

    public ArrayList<Way> waysList = new ArrayList<Way>();

    public String getDescription() {
        return description;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getImg() {
        return null;
    }

    public ArrayList<FavoritePoi> getLocationsList() {
        return locationsList;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Builds a new map on each call. Ways sharing an id collapse into one entry, and the later one
     * in the list wins.
     */
    public Map<String, Way> getWaysMap () {
        HashMap<String, Way> res = new HashMap<String, Way>();
        for(Way w : waysList) {
            res.put(w.getId(), w);
        }
        return res;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFavJournal(Journal comament) {
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setImg(String img) {
    }

    public void setLocationsList(ArrayList<FavoritePoi> lst) {
        locationsList = lst;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps only the map's values, in the map's iteration order. The keys are dropped, so
     * getWaysMap later keys each Way by its own id.
     */
    public void setWaysMap (Map<String, Way> m) {
        waysList = new ArrayList<Way>(m.values()) ;
    }

}
