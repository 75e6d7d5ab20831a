/*
 * Circle shape whose centre is a coordinate and whose radius is compared against
 * GeoUtils.distance.
 */
package geometry;

import app.guide.LocationPoint;
import geo.GeoUtils;

public class Circle implements Shape {
    public Coordinate2 c;
    public Double r;

    public Circle(Double cX, Double cY, Double r) {
        this.c = new Point2(cX, cY);
        this.r = r;
    }

    public Circle(Coordinate2 c, Double r) {
        this.c = c;
        this.r = r;
    }

    /**
     * The argument must be a LocationPoint, or the cast throws. Coordinates are passed y before x,
     * the boundary counts as inside, and r must be in the unit GeoUtils.distance returns.
     */
    @Override
    public boolean contains(Coordinate2 p) {
        LocationPoint point = (LocationPoint) p;
        return GeoUtils.distance(point.getY(), point.getX(), this.c.getY().doubleValue(), this.c.getX().doubleValue()) <= this.r.doubleValue();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Circle(c=").append(this.c.toString());
        sb.append(", r=").append(this.r);
        sb.append(")");
        return sb.toString();
    }
}
