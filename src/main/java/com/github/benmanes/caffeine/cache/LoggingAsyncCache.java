package com.github.benmanes.caffeine.cache;

import java.util.logging.Logger;

/**
 * Cache type that shares a logger.
 *
 * @param <K> the type of keys maintained by this cache
 * @param <V> the type of mapped values
 */
public interface LoggingAsyncCache<K, V>
            extends AsyncCache {
    /**
     * One logger shared by every implementation, named after this interface.
     */
    Logger logger
        = Logger.getLogger( LoggingAsyncCache.class.getName() );
}
