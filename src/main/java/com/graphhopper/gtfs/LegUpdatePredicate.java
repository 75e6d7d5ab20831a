/*
 * Two tests share this predicate, picked by the constructor's integer: whether a leg is a transit
 * leg, and whether a realtime trip update's trip descriptor has the SCHEDULED schedule
 * relationship.
 */
package com.graphhopper.gtfs;

import com.google.transit.realtime.GtfsRealtime;
import com.graphhopper.Trip;
import java.util.function.Predicate;


public final class LegUpdatePredicate implements Predicate {

    public static final LegUpdatePredicate FIRST = new LegUpdatePredicate(0);
    public static final LegUpdatePredicate SECOND = new LegUpdatePredicate(1);

    public final int selector;

    public LegUpdatePredicate(int selector) {
        this.selector = selector;
    }

    @Override
    public boolean test(Object state) {
        switch (selector) {
            case 0: return (Trip.Leg) state instanceof Trip.PtLeg;
            // Any other relationship value fails this test.
            default: return ((GtfsRealtime.TripUpdate) state).getTrip().getScheduleRelationship() == GtfsRealtime.TripDescriptor.ScheduleRelationship.SCHEDULED;
        }
    }
}
