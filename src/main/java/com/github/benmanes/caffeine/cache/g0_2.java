package com.github.benmanes.caffeine.cache;

/** A source of time readings. */
public interface g0_2 {

  /** Returns the current time reading. */
  long read();
}
