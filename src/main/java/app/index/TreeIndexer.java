/*
 * Subdivides a QuadTree node in place by cutting its boundary at the midpoints into four
 * rectangles and moving each item into the first rectangle that contains it. With recursive set,
 * each child is split the same way. Once the split is done, the parent keeps only children and no
 * items.
 */
package app.index;

import app.spatial.QuadTree;
import geometry.Coordinate2;
import geometry.Point2;
import geometry.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits quad tree nodes into four quadrants while they hold more than capacity items.
 */
public class TreeIndexer {

    public <T extends Coordinate2> void index(QuadTree<T> tree, int capacity, boolean recursive) {
        // A node at or under capacity stays a leaf; with capacity 4, a node holding 4 items is
        // left unchanged.
        if (tree.items.size() <= capacity) {
            return;
        }
        double minX = tree.boundary.min.getX(), minY = tree.boundary.min.getY();
        double maxX = tree.boundary.max.getX(), maxY = tree.boundary.max.getY();
        double midX = (minX + maxX) / 2, midY = (minY + maxY) / 2;
        tree.children = new ArrayList<>();
        double[][] quads = {{minX, minY, midX, midY}, {midX, minY, maxX, midY}, {minX, midY, midX, maxY}, {midX, midY, maxX, maxY}};
        List<T> rest = new ArrayList<>(tree.items);
        for (double[] q : quads) {
            Rectangle r = new Rectangle(new Point2(q[0], q[1]), new Point2(q[2], q[3]));
            List<T> inside = new ArrayList<>();
            for (T item : rest) {
                if (r.contains(item)) {
                    inside.add(item);
                }
            }
            // Removing assigned items means an item on a shared midline goes only to the first
            // quadrant in the order listed above.
            rest.removeAll(inside);
            QuadTree<T> child = new QuadTree<>(r, inside);
            tree.children.add(child);
            // Recursion only happens when the child got fewer items than its parent; this stops
            // endless splitting when all items sit at one point.
            if (recursive && inside.size() < tree.items.size()) {
                index(child, capacity, true);
            }
        }
        tree.items = new ArrayList<>();
    }
}
