/*
 * Two functions bound to a target, picked by the constructor's integer: 0 hands a GtfsReader
 * target and a GTFS trip to GtfsReader.f; any other value adds the argument, a whole number of
 * seconds, to an Instant target.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Trip;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.function.Function;

public final class ReaderTripDwellFunction implements Function {

    public final int selector;
    public final Object target;

    public ReaderTripDwellFunction(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public Object apply(Object trip) {
        switch (selector) {
            case 0: return GtfsReader.f((GtfsReader) target, (Trip) trip);
            default: return ((Instant) target).plus((Integer) trip, ChronoUnit.SECONDS);
        }
    }
}
