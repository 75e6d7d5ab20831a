/*
 * Two functions bound to a target, picked by the constructor's integer: 0 hands a GtfsReader
 * target and a trip with stop times to GtfsReader.a; any other value returns the zone_id of a stop
 * looked up in a GTFSFeed target.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.GTFSFeed;
import com.graphhopper.Trip;
import java.util.function.Function;


public final class ReaderStopFunction implements Function {

    public final int selector;
    public final Object target;

    public ReaderStopFunction(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public Object apply(Object trip) {
        switch (selector) {
            case 0: return GtfsReader.a((GtfsReader) target, (GtfsReader.TripWithStopTimes) trip);
            default: return ((GTFSFeed) target).stops.get(((Trip.Stop) trip).stop_id).zone_id;
        }
    }
}
