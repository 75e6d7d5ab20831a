/*
 * Holds fourteen lists of weather values, compared and hashed as a whole, plus a helper that
 * parses the time strings into Date objects using the UTC offset written in each string. Values
 * enter and leave through plain setters and getters that keep the list references, and nothing
 * checks the lists against each other.
 */
package com.cyrotia.mtg.model.mobile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.media.Utils2;

public class MeteoHoursData {
    private List<Double> convective_precipitation;
    private List<Double> felttemperature;
    private List<Integer> isdaylight;
    private List<Integer> pictocode;
    private List<Double> precipitation;
    private List<Integer> precipitation_probability;
    private List<String> rainspot;
    private List<Integer> relativehumidity;
    private List<Double> sealevelpressure;
    private List<Double> snowfraction;
    private List<Double> temperature;
    /**
     * getTimeAsDate parses these with yyyy-MM-dd'T'HH:mmXXX, so each string needs date, hour,
     * minute and an ISO offset such as +02:00 or Z.
     */
    private List<String> time;
    private List<Integer> winddirection;
    private List<Double> windspeed;

    /**
     * Equal when all fourteen lists match under Utils2.equal, checked in the order written and
     * stopping at the first mismatch; null or foreign arguments give false, while subclasses pass
     * the instanceof test.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MeteoHoursData) {
            MeteoHoursData mh = (MeteoHoursData) obj;
            if (Utils2.equal(getTime(), mh.getTime()) == false) return false;
            if (Utils2.equal(getPrecipitation(), mh.getPrecipitation()) == false) return false;
            if (Utils2.equal(getSnowfraction(), mh.getSnowfraction()) == false) return false;
            if (Utils2.equal(getRainspot(), mh.getRainspot()) == false) return false;
            if (Utils2.equal(getTemperature(), mh.getTemperature()) == false) return false;
            if (Utils2.equal(getFelttemperature(), mh.getFelttemperature()) == false) return false;
            if (Utils2.equal(getPictocode(), mh.getPictocode()) == false) return false;
            if (Utils2.equal(getWindspeed(), mh.getWindspeed()) == false) return false;
            if (Utils2.equal(getWinddirection(), mh.getWinddirection()) == false) return false;
            if (Utils2.equal(getRelativehumidity(), mh.getRelativehumidity()) == false) return false;
            if (Utils2.equal(getSealevelpressure(), mh.getSealevelpressure()) == false) return false;
            if (Utils2.equal(getPrecipitation_probability(), mh.getPrecipitation_probability()) == false)
                return false;
            if (Utils2.equal(getConvective_precipitation(), mh.getConvective_precipitation()) == false) return false;
            if (Utils2.equal(getIsdaylight(), mh.getIsdaylight()) == false) return false;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode over the same fourteen getters that equals uses, with null lists
        // contributing 0; keep the two field lists in step when changing either.
        return Arrays.hashCode(new Object[] { getTime(), getPrecipitation(), getSnowfraction(), getRainspot(),
                getTemperature(), getFelttemperature(), getPictocode(), getWindspeed(), getWinddirection(),
                getRelativehumidity(), getSealevelpressure(), getPrecipitation_probability(),
                getConvective_precipitation(), getIsdaylight() });
    }

    /**
     * Returns the stored list itself, as all the getters here do, so caller changes alter equals
     * and hashCode.
     */
    public List<Double> getConvective_precipitation() {
        return convective_precipitation;
    }

    public List<Double> getFelttemperature() {
        return felttemperature;
    }

    public List<Integer> getIsdaylight() {
        return isdaylight;
    }

    public List<Integer> getPictocode() {
        return pictocode;
    }

    public List<Double> getPrecipitation() {
        return precipitation;
    }

    public List<Integer> getPrecipitation_probability() {
        return precipitation_probability;
    }

    public List<String> getRainspot() {
        return rainspot;
    }

    public List<Integer> getRelativehumidity() {
        return relativehumidity;
    }

    public List<Double> getSealevelpressure() {
        return sealevelpressure;
    }

    public List<Double> getSnowfraction() {
        return snowfraction;
    }

    public List<Double> getTemperature() {
        return temperature;
    }

    public List<String> getTime() {
        return time;
    }

    /**
     * Same flow as MeteoDaysData.getTimeAsDate: null time gives null, empty gives the immutable
     * empty list, otherwise strings are parsed in order into a fresh list.
     */
    public List<Date> getTimeAsDate() {
        if (time == null) return null;
        if (time.isEmpty()) return Collections.emptyList();
        List<Date> ret = new ArrayList<>();
        try {
            // XXX reads the offset in each string, so the instant does not depend on the JVM time
            // zone: 14:00+02:00 and 12:00Z give the same Date. A string without an offset fails to
            // parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmXXX");
            for (String t : time) {
                // The first failure, including a null element, ends the loop; the catch below
                // discards it and the dates parsed so far are returned, so the result may be
                // shorter than time.
                Date d = sdf.parse(t);
                ret.add(d);
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public List<Integer> getWinddirection() {
        return winddirection;
    }

    public List<Double> getWindspeed() {
        return windspeed;
    }

    /**
     * Stores the given list by reference, like the other setters, without validating it.
     */
    public void setConvective_precipitation(List<Double> convective_precipitation) {
        this.convective_precipitation = convective_precipitation;
    }

    public void setFelttemperature(List<Double> felttemperature) {
        this.felttemperature = felttemperature;
    }

    public void setIsdaylight(List<Integer> isdaylight) {
        this.isdaylight = isdaylight;
    }

    public void setPictocode(List<Integer> pictocode) {
        this.pictocode = pictocode;
    }

    public void setPrecipitation(List<Double> precipitation) {
        this.precipitation = precipitation;
    }

    public void setPrecipitation_probability(List<Integer> precipitation_probability) {
        this.precipitation_probability = precipitation_probability;
    }

    public void setRainspot(List<String> rainspot) {
        this.rainspot = rainspot;
    }

    public void setRelativehumidity(List<Integer> relativehumidity) {
        this.relativehumidity = relativehumidity;
    }

    public void setSealevelpressure(List<Double> sealevelpressure) {
        this.sealevelpressure = sealevelpressure;
    }

    public void setSnowfraction(List<Double> snowfraction) {
        this.snowfraction = snowfraction;
    }

    public void setTemperature(List<Double> temperature) {
        this.temperature = temperature;
    }

    public void setTime(List<String> time) {
        this.time = time;
    }

    public void setWinddirection(List<Integer> winddirection) {
        this.winddirection = winddirection;
    }

    public void setWindspeed(List<Double> windspeed) {
        this.windspeed = windspeed;
    }
}
