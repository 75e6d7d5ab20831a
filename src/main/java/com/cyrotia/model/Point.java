/*
 * Stores a position as a two-element array, longitude then latitude, and reports its type as
 * "Point"; the no-argument form starts at 0.0, 0.0.
 */
package com.cyrotia.model;

public class Point {
    private double[] coordinates;

    public Point() {
        this.coordinates = new double[2];
    }

    /**
     * Index 0 holds longitude and index 1 latitude, which SPoi.getLng and getLat read.
     */
    public Point(double lng, double lat) {
        this.coordinates = new double[]{lng, lat};
    }

    public double[] getCoordinates() {
        return this.coordinates;
    }

    public String getType() {
        return "Point";
    }

    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }
}
