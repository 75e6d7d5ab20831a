/*
 * Holds timing figures and a timed-out flag that Gson reads from or writes to JSON, with each
 * field bound to the key named in its @SerializedName. @Expose marks each field for Gson setups
 * that skip unannotated fields. The getters and setters pass values through unchanged, and
 * toString prints all six fields.
 */
package com.cyrotia.audioguide.data.transport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DebugOutput {

    /**
     * Primitive fields like this one stay 0 or false when their key is absent, so callers cannot
     * tell a missing value from a real zero.
     */
    @SerializedName("pathCalculationTime")
    @Expose
    private long pathCalculationTime;
    /**
     * Starts as an empty list, so a response without this key still yields a non-null list;
     * setPathTimes can replace it with null.
     */
    @SerializedName("pathTimes")
    @Expose
    private List<Long> pathTimes = new ArrayList<Long>();
    @SerializedName("precalculationTime")
    @Expose
    private long precalculationTime;
    @SerializedName("renderingTime")
    @Expose
    private long renderingTime;
    @SerializedName("timedOut")
    @Expose
    private boolean timedOut;
    @SerializedName("totalTime")
    @Expose
    private long totalTime;

    public long getPathCalculationTime() {
        return pathCalculationTime;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object and in
     * its toString.
     */
    public List<Long> getPathTimes() {
        return pathTimes;
    }

    public long getPrecalculationTime() {
        return precalculationTime;
    }

    public long getRenderingTime() {
        return renderingTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void setPathCalculationTime(long pathCalculationTime) {
        this.pathCalculationTime = pathCalculationTime;
    }

    public void setPathTimes(List<Long> pathTimes) {
        this.pathTimes = pathTimes;
    }

    public void setPrecalculationTime(long precalculationTime) {
        this.precalculationTime = precalculationTime;
    }

    public void setRenderingTime(long renderingTime) {
        this.renderingTime = renderingTime;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public String toString() {
        // Entries print in a different order from the field declarations, and pathTimes prints
        // through the list's own toString.
        return new ToStringBuilder(this)
                .append("precalculationTime", precalculationTime)
                .append("pathCalculationTime", pathCalculationTime)
                .append("pathTimes", pathTimes)
                .append("renderingTime", renderingTime)
                .append("totalTime", totalTime)
                .append("timedOut", timedOut)
                .toString();
    }
}
