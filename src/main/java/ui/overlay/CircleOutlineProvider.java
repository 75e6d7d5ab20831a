/*
 * Gives the view a circular outline built from the HintOverlay's circle center, radius and alpha,
 * so outline-based effects such as the elevation shadow follow the highlighted circle.
 */
package ui.overlay;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import hints.HintOverlay;

public class CircleOutlineProvider extends ViewOutlineProvider {
    public final HintOverlay target;

    public CircleOutlineProvider(HintOverlay t) {
        target = t;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getOutline(View view, Outline outline) {
        // Until a center is set, the outline is left unchanged.
        if (target.circleCenter == null) {
            return;
        }
        // The bounds are the square around the circle; for example, center (100, 200) and radius
        // 50 give (50, 150, 150, 250).
        outline.setOval((int) (target.circleCenter[0] - target.circleRadius),
                (int) (target.circleCenter[1] - target.circleRadius),
                (int) (target.circleCenter[0] + target.circleRadius),
                (int) (target.circleCenter[1] + target.circleRadius));

        // circleAlpha is on a 0 to 255 scale, while Outline expects 0 to 1.
        outline.setAlpha(target.circleAlpha / 255.0f);

        // Outline.offset exists only from API 22 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            outline.offset(0, target.outlineOffset);
        }
    }
}
