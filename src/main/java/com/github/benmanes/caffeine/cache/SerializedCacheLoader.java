package com.github.benmanes.caffeine.cache;

/**
 * Type of the loader kept by a serialized cache configuration.
 *
 * @param <K> the type of keys
 * @param <V> the type of values
 */
public interface SerializedCacheLoader<K, V> {

}
