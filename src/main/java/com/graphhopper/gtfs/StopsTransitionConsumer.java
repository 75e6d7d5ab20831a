/*
 * Two consumers bound to a target, chosen by the constructor's integer: 0 feeds each label
 * transition to the target StopsFromBoardHopDwellEdges through next, and any other value passes
 * each virtual edge with a WrapperGraph target to WrapperGraph.a.
 */
package com.graphhopper.gtfs;

import com.graphhopper.routing.querygraph.VirtualEdgeIteratorState;
import java.util.function.Consumer;


public final class StopsTransitionConsumer implements Consumer {

    public final int selector;
    public final Object target;

    public StopsTransitionConsumer(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public void accept(Object next) {
        switch (selector) {
            case 0: ((TripFromLabel.StopsFromBoardHopDwellEdges) target).next((Label.Transition) next); return;
            default: WrapperGraph.a((WrapperGraph) target, (VirtualEdgeIteratorState) next); return;
        }
    }
}
