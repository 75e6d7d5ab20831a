/*
 * Abstract entry that exposes only a key, a value and a liveness flag. toString fills the fields
 * such a node lacks with constants: weight 1, zero for queue type and times, and false for every
 * link.
 */
package com.github.benmanes.caffeine.cache;

/**
 * A cache entry with a key, a value and a liveness flag.
 */
public abstract class SimpleNode<K, V> {

    public abstract K getKey();

    public abstract V getValue();

    public abstract boolean isAlive();

    @Override
    public final String toString() {
        return String.format(
            "%s=[key=%s, value=%s, weight=%d, queueType=%,d, accessTimeNS=%,d, writeTimeNS=%,d, "
                + "varTimeNs=%,d, prevInAccess=%s, nextInAccess=%s, prevInWrite=%s, nextInWrite=%s]",
            SimpleNode.class.getSimpleName(), getKey(), getValue(), 1, 0, 0L,
            0L, 0L, false, false, false, false );
    }
}
