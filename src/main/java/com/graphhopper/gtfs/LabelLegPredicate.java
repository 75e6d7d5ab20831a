/*
 * Two tests share one predicate, chosen by the constructor's integer: whether a label transition
 * has an edge, or whether a transit leg starts a new vehicle.
 */
package com.graphhopper.gtfs;

import com.graphhopper.Trip;
import java.util.function.Predicate;


public final class LabelLegPredicate implements Predicate {

    public static final LabelLegPredicate FIRST = new LabelLegPredicate(0);
    public static final LabelLegPredicate SECOND = new LabelLegPredicate(1);

    public final int selector;

    public LabelLegPredicate(int selector) {
        this.selector = selector;
    }

    @Override
    public boolean test(Object transition) {
        switch (selector) {
            case 0: return ((Label.Transition) transition).edge != null;
            // Every nonzero selector reaches this branch.
            default: return !((Trip.PtLeg) transition).isInSameVehicleAsPrevious;
        }
    }
}
