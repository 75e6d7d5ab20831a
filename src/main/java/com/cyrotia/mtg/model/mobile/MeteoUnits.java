/*
 * Holds ten String labels with getters, setters and value equality over all ten; nothing here
 * validates or parses them.
 */
package com.cyrotia.mtg.model.mobile;

import app.media.Utils2;

import java.util.Arrays;

public class MeteoUnits {
    /**
     * Every field starts as null and stays so until its setter is called; all ten take part in
     * equals and hashCode.
     */
    private String co;
    private String precipitation;
    private String precipitation_probability;
    private String predictability;
    private String pressure;
    private String relativehumidity;
    private String temperature;
    private String time;
    private String winddirection;
    private String windspeed;

    @Override
    public boolean equals(Object obj) {
        // Null and non-MeteoUnits arguments give false; the instanceof test lets a subclass
        // through.
        if (obj instanceof MeteoUnits) {
            MeteoUnits mu = (MeteoUnits) obj;
            // Each label is compared through Utils2.contentEquals in a fixed order, and the first
            // mismatch returns false without reading the rest.
            if (Utils2.contentEquals(getTime(), mu.getTime()) == false) return false;
            if (Utils2.contentEquals(getPrecipitation_probability(), mu.getPrecipitation_probability()) == false)
                return false;
            if (Utils2.contentEquals(getPressure(), mu.getPressure()) == false) return false;
            if (Utils2.contentEquals(getRelativehumidity(), mu.getRelativehumidity()) == false) return false;
            if (Utils2.contentEquals(getCo(), mu.getCo()) == false) return false;
            if (Utils2.contentEquals(getPrecipitation(), mu.getPrecipitation()) == false) return false;
            if (Utils2.contentEquals(getTemperature(), mu.getTemperature()) == false) return false;
            if (Utils2.contentEquals(getWindspeed(), mu.getWindspeed()) == false) return false;
            if (Utils2.contentEquals(getWinddirection(), mu.getWinddirection()) == false) return false;
            if (Utils2.contentEquals(getPredictability(), mu.getPredictability()) == false) return false;
            // Reached only when all ten comparisons pass.
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode starts at 1 and, for each of the same ten fields, multiplies the running
        // value by 31 and adds the String hash, with null counting as 0; an object with every
        // field null therefore hashes to 31 raised to the tenth, wrapped to int by overflow. Keep
        // this list and the checks in equals in step when adding a label.
        return Arrays.hashCode(new Object[] {time, precipitation_probability, pressure, relativehumidity, co,
                precipitation, temperature, windspeed, winddirection, predictability});
    }

    public String getCo() {
        return co;
    }

    public String getPrecipitation() {
        return precipitation;
    }

    public String getPrecipitation_probability() {
        return precipitation_probability;
    }

    public String getPredictability() {
        return predictability;
    }

    public String getPressure() {
        return pressure;
    }

    public String getRelativehumidity() {
        return relativehumidity;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTime() {
        return time;
    }

    public String getWinddirection() {
        return winddirection;
    }

    public String getWindspeed() {
        return windspeed;
    }

    /**
     * Setters store the given string as is, null included.
     */
    public void setCo(String co) {
        this.co = co;
    }

    public void setPrecipitation(String precipitation) {
        this.precipitation = precipitation;
    }

    public void setPrecipitation_probability(String precipitation_probability) {
        this.precipitation_probability = precipitation_probability;
    }

    public void setPredictability(String predictability) {
        this.predictability = predictability;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setRelativehumidity(String relativehumidity) {
        this.relativehumidity = relativehumidity;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWinddirection(String winddirection) {
        this.winddirection = winddirection;
    }

    public void setWindspeed(String windspeed) {
        this.windspeed = windspeed;
    }
}
