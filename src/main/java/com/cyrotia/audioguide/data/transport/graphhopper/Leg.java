/*
 * Gson reads a route leg into these fields: the underscore JSON keys map through SerializedName,
 * and the other fields match by name. Times stay as unparsed strings.
 */
package com.cyrotia.audioguide.data.transport.graphhopper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A walk or pt leg; geometry coordinates are [longitude, latitude] pairs.
 */
public class Leg {
    public static class LineString {
        /**
         * Each inner list is one point with longitude first: [13.4, 52.5] means longitude 13.4,
         * latitude 52.5.
         */
        private List<List<Double>> coordinates = new ArrayList<>();

        public List<List<Double>> getCoordinates() {
            return coordinates;
        }
    }

    private String type;
    @SerializedName("feed_id")
    private String feedId;
    @SerializedName("route_id")
    private String routeId;
    @SerializedName("trip_headsign")
    private String tripHeadsign;
    @SerializedName("departure_time")
    private String departureTime;
    @SerializedName("arrival_time")
    private String arrivalTime;
    private double distance;
    public LineString geometry;
    /**
     * Starts empty, so a leg whose answer has no stops key keeps an empty list rather than null;
     * geometry has no default and stays null in that case.
     */
    public List<Stop> stops = new ArrayList<>();

    public String getType() {
        return type;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getTripHeadsign() {
        return tripHeadsign;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public double getDistance() {
        return distance;
    }
}
