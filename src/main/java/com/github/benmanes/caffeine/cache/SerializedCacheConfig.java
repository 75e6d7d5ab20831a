/*
 * Rebuilds a live cache from saved settings during deserialization. readResolve replays each set
 * field onto a fresh builder, guarded by the same state checks the builder uses, and then returns
 * a cache. The async flag c and the loader h decide between a plain or loading cache, synchronous
 * or asynchronous. The builder's bound and refresh settings then decide between the bounded and
 * unbounded class.
 */
package com.github.benmanes.caffeine.cache;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable form of a cache's configuration; rebuilds the cache when it is deserialized.
 */
public final class SerializedCacheConfig<K, V> implements Serializable {
    /** Whether the cache is asynchronous. */
    public boolean c;
    /** Whether statistics are recorded. */
    public boolean d;
    /** Time source, if set. */
    public Ticker f;
    /** Writer, if set. */
    public CacheWriter<?, ?> g;
    /** Loader, if set. */
    public AsyncCacheLoader<?, ?> h;
    /** Removal listener, if set. */
    public RemovalListener<?, ?> i;
    /** Maximum size, or -1 if unbounded. */
    public long e = -1L;

    /**
     * Each requireState check runs against a newly created builder, so it fails only if that
     * builder already starts with the setting present.
     */
    public Object readResolve() {
        Caffeine builder = Caffeine.newBuilder();
        Ticker ticker = this.f;
        if ( ticker != null ) {
            Ticker currentTicker = builder.ticker;
            Caffeine.requireState( currentTicker == null, "Ticker was already set to %s", currentTicker );
            builder.ticker = ticker;
        }
        // Statistics are restored as the enabled supplier, not as any particular counter instance.
        if ( d ) {
            Caffeine.requireState( builder.statsCounterSupplier == null, "Statistics recording was already set" );
            builder.statsCounterSupplier = Caffeine.ENABLED_STATS_COUNTER_SUPPLIER;
        }
        long maximumSize = this.e;
        // -1 marks an unset size. For example, e = 0 passes every check and gives a cache limited
        // to zero entries, while e = -5 enters this block and fails requireArgument.
        if ( maximumSize != -1L ) {
            long currentSize = builder.maximumSize;
            Caffeine.requireState( currentSize == -1L, "maximum size was already set to %s", currentSize );
            long currentWeight = builder.maximumWeight;
            Caffeine.requireState( currentWeight == -1L, "maximum weight was already set to %s", currentWeight );
            Caffeine.requireState( builder.weigher == null, "maximum size can not be combined with weigher" );
            Caffeine.requireArgument( maximumSize >= 0L, "maximum size must not be negative" );
            builder.maximumSize = maximumSize;
        }
        RemovalListener<?, ?> removalListener = this.i;
        if ( removalListener != null ) {
            RemovalListener currentListener = builder.removalListener;
            Caffeine.requireState( currentListener == null, "removal listener was already set to %s", currentListener );
            builder.removalListener = removalListener;
        }
        CacheWriter<?, ?> cacheWriter = this.g;
        // DisabledWriter.INSTANCE is handled like no writer at all.
        if ( cacheWriter != null && cacheWriter != DisabledWriter.INSTANCE ) {
            CacheWriter currentWriter = builder.writer;
            Caffeine.requireState( currentWriter == null, "Writer was already set to %s", currentWriter );
            Caffeine.requireState( builder.keyStrength == null, "Weak keys may not be used with CacheWriter" );
            builder.writer = cacheWriter;
        }

        // Because the writer was applied above, a saved writer other than DisabledWriter makes
        // either async branch fail its writer check.
        if ( c ) {
            AsyncCacheLoader<?, ?> loader = h;
            if ( loader == null ) {
                Caffeine.requireState( builder.valueStrength == null, "Weak or soft values can not be combined with AsyncCache" );
                Caffeine.requireState( builder.writer == null, "CacheWriter can not be combined with AsyncCache" );
                builder.requireWeightWithWeigher();
                builder.requireNonLoadingCache();
                // Only isBounded() picks the class here; refresh is not consulted for the
                // non-loading async cache.
                return builder.isBounded()
                    ? new BoundedLocalCache.BoundedLocalAsyncCache( builder )
                    : new UnboundedLocalCache.UnboundedLocalAsyncCache( builder );
            }
            Caffeine.requireState( builder.valueStrength == null, "Weak or soft values can not be combined with AsyncLoadingCache" );
            Caffeine.requireState( builder.writer == null, "CacheWriter can not be combined with AsyncLoadingCache" );
            builder.requireWeightWithWeigher();
            Objects.requireNonNull( loader );
            // The loading variant is chosen by builder.isBounded() and builder.refreshAfterWrite(). A plain one is used
            // only when both are false.
            return !builder.isBounded() && !builder.refreshAfterWrite()
                ? new UnboundedLocalCache.UnboundedLocalAsyncLoadingCache( builder, loader )
                : new BoundedLocalCache.BoundedLocalAsyncLoadingCache( builder, loader );
        }

        // Synchronous path: with no loader the builder builds the cache itself.
        AsyncCacheLoader<?, ?> loader = h;
        if ( loader == null ) {
            return builder.build();
        }
        // A synchronous loading cache needs a CacheLoader. Any other loader throws ClassCastException.
        CacheLoader cacheLoader = (CacheLoader) loader;
        builder.requireWeightWithWeigher();
        // Example: with no maximum size and no refresh, the unbounded loading cache is returned;
        // restoring e = 100 makes the builder bounded and switches to the bounded class.
        return !builder.isBounded() && !builder.refreshAfterWrite()
            ? new UnboundedLocalCache.UnboundedLocalLoadingCache( builder, cacheLoader )
            : new BoundedLocalCache.BoundedLocalLoadingCache( builder, cacheLoader );
    }
}
