/*
 * Response body read back from the resolver service, holding a confirmation state plus the hotel
 * and destination ids that UrlResolver hands to its listener.
 */
package com.cyrotia.audioguide.url;

class ResolverResponse {

    /**
     * Stored as a primitive int, so it reads as 0 until set.
     */
    private int confirmState;
    private String destinationId;
    private String hotelId;

    public ResolverResponse() {
    }

    public Integer getConfirmState() {
        return confirmState;
    }
    

    public String getDestinationId() {
        return destinationId;
    }


    public String getHotelId() {
        return hotelId;
    }

    public void setConfirmState(Integer num) {
        confirmState = num;
    }


    public void setDestinationId(String text) {
        destinationId = text;
    }


    public void setHotelId(String text) {
        hotelId = text;
    }


}
