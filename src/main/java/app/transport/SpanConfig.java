package app.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * Groups a base value, a min and max bound, and three numbered levels, each pairing a level value
 * with a two-number range.
 */
public class SpanConfig {
    public int baseValue;
    public Map<Integer, Integer[]> levels;
    public int minValue;
    public int maxValue;

    /**
     * range needs at least three rows of at least two entries each, otherwise the constructor
     * throws ArrayIndexOutOfBoundsException.
     */
    public SpanConfig(final int baseValue, final int level0, final int level1, final int level2, final int[][] range, final int minValue, final int maxValue) {
        this.baseValue = baseValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.levels = new HashMap<>();
        // Each key 0 to 2 maps to [levelN, range[N][0], range[N][1]]; e.g. level0 10 with range[0]
        // {1, 5} stores {10, 1, 5} under key 0.
        this.levels.put(Integer.valueOf(0), new Integer[]{Integer.valueOf(level0), Integer.valueOf(range[0][0]), Integer.valueOf(range[0][1])});
        this.levels.put(Integer.valueOf(1), new Integer[]{Integer.valueOf(level1), Integer.valueOf(range[1][0]), Integer.valueOf(range[1][1])});
        this.levels.put(Integer.valueOf(2), new Integer[]{Integer.valueOf(level2), Integer.valueOf(range[2][0]), Integer.valueOf(range[2][1])});
    }
}
