package com.github.benmanes.caffeine.cache;

/**
 * A listener that is notified when an entry is removed.
 *
 * @param <K> the type of keys this listener can listen for
 * @param <V> the type of values this listener can listen for
 */
@FunctionalInterface
public interface EntryRemovalListener<K, V> {
    /**
     * Notifies the listener that a removal occurred.
     *
     * @param key the key represented by this entry
     * @param value the value represented by this entry
     * @param cause the reason for which the entry was removed
     */
    void onRemoval ( K key, V value,
        RemovalCause cause );
}
