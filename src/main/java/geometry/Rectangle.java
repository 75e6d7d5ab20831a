/*
 * Axis-aligned box from min to max, both bounds inclusive, whose x test allows for one 360 wrap as
 * on longitudes.
 */
package geometry;

public class Rectangle implements Shape {
    public Coordinate2 max;
    public Coordinate2 min;

    public Rectangle(Double minX, Double minY, Double maxX, Double maxY) {
        this.min = new Point2(minX, minY);
        this.max = new Point2(maxX, maxY);
    }

    public Rectangle(Coordinate2 min, Coordinate2 max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Works on any Coordinate2, unlike Circle and Polygon2, which need a LocationPoint.
     */
    @Override
    public boolean contains(Coordinate2 p) {
        double px = p.getX().doubleValue();
        // One shift of 360 brings a point back into range, e.g. min x -10, max x 10, point 355:
        // 355 - (-10) = 365 ≥ 360, so px = -5 and it is inside. y is never shifted.
        if (p.getX().doubleValue() - this.min.getX().doubleValue() >= 360.0d) {
            px = p.getX().doubleValue() - 360.0d;
        } else if (this.max.getX().doubleValue() - p.getX().doubleValue() >= 360.0d) {
            px = p.getX().doubleValue() + 360.0d;
        }
        if (px >= this.min.getX().doubleValue() && px <= this.max.getX().doubleValue() && p.getY().doubleValue() >= this.min.getY().doubleValue() && p.getY().doubleValue() <= this.max.getY().doubleValue()) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("minX: ").append(this.min.getX());
        sb.append(" minY: ").append(this.min.getY());
        sb.append(" maxX: ").append(this.max.getX());
        sb.append(" maxY: ").append(this.max.getY());
        return sb.toString();
    }
}
