package com.github.benmanes.caffeine.cache;

import java.util.AbstractMap;

/**
 * Base map type for the cache.
 */
public abstract class f_2<K, V> extends AbstractMap<K, V> {
}
