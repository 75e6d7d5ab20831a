/*
 * Serves as the callback of a removal future: once the future completes, accept hands its value to
 * the wrapped delegate listener, together with the key and cause captured when it was built.
 */
package com.github.benmanes.caffeine.cache;


import java.util.Objects;
import java.util.function.Consumer;

/** Passes a completed future's value on to the listener wrapped by a {@link AsyncRemovalListener}. */
public final class RemovalValueConsumer
        implements Consumer {
    public final AsyncRemovalListener listener;
    public final Object key;
    public final RemovalCause cause;

    public RemovalValueConsumer ( AsyncRemovalListener listener,
        Object key, RemovalCause cause ) {
        this.listener = listener;
        this.cause = cause;
        this.key = key;
    }

    @Override
    public final void accept (
            Object value ) {
        AsyncRemovalListener listener = this.listener;
        Object key = this.key;
        RemovalCause cause = this.cause;
        Objects.requireNonNull( listener );
        // A future that completed with null produces no notification at all.
        if ( value != null ) {
            listener.delegate.onRemoval( key, value, cause );
        }
    }
}
