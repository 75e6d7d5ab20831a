package com.cyrotia.audioguide.data.transport;

/**
 * One walking instruction of a leg (Leg.steps).
 */
public class Step {
}
