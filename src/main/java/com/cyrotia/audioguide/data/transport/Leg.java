/*
 * Models one leg of an itinerary as Gson parses it. A leg holds start and end times with delays,
 * distance and duration, mode and route details, agency and trip strings, several flags, its two
 * endpoints, a LegGeometry and a list of Step objects. Each field takes the value under its
 * @SerializedName key, and no values are checked or combined. For example, endTime minus startTime
 * is never compared with duration, and the flags are never checked against each other. The
 * accessors copy references, and toString walks into the nested objects.
 */
package com.cyrotia.audioguide.data.transport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Leg {

    /**
     * Agency, route and trip strings all stay null when their keys are absent, so callers must
     * check each one before use.
     */
    @SerializedName("agencyId")
    @Expose
    private String agencyId;
    @SerializedName("agencyName")
    @Expose
    private String agencyName;
    /**
     * A long, so only whole numbers are accepted; this class never applies it to startTime,
     * endTime or any other value.
     */
    @SerializedName("agencyTimeZoneOffset")
    @Expose
    private long agencyTimeZoneOffset;
    @SerializedName("agencyUrl")
    @Expose
    private String agencyUrl;
    /**
     * Delays are stored apart from startTime and endTime, and nothing here adds one to the other,
     * so callers decide how to combine them.
     */
    @SerializedName("arrivalDelay")
    @Expose
    private long arrivalDelay;
    @SerializedName("departureDelay")
    @Expose
    private long departureDelay;
    /**
     * Distance and duration are doubles and keep fractions; when their keys are absent both read
     * 0.0, the same as a zero-length leg.
     */
    @SerializedName("distance")
    @Expose
    private double distance;
    @SerializedName("duration")
    @Expose
    private double duration;
    @SerializedName("endTime")
    @Expose
    private long endTime;
    /**
     * Also a double, and it also defaults to 0.0 when absent.
     */
    @SerializedName("flexDrtAdvanceBookMin")
    @Expose
    private double flexDrtAdvanceBookMin;
    /**
     * from and to stay null when their keys are absent, unlike steps, so callers must check them
     * before reading coordinates or names.
     */
    @SerializedName("from")
    @Expose
    private From from;
    @SerializedName("headsign")
    @Expose
    private String headsign;
    /**
     * Boolean flags like this one stay false when absent, so a missing flag reads the same as an
     * explicit false.
     */
    @SerializedName("interlineWithPreviousLeg")
    @Expose
    private boolean interlineWithPreviousLeg;
    /**
     * Nullable like from and to; the geometry is stored as Gson builds it, with nothing extracted
     * from it here.
     */
    @SerializedName("legGeometry")
    @Expose
    private LegGeometry legGeometry;
    /**
     * mode is free text from the JSON; no set of allowed values is enforced here.
     */
    @SerializedName("mode")
    @Expose
    private String mode;
    @SerializedName("pathway")
    @Expose
    private boolean pathway;
    @SerializedName("realTime")
    @Expose
    private boolean realTime;
    @SerializedName("rentedBike")
    @Expose
    private boolean rentedBike;
    @SerializedName("route")
    @Expose
    private String route;
    @SerializedName("routeColor")
    @Expose
    private String routeColor;
    @SerializedName("routeId")
    @Expose
    private String routeId;
    @SerializedName("routeShortName")
    @Expose
    private String routeShortName;
    /**
     * routeType is a number while the other route fields are strings; it stays 0 when absent.
     */
    @SerializedName("routeType")
    @Expose
    private long routeType;
    /**
     * Stored as the raw string; it is not parsed into a date here.
     */
    @SerializedName("serviceDate")
    @Expose
    private String serviceDate;
    @SerializedName("startTime")
    @Expose
    private long startTime;
    /**
     * Starts empty, so a leg without a steps key still yields a non-null list; getSteps returns
     * this same list.
     */
    @SerializedName("steps")
    @Expose
    private List<Step> steps = new ArrayList<Step>();
    @SerializedName("to")
    @Expose
    private To to;
    /**
     * transitLeg is read from the input, not derived from mode or the route fields, so the two can
     * disagree if the input does.
     */
    @SerializedName("transitLeg")
    @Expose
    private boolean transitLeg;
    @SerializedName("tripId")
    @Expose
    private String tripId;
    @SerializedName("tripShortName")
    @Expose
    private String tripShortName;


    public String getAgencyId() {
        return agencyId;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public long getAgencyTimeZoneOffset() {
        return agencyTimeZoneOffset;
    }

    public String getAgencyUrl() {
        return agencyUrl;
    }

    public long getArrivalDelay() {
        return arrivalDelay;
    }

    public long getDepartureDelay() {
        return departureDelay;
    }

    public double getDistance() {
        return distance;
    }

    public double getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public double getFlexDrtAdvanceBookMin() {
        return flexDrtAdvanceBookMin;
    }

    public From getFrom() {
        return from;
    }

    public String getHeadsign() {
        return headsign;
    }

    public LegGeometry getLegGeometry() {
        return legGeometry;
    }

    public String getMode() {
        return mode;
    }

    public String getRoute() {
        return route;
    }

    public String getRouteColor() {
        return routeColor;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getRouteShortName() {
        return routeShortName;
    }

    public long getRouteType() {
        return routeType;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public long getStartTime() {
        return startTime;
    }

    public List<Step> getSteps() {
        return steps;
    }

    public To getTo() {
        return to;
    }

    public String getTripId() {
        return tripId;
    }

    public String getTripShortName() {
        return tripShortName;
    }

    public boolean isInterlineWithPreviousLeg() {
        return interlineWithPreviousLeg;
    }

    public boolean isPathway() {
        return pathway;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public boolean isRentedBike() {
        return rentedBike;
    }

    public boolean isTransitLeg() {
        return transitLeg;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public void setAgencyTimeZoneOffset(long agencyTimeZoneOffset) {
        this.agencyTimeZoneOffset = agencyTimeZoneOffset;
    }

    public void setAgencyUrl(String agencyUrl) {
        this.agencyUrl = agencyUrl;
    }

    public void setArrivalDelay(long arrivalDelay) {
        this.arrivalDelay = arrivalDelay;
    }

    public void setDepartureDelay(long departureDelay) {
        this.departureDelay = departureDelay;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFlexDrtAdvanceBookMin(double flexDrtAdvanceBookMin) {
        this.flexDrtAdvanceBookMin = flexDrtAdvanceBookMin;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public void setHeadsign(String headsign) {
        this.headsign = headsign;
    }

    public void setInterlineWithPreviousLeg(boolean interlineWithPreviousLeg) {
        this.interlineWithPreviousLeg = interlineWithPreviousLeg;
    }

    public void setLegGeometry(LegGeometry legGeometry) {
        this.legGeometry = legGeometry;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPathway(boolean pathway) {
        this.pathway = pathway;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public void setRentedBike(boolean rentedBike) {
        this.rentedBike = rentedBike;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setRouteColor(String routeColor) {
        this.routeColor = routeColor;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setRouteShortName(String routeShortName) {
        this.routeShortName = routeShortName;
    }

    public void setRouteType(long routeType) {
        this.routeType = routeType;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Replaces the list reference; passing null makes getSteps return null.
     */
    public void setSteps(List<Step> steps) {
        this.steps = steps;
    }

    public void setTo(To to) {
        this.to = to;
    }

    public void setTransitLeg(boolean transitLeg) {
        this.transitLeg = transitLeg;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setTripShortName(String tripShortName) {
        this.tripShortName = tripShortName;
    }

    @Override
    public String toString() {
        // Nested from, to and legGeometry print through their own toString and steps through the
        // list's; the order differs from the field declarations.
        return new ToStringBuilder(this)
                .append("startTime", startTime)
                .append("endTime", endTime)
                .append("departureDelay", departureDelay)
                .append("arrivalDelay", arrivalDelay)
                .append("realTime", realTime)
                .append("distance", distance)
                .append("pathway", pathway)
                .append("mode", mode)
                .append("route", route)
                .append("agencyTimeZoneOffset", agencyTimeZoneOffset)
                .append("interlineWithPreviousLeg", interlineWithPreviousLeg)
                .append("from", from)
                .append("to", to)
                .append("legGeometry", legGeometry)
                .append("rentedBike", rentedBike)
                .append("flexDrtAdvanceBookMin", flexDrtAdvanceBookMin)
                .append("duration", duration)
                .append("transitLeg", transitLeg)
                .append("steps", steps)
                .append("agencyName", agencyName)
                .append("agencyUrl", agencyUrl)
                .append("routeType", routeType)
                .append("routeId", routeId)
                .append("tripShortName", tripShortName)
                .append("headsign", headsign)
                .append("agencyId", agencyId)
                .append("tripId", tripId)
                .append("serviceDate", serviceDate)
                .append("routeShortName", routeShortName)
                .append("routeColor", routeColor)
                .toString();
    }
}
