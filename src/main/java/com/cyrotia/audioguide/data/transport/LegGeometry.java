/*
 * Holds a leg's path as a points string plus a length count, both bound by Gson to keys of the
 * same names, with plain accessors and a toString.
 */
package com.cyrotia.audioguide.data.transport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class LegGeometry {

    @SerializedName("length")
    @Expose
    private long length;
    /**
     * The points string is stored exactly as received; nothing here parses it or checks it against
     * length.
     */
    @SerializedName("points")
    @Expose
    private String points;

    public long getLength() {
        return length;
    }

    public String getPoints() {
        return points;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("points", points)
                .append("length", length)
                .toString();
    }
}
