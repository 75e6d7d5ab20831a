package com.cyrotia.audioguide.data.transport.graphhopper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop of a pt leg; geometry is a point [longitude, latitude].
 */
public class Stop {
    public static class Point {
        private List<Double> coordinates = new ArrayList<>();

        public List<Double> getCoordinates() {
            return coordinates;
        }
    }

    @SerializedName("stop_name")
    private String stopName;
    public Point geometry;

    public String getStopName() {
        return stopName;
    }
}
