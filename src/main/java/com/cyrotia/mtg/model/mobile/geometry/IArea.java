package com.cyrotia.mtg.model.mobile.geometry;

/**
 * A POI's trigger area: a CircleArea or a PolygonArea.
 */
public interface IArea {
}
