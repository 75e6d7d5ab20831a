package com.graphhopper.gtfs;

import com.carrotsearch.hppc.cursors.ObjectCursor;
import com.fenratia.gtfs.model.StopTime;
import com.graphhopper.ResponsePath;
import java.util.function.ToIntFunction;


/**
 * The argument type follows the selector: FIRST takes a ResponsePath, SECOND an hppc ObjectCursor
 * and THIRD a StopTime. Any other type throws ClassCastException.
 */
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
            case 0: return PtRouterImpl.RequestHandler.c((ResponsePath) cursor);
            case 1: return WrapperGraph$1.a((ObjectCursor) cursor);
            default: return RealtimeFeed.q((StopTime) cursor);
        }
    }
}
