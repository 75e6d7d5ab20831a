package com.cyrotia.audioguide.data.transport.graphhopper;

import java.util.ArrayList;
import java.util.List;

/**
 * GraphHopper's /route answer for the pt profile, as Gson reads it.
 */
public class Graph {
    private List<Path> paths = new ArrayList<>();
    /** Set only on an error answer. */
    private String code;

    public String getCode() {
        return code;
    }

    public List<Path> getPaths() {
        return paths;
    }
}
