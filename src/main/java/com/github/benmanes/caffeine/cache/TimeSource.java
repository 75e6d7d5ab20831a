package com.github.benmanes.caffeine.cache;

/** A source of time readings. */
public interface TimeSource {

  /** Returns the current time reading. */
  long read();
}
