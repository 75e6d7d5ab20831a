package util;

import android.content.res.Resources;

/**
 * Small helpers for sync stamps and screen sizes.
 */
public class StampUtils {

    /** The later of two stamps. */
    public static long latest(long a, long b) {
        return Math.max(a, b);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
