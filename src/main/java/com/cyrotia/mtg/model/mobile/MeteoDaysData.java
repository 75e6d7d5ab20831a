/*
 * Holds thirty lists of weather values with getters, setters, value equality and hashing over all
 * of them, plus one helper that turns the string time list into Date objects. Data enters through
 * the setters and leaves through the getters unchanged, and no method checks that the lists have
 * the same length or line up index by index. Lists are stored and handed out by reference, so this
 * object shares them with whoever set them. getTimeAsDate reads only the time list and builds a
 * new result on each call.
 */
package com.cyrotia.mtg.model.mobile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.media.Utils2;

/**
 * Mutable, with the implicit no-argument constructor and a getter/setter pair per field; any field
 * left unset stays null, and hashCode maps a null field to 0 through Objects.hash.
 */
public class MeteoDaysData {
    /**
     * Every field is a List whose element type (Double, Integer or String) is fixed by its
     * declaration; none is initialised here, so each starts as null.
     */
    private List<Double> convective_precipitation;
    private List<Double> felttemperature_max;
    private List<Double> felttemperature_min;
    private List<Double> humiditygreater90_hours;
    private List<Integer> indexto1hvalues_end;
    private List<Integer> indexto1hvalues_start;
    private List<Integer> pictocode;
    private List<Double> precipitation;
    private List<Double> precipitation_hours;
    private List<Integer> precipitation_probability;
    private List<Integer> predictability;
    private List<Integer> predictability_class;
    private List<String> rainspot;
    private List<Integer> relativehumidity_max;
    private List<Integer> relativehumidity_mean;
    private List<Integer> relativehumidity_min;
    private List<Integer> sealevelpressure_max;
    private List<Integer> sealevelpressure_mean;
    private List<Integer> sealevelpressure_min;
    private List<Double> snowfraction;
    private List<String> sunHours;
    private List<Double> temperature_max;
    private List<Double> temperature_mean;
    private List<Double> temperature_min;
    /**
     * getTimeAsDate can convert these strings only when each begins with the pattern yyyy-MM-dd;
     * the getter returns them unparsed.
     */
    private List<String> time;
    private List<Integer> uvindex;
    private List<Integer> winddirection;
    private List<Double> windspeed_max;
    private List<Double> windspeed_mean;
    private List<Double> windspeed_min;

    /**
     * Two instances are equal when all thirty lists match pairwise under Utils2.equal; identity is
     * not checked first, so even comparing an object with itself walks every field.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null and foreign types but admits subclasses, which are then compared
        // only on the fields read here.
        if (obj instanceof MeteoDaysData) {
            MeteoDaysData md = (MeteoDaysData) obj;
            // Fields are compared in a fixed sequence starting with time, and the first mismatch
            // returns false at once, so later fields are not read.
            if (Utils2.equal(getTime(), md.getTime()) == false) return false;
            if (Utils2.equal(getPictocode(), md.getPictocode()) == false) return false;
            if (Utils2.equal(getUvindex(), md.getUvindex()) == false) return false;
            if (Utils2.equal(getTemperature_max(), md.getTemperature_max()) == false) return false;
            if (Utils2.equal(getTemperature_min(), md.getTemperature_min()) == false) return false;
            if (Utils2.equal(getTemperature_mean(), md.getTemperature_mean()) == false) return false;
            if (Utils2.equal(getFelttemperature_max(), md.getFelttemperature_max()) == false) return false;
            if (Utils2.equal(getFelttemperature_min(), md.getFelttemperature_min()) == false) return false;
            if (Utils2.equal(getWinddirection(), md.getWinddirection()) == false) return false;
            if (Utils2.equal(getPrecipitation_probability(), md.getPrecipitation_probability()) == false) return false;
            if (Utils2.equal(getRainspot(), md.getRainspot()) == false) return false;
            if (Utils2.equal(getPredictability_class(), md.getPredictability_class()) == false) return false;
            if (Utils2.equal(getPredictability(), md.getPredictability()) == false) return false;
            if (Utils2.equal(getPrecipitation(), md.getPrecipitation()) == false) return false;
            if (Utils2.equal(getSnowfraction(), md.getSnowfraction()) == false) return false;
            if (Utils2.equal(getSealevelpressure_max(), md.getSealevelpressure_max()) == false) return false;
            if (Utils2.equal(getSealevelpressure_min(), md.getSealevelpressure_min()) == false) return false;
            if (Utils2.equal(getSealevelpressure_mean(), md.getSealevelpressure_mean()) == false) return false;
            if (Utils2.equal(getWindspeed_max(), md.getWindspeed_max()) == false) return false;
            if (Utils2.equal(getWindspeed_mean(), md.getWindspeed_mean()) == false) return false;
            if (Utils2.equal(getWindspeed_min(), md.getWindspeed_min()) == false) return false;
            if (Utils2.equal(getRelativehumidity_max(), md.getRelativehumidity_max()) == false) return false;
            if (Utils2.equal(getRelativehumidity_min(), md.getRelativehumidity_min()) == false) return false;
            if (Utils2.equal(getRelativehumidity_mean(), md.getRelativehumidity_mean()) == false) return false;
            if (Utils2.equal(getConvective_precipitation(), md.getConvective_precipitation()) == false) return false;
            if (Utils2.equal(getPrecipitation_hours(), md.getPrecipitation_hours()) == false) return false;
            if (Utils2.equal(getHumiditygreater90_hours(), md.getHumiditygreater90_hours()) == false) return false;
            if (Utils2.equal(getIndexto1hvalues_start(), md.getIndexto1hvalues_start()) == false) return false;
            if (Utils2.equal(getIndexto1hvalues_end(), md.getIndexto1hvalues_end()) == false) return false;
            if (Utils2.equal(getSunHours(), md.getSunHours()) == false) return false;
            // Reached only if none of the thirty comparisons failed.
            return true;
        }
        return false;

    }

    @Override
    public int hashCode() {
        // Hashes the same thirty fields that equals compares; when adding or removing a field,
        // change both methods together, or equal objects could hash differently. Because the lists
        // are shared by reference, changing a list's contents after the object is put in a
        // hash-based collection changes this value and can strand the entry.
        return Objects.hash(time, pictocode, uvindex, temperature_max, temperature_min, temperature_mean,
                felttemperature_max, felttemperature_min, winddirection, precipitation_probability, rainspot,
                predictability_class, predictability, precipitation, snowfraction, sealevelpressure_max,
                sealevelpressure_min, sealevelpressure_mean, windspeed_max, windspeed_mean, windspeed_min,
                relativehumidity_max, relativehumidity_min, relativehumidity_mean, convective_precipitation,
                precipitation_hours, humiditygreater90_hours, indexto1hvalues_start, indexto1hvalues_end, sunHours);
    }

    /**
     * Like every getter here, returns the stored list itself, so edits made by the caller change
     * this object's equality and hash.
     */
    public List<Double> getConvective_precipitation() {
        return convective_precipitation;
    }

