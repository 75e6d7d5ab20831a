package com.cyrotia.audioguide.data.favorites;

import java.util.UUID;

/**
 * A point the user marked on the map; PoiItem(FavoritePoi) turns it into a map POI.
 */
public class FavoritePoi {
    public final String id = UUID.randomUUID().toString();
    public double lat;
    public double lng;
    public String name;
    public String description;

    public FavoritePoi(double lat, double lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }
}
