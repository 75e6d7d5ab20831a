/*
 * Stores one user's ratings of an object within a stay: a date, a status string and a
 * string-to-string map of estimations that is created on first read.
 */
package com.cyrotia.audioguide.data.couch.data;

import java.util.HashMap;

public class ObjectEstimation {

    private String userId;
    private String objectId;
    private String stayId;
    /**
     * Boxed, so an unset date reads as null rather than 0.
     */
    private Long date;
    private HashMap<String,String> estimations;
    private String status;

    public Long getDate() {
        return date;
    }

    public HashMap<String, String> getEstimations() {
        // Creating the map on demand means getEstimations never returns null; the returned map is
        // the field itself, so entries put into it stay with this object.
        if (estimations == null) {
            estimations = new HashMap<>();
        }
        return estimations;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getStatus() {
        return status;
    }

    public String getStayId() {
        return stayId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setEstimations(HashMap<String, String> estimations) {
        this.estimations = estimations;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStayId(String stayId) {
        this.stayId = stayId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
