/*
 * Targets a view for a hint and adds pixel offsets to its screen bounds; onReady fills in those
 * bounds and then calls back.
 */
package ui.overlay;

import android.view.View;

public class ViewTarget extends HintTarget {

    public final View view;
    public int offsetX = 0;
    public int offsetY = 0;


    public ViewTarget(View view, CharSequence title, CharSequence description, int offsetX, int offsetY) {
        super(title, description);
        // A null view is rejected at construction, so later code can use view without checks.
        if (view == null) {
            throw new IllegalArgumentException("Given null view to target");
        }
        this.view = view;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Bounds are taken after the view's next layout, or at once when it is already laid out.
     */
    @Override
    public void onReady(Runnable callback) {
        Runnable update = new TargetBoundsUpdater(this, callback);
        // View.isLaidOut needs API 19 or later.
        if (view.isLaidOut()) {
            update.run();
        } else {
            // The observer captured here is passed along so the listener can remove itself from
            // it, or from the view's current observer if this one is no longer alive.
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new OneShotLayoutListener(view.getViewTreeObserver(), view, update));
        }
    }
}
