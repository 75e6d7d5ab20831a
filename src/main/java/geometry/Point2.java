/*
 * Mutable Coordinate2 holding x and y in public fields; toString renders e.g. Point: x=1.0 y=2.0.
 */
package geometry;

public class Point2 implements Coordinate2 {
    public Double x;
    public Double y;

    public Point2(Double x, Double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Double getX() {
        return this.x;
    }

    @Override
    public Double getY() {
        return this.y;
    }

    /**
     * Null fields print as null, since StringBuilder.append accepts them.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Point: x=").append(this.x);
        sb.append(" y=").append(this.y);
        return sb.toString();
    }
}