    public List<Double> getFelttemperature_max() {
        return felttemperature_max;
    }

    public List<Double> getFelttemperature_min() {
        return felttemperature_min;
    }

    public List<Double> getHumiditygreater90_hours() {
        return humiditygreater90_hours;
    }

    public List<Integer> getIndexto1hvalues_end() {
        return indexto1hvalues_end;
    }

    public List<Integer> getIndexto1hvalues_start() {
        return indexto1hvalues_start;
    }

    public List<Integer> getPictocode() {
        return pictocode;
    }

    public List<Double> getPrecipitation() {
        return precipitation;
    }

    public List<Double> getPrecipitation_hours() {
        return precipitation_hours;
    }

    public List<Integer> getPrecipitation_probability() {
        return precipitation_probability;
    }

    public List<Integer> getPredictability() {
        return predictability;
    }

    public List<Integer> getPredictability_class() {
        return predictability_class;
    }

    public List<String> getRainspot() {
        return rainspot;
    }

    public List<Integer> getRelativehumidity_max() {
        return relativehumidity_max;
    }

    public List<Integer> getRelativehumidity_mean() {
        return relativehumidity_mean;
    }

    public List<Integer> getRelativehumidity_min() {
        return relativehumidity_min;
    }

    public List<Integer> getSealevelpressure_max() {
        return sealevelpressure_max;
    }

    public List<Integer> getSealevelpressure_mean() {
        return sealevelpressure_mean;
    }

    public List<Integer> getSealevelpressure_min() {
        return sealevelpressure_min;
    }

    public List<Double> getSnowfraction() {
        return snowfraction;
    }

    public List<String> getSunHours() {
        return sunHours;
    }

    public List<Double> getTemperature_max() {
        return temperature_max;
    }

    public List<Double> getTemperature_mean() {
        return temperature_mean;
    }

    public List<Double> getTemperature_min() {
        return temperature_min;
    }

    public List<String> getTime() {
        return time;
    }

