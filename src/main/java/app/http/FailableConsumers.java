/*
 * Another stateless multi-interface adapter: keys come from the request URI without its query, and
 * the functional methods defer to Commons Lang constants, so they do nothing, return zero or
 * answer false.
 */
package app.http;


import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.function.FailableConsumer;
import org.apache.commons.lang3.function.FailableDoubleToLongFunction;
import org.apache.commons.lang3.function.FailableIntConsumer;
import org.apache.commons.lang3.function.FailablePredicate;
import org.apache.commons.lang3.function.FailableToLongFunction;
import org.apache.http.HttpRequest;

public final class FailableConsumers
        implements RequestKeyProvider, FailableBiConsumer, FailableConsumer, FailableDoubleToLongFunction, FailableIntConsumer, FailablePredicate, FailableToLongFunction {

    /**
     * Six interchangeable instances; the class has no state, so any of them gives the same
     * results.
     */
    public static final FailableConsumers
            INSTANCE_C = new FailableConsumers(),
            INSTANCE_D = new FailableConsumers(),
            INSTANCE_E = new FailableConsumers(),
            INSTANCE_F = new FailableConsumers(),
            INSTANCE_G = new FailableConsumers(),
            INSTANCE_H = new FailableConsumers();

    @Override public String exceptionKey(String prefix, Exception e) { return ExceptionKeys.exceptionKey(prefix, e); }
    /**
     * The key keeps scheme, host and path but drops the query, so "/a?x=1" and "/a?x=2" under the
     * same method share one key.
     */
    @Override public String requestKey(String prefix, HttpRequest r) { return RequestKeys.keyWithoutQuery(prefix, r); }

    /**
     * test(Object) below always answers false, so and stays false, negate gives a predicate that
     * is always true, and or follows the other predicate.
     */
    @Override public FailablePredicate and(FailablePredicate predicate) { return FailablePredicate.super.and(predicate); }
    @Override public FailablePredicate negate() { return FailablePredicate.super.negate(); }
    @Override public FailablePredicate or(FailablePredicate predicate) { return FailablePredicate.super.or(predicate); }
    /**
     * The combined consumers run this no-op first and then the given one, so only the given
     * consumer has any effect.
     */
    @Override public FailableBiConsumer andThen(FailableBiConsumer consumer) { return FailableBiConsumer.super.andThen(consumer); }
    @Override public FailableConsumer andThen(FailableConsumer consumer) { return FailableConsumer.super.andThen(consumer); }
    @Override public FailableIntConsumer andThen(FailableIntConsumer consumer) { return FailableIntConsumer.super.andThen(consumer); }
    @Override public int applyAsLong(double input) throws Throwable { return FailableDoubleToLongFunction.NOP.applyAsLong(input); }
    @Override public boolean test(Object input) throws Throwable { return FailablePredicate.FALSE.test(input); }
    @Override public void accept(int value) throws Throwable { FailableIntConsumer.NOP.accept(value); }
    @Override public void accept(Object input) throws Throwable { FailableConsumer.NOP.accept(input); }
    /**
     * Returns 0 for any input, as the library NOP does.
     */
    @Override public long applyAsLong(Object input) throws Throwable { return FailableToLongFunction.NOP.applyAsLong(input); }
    @Override public void accept(Object input, Object input2) throws Throwable { FailableBiConsumer.NOP.accept(input, input2); }
}
