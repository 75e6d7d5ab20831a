/*
 * Four functions share this class, picked by the integer given to the constructor: a fresh
 * TreeMap, the time stamp of a realtime feed message, a feed entity's trip update, or a transfer's
 * destination stop id.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Transfer;
import com.google.transit.realtime.GtfsRealtime;
import java.time.Instant;
import java.util.TreeMap;
import java.util.function.Function;


public final class PlatformTransferFunction implements Function {

    public static final PlatformTransferFunction FIRST = new PlatformTransferFunction(0);
    public static final PlatformTransferFunction SECOND = new PlatformTransferFunction(1);
    public static final PlatformTransferFunction THIRD = new PlatformTransferFunction(2);
    public static final PlatformTransferFunction FOURTH = new PlatformTransferFunction(3);

    public final int selector;

    public PlatformTransferFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(Object label) {
        switch (selector) {
            case 0: return new TreeMap<>();
            // GTFS-realtime header timestamps are seconds since the epoch; a header without one
            // falls back to the current clock, so the result then varies between calls.
            case 1: return ((GtfsRealtime.FeedMessage) label).getHeader().hasTimestamp() ? Instant.ofEpochSecond(((GtfsRealtime.FeedMessage) label).getHeader().getTimestamp()) : Instant.now();
            case 2: return ((GtfsRealtime.FeedEntity) label).getTripUpdate();
            default: return ((Transfer) label).to_stop_id;
        }
    }
}
