/*
 * Polygon shape tested by the even-odd rule over its vertex array, which is treated as closed: the
 * edge from the last vertex back to the first is always included, so the first vertex is not
 * repeated at the end. The tested point must be a LocationPoint.
 */
package geometry;

import java.util.Arrays;

import app.guide.LocationPoint;
import app.media.GeneralUtils;

public class Polygon2 implements Shape {
    public Coordinate2[] vertices;

    public Polygon2(Coordinate2[] vertices) {
        this.vertices = vertices;
    }

    /**
     * Even-odd test: counts the edges crossed by a ray from the point towards
     * increasing x; an odd count means the point is inside.
     */
    @Override
    public boolean contains(Coordinate2 p) {
        // Needs at least one vertex; an empty array throws at index size - 1.
        int size = this.vertices.length;
        LocationPoint point = (LocationPoint) p;
        double x = point.getX();
        double y = point.getY();
        // Starting from the last vertex makes the first edge checked the closing one.
        double xold = this.vertices[size - 1].getX().doubleValue();
        double yold = this.vertices[size - 1].getY().doubleValue();
        int crossings = 0;
        for (int i = 0; i < size; i++) {
            double xnew = this.vertices[i].getX().doubleValue();
            double ynew = this.vertices[i].getY().doubleValue();
            edge:
            {
                // horizontal edges are never crossed
                if (Math.abs(ynew - yold) < 1.0E-8d) {
                    break edge;
                }
                double x1;
                // Edges lying wholly at or left of the point are skipped; edges wholly right of it
                // count as crossed once y is in range.
                if (xnew < xold) {
                    if (x >= xold) {
                        break edge;
                    }
                    x1 = xnew;
                } else {
                    if (x >= xnew) {
                        break edge;
                    }
                    x1 = xold;
                }
                double dx;
                double dy;
                // Each edge covers y in [lower, upper), so a vertex shared by two edges is counted
                // once.
                if (ynew < yold) {
                    if (y < ynew || y >= yold) {
                        break edge;
                    }
                    if (x < x1) {
                        crossings++;
                        break edge;
                    }
                    dx = x - xnew;
                    dy = y - ynew;
                } else {
                    if (y < yold || y >= ynew) {
                        break edge;
                    }
                    if (x < x1) {
                        crossings++;
                        break edge;
                    }
                    dx = x - xold;
                    dy = y - yold;
                }
                // Checks whether the point lies left of the edge at height y, e.g. edge
                // (0,0)-(2,2) and point (1,0.5): dx = 1 against (0-2)*(0.5/(0-2)) = 0.5, so no
                // crossing; at x = 0.2 it counts.
                if (dx < (xold - xnew) * (dy / (yold - ynew))) {
                    crossings++;
                }
            }
            xold = xnew;
            yold = ynew;
        }
        return (crossings & 1) != 0;
    }

    @Override
    public String toString() {
        return GeneralUtils.joinObjects(Arrays.asList(this.vertices));
    }
}
