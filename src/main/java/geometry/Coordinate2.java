/*
 * Read access to an x and a y value as boxed Doubles.
 */
package geometry;

public interface Coordinate2 {
    Double getX();

    Double getY();
}
