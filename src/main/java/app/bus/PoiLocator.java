/*
 * Builds a QuadTree over the POIs that AppData.getPOIs(true) returns and answers nearby queries
 * with a circle search that can widen once. The constructor loads the list, creates the tree,
 * indexes it through TreeIndexer and only then stores it in tree, which findNearby needs to return
 * anything but null.
 */
package app.bus;

import android.location.Location;

import com.cyrotia.audioguide.data.AppData;

import geometry.Circle;
import geometry.Rectangle;
import app.guide.PoiItem;
import app.index.TreeIndexer;
import app.spatial.QuadTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PoiLocator implements PoiFinder {

    public TreeIndexer indexer = null;


    public QuadTree<PoiItem> tree = null;
    public Bounds bounds = new Bounds();

    private static final double DEFAULT_SCAN_LIMIT = 50;
    public double scanLimit = DEFAULT_SCAN_LIMIT;

    public List<PoiItem> pois;

    /**
     * Returns null when no tree exists. Circle takes longitude first, then latitude, then
     * radius.
     */
    public final List<PoiItem> findNearby(Location location, double baseRadius, double expandRadius) {
        if (tree == null) {
            return null;
        }
        List<PoiItem> found = tree.query(new Circle(Double.valueOf(location.getLongitude()), Double.valueOf(location.getLatitude()), Double.valueOf(baseRadius)));

        // Widens the search only when the base circle found no POI. For example, base
        // 50 and expand 20 query radius 70. The cast requires query to return an ArrayList.
        if (expandRadius > 0.0 && ((ArrayList) found).size() == 0) {
            found = tree.query(new Circle(Double.valueOf(location.getLongitude()), Double.valueOf(location.getLatitude()), Double.valueOf(baseRadius + expandRadius)));
        }
        return found;
    }

    public class Bounds {

        public double size;

        public double minLongitude;

        public double minLatitude;

        public Bounds() {
        }
    }

    public PoiLocator() {
        this.indexer = new TreeIndexer();
        Rectangle boundary = new Rectangle(-180.0, -90.0, 180.0, 90.0);
        TreeIndexer treeIndexer = this.indexer;
        // pois has no initializer, so in a new instance it is always null here and the list always
        // comes from AppData.
        if (pois == null) {
            pois = AppData.getInstance().getPOIs(true);
        }
        List<PoiItem> list = pois;
        Objects.requireNonNull(treeIndexer);
        QuadTree<PoiItem> quadTree = new QuadTree<>(boundary, list);
        // Indexing runs before the tree is assigned to the field, so findNearby never sees a tree
        // that has not been indexed.
        treeIndexer.index(quadTree, 500, true);
        tree = quadTree;
    }

}
