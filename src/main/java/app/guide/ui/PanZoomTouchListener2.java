/*
 * Drives one-finger panning and tap detection for a TouchImageView2. Each event is fed to the
 * view's scale detector and gesture detector first, so pinch and double-tap handling run next to
 * the pan logic. A state machine on touchMode pans on moves, stops on release and turns a press
 * that barely moves into performClick. Translation happens on the view's shared matrix, which is
 * applied and redrawn after every event.
 */
package app.guide.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;

public class PanZoomTouchListener2 implements View.OnTouchListener {

    private final TouchImageView2 touchView;

    public PanZoomTouchListener2(TouchImageView2 touchView) {
        this.touchView = touchView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        touchView.scaleDetector.onTouchEvent(event);
        // The gesture detector gets every event as well, so double taps are recognised while
        // panning runs.
        touchView.gestureDetector.onTouchEvent(event);

        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchView.lastPoint.set(curr);
                touchView.startPoint.set(touchView.lastPoint);
                // 1 = dragging
                touchView.touchMode = 1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchView.touchMode == 1) {

                    float deltaX = curr.x - touchView.lastPoint.x;
                    float deltaY = curr.y - touchView.lastPoint.y;

                    // no panning along an axis where the zoomed image fits into the view
                    if (touchView.fittedWidth * touchView.currentZoom <= touchView.viewWidth) {
                        // Example: a fittedWidth of 400 at currentZoom 1.5 gives 600; in a view
                        // 720 wide the horizontal delta is dropped, and at currentZoom 2 the width
                        // is 800 and the delta is kept.
                        deltaX = 0;
                    }
                    if (touchView.fittedHeight * touchView.currentZoom <= touchView.viewHeight) {
                        deltaY = 0;
                    }

                    if (deltaY != 0) {
                        // With vertical movement possible, the parent is stopped from
                        // intercepting, so a scrolling container does not steal the drag.
                        touchView.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    // The translate is always applied; the check below decides only whether
                    // fixTranslation runs. Because && binds tighter than ||, the fix is skipped
                    // when noRotation is false and either orientation is 2 with aspectRatio above
                    // 1.2, or orientation is 1 with aspectRatio below 0.8. For example,
                    // orientation 2 with a ratio of 1.5 skips it, and a ratio of 1.1 keeps it.
                    touchView.matrix.postTranslate(deltaX, deltaY);

                    // skip the translation fix for strongly rotated images
                    if (!(touchView.orientation == 2 && touchView.aspectRatio > 1.2f && !touchView.noRotation ||
                            touchView.orientation == 1 && touchView.aspectRatio < 0.8f && !touchView.noRotation)) {
                        touchView.fixTranslation();
                    }
                    touchView.lastPoint.set(curr.x, curr.y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 0 = idle
                touchView.touchMode = 0;
                // Interception is released on every up, so the parent can act on the next gesture.
                touchView.getParent().requestDisallowInterceptTouchEvent(false);

                int xDiff = (int) Math.abs(curr.x - touchView.startPoint.x);
                // Example: a press at (50, 50) and a release at (52, 53) give diffs of 2 and 3;
                // the 3 fails the check, so no click is performed.
                int yDiff = (int) Math.abs(curr.y - touchView.startPoint.y);
                if (xDiff < 3 && yDiff < 3)
                    touchView.performClick();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends panning until a new ACTION_DOWN.
                touchView.touchMode = 0;
                break;
        }

        touchView.setImageMatrix(touchView.matrix);
        touchView.invalidate();
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }
}
