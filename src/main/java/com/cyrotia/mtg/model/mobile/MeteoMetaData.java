/*
 * Holds eight plain values, namely four doubles, two Strings and two Dates, with setters, getters
 * and value equality. equals compares all eight, while hashCode uses only the four doubles, which
 * stays consistent because objects that are equal share those doubles.
 */
package com.cyrotia.mtg.model.mobile;

import java.util.Date;

import app.media.Utils2;

public class MeteoMetaData {
    /**
     * Primitive doubles default to 0.0 when unset, so an unset field cannot be told apart from a
     * real zero.
     */
    private double height;
    private double latitude;
    private double longitude;
    private Date modelrun_updatetime_utc;
    private Date modelrun_utc;
    private String name;
    private String timezone_abbrevation;
    private double utc_timeoffset;

    @Override
    public boolean equals(Object obj) {
        // Null and non-MeteoMetaData arguments give false.
        if (obj instanceof MeteoMetaData) {
            MeteoMetaData md = (MeteoMetaData) obj;
            if (Utils2.contentEquals(getName(), md.getName()) == false) return false;
            // Exact comparison with no tolerance: latitudes that differ only in the last bit make
            // the objects unequal.
            if (getLatitude() != md.getLatitude()) return false;
            if (getLongitude() != md.getLongitude()) return false;
            if (getHeight() != md.getHeight()) return false;
            if (Utils2.contentEquals(getTimezone_abbrevation(), md.getTimezone_abbrevation()) == false) return false;
            if (getUtc_timeoffset() != md.getUtc_timeoffset()) return false;
            // Dates go through Utils2.equal, while the Strings above go through
            // Utils2.contentEquals.
            if (Utils2.equal(getModelrun_utc(), md.getModelrun_utc()) == false) return false;
            if (Utils2.equal(getModelrun_updatetime_utc(), md.getModelrun_updatetime_utc()) == false) return false;
            return true;
        }
        return false;
    }

    /**
     * Built from the double fields only; adding 0.0 turns -0.0 into 0.0 so that values equal under
     * != hash alike.
     */
    @Override
    public int hashCode() {
        // Objects differing only in name, time zone label or dates get the same hash; that is
        // allowed, but it makes hashing less selective.
        int result = Double.valueOf(getLatitude() + 0.0).hashCode();
        result = 31 * result + Double.valueOf(getLongitude() + 0.0).hashCode();
        result = 31 * result + Double.valueOf(getHeight() + 0.0).hashCode();
        result = 31 * result + Double.valueOf(getUtc_timeoffset() + 0.0).hashCode();
        return result;
    }

    public double getHeight() {
        return height;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the stored Date, which is mutable; calling setTime on it changes this object's
     * equality.
     */
    public Date getModelrun_updatetime_utc() {
        return modelrun_updatetime_utc;
    }

    public Date getModelrun_utc() {
        return modelrun_utc;
    }

    public String getName() {
        return name;
    }

    public String getTimezone_abbrevation() {
        return timezone_abbrevation;
    }

    public double getUtc_timeoffset() {
        return utc_timeoffset;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setModelrun_updatetime_utc(Date modelrun_updatetime_utc) {
        this.modelrun_updatetime_utc = modelrun_updatetime_utc;
    }

    public void setModelrun_utc(Date modelrun_utc) {
        this.modelrun_utc = modelrun_utc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimezone_abbrevation(String timezone_abbrevation) {
        this.timezone_abbrevation = timezone_abbrevation;
    }

    public void setUtc_timeoffset(double utc_timeoffset) {
        this.utc_timeoffset = utc_timeoffset;
    }
}
