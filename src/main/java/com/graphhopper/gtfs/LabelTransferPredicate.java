/*
 * Two tests share this predicate, picked by the constructor's integer: whether a label
 * transition's edge is a hop, board or dwell edge, and whether a transfer names no destination
 * route.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Transfer;
import java.util.EnumSet;
import java.util.function.Predicate;


public final class LabelTransferPredicate implements Predicate {

    public static final LabelTransferPredicate FIRST= new LabelTransferPredicate(0);
    public static final LabelTransferPredicate SECOND = new LabelTransferPredicate(1);

    public final int selector;

    public LabelTransferPredicate(int selector) {
        this.selector = selector;
    }

    @Override
    public boolean test(Object transition) {
        switch (selector) {
            // A new EnumSet is built on each call, and a transition with a null edge throws
            // NullPointerException here.
            case 0: return EnumSet.of(GtfsStorage.EdgeType.HOP, GtfsStorage.EdgeType.BOARD, GtfsStorage.EdgeType.DWELL).contains(((Label.Transition) transition).edge.edgeType);
            default: return ((Transfer) transition).to_route_id == null;
        }
    }
}
