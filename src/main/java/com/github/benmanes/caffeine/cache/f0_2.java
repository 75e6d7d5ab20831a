package com.github.benmanes.caffeine.cache;

/**
 * A ticker that reads the current value of
 * {@link System#nanoTime()}.
 */
public enum f0_2 implements g0_2 {
  INSTANCE;

  @Override
  public long read() {
    // Only differences between readings are meaningful. The value is not wall-clock time.
    return System.nanoTime();
  }
}
