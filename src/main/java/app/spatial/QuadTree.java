/*
 * Answers shape queries over a quad tree whose leaves hold the points. query walks down from this
 * node into one shared result list. A node that has children passes the query to all of them and
 * ignores its own items. A leaf tests each of its items against the shape.
 */
package app.spatial;

import geometry.Coordinate2;
import geometry.Rectangle;
import geometry.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Region quad tree over points; a node keeps its items until TreeIndexer splits it.
 */
public class QuadTree<T extends Coordinate2> {
    public final Rectangle boundary;
    public List<T> items;
    public List<QuadTree<T>> children;

    public QuadTree(Rectangle boundary, List<T> items) {
        this.boundary = boundary;
        // A null list becomes an empty one; any other list is copied, so later changes to the
        // caller's list do not reach the node.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public ArrayList<T> query(Shape shape) {
        ArrayList<T> found = new ArrayList<>();
        collect(shape, found);
        return found;
    }

    private void collect(Shape shape, List<T> found) {
        // Each child's boundary is not tested against the shape, so every leaf under this node
        // gets checked.
        if (children != null) {
            for (QuadTree<T> child : children) {
                child.collect(shape, found);
            }
            return;
        }
        for (T item : items) {
            if (shape.contains(item)) {
                found.add(item);
            }
        }
    }
}
