package com.conveyal.gtfs.model;

import com.graphhopper.isochrone.algorithm.ShortestPathTree;
import java.util.function.ToDoubleFunction;


/**
 * Maps a shape point or an isochrone label to a double value,
 * depending on {@link #selector}.
 */
public final class ShapeDistanceOrWeightFunction implements ToDoubleFunction {

    /**
     * Shared instance of the shape-point mapping (kind 0), usable wherever that mapping is needed.
     */
    public static final ShapeDistanceOrWeightFunction FIRST
        = new ShapeDistanceOrWeightFunction( 0 );

    /** Selects which mapping this instance applies. */
    public final int selector;

    public ShapeDistanceOrWeightFunction ( int kind ) {
        selector = kind;
    }

    @Override
    public final double applyAsDouble ( Object object ) {
        // Only 0 maps shape points; every other kind takes the isochrone path. A mismatched
        // argument type throws ClassCastException.
        switch ( selector ) {
            case 0:
                return ( (ShapePoint) object ).shape_dist_traveled;
            default:
                return ( (ShortestPathTree.IsoLabel) object ).weight;
        }
    }
}
