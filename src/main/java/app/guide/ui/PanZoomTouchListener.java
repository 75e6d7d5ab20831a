/*
 * Drives one-finger panning and tap detection for a TouchImageView, while pinch zoom is left to
 * the view's scale detector. Every event goes first to scaleDetector, then a small state machine
 * on touchMode pans on moves, stops on release and turns a press that barely moves into
 * performClick. The matrix, the touch points and the size fields all live on the view, and the
 * matrix is pushed back to it after every event.
 */
package app.guide.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView;

public class PanZoomTouchListener implements View.OnTouchListener {

    private final TouchImageView touchView;

    public PanZoomTouchListener(TouchImageView touchView) {
        this.touchView = touchView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The scale detector is fed before the switch, so it sees every event, including the ones
        // that pan.
        touchView.scaleDetector.onTouchEvent(event);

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
                    if (touchView.imageWidth * touchView.zoom <= touchView.viewWidth) {
                        // Example: an imageWidth of 500 at zoom 1.2 gives 600, which fits a view
                        // 720 wide, so horizontal movement is dropped; at zoom 1.6 the width is
                        // 800 and panning is kept.
                        deltaX = 0;
                    }
                    if (touchView.imageHeight * touchView.zoom <= touchView.viewHeight) {
                        deltaY = 0;
                    }

                    if (deltaY != 0) {
                        // Once the image can move vertically, the parent is told not to intercept,
                        // so a scrolling container does not take over the drag.
                        touchView.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    touchView.matrix.postTranslate(deltaX, deltaY);
                    touchView.fixTranslation();
                    touchView.lastPoint.set(curr.x, curr.y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 0 = idle
                touchView.touchMode = 0;
                touchView.getParent().requestDisallowInterceptTouchEvent(false);

                // Example: a press at (100, 100) and a release at (102.7, 101) give diffs of 2 and
                // 1, both under 3, so the release counts as a click. The int cast truncates, so
                // movement just under 3 pixels still passes.
                int xDiff = (int) Math.abs(curr.x - touchView.startPoint.x);
                int yDiff = (int) Math.abs(curr.y - touchView.startPoint.y);
                if (xDiff < 3 && yDiff < 3)
                    touchView.performClick();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch stops panning until the next ACTION_DOWN, so the
                // finger still down does not drag the image.
                touchView.touchMode = 0;
                break;
        }

        touchView.setImageMatrix(touchView.matrix);
        touchView.invalidate();
        // Returning true consumes the event, so MOVE and UP events keep coming to this listener.
        return true;
    }
}
