/*
 * Three tests share this predicate, chosen by the integer given to the constructor: whether a
 * transition's label is impossible, whether a leg is a transit leg, and whether a transfer has
 * type 0 or 2.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Transfer;
import com.graphhopper.Trip;
import java.util.function.Predicate;


public final class LabelLegTransferPredicate implements Predicate {

    public static final LabelLegTransferPredicate FIRST = new LabelLegTransferPredicate(0);
    public static final LabelLegTransferPredicate SECOND = new LabelLegTransferPredicate(1);
    public static final LabelLegTransferPredicate THIRD = new LabelLegTransferPredicate(2);

    public final int selector;

    public LabelLegTransferPredicate(int selector) {
        this.selector = selector;
    }

    @Override
    public boolean test(Object state) {
        switch (selector) {
            case 0: return ((Label.Transition) state).label.impossible;
            // The cast to Trip.Leg throws for non-leg input instead of returning false.
            case 1: return (Trip.Leg) state instanceof Trip.PtLeg;
            default: return ((Transfer) state).transfer_type == 0 || ((Transfer) state).transfer_type == 2;
        }
    }
}
