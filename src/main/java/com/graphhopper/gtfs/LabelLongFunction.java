/*
 * Reads one field from a Label as a long, chosen by the constructor's integer: 0 gives walkTime
 * and any other value gives nTransfers; a non-Label argument throws ClassCastException.
 */
package com.graphhopper.gtfs;

import java.util.function.ToLongFunction;


public final class LabelLongFunction implements ToLongFunction {

    public static final LabelLongFunction FIRST = new LabelLongFunction(0);
    public static final LabelLongFunction SECOND = new LabelLongFunction(1);

    public final int selector;

    public LabelLongFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public long applyAsLong(Object label) {
        switch (selector) {
            case 0: return ((Label) label).walkTime;
            default: return ((Label) label).nTransfers;
        }
    }
}
