package com.github.benmanes.caffeine.cache;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable form of a cache's configuration; rebuilds the cache when it is deserialized.
 */
public final class e0_2<K, V> implements Serializable {
    /** Whether the cache is asynchronous. */
    public boolean c;
    /** Whether statistics are recorded. */
    public boolean d;
    /** Time source, if set. */
    public g0_2 f;
    /** Writer, if set. */
    public l_2<?, ?> g;
    /** Loader, if set. */
    public d_2<?, ?> h;
    /** Removal listener, if set. */
    public d0_2<?, ?> i;
    /** Maximum size, or -1 if unbounded. */
    public long e = -1L;

    /**
     * Starts from a fresh builder, so each "already set" check passes. The checks keep the same
     * combination rules the builder enforces.
     */
    public Object readResolve() {
        o builder = new o<>();
        g0_2 ticker = this.f;
        if ( ticker != null ) {
            g0_2 currentTicker = builder.k;
            o.i( currentTicker == null, "Ticker was already set to %s", currentTicker );
            builder.k = ticker;
        }
        if ( d ) {
            o.i( builder.g == null, "Statistics recording was already set" );
            builder.g = o.n;
        }
        long maximumSize = this.e;
        // -1 means unbounded, so the builder's size is left unset.
        if ( maximumSize != -1L ) {
            long currentSize = builder.a;
            o.i( currentSize == -1L, "maximum size was already set to %s", currentSize );
            long currentWeight = builder.b;
            o.i( currentWeight == -1L, "maximum weight was already set to %s", currentWeight );
            o.i( builder.i == null, "maximum size can not be combined with weigher" );
            o.g( maximumSize >= 0L, "maximum size must not be negative" );
            builder.a = maximumSize;
        }
        d0_2<?, ?> removalListener = this.i;
        if ( removalListener != null ) {
            d0_2 currentListener = builder.f;
            o.i( currentListener == null, "removal listener was already set to %s", currentListener );
            builder.f = removalListener;
        }
        l_2<?, ?> cacheWriter = this.g;
        // r_2.INSTANCE is handled like no writer at all.
        if ( cacheWriter != null && cacheWriter != r_2.INSTANCE ) {
            l_2 currentWriter = builder.h;
            o.i( currentWriter == null, "Writer was already set to %s", currentWriter );
            o.i( builder.l == null, "Weak keys may not be used with CacheWriter" );
            builder.h = cacheWriter;
        }

        // The writer has already been applied by this point, so the AsyncCache checks below can
        // reject it.
        if ( c ) {
            d_2<?, ?> loader = h;
            if ( loader == null ) {
                o.i( builder.m == null, "Weak or soft values can not be combined with AsyncCache" );
                o.i( builder.h == null, "CacheWriter can not be combined with AsyncCache" );
                builder.j();
                builder.h();
                return builder.c()
                    ? new h.a_2<>( builder )
                    : new s0_2.f_2<>( builder );
            }
            o.i( builder.m == null, "Weak or soft values can not be combined with AsyncLoadingCache" );
            o.i( builder.h == null, "CacheWriter can not be combined with AsyncLoadingCache" );
            builder.j();
            // Never null here; the null case returned above.
            Objects.requireNonNull( loader );
            // The loading variant is chosen by builder.c() and builder.f(). A plain one is used
            // only when both are false.
            return !builder.c() && !builder.f()
                ? new s0_2.g_2<>( builder, loader )
                : new h.b_2<>( builder, loader );
        }

        d_2<?, ?> loader = h;
        if ( loader == null ) {
            // No loader and not async: the builder builds an ordinary cache.
            return builder.a();
        }
        // A synchronous loading cache needs a k_2 loader. Any other d_2 throws ClassCastException.
        k_2 cacheLoader = (k_2) loader;
        builder.j();
        return !builder.c() && !builder.f()
            ? new s0_2.h<>( builder, cacheLoader )
            : new h.c_2<>( builder, cacheLoader );
    }
}
