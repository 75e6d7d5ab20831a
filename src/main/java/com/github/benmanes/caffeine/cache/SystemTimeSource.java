package com.github.benmanes.caffeine.cache;

/**
 * A ticker that reads the current value of
 * {@link System#nanoTime()}.
 */
public enum SystemTimeSource implements TimeSource {
  INSTANCE;

  @Override
  public long read() {
    // Only differences between readings are meaningful. The value is not wall-clock time.
    return System.nanoTime();
  }
}
