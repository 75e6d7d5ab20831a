/*
 * Records one timed happening of one of four kinds, linked to an object, destination and user,
 * with a start point, a finish point and a location inaccuracy value. Sorting goes by the time
 * field, not by date. The start point is reached through getLocation and setLocation rather than
 * methods named after the field.
 */
package com.cyrotia.audioguide.data.couch.data;

import com.cyrotia.mtg.model.mobile.LatLng;

public class Event implements Comparable<Event> {

    public enum EventType { //FIXME переименовать.
        TRACKER,
        COMMENT,
        POI,
        TRACKER_START;
    }

    private EventType type;
    private String objectId;
    private String destinationId;
    private String userId;
    private long date;
    /**
     * Separate from date; only this field drives compareTo.
     */
    private long time;
    private LatLng locationStart;

    /**
     * Declared ahead of its field, which Java allows because fields are visible throughout the
     * class body.
     */
    public void setLocationFinish(LatLng locationFinish) {
        this.locationFinish = locationFinish;
    }

    private LatLng locationFinish;
    private float locationInaccuracy;

    public long getDate() {
        return date;
    }

    public String getDestinationId() {
        return destinationId;
    }

    /**
     * Returns locationStart; setLocation writes the same field, and the finish point has its own
     * pair of methods.
     */
    public LatLng getLocation() {
        return locationStart;
    }

    public LatLng getLocationFinish() {
        return locationFinish;
    }

    public float getLocationInaccuracy() {
        return locationInaccuracy;
    }

    public String getObjectId() {
        return objectId;
    }

    public long getTime() {
        return time;
    }

    public EventType getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setLocation(LatLng location) {
        this.locationStart = location;
    }

    public void setLocationInaccuracy(float locationInaccuracy) {
        this.locationInaccuracy = locationInaccuracy;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int compareTo(Event another) {
        // Ascending by time: times 5 and 9 give a negative result, so the event at 5 comes first;
        // equal times compare as 0.
        return Long.valueOf(getTime()).compareTo(another.getTime());
    }
}
