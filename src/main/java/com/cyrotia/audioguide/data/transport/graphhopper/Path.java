/*
 * Holds a routed path's legs; getLegs returns the live list, which starts empty.
 */
package com.cyrotia.audioguide.data.transport.graphhopper;

import java.util.ArrayList;
import java.util.List;

public class Path {
    private List<Leg> legs = new ArrayList<>();

    public List<Leg> getLegs() {
        return legs;
    }
}
