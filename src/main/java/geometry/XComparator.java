/*
 * Raw comparator ordering Coordinate2 objects by x through Double.compareTo.
 */
package geometry;

import java.util.Comparator;

public class XComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return ((Coordinate2) o1).getX().compareTo(((Coordinate2) o2).getX());
    }
}
