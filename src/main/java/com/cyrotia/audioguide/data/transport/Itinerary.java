/*
 * Models one itinerary of a plan: overall timing, walking and elevation totals, a transfer count,
 * two flags and an ordered list of Leg objects. When parsing, Gson binds each field to the key in
 * its @SerializedName and builds the nested Leg objects, along with their From, LegGeometry and
 * step objects. No total is computed here: duration, the walk, transit and waiting times, and
 * walkDistance are stored as received and never checked against the legs. toString prints every
 * field including legs, so one call expands the whole nested tree.
 */
package com.cyrotia.audioguide.data.transport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Itinerary {

    /**
     * Duration is a long here but a double in Leg, so a fractional value such as 12.5 parses into
     * a leg's duration but makes Gson fail on this field.
     */
    @SerializedName("duration")
    @Expose
    private long duration;
    @SerializedName("elevationGained")
    @Expose
    private double elevationGained;
    @SerializedName("elevationLost")
    @Expose
    private double elevationLost;
    @SerializedName("endTime")
    @Expose
    private long endTime;
    /**
     * Starts empty, so an itinerary without a legs key still yields a list; the legs keep the
     * order of the JSON array.
     */
    @SerializedName("legs")
    @Expose
    private List<Leg> legs = new ArrayList<Leg>();
    @SerializedName("startTime")
    @Expose
    private long startTime;
    @SerializedName("tooSloped")
    @Expose
    private boolean tooSloped;
    /**
     * Transfers is stored as received and is never recomputed from the number of legs.
     */
    @SerializedName("transfers")
    @Expose
    private long transfers;
    @SerializedName("transitTime")
    @Expose
    private long transitTime;
    @SerializedName("waitingTime")
    @Expose
    private long waitingTime;
    /**
     * walkDistance is a double and walkTime a long; neither is derived from the walking legs'
     * distance or duration.
     */
    @SerializedName("walkDistance")
    @Expose
    private double walkDistance;
    @SerializedName("walkLimitExceeded")
    @Expose
    private boolean walkLimitExceeded;
    @SerializedName("walkTime")
    @Expose
    private long walkTime;

    public long getDuration() {
        return duration;
    }

    public double getElevationGained() {
        return elevationGained;
    }

    public double getElevationLost() {
        return elevationLost;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the live list, so adding or removing legs through it changes this itinerary.
     */
    public List<Leg> getLegs() {
        return legs;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTransfers() {
        return transfers;
    }

    public long getTransitTime() {
        return transitTime;
    }

    public long getWaitingTime() {
        return waitingTime;
    }

    public double getWalkDistance() {
        return walkDistance;
    }

    public long getWalkTime() {
        return walkTime;
    }

    public boolean isTooSloped() {
        return tooSloped;
    }

    public boolean isWalkLimitExceeded() {
        return walkLimitExceeded;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setElevationGained(double elevationGained) {
        this.elevationGained = elevationGained;
    }

    public void setElevationLost(double elevationLost) {
        this.elevationLost = elevationLost;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Replaces the list reference itself; passing null makes getLegs return null instead of an
     * empty list.
     */
    public void setLegs(List<Leg> legs) {
        this.legs = legs;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTooSloped(boolean tooSloped) {
        this.tooSloped = tooSloped;
    }

    public void setTransfers(long transfers) {
        this.transfers = transfers;
    }

    public void setTransitTime(long transitTime) {
        this.transitTime = transitTime;
    }

    public void setWaitingTime(long waitingTime) {
        this.waitingTime = waitingTime;
    }

    public void setWalkDistance(double walkDistance) {
        this.walkDistance = walkDistance;
    }

    public void setWalkLimitExceeded(boolean walkLimitExceeded) {
        this.walkLimitExceeded = walkLimitExceeded;
    }

    public void setWalkTime(long walkTime) {
        this.walkTime = walkTime;
    }

    @Override
    public String toString() {
        // Legs print through Leg's toString, which in turn prints its endpoints and geometry, so
        // the output grows with every leg.
        return new ToStringBuilder(this)
                .append("duration", duration)
                .append("startTime", startTime)
                .append("endTime", endTime)
                .append("walkTime", walkTime)
                .append("transitTime", transitTime)
                .append("waitingTime", waitingTime)
                .append("walkDistance", walkDistance)
                .append("walkLimitExceeded", walkLimitExceeded)
                .append("elevationLost", elevationLost)
                .append("elevationGained", elevationGained)
                .append("transfers", transfers)
                .append("legs", legs)
                .append("tooSloped", tooSloped)
                .toString();
    }
}
