/*
 * Raw comparator ordering Coordinate2 objects by y through Double.compareTo.
 */
package geometry;

import java.util.Comparator;

public class YComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return ((Coordinate2) o1).getY().compareTo(((Coordinate2) o2).getY());
    }
}
