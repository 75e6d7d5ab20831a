/*
 * Stateless adapter whose request keys include the URI path and the lowercase HTTP method; every
 * functional method defers to a Commons Lang NOP, so results are zero or nothing.
 */
package app.http;


import org.apache.commons.lang3.function.FailableDoubleToIntFunction;
import org.apache.commons.lang3.function.FailableIntUnaryOperator;
import org.apache.commons.lang3.function.FailableObjLongConsumer;
import org.apache.commons.lang3.function.FailableToLongBiFunction;
import org.apache.http.HttpRequest;

public final class FailableOperators
        implements RequestKeyProvider, FailableDoubleToIntFunction, FailableIntUnaryOperator, FailableObjLongConsumer, FailableToLongBiFunction {

    /**
     * Five instances with no state; any one can replace another.
     */
    public static final FailableOperators
            INSTANCE_C = new FailableOperators(),
            INSTANCE_D = new FailableOperators(),
            INSTANCE_E = new FailableOperators(),
            INSTANCE_F = new FailableOperators(),
            INSTANCE_G = new FailableOperators();

    @Override public String exceptionKey(String prefix, Exception e) { return ExceptionKeys.exceptionKey(prefix, e); }
    @Override public String requestKey(String prefix, HttpRequest r) { return RequestKeys.pathKey(prefix, r); }

    /**
     * This operator returns 0 for every input, so andThen feeds 0 to the given operator, and
     * compose discards whatever the given operator returns.
     */
    @Override public FailableIntUnaryOperator andThen(FailableIntUnaryOperator operator) { return FailableIntUnaryOperator.super.andThen(operator); }
    @Override public FailableIntUnaryOperator compose(FailableIntUnaryOperator operator) { return FailableIntUnaryOperator.super.compose(operator); }
    @Override public int applyAsInt(double input) throws Throwable { return FailableDoubleToIntFunction.NOP.applyAsInt(input); }
    @Override public long applyAsLong(Object first, Object second) throws Throwable { return FailableToLongBiFunction.NOP.applyAsLong(first, second); }
    @Override public void accept(Object object, long value) throws Throwable { FailableObjLongConsumer.NOP.accept(object, value); }
    @Override public int applyAsInt(int input) throws Throwable { return FailableIntUnaryOperator.NOP.applyAsInt(input); }
}
