/*
 * Computes a ViewTarget's on-screen bounds from its view's screen position, size and offsets,
 * stores them on the target, and then runs the callback.
 */
package ui.overlay;

import android.graphics.Rect;

public class TargetBoundsUpdater implements Runnable {

    public final ViewTarget target;
    public final Runnable callback;

    public TargetBoundsUpdater(ViewTarget t, Runnable callback) {
        target = t;
        this.callback = callback;
    }

    @Override
    public void run() {
        int[] locationOnScreen = new int[2];
        target.view.getLocationOnScreen(locationOnScreen);

        // For example, a 40x20 view at screen point (10, 30) with offsets (5, -5) gets bounds (15,
        // 25, 55, 45).
        target.bounds = new Rect(locationOnScreen[0] + target.offsetX,
                locationOnScreen[1] + target.offsetY,
                locationOnScreen[0] + target.view.getWidth() + target.offsetX,
                locationOnScreen[1] + target.view.getHeight() + target.offsetY);

        // The callback runs only after the bounds have been stored.
        callback.run();
    }
}
