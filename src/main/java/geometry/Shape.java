/*
 * Common test for whether a coordinate lies inside an area.
 */
package geometry;

public interface Shape {
    boolean contains(Coordinate2 coordinate2);
}
