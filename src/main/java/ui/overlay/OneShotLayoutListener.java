/*
 * Runs an action once, on the first global layout after registration, and then unregisters itself.
 */
package ui.overlay;

import android.view.View;
import android.view.ViewTreeObserver;

public class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ViewTreeObserver observer;
    public final View view;
    public final Runnable action;

    public OneShotLayoutListener(ViewTreeObserver observer, View view, Runnable action) {
        this.observer = observer;
        this.view = view;
        this.action = action;
    }

    @Override
    public void onGlobalLayout() {
        // The original observer may have died; fall back to the view's current one
        final ViewTreeObserver curObserver = observer.isAlive() ? observer : view.getViewTreeObserver();
        // Removal comes before the action, so a layout the action causes does not run the action
        // again.
        curObserver.removeOnGlobalLayoutListener(this);
        action.run();
    }
}