    /**
     * Parses each time string in order with the pattern yyyy-MM-dd in the JVM default time zone,
     * so each Date is local midnight of that day. The result lines up index by index with time
     * only when every string parses.
     */
    public List<Date> getTimeAsDate() {
        // A null time list gives null, while an empty one gives the immutable empty list from
        // Collections, so callers must handle both and must not add to the empty result.
        if (time == null) return null;
        if (time.isEmpty()) return Collections.emptyList();
        // A fresh list on each call; changes to it do not reach time.
        List<Date> ret = new ArrayList<>();
        try {
            // Created per call, so this formatter, which SimpleDateFormat does not make safe to
            // share between threads, is never shared. It is lenient by default, so out-of-range
            // parts roll over (a month 13 becomes January of the next year), and parse(String)
            // ignores any text after the matched pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            for (String t : time) {
                // A string that cannot be parsed, or a null element, throws here and ends the
                // loop; the exception is swallowed below and only the dates parsed before it are
                // returned. For three strings where the second is bad, the result holds one Date.
                Date d = sdf.parse(t);
                ret.add(d);
            }
        } catch (Exception e) {

        }
        // Returns the possibly shortened list with no sign that parsing stopped early; comparing
        // its size with time's size is the only way to tell.
        return ret;
    }

    public List<Integer> getUvindex() {
        return uvindex;
    }

    public List<Integer> getWinddirection() {
        return winddirection;
    }

    public List<Double> getWindspeed_max() {
        return windspeed_max;
    }

    public List<Double> getWindspeed_mean() {
        return windspeed_mean;
    }

    public List<Double> getWindspeed_min() {
        return windspeed_min;
    }

    /**
     * Like every setter here, keeps the passed list by reference with no copy or check; null is
     * accepted and stored.
     */
    public void setConvective_precipitation(List<Double> convective_precipitation) {
        this.convective_precipitation = convective_precipitation;
    }

    public void setFelttemperature_max(List<Double> felttemperature_max) {
        this.felttemperature_max = felttemperature_max;
    }

    public void setFelttemperature_min(List<Double> felttemperature_min) {
        this.felttemperature_min = felttemperature_min;
    }

    public void setHumiditygreater90_hours(List<Double> humiditygreater90_hours) {
        this.humiditygreater90_hours = humiditygreater90_hours;
    }

    public void setIndexto1hvalues_end(List<Integer> indexto1hvalues_end) {
        this.indexto1hvalues_end = indexto1hvalues_end;
    }

    public void setIndexto1hvalues_start(List<Integer> indexto1hvalues_start) {
        this.indexto1hvalues_start = indexto1hvalues_start;
    }

    public void setPictocode(List<Integer> pictocode) {
        this.pictocode = pictocode;
    }

    public void setPrecipitation(List<Double> precipitation) {
        this.precipitation = precipitation;
    }

    public void setPrecipitation_hours(List<Double> precipitation_hours) {
        this.precipitation_hours = precipitation_hours;
    }

    public void setPrecipitation_probability(List<Integer> precipitation_probability) {
        this.precipitation_probability = precipitation_probability;
    }

    public void setPredictability(List<Integer> predictability) {
        this.predictability = predictability;
    }

    public void setPredictability_class(List<Integer> predictability_class) {
        this.predictability_class = predictability_class;
    }

    public void setRainspot(List<String> rainspot) {
        this.rainspot = rainspot;
    }

    public void setRelativehumidity_max(List<Integer> relativehumidity_max) {
        this.relativehumidity_max = relativehumidity_max;
    }

    public void setRelativehumidity_mean(List<Integer> relativehumidity_mean) {
        this.relativehumidity_mean = relativehumidity_mean;
    }

    public void setRelativehumidity_min(List<Integer> relativehumidity_min) {
        this.relativehumidity_min = relativehumidity_min;
    }

    public void setSealevelpressure_max(List<Integer> sealevelpressure_max) {
        this.sealevelpressure_max = sealevelpressure_max;
    }

    public void setSealevelpressure_mean(List<Integer> sealevelpressure_mean) {
        this.sealevelpressure_mean = sealevelpressure_mean;
    }

    public void setSealevelpressure_min(List<Integer> sealevelpressure_min) {
        this.sealevelpressure_min = sealevelpressure_min;
    }

    public void setSnowfraction(List<Double> snowfraction) {
        this.snowfraction = snowfraction;
    }

    public void setSunHours(List<String> sunHours) {
        this.sunHours = sunHours;
    }

    public void setTemperature_max(List<Double> temperature_max) {
        this.temperature_max = temperature_max;
    }

    public void setTemperature_mean(List<Double> temperature_mean) {
        this.temperature_mean = temperature_mean;
    }

    public void setTemperature_min(List<Double> temperature_min) {
        this.temperature_min = temperature_min;
    }

    /**
     * Replacing time changes what getTimeAsDate returns on its next call, since parsed dates are
     * not cached.
     */
    public void setTime(List<String> time) {
        this.time = time;
    }

    public void setUvindex(List<Integer> uvindex) {
        this.uvindex = uvindex;
    }

    public void setWinddirection(List<Integer> winddirection) {
        this.winddirection = winddirection;
    }

    public void setWindspeed_max(List<Double> windspeed_max) {
        this.windspeed_max = windspeed_max;
    }

    public void setWindspeed_mean(List<Double> windspeed_mean) {
        this.windspeed_mean = windspeed_mean;
    }

    public void setWindspeed_min(List<Double> windspeed_min) {
        this.windspeed_min = windspeed_min;
    }
}
