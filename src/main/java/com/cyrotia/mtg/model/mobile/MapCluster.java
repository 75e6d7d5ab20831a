package com.cyrotia.mtg.model.mobile;

/**
 * One crowd cluster of the crowdInfo document, handed on to the crowd listeners as it was read.
 */
public class MapCluster {
}
