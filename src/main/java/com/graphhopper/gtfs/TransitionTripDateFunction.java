/*
 * Functions chosen by the constructor's integer: 0 returns the edge of a label transition, and
 * every other value, so both SECOND and THIRD, converts an Instant to a java.util.Date.
 */
package com.graphhopper.gtfs;

import java.time.Instant;
import java.util.Date;
import java.util.function.Function;

public final class TransitionTripDateFunction implements Function {

    public static final TransitionTripDateFunction FIRST = new TransitionTripDateFunction(0);
    public static final TransitionTripDateFunction SECOND = new TransitionTripDateFunction(1);
    public static final TransitionTripDateFunction THIRD = new TransitionTripDateFunction(2);

    public final int selector;

    public TransitionTripDateFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(Object label) {
        switch (selector) {
            // A transition whose edge is null yields null here.
            case 0: return ((Label.Transition) label).edge;
            case 1: return Date.from((Instant) label);
            default: return Date.from((Instant) label);
        }
    }
}
