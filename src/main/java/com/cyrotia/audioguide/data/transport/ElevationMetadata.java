/*
 * Carries two values that Gson binds to the keys ellipsoidToGeoidDifference and geoidElevation,
 * with plain accessors and a toString that lists both.
 */
package com.cyrotia.audioguide.data.transport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ElevationMetadata {

    /**
     * A double, so fractional JSON numbers are kept; it stays 0.0 when the key is absent.
     */
    @SerializedName("ellipsoidToGeoidDifference")
    @Expose
    private double ellipsoidToGeoidDifference;
    /**
     * Stays false when the key is absent, which callers cannot tell apart from an explicit false.
     */
    @SerializedName("geoidElevation")
    @Expose
    private boolean geoidElevation;

    public double getEllipsoidToGeoidDifference() {
        return ellipsoidToGeoidDifference;
    }

    public boolean isGeoidElevation() {
        return geoidElevation;
    }

    public void setEllipsoidToGeoidDifference(double ellipsoidToGeoidDifference) {
        this.ellipsoidToGeoidDifference = ellipsoidToGeoidDifference;
    }

    public void setGeoidElevation(boolean geoidElevation) {
        this.geoidElevation = geoidElevation;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("ellipsoidToGeoidDifference", ellipsoidToGeoidDifference)
                .append("geoidElevation", geoidElevation)
                .toString();
    }
}
