/*
 * Three unrelated tests share one predicate class, picked by the integer passed at construction;
 * each casts its argument, so the wrong object type throws ClassCastException.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Transfer;
import com.google.transit.realtime.GtfsRealtime;
import com.graphhopper.Trip;


import java.util.Map;
import java.util.function.Predicate;

public final class EntryFeedPredicate implements Predicate {

    public static final EntryFeedPredicate FIRST = new EntryFeedPredicate(0);
    public static final EntryFeedPredicate SECOND = new EntryFeedPredicate(1);
    public static final EntryFeedPredicate THIRD = new EntryFeedPredicate(2);

    public final int selector;

    public EntryFeedPredicate(int selector) {
        this.selector = selector;
    }

    @Override
    public boolean test(Object state) {
        switch (selector) {
            case 0: return (Trip.Leg) state instanceof Trip.PtLeg;
            case 1: return ((Transfer) ((Map.Entry) state).getValue()).transfer_type == 0;
            // Any selector other than 0 or 1 reaches this branch, testing whether a realtime feed
            // entity has a trip update.
            default: return ((GtfsRealtime.FeedEntity) state).hasTripUpdate();
        }
    }
}
