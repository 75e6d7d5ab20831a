/*
 * Four functions share this class, chosen by the constructor's integer: a fresh empty TreeMap, a
 * stream holding a virtual edge's base and adjacent node ids, a realtime feed entity's trip
 * update, and a java.util.Date for an Instant.
 */
package com.graphhopper.gtfs;

import com.google.transit.realtime.GtfsRealtime;
import com.graphhopper.routing.querygraph.VirtualEdgeIteratorState;

import java.time.Instant;
import java.util.Date;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.IntStream;

public final class RealtimeEdgeFunction implements Function {

    public static final RealtimeEdgeFunction FIRST = new RealtimeEdgeFunction(0);
    public static final RealtimeEdgeFunction SECOND = new RealtimeEdgeFunction(1);
    public static final RealtimeEdgeFunction THIRD = new RealtimeEdgeFunction(2);
    public static final RealtimeEdgeFunction FOURTH = new RealtimeEdgeFunction(3);

    public final int selector;

    public RealtimeEdgeFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(Object label) {
        switch (selector) {
            case 0: return new TreeMap<>();
            // The stream has exactly two elements, base node first, so a flatMap over edges yields
            // each edge's endpoints in that order.
            case 1: return IntStream.of(((VirtualEdgeIteratorState) label).getBaseNode(), ((VirtualEdgeIteratorState) label).getAdjNode());
            case 2: return ((GtfsRealtime.FeedEntity) label).getTripUpdate();
            default: return Date.from((Instant) label);
        }
    }
}
