package app.http;

import com.github.benmanes.caffeine.cache.w_2;
import com.graphhopper.resources.MVTResource;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.DemoMessagesActivity;
import com.wdtinc.mapbox_vector_tile.adapt.jts.IGeometryFilter;

import ib.IntToDoubleOps;
import ib.LongPredicateOps;
import ib.DoubleObjConsumerOps;
import ib.ToIntBiFunctionOps;
import ib.DoublePredicateOps;
import ib.FunctionOps;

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

/**
 * Holds no state; every method forwards to a static helper, so results depend only on the
 * arguments.
 */
public final class FailableAdapters
        implements RequestKeyProvider, IGeometryFilter, MessagesListAdapter.Formatter, FailableBiPredicate, FailableDoublePredicate, FailableFunction, FailableIntToDoubleFunction, FailableLongPredicate, FailableObjDoubleConsumer, FailableToIntBiFunction {

    /**
     * With no fields, all ten instances behave identically and differ only by reference identity.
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
     * Key parts are the prefix and the lower-cased method, e.g. prefix "api" with GET gives "api"
     * and "get-requests".
     */
    @Override public String requestKey(String prefix, HttpRequest r) {
        int ignored = RequestKeys.DEFAULT_VALUE;
        return KeyBuilder.build(HttpClient.class.getName(), new String[] {prefix, RequestKeys.methodKey(r)});
    }

    /**
     * The two accept overloads differ by parameter list: this one takes a geometry, the other an
     * object and a double.
     */
    @Override public boolean accept(Geometry g) { return MVTResource.a(g); }
    /**
     * Throws ClassCastException unless the message is a Message.
     */
    @Override public String format(Object message) { return DemoMessagesActivity.j((Message) message); }

    @Override public String exceptionKey(String prefix, Exception e) { return w_2.a(prefix, e); }

    /**
     * Combinators pass this as the left operand, so it is evaluated first.
     */
    @Override public FailableBiPredicate and(FailableBiPredicate predicate) { return ib.BiPredicateOps.and(this, predicate); }
    @Override public boolean test(Object first, Object second) throws Throwable { return ib.BiPredicateOps.test(first, second); }
    /**
     * A class can have only one no-argument negate, so the bi-predicate and double-predicate forms
     * use distinct names; plain negate is the long predicate's.
     */
    @Override public FailableBiPredicate negateBiPredicate() { return ib.BiPredicateOps.negate(this); }
    @Override public FailableBiPredicate or(FailableBiPredicate predicate) { return ib.BiPredicateOps.or(this, predicate); }
    @Override public void accept(Object first, double second) throws Throwable { DoubleObjConsumerOps.accept(first, second); }

    @Override public double applyAsDouble(int i) throws Throwable { return IntToDoubleOps.applyAsDouble(i); }
    @Override public int applyAsInt(Object first, Object second) throws Throwable { return ToIntBiFunctionOps.applyAsInt(first, second); }
    @Override public FailableDoublePredicate and(FailableDoublePredicate predicate) { return DoublePredicateOps.and(this, predicate); }
    @Override public FailableDoublePredicate negateDoublePredicate() { return DoublePredicateOps.negate(this); }
    @Override public FailableDoublePredicate or(FailableDoublePredicate predicate) { return DoublePredicateOps.or(this, predicate); }
    @Override public boolean test(double value) throws Throwable { return DoublePredicateOps.test(value); }
    @Override public FailableFunction compose(FailableFunction function) { return FunctionOps.compose(this, function); }
    @Override public FailableFunction andThen(FailableFunction function) { return FunctionOps.andThen(this, function); }
    @Override public Object apply(Object function) throws Throwable { return FunctionOps.applyForAdapters(function); }
    @Override public FailableLongPredicate and(FailableLongPredicate predicate) { return LongPredicateOps.and(this, predicate); }
    @Override public FailableLongPredicate negate() { return LongPredicateOps.negate(this); }
    @Override public FailableLongPredicate or(FailableLongPredicate predicate) { return LongPredicateOps.or(this, predicate); }
    /**
     * Uses a helper separate from the one RequestRetryPolicy calls, so the two long predicates may
     * answer differently.
     */
    @Override public boolean test(long function) throws Throwable { return LongPredicateOps.testForAdapters(function); }
}
