/*
 * Two functions bound to a target, picked by the constructor's integer: 0 finds the route id of a
 * stop time's trip in a GTFSFeed target, and any other value asks Dropwizard's ConstraintMessage
 * for the message of a constraint violation on an Invocable target.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.GTFSFeed;
import com.conveyal.gtfs.model.StopTime;
import io.dropwizard.jersey.validation.ConstraintMessage;
import java.util.function.Function;


import javax.validation.ConstraintViolation;

import org.glassfish.jersey.server.model.Invocable;

public final class ViolationMapperFunction implements Function {

    public final int selector;
    public final Object target;

    public ViolationMapperFunction(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public Object apply(Object mapViolation) {
        switch (selector) {
            case 0: return ((GTFSFeed) target).trips.get(((StopTime) mapViolation).trip_id).route_id;
            default: return ConstraintMessage.getMessage((ConstraintViolation) mapViolation, (Invocable) target);
        }
    }
}
