/*
 * One Function class whose apply is chosen by the kind fixed at construction: kind 0 clones a
 * StopTime, 1 wraps a QuadEdge as a ReadableQuadEdge, 2 unwraps a GHPointParam, 3 calls toString,
 * 4 converts an Integer to text, and any other kind renders a Method as text. andThen and compose
 * use the interface defaults for every kind.
 */
package app.mapping;

import com.conveyal.gtfs.model.StopTime;
import com.graphhopper.http.GHPointParam;
import com.graphhopper.isochrone.algorithm.ReadableQuadEdge;
import com.graphhopper.util.shapes.GHPoint;


import java.lang.reflect.Method;
import java.util.function.Function;

import org.locationtech.jts.triangulate.quadedge.QuadEdge;

/**
 * Function whose behaviour is selected by {@code kind}.
 */
public final class ModelMapper implements Function {
    public static final ModelMapper stopTimeMapper = new ModelMapper(0);
    public static final ModelMapper quadEdgeMapper = new ModelMapper(1);
    public static final ModelMapper pointMapper = new ModelMapper(2);

    /**
     * Kind 3 only calls toString, so it accepts any non-null object.
     */
    public static final ModelMapper stringMapper = new ModelMapper(3);

    /**
     * Kind 5 has no case of its own, so it reaches the default branch and expects a Method.
     */
    public static final ModelMapper methodMapper = new ModelMapper(5);

    public final int kind;

    public ModelMapper(int kind) { this.kind = kind; }

    @Override
    public Function andThen(Function after) {
        switch (kind) {
            case 0: return Function.super.andThen(after);
            case 1: return Function.super.andThen(after);
            case 2: return Function.super.andThen(after);
            case 3: return Function.super.andThen(after);
            case 4: return Function.super.andThen(after);
            default: return Function.super.andThen(after);
        }
    }

    @Override
    public final Object apply(Object o) {
        // No constant uses kind 4; it is reached only through a ModelMapper built with that
        // number.
        switch (kind) {
            case 0: return ((StopTime) o).clone();
            case 1: return ReadableQuadEdge.wrap((QuadEdge) o);
            case 2: return ((GHPointParam) o).get();
            case 3: return o.toString();
            case 4: return ((Integer) o).toString();
            default: return ((Method) o).toString();
        }
    }

    @Override
    public Function compose(Function before) {
        switch (kind) {
            case 0: return Function.super.compose(before);
            case 1: return Function.super.compose(before);
            case 2: return Function.super.compose(before);
            case 3: return Function.super.compose(before);
            case 4: return Function.super.compose(before);
            default: return Function.super.compose(before);
        }
    }
}
