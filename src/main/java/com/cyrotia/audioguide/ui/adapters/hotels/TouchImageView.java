/*
 * Keeps a zoomable, pannable image inside an ImageView by driving its image matrix. onMeasure fits
 * and centres the drawable at zoom 1, ZoomScaleListener scales the matrix within minZoom and
 * maxZoom, and fixTranslation pulls the translation back after each change. The matrix, zoom and
 * fitted image size are public, shared state that PanZoomTouchListener also works on.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.guide.ui.PanZoomTouchListener;

/**
 * An ImageView with pinch zoom and panning through its image matrix, the image fitted and
 * centred at zoom 1. Panning and taps are handled by PanZoomTouchListener. Unlike
 * TouchImageView2 it never rotates the image.
 */
public class TouchImageView extends AppCompatImageView {
	public Matrix matrix = new Matrix();
	public float[] matrixValues = new float[9];

	public float minZoom = 1.0f;
	public float maxZoom = 3.0f;
	public float zoom = 1.0f;

	/** 0 idle, 1 dragging, 2 pinching */
	public int touchMode = 0;

	public int viewWidth;
	public int viewHeight;

	/** the image's fitted size at zoom 1 */
	public float imageWidth;
	public float imageHeight;

	public PointF lastPoint = new PointF();
	public PointF startPoint = new PointF();

	public ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);
		setOnTouchListener(new PanZoomTouchListener(this));
	}

	public void fixTranslation() {
		matrix.getValues(matrixValues);
		// The on-screen content size is the fitted size times the user zoom, since the fitted
		// scale is already in the matrix.
		float fixTransX = computeFixTranslation(matrixValues[Matrix.MTRANS_X], viewWidth, imageWidth * zoom);
		float fixTransY = computeFixTranslation(matrixValues[Matrix.MTRANS_Y], viewHeight, imageHeight * zoom);
		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}

	/** Returns the correction to add to the translation, not a new position. */
	public float computeFixTranslation(float translate, float viewSize, float contentSize) {
		// Content larger than the view may move only until an edge meets the view's edge; smaller
		// content must stay wholly inside. Example: view 1000, content 1500 gives range -500..0,
		// so a translation of -600 returns 100; content 800 gives 0..200, so 250 returns -50.
		float translateMin = viewSize - contentSize;
		float translateMax = 0;
		if (contentSize <= viewSize) {
			translateMax = translateMin;
			translateMin = 0;
		}
		if (translate < translateMin) {
			return -translate + translateMin;
		} else if (translate > translateMax) {
			return -translate + translateMax;
		}
		return 0;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		Drawable drawable = getDrawable();
		// once the user has zoomed, a new measure pass keeps the zoom
		if (zoom != 1.0f || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio fits the whole image: a 2000x1000 drawable in a 1000x800 view gives
		// min(0.5, 0.8) = 0.5, a 1000x500 image shifted down by 150 to centre it.
		float fittedZoom = Math.min((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
		imageWidth = drawable.getIntrinsicWidth() * fittedZoom;
		imageHeight = drawable.getIntrinsicHeight() * fittedZoom;
		matrix.setScale(fittedZoom, fittedZoom);
		matrix.postTranslate((viewWidth - imageWidth) / 2, (viewHeight - imageHeight) / 2);
		setImageMatrix(matrix);
	}

	public class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			touchMode = 2;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float previousZoom = zoom;
			// The zoom is clamped, so scaleFactor is only the change actually applied, and 1 at a
			// limit.
			zoom = Math.max(minZoom, Math.min(maxZoom, zoom * detector.getScaleFactor()));
			float scaleFactor = zoom / previousZoom;
			// While the image does not fill the view in width or height, scaling about the view
			// centre keeps it centred; otherwise it follows the fingers' focus.
			if (imageWidth * zoom <= viewWidth || imageHeight * zoom <= viewHeight) {
				matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
			} else {
				matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			}
			// Scaling about a pivot can push the content past its allowed range.
			fixTranslation();
			return true;
		}
	}
}
