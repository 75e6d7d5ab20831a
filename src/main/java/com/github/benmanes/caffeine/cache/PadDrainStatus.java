package com.github.benmanes.caffeine.cache;

import java.util.AbstractMap;

/**
 * Base map type for the cache.
 */
public abstract class PadDrainStatus<K, V> extends AbstractMap<K, V> {
}
