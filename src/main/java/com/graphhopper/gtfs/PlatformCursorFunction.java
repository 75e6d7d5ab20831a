/*
 * Two functions share this class, picked by the constructor's integer: one ignores its argument
 * and returns a fresh empty TreeMap, the other turns a cursor over an edge into a stream of that
 * edge's base and adjacent node ids.
 */
package com.graphhopper.gtfs;

import com.carrotsearch.hppc.cursors.ObjectCursor;
import com.graphhopper.util.EdgeIteratorState;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.IntStream;


public final class PlatformCursorFunction implements Function {

    public static final PlatformCursorFunction FIRST = new PlatformCursorFunction(0);
    public static final PlatformCursorFunction SECOND = new PlatformCursorFunction(1);

    public final int selector;

    public PlatformCursorFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(Object label) {
        switch (selector) {
            // A new map is made on each call.
            case 0: return new TreeMap<>();
            default: return IntStream.of(((ObjectCursor<EdgeIteratorState>) label).value.getBaseNode(), ((ObjectCursor<EdgeIteratorState>) label).value.getAdjNode());
        }
    }
}
