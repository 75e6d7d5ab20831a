/*
 * Three int-valued extractors share this class, chosen by the constructor's integer: a 0/1 flag
 * for an impossible response path, the edge id under an edge cursor, and a stop time's
 * stop_sequence.
 */
package com.graphhopper.gtfs;

import com.carrotsearch.hppc.cursors.ObjectCursor;
import com.conveyal.gtfs.model.StopTime;
import com.graphhopper.ResponsePath;
import com.graphhopper.util.EdgeIteratorState;
import java.util.function.ToIntFunction;


public final class ResponseCursorCountFunction implements ToIntFunction {

    public static final ResponseCursorCountFunction FIRST = new ResponseCursorCountFunction(0);
    public static final ResponseCursorCountFunction SECOND = new ResponseCursorCountFunction(1);
    public static final ResponseCursorCountFunction THIRD = new ResponseCursorCountFunction(2);

    public final int selector;

    public ResponseCursorCountFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public int applyAsInt(Object cursor) {
        switch (selector) {
            // Mapping impossible paths to 1 and others to 0 lets a sum over paths count how many
            // are impossible.
            case 0: return ((ResponsePath) cursor).isImpossible() ? 1 : 0;
            case 1: return ((ObjectCursor<EdgeIteratorState>) cursor).value.getEdge();
            default: return ((StopTime) cursor).stop_sequence;
        }
    }
}
