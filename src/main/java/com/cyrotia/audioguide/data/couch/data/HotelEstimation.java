/*
 * Stores one user's rating of a hotel: a date, a status string and a map of rate entries keyed and
 * valued by strings.
 */
package com.cyrotia.audioguide.data.couch.data;

import java.util.HashMap;

public class HotelEstimation {

    private String userId;
    /**
     * Boxed, so an unset date reads as null rather than 0.
     */
    private Long date;
    private String hotelId;
    private HashMap<String,String> rates;
    private String status;

    public Long getDate() {
        return date;
    }

    public String getHotelId() {
        return hotelId;
    }

    public HashMap<String, String> getRates() {
        // Lazily creating the map lets callers put entries without a null check; the live map is
        // returned, so edits change this object, and after setRates(null) the next call starts a
        // fresh empty map.
        if (rates == null) {
            rates = new HashMap<>();
        }
        return rates;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public void setRates(HashMap<String, String> rates) {
        this.rates = rates;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
