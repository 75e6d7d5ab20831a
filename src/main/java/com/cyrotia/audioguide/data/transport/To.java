package com.cyrotia.audioguide.data.transport;

/**
 * Used by Plan.to and Leg.to: the place a plan or leg ends, read like From.
 */
public class To extends From {
}
