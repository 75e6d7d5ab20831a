/*
 * Five functions share this class, picked by the constructor's integer: a fresh empty HashMap, a
 * cast of a leg to a transit leg, a realtime feed entity's trip update, a stop time's stop_id, and
 * a java.util.Date for an Instant.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.StopTime;
import com.google.transit.realtime.GtfsRealtime;
import com.graphhopper.Trip;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.function.Function;

public final class TripUpdateStopFunction implements Function {

    public static final TripUpdateStopFunction FIRST = new TripUpdateStopFunction(0);
    public static final TripUpdateStopFunction SECOND = new TripUpdateStopFunction(1);
    public static final TripUpdateStopFunction THIRD = new TripUpdateStopFunction(2);
    public static final TripUpdateStopFunction FOURTH = new TripUpdateStopFunction(3);
    public static final TripUpdateStopFunction FIFTH = new TripUpdateStopFunction(4);

    public final int selector;

    public TripUpdateStopFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(Object tripUpdate) {
        switch (selector) {
            case 0: return new HashMap<>();
            // Only a cast: the same object comes back, and any leg that is not a PtLeg throws
            // ClassCastException.
            case 1: return (Trip.PtLeg) tripUpdate;
            case 2: return ((GtfsRealtime.FeedEntity) tripUpdate).getTripUpdate();
            case 3: return ((StopTime) tripUpdate).stop_id;
            default: return Date.from((Instant) tripUpdate);
        }
    }
}
