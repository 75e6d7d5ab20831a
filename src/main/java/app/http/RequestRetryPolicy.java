/*
 * Acts as an Apache HttpClient retry handler that declines every retry, while also supplying
 * host-based metric keys and several Commons Lang functional types. Predicates answer true through
 * the library's TRUE constant, apply passes its input through unchanged, and the other functions
 * defer to NOP constants. The class has no fields, so instances are interchangeable and can be
 * shared across requests.
 */
package app.http;


import java.io.IOException;

import config.ErrorHandlerMarker;
import keys.KeyBuilder;

import org.apache.commons.lang3.function.FailableFunction;
import org.apache.commons.lang3.function.FailableIntToLongFunction;
import org.apache.commons.lang3.function.FailableLongPredicate;
import org.apache.commons.lang3.function.FailableObjIntConsumer;
import org.apache.commons.lang3.function.FailableToIntFunction;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public final class RequestRetryPolicy
        implements RequestKeyProvider, HttpRequestRetryHandler, ErrorHandlerMarker, FailableFunction, FailableIntToLongFunction, FailableLongPredicate, FailableObjIntConsumer, FailableToIntFunction {

    public static final RequestRetryPolicy
            INSTANCE_C = new RequestRetryPolicy(),
            INSTANCE_D = new RequestRetryPolicy(),
            INSTANCE_E = new RequestRetryPolicy(),
            INSTANCE_F = new RequestRetryPolicy(),
            INSTANCE_G = new RequestRetryPolicy(),
            INSTANCE_H = new RequestRetryPolicy();

    /**
     * Parts are prefix, host and method, e.g. "api", "example.org" and "get-requests"; a relative
     * request URI such as "/a" has no host, so that part is null.
     */
    @Override public String requestKey(String prefix, HttpRequest r) {
        int ignored = RequestKeys.DEFAULT_VALUE;
        return KeyBuilder.build(HttpClient.class.getName(), new String[] {prefix, RequestKeys.uriOf(r).getHost(), RequestKeys.methodKey(r)});
    }

    @Override public String exceptionKey(String prefix, Exception e) { return ExceptionKeys.exceptionKey(prefix, e); }
    /**
     * The exception, execution count and context are not consulted.
     */
    @Override public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // requests are never retried
        return false;
    }
    /**
     * test(long) always answers true, so and answers like the other predicate, negate is always
     * false, and or is always true.
     */
    @Override public FailableLongPredicate and(FailableLongPredicate predicate) { return FailableLongPredicate.super.and(predicate); }
    @Override public FailableLongPredicate negate() { return FailableLongPredicate.super.negate(); }
    @Override public FailableLongPredicate or(FailableLongPredicate predicate) { return FailableLongPredicate.super.or(predicate); }
    @Override public boolean test(long value) throws Throwable { return FailableLongPredicate.TRUE.test(value); }
    @Override public void accept(Object object, int value) throws Throwable { FailableObjIntConsumer.NOP.accept(object, value); }
    @Override public int applyAsInt(Object input) throws Throwable { return FailableToIntFunction.NOP.applyAsInt(input); }
    @Override public long applyAsLong(int value) throws Throwable { return FailableIntToLongFunction.NOP.applyAsLong(value); }
    @Override public FailableFunction andThen(FailableFunction function) { return FailableFunction.super.andThen(function); }
    @Override public FailableFunction compose(FailableFunction function) { return FailableFunction.super.compose(function); }
    /**
     * Identity: the input comes back unchanged, including null.
     */
    @Override public Object apply(Object input) throws Throwable { return FailableFunction.identity().apply(input); }
}
