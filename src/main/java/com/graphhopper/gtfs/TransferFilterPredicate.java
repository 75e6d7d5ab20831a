/*
 * Two transfer tests share this predicate, picked by the constructor's integer: 0 accepts
 * transfer_type 0 or 2, and any other value accepts transfers with no origin route.
 */
package com.graphhopper.gtfs;

import com.conveyal.gtfs.model.Transfer;
import java.util.function.Predicate;


public final class TransferFilterPredicate implements Predicate {

    public static final TransferFilterPredicate FIRST = new TransferFilterPredicate(0);
    public static final TransferFilterPredicate SECOND = new TransferFilterPredicate(1);

    public final int selector;

    public TransferFilterPredicate(int selector) {
        this.selector = selector;
    }

    @Override
    public boolean test(Object testable) {
        switch (selector) {
            case 0: return ((Transfer) testable).transfer_type == 0 || ((Transfer) testable).transfer_type == 2;
            // A null transfer throws NullPointerException in either branch.
            default: return ((Transfer) testable).from_route_id == null;
        }
    }
}
