/*
 * Double-tap handling for a TouchImageView2: each double tap scales the view's shared matrix about
 * the view centre and keeps currentZoom in step with the matrix.
 */
package app.guide.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;

public class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final TouchImageView2 view;

    public ZoomGestureListener(TouchImageView2 view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        float origScale = view.currentZoom;
        float maxScale = view.maxZoom;
        float minScale = view.minZoom;
        // toggle between maximum and minimum zoom
        float targetScale = origScale < maxScale ? maxScale : minScale;
        view.currentZoom = targetScale;
        float zoom = targetScale / origScale;
        // The scale factor is relative to the old zoom because postScale multiplies onto the
        // matrix as it stands.
        view.matrix.postScale(zoom, zoom, view.viewWidth / 2, view.viewHeight / 2);
        view.fixTranslation();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning true reports the down event as handled to the gesture detector.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        super.onLongPress(motionEvent);
    }
}
