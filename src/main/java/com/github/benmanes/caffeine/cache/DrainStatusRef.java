package com.github.benmanes.caffeine.cache;

/**
 * Holds the offset of the drain status field.
 */
public abstract class DrainStatusRef<K, V> extends PadDrainStatus<K, V> {
  /**
   * The offset is looked up once, at class initialization, from the field name. Renaming that
   * field breaks the lookup.
   */
  public static final long DRAIN_STATUS_OFFSET = UnsafeAccess.objectFieldOffset(DrainStatusRef
      .class,
      "drainStatus");

  volatile int drainStatus;
}
