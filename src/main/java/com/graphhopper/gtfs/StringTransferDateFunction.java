/*
 * Functions chosen by the constructor's integer: 0 returns a fresh HashMap regardless of input, 1
 * returns a transfer's origin stop id, and every other value, including that of THIRD and FOURTH,
 * converts an Instant to a java.util.Date.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Transfer;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.function.Function;

public final class StringTransferDateFunction implements Function {

    public static final StringTransferDateFunction FIRST = new StringTransferDateFunction(0);
    public static final StringTransferDateFunction SECOND = new StringTransferDateFunction(1);
    public static final StringTransferDateFunction THIRD = new StringTransferDateFunction(2);
    public static final StringTransferDateFunction FOURTH = new StringTransferDateFunction(3);

    public final int selector;

    public StringTransferDateFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(Object string) {
        switch (selector) {
            case 0: return new HashMap<>();
            case 1: return ((Transfer) string).from_stop_id;
            // Date.from throws IllegalArgumentException when the Instant lies beyond Date's
            // millisecond range.
            default: return Date.from((Instant) string);
        }
    }
}
