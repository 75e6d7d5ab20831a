package com.github.benmanes.caffeine.cache;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Removal listener that waits for a future's value before notifying the wrapped listener. */

public final class AsyncRemovalListener<K, V> implements EntryRemovalListener, Serializable {

    @Override
    public void onRemoval (Object key, Object value,
                                 RemovalCause cause ) {
        // The value must be a CompletableFuture or the cast fails. A null future means there is
        // nothing to wait for, so no notification is sent.
        CompletableFuture future = (CompletableFuture) value;
        if ( future != null ) {
            // The wrapped listener runs on the executor only after the future completes, never on
            // the calling thread.
            future.thenAcceptAsync(
                new RemovalValueConsumer( this, key, cause ), this.executor );
        }
    }

    public final EntryRemovalListener<K, V> delegate;
    public final Executor executor;

    /**
     * Creates a new instance of {@link AsyncRemovalListener}.
     */
    public AsyncRemovalListener (EntryRemovalListener<K, V> delegate, Executor executor) {
        this.delegate = delegate;
        // The executor is checked here, but the delegate is not.
        Objects.requireNonNull( executor );
        this.executor = executor;
    }

    /**
     * Serializes the wrapped listener in place of this one.
     */
    public Object writeReplace () {
        // Deserializing yields the bare delegate, without this wrapper or its executor.
        return delegate;
    }
}
