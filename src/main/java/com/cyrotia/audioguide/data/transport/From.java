/*
 * Maps one JSON object holding coordinates, a name, stop identifiers, arrival and departure
 * values, and type strings. It is the type of the from field in both Plan and Leg. Gson fills each
 * field from the key in its @SerializedName. The accessors only copy values in and out, no field
 * is checked or derived, and toString lists all eleven fields.
 */
package com.cyrotia.audioguide.data.transport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class From {

    /**
     * Arrival and departure are longs, so a JSON number with a fractional part makes Gson fail the
     * whole parse rather than round the value.
     */
    @SerializedName("arrival")
    @Expose
    private long arrival;
    @SerializedName("boardAlightType")
    @Expose
    private String boardAlightType;
    @SerializedName("departure")
    @Expose
    private long departure;
    /**
     * Coordinates default to 0.0 when absent, and 0.0 is itself a valid position, so callers
     * cannot use it to detect a missing point.
     */
    @SerializedName("lat")
    @Expose
    private double lat;
    @SerializedName("lon")
    @Expose
    private double lon;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * String fields such as this one stay null when their key is missing, so callers must check
     * for null before use.
     */
    @SerializedName("orig")
    @Expose
    private String orig;
    @SerializedName("stopId")
    @Expose
    private String stopId;
    /**
     * stopIndex and stopSequence come from separate keys and are stored as received; nothing here
     * relates one to the other.
     */
    @SerializedName("stopIndex")
    @Expose
    private long stopIndex;
    @SerializedName("stopSequence")
    @Expose
    private long stopSequence;
    @SerializedName("vertexType")
    @Expose
    private String vertexType;


    public long getArrival() {
        return arrival;
    }

    public String getBoardAlightType() {
        return boardAlightType;
    }

    public long getDeparture() {
        return departure;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public String getOrig() {
        return orig;
    }

    public String getStopId() {
        return stopId;
    }

    public long getStopIndex() {
        return stopIndex;
    }

    public long getStopSequence() {
        return stopSequence;
    }

    public String getVertexType() {
        return vertexType;
    }

    public void setArrival(long arrival) {
        this.arrival = arrival;
    }

    public void setBoardAlightType(String boardAlightType) {
        this.boardAlightType = boardAlightType;
    }

    public void setDeparture(long departure) {
        this.departure = departure;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrig(String orig) {
        this.orig = orig;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setStopIndex(long stopIndex) {
        this.stopIndex = stopIndex;
    }

    public void setStopSequence(long stopSequence) {
        this.stopSequence = stopSequence;
    }

    public void setVertexType(String vertexType) {
        this.vertexType = vertexType;
    }

    @Override
    public String toString() {
        // Fields print in a different order from their declarations, and null strings print with
        // ToStringBuilder's null marker instead of being skipped.
        return new ToStringBuilder(this)
                .append("name", name)
                .append("lon", lon)
                .append("lat", lat)
                .append("departure", departure)
                .append("orig", orig)
                .append("vertexType", vertexType)
                .append("stopId", stopId)
                .append("arrival", arrival)
                .append("stopIndex", stopIndex)
                .append("stopSequence", stopSequence)
                .append("boardAlightType", boardAlightType)
                .toString();
    }
}
