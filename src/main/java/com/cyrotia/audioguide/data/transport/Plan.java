/*
 * Holds a date, start and end places, and the list of Itinerary options, each bound by Gson to its
 * @SerializedName key. The accessors only copy references, and toString prints the whole nested
 * tree.
 */
package com.cyrotia.audioguide.data.transport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Plan {

    /**
     * date is a long here, while RequestParameters keeps its date as a string, so the two cannot
     * be compared directly.
     */
    @SerializedName("date")
    @Expose
    private long date;
    @SerializedName("from")
    @Expose
    private From from;
    /**
     * Starts empty, so a plan without an itineraries key still yields a list; getItineraries
     * returns this same list.
     */
    @SerializedName("itineraries")
    @Expose
    private List<Itinerary> itineraries = new ArrayList<Itinerary>();
    @SerializedName("to")
    @Expose
    private To to;


    public long getDate() {
        return date;
    }

    public From getFrom() {
        return from;
    }

    public List<Itinerary> getItineraries() {
        return itineraries;
    }

    public To getTo() {
        return to;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public void setItineraries(List<Itinerary> itineraries) {
        this.itineraries = itineraries;
    }

    public void setTo(To to) {
        this.to = to;
    }

    @Override
    public String toString() {
        // Printing itineraries expands every itinerary and leg, so output can be large for plans
        // with many options.
        return new ToStringBuilder(this)
                .append("date", date)
                .append("from", from)
                .append("to", to)
                .append("itineraries", itineraries)
                .toString();
    }
}
