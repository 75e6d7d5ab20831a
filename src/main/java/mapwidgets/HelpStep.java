package mapwidgets;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of the map's help tour: the view it points at, its hint sizes and its texts.
 */
public class HelpStep {
    public final int viewId;
    public final int titleRes;
    public final int textRes;
    /** Per screen size class (0 small, 1 normal, 2 large): radius, vertical and horizontal space. */
    public final List<int[]> sizes = new ArrayList<>();

    public HelpStep(int viewId, int radiusSmall, int radiusNormal, int radiusLarge, int[][] spaces, int titleRes, int textRes) {
        this.viewId = viewId;
        this.titleRes = titleRes;
        this.textRes = textRes;
        int[] radius = {radiusSmall, radiusNormal, radiusLarge};
        for (int i = 0; i < radius.length; i++) {
            sizes.add(new int[]{radius[i], spaces[i][0], spaces[i][1]});
        }
    }
}
