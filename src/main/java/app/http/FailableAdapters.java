/*
 * Adapts one stateless object to several callback interfaces at once: HTTP metric key building, a
 * geometry filter, a chat message formatter and a set of Commons Lang failable functional types.
 * Key building goes through RequestKeys and ExceptionKeys, with prefix and request method as the
 * key parts. Most functional methods hand the call to the library's constant FALSE or NOP
 * instances, so predicates here answer false and functions return zero, null or nothing. The class
 * has no fields, so all calls are independent and need no ordering.
 */
package app.http;

import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.DemoMessagesActivity;
import com.wdtinc.mapbox_vector_tile.adapt.jts.IGeometryFilter;

import keys.KeyBuilder;

import org.apache.commons.lang3.function.FailableBiPredicate;
import org.apache.commons.lang3.function.FailableDoublePredicate;
import org.apache.commons.lang3.function.FailableFunction;
import org.apache.commons.lang3.function.FailableIntToDoubleFunction;
import org.apache.commons.lang3.function.FailableLongPredicate;
import org.apache.commons.lang3.function.FailableObjDoubleConsumer;
import org.apache.commons.lang3.function.FailableToIntBiFunction;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.locationtech.jts.geom.Geometry;

public final class FailableAdapters
        implements RequestKeyProvider, IGeometryFilter, MessagesListAdapter.Formatter, FailableFunction, FailableIntToDoubleFunction, FailableLongPredicate, FailableObjDoubleConsumer, FailableToIntBiFunction {

    /**
     * Ten separate instances of a class with no fields; they behave identically and differ only in
     * object identity.
     */
    public static final FailableAdapters INSTANCE_C = new FailableAdapters();
    public static final FailableAdapters INSTANCE_D = new FailableAdapters();
    public static final FailableAdapters INSTANCE_E = new FailableAdapters();
    public static final FailableAdapters INSTANCE_F = new FailableAdapters();
    public static final FailableAdapters INSTANCE_G = new FailableAdapters();
    public static final FailableAdapters INSTANCE_H = new FailableAdapters();
    public static final FailableAdapters INSTANCE_I = new FailableAdapters();
    public static final FailableAdapters INSTANCE_J = new FailableAdapters();
    public static final FailableAdapters INSTANCE_K = new FailableAdapters();
    public static final FailableAdapters INSTANCE_L = new FailableAdapters();

    /**
     * The key has no path, host or query parts: for a GET request with prefix "api" the parts are
     * "api" and "get-requests", joined by KeyBuilder under the HttpClient class name.
     */
    @Override public String requestKey(String prefix, HttpRequest r) {
        int ignored = RequestKeys.DEFAULT_VALUE;
        return KeyBuilder.build(HttpClient.class.getName(), new String[] {prefix, RequestKeys.methodKey(r)});
    }

    /**
     * Every geometry passes this filter.
     */
    @Override public boolean accept(Geometry g) { return true; }
    /**
     * The argument must be a Message; any other type fails the cast with ClassCastException.
     */
    @Override public String format(Object message) { return DemoMessagesActivity.formatMessage((Message) message); }

    @Override public String exceptionKey(String prefix, Exception e) { return ExceptionKeys.exceptionKey(prefix, e); }

    /**
     * FALSE.test is false, and the library's and short-circuits, so the result is always false
     * without evaluating the given predicate.
     */
    public FailableBiPredicate and(FailableBiPredicate predicate) { return FailableBiPredicate.FALSE.and(predicate); }
    public boolean test(Object first, Object second) throws Throwable { return FailableBiPredicate.FALSE.test(first, second); }
    /**
     * A class can have only one no-argument negate, so the bi-predicate and double-predicate forms
     * use distinct names; plain negate is the long predicate's. So only the long predicate is
     * implemented; the other two forms are those of Commons Lang's FALSE constants (guess: FALSE).
     */
    public FailableBiPredicate negateBiPredicate() { return FailableBiPredicate.FALSE.negate(); }
    /**
     * FALSE or the given predicate gives the same answer as the given predicate alone.
     */
    public FailableBiPredicate or(FailableBiPredicate predicate) { return FailableBiPredicate.FALSE.or(predicate); }
    @Override public void accept(Object first, double second) throws Throwable { FailableObjDoubleConsumer.NOP.accept(first, second); }

    /**
     * The library NOP returns 0.0 for every int.
     */
    @Override public double applyAsDouble(int i) throws Throwable { return FailableIntToDoubleFunction.NOP.applyAsDouble(i); }
    @Override public int applyAsInt(Object first, Object second) throws Throwable { return FailableToIntBiFunction.NOP.applyAsInt(first, second); }
    public FailableDoublePredicate and(FailableDoublePredicate predicate) { return FailableDoublePredicate.FALSE.and(predicate); }
    public FailableDoublePredicate negateDoublePredicate() { return FailableDoublePredicate.FALSE.negate(); }
    public FailableDoublePredicate or(FailableDoublePredicate predicate) { return FailableDoublePredicate.FALSE.or(predicate); }
    public boolean test(double value) throws Throwable { return FailableDoublePredicate.FALSE.test(value); }
    /**
     * Composition uses this object's apply, which returns null, so the composed function's result
     * is null whatever the inner function gives.
     */
    @Override public FailableFunction compose(FailableFunction function) { return FailableFunction.super.compose(function); }
    @Override public FailableFunction andThen(FailableFunction function) { return FailableFunction.super.andThen(function); }
    /**
     * FailableFunction.NOP returns null for any input.
     */
    @Override public Object apply(Object function) throws Throwable { return FailableFunction.NOP.apply(function); }
    /**
     * Because test(long) below always gives false, and is always false, negate always true, and or
     * answers like the other predicate.
     */
    @Override public FailableLongPredicate and(FailableLongPredicate predicate) { return FailableLongPredicate.super.and(predicate); }
    @Override public FailableLongPredicate negate() { return FailableLongPredicate.super.negate(); }
    @Override public FailableLongPredicate or(FailableLongPredicate predicate) { return FailableLongPredicate.super.or(predicate); }
    @Override public boolean test(long function) throws Throwable { return FailableLongPredicate.FALSE.test(function); }
}
