/*
 * Holds the parameters of a routing request as nine strings, each bound by Gson to the key named
 * in its @SerializedName. Even values that look numeric or boolean, such as maxWalkDistance,
 * arriveBy and wheelchair, are kept as text. Nothing is parsed, checked or defaulted here, so
 * callers convert the values themselves. The getters and setters copy values through unchanged,
 * and toString lists all nine fields.
 */
package com.cyrotia.audioguide.data.transport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RequestParameters {

    /**
     * A String, so it stays null when absent rather than becoming false; callers must handle null
     * separately from a "false" text.
     */
    @SerializedName("arriveBy")
    @Expose
    private String arriveBy;
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * fromPlace and toPlace are single strings; any coordinates inside them are neither split nor
     * validated here.
     */
    @SerializedName("fromPlace")
    @Expose
    private String fromPlace;
    @SerializedName("locale")
    @Expose
    private String locale;
    /**
     * Kept as text, so a value such as "800" must be parsed by the caller, and an empty or
     * non-numeric string is not rejected here.
     */
    @SerializedName("maxWalkDistance")
    @Expose
    private String maxWalkDistance;
    @SerializedName("mode")
    @Expose
    private String mode;
    /**
     * date and time are separate raw strings; they are never combined or checked for format here.
     */
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("toPlace")
    @Expose
    private String toPlace;
    @SerializedName("wheelchair")
    @Expose
    private String wheelchair;

    public String getArriveBy() {
        return arriveBy;
    }

    public String getDate() {
        return date;
    }

    public String getFromPlace() {
        return fromPlace;
    }

    public String getLocale() {
        return locale;
    }

    public String getMaxWalkDistance() {
        return maxWalkDistance;
    }

    public String getMode() {
        return mode;
    }

    public String getTime() {
        return time;
    }

    public String getToPlace() {
        return toPlace;
    }

    public String getWheelchair() {
        return wheelchair;
    }

    public void setArriveBy(String arriveBy) {
        this.arriveBy = arriveBy;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFromPlace(String fromPlace) {
        this.fromPlace = fromPlace;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setMaxWalkDistance(String maxWalkDistance) {
        this.maxWalkDistance = maxWalkDistance;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToPlace(String toPlace) {
        this.toPlace = toPlace;
    }

    public void setWheelchair(String wheelchair) {
        this.wheelchair = wheelchair;
    }

    @Override
    public String toString() {
        // Null fields are printed too, so a missing parameter appears in the output instead of
        // being skipped.
        return new ToStringBuilder(this)
                .append("date", date)
                .append("mode", mode)
                .append("arriveBy", arriveBy)
                .append("wheelchair", wheelchair)
                .append("fromPlace", fromPlace)
                .append("toPlace", toPlace)
                .append("time", time)
                .append("maxWalkDistance", maxWalkDistance)
                .append("locale", locale)
                .toString();
    }
}
