/*
 * Zoomable ImageView that fits its drawable into the view with a matrix whenever it is measured,
 * rotating the image by 90 or 270 degrees when its shape does not match the device orientation.
 * Pinch zooming through ZoomScaleListener changes both the matrix and currentZoom, and
 * fixTranslation then clamps the pan so the image stays inside its allowed range. When hosted by
 * HotelInfoInformationActivity, the view records the fitted image size on the activity and tells
 * it which layout mode was chosen. Pan and gesture listeners receive this view.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;

import app.guide.ui.ZoomGestureListener;
import app.guide.ui.PanZoomTouchListener2;

public class TouchImageView2 extends AppCompatImageView {
	public Context context;

	public Matrix matrix;

	// 最小ズーム率
	public float minZoom = 1.0f;
	// 最大ズーム率
	public float maxZoom = 3.0f;

	// 現在のズーム率
	public float currentZoom = 1.0f;

	/**
	 * Set to 2 when a pinch begins; no other value is assigned in this class.
	 */
	public int touchMode = 0;

	public boolean noRotation = false;

	/**
	 * Scratch array that fixTranslation reuses to read the nine matrix entries.
	 */
	public float[] matrixValues;

	public int viewWidth;
	public int viewHeight;

	// View size used for the last fit
	private int fittedViewWidth;
	private int fittedViewHeight;

	public int orientation;
	public int requestedOrientation;

	// フィット表示した場合の幅・高さ
	public float fittedWidth;
	public float fittedHeight;

	public PointF lastPoint = new PointF();
	public PointF startPoint = new PointF();

	public GestureDetector gestureDetector;
	public ScaleGestureDetector scaleDetector;

	/**
	 * Decides the mode: above 1.2 the image counts as tall, below 0.8 as wide.
	 */
	public float aspectRatio; // height/width

	public TouchImageView2(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// このViewをClickableにする
		super.setClickable(true);
		this.context = context;

		this.scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
		this.gestureDetector = new GestureDetector(context, new ZoomGestureListener(this));

		this.matrix = new Matrix();
		this.matrixValues = new float[9];
		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);

		// タッチリスナの割り当て
		this.setOnTouchListener(new PanZoomTouchListener2(this));

		orientation = getResources().getConfiguration().orientation;
		// The cast requires an Activity context; any other context throws here.
		this.requestedOrientation = ((Activity) context).getRequestedOrientation();
	}

	public void fixTranslation() {
		matrix.getValues(matrixValues);

		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];

		// The clamp is computed per axis against the zoomed fitted size.
		float fixTransX = computeFixTranslation(transX, viewWidth, fittedWidth * currentZoom);
		float fixTransY = computeFixTranslation(transY, viewHeight, fittedHeight * currentZoom);

		// Only in the rotated modes is an extra shift added, fittedHeight × (1 + currentZoom) / 2
		// here: it equals fittedHeight at zoom 1 and 1.5 × fittedHeight at zoom 2.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && aspectRatio > 1.2f && !noRotation) {
			fixTransY = fixTransY + fittedHeight + (fittedHeight * currentZoom - fittedHeight) / 2;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT && aspectRatio < 0.8f && !noRotation) {
			fixTransX = fixTransX + fittedWidth + (fittedWidth * currentZoom - fittedWidth) / 2;
		}

		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}

	/**
	 * Returns the shift that moves a translation back into range. If the image is larger than the
	 * view, the range is view − size to 0: with a view of 1000 and size 1500, −600 gives 100 and
	 * 20 gives −20. If it is smaller, the range is 0 to view − size: with a size of 800, 250 gives
	 * −50. Values in range give 0, and the method is used for both axes.
	 */
	public float computeFixTranslation(float translateX, float viewWidth, float fittedWidthWithZoom) {

		// 最低限移動させるようにする。
		// (ImageViewのサイズ - 画像表示サイズ) < translate < 0
		float translateMin = (viewWidth - (fittedWidthWithZoom));

		float translateMax = 0;
		if (fittedWidthWithZoom <= viewWidth) {
			// 拡大サイズがImageViewより小さい場合、ImageView内でのみ移動可能
			translateMax = translateMin;
			translateMin = 0;
		}
		if (translateX < translateMin) {
			return -translateX + translateMin;
		} else if (translateX > translateMax) {
			// 端を過ぎたら、端でピタッと停止するようにする
			return -translateX + translateMax;
		}
		return 0;
	}

	/**
	 * Called from {@link #onMeasure(int, int)}.
	 */
	public void fitImageToView(int widthMeasureSpec, int heightMeasureSpec) {
		// 画像サイズ
		Drawable drawable = this.getDrawable();

		// ViewのMeasureSpecが決定したら、画像（Drawable）サイズを取得する
		this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		this.viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		// Measures before layout report zero; fitting waits until both sizes are known.
		if (this.viewWidth == 0 || this.viewHeight == 0) {
			return;
		}
		// Once the user has zoomed, the fit is not redone and only the pan is re-clamped. A zoom
		// pinched back to exactly 1 makes the next measure refit.
		if (this.currentZoom != 1.0f) {
			// already zoomed with this image
			fixTranslation();
			return;
		}

		// A missing drawable, or one with a zero intrinsic size, returns without any fit or clamp.
		if (drawable != null && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0) {
			int drawableWidth = drawable.getIntrinsicWidth();
			int drawableHeight = drawable.getIntrinsicHeight();

			if (context != null && context instanceof HotelInfoInformationActivity) {
				int prevImageOffsetX = ((HotelInfoInformationActivity) context).imageOffsetX;
				int prevImageOffsetY = ((HotelInfoInformationActivity) context).imageOffsetY;
				// The activity remembers the last fitted intrinsic size. A repeated measure of the
				// same size at the same view size returns before the matrix is reset or clamped.
				if ((prevImageOffsetX > 0 && prevImageOffsetY > 0) &&
						prevImageOffsetX == drawableWidth && prevImageOffsetY == drawableHeight &&
						fittedViewWidth == viewWidth && fittedViewHeight == viewHeight) {
					return; // already fitted for this image size
				}
				this.fittedViewWidth = viewWidth;
				this.fittedViewHeight = viewHeight;
				((HotelInfoInformationActivity) context).imageOffsetX = drawableWidth;
				((HotelInfoInformationActivity) context).imageOffsetY = drawableHeight;
			}

			// 画像のAspect 比 (縦/横）
			this.aspectRatio = (float) drawableHeight / drawableWidth;

			// landscape device with a tall image: show rotated
			if (this.orientation == Configuration.ORIENTATION_LANDSCAPE && aspectRatio > 1.2f && !noRotation) {
				if (context != null && context instanceof HotelInfoInformationActivity) {
					((HotelInfoInformationActivity) context).updateNavButtons(3);
				}


				// The view's sides are swapped against the image's because the image will be
				// turned: with a 1920×1080 view and an 800×1200 image, min(1.6, 1.35) = 1.35.
				float fittedZoom = Math.min((float) viewWidth / drawableHeight, (float) viewHeight / drawableWidth);

				this.matrix.setScale(fittedZoom, fittedZoom);

				// 中央に表示されるためのTranslation（平行移動）量を計算
				// 計算した分だけ平行移動（Translation）する
				float translateX = viewWidth - (drawableWidth * fittedZoom);
				float translateY = viewHeight - (drawableHeight * fittedZoom);

				this.matrix.postTranslate(translateX / 2, translateY / 2);
				// Reverse landscape rotates the other way so the image keeps the same side up
				// relative to the user.
				if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					this.matrix.postRotate(90f, viewWidth / 2, viewHeight / 2);
				} else {
					this.matrix.postRotate(270f, viewWidth / 2, viewHeight / 2);
				}

				this.fittedWidth = drawableHeight * fittedZoom;
				this.fittedHeight = viewHeight;

			} else if (this.orientation == Configuration.ORIENTATION_PORTRAIT && aspectRatio < 0.8f && !noRotation) {
				// portrait device with a wide image: show rotated
				if (context != null && context instanceof HotelInfoInformationActivity) {
					((HotelInfoInformationActivity) context).updateNavButtons(2);
				}

				float fittedZoom = Math.min((float) viewWidth / drawableHeight, (float) viewHeight / drawableWidth);

				this.matrix.setScale(fittedZoom, fittedZoom);

				// 中央に表示されるためのTranslation（平行移動）量を計算
				// 計算した分だけ平行移動（Translation）する
				float translateX = viewWidth - (drawableWidth * fittedZoom);
				float translateY = viewHeight - (drawableHeight * fittedZoom);

				this.matrix.postTranslate(translateX / 2, translateY / 2);
				if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					this.matrix.postRotate(270f, viewWidth / 2, viewHeight / 2);
				} else {
					this.matrix.postRotate(90f, viewWidth / 2, viewHeight / 2);
				}

				this.fittedWidth = viewWidth;
				this.fittedHeight = drawableWidth * fittedZoom;
			} else {
				if (context != null && context instanceof HotelInfoInformationActivity) {
					((HotelInfoInformationActivity) context).updateNavButtons(1);
				}

				// default (non-rotated presentation)
				float fittedZoom = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);

				this.matrix.setScale(fittedZoom, fittedZoom);

				// 中央に表示されるためのTranslation（平行移動）量を計算
				// 計算した分だけ平行移動（Translation）する
				float translateX = viewWidth - (drawableWidth * fittedZoom);
				float translateY = viewHeight - (drawableHeight * fittedZoom);

				translateX = translateX / 2;
				translateY = translateY / 2;
				this.matrix.postTranslate(translateX, translateY);

				// This recovers the drawn size: 1920 − 2 × 555 = 810.
				this.fittedWidth = viewWidth - (translateX * 2);
				this.fittedHeight = viewHeight - (translateY * 2);
			}

			// フィット後のImageViewのMatrixをImageViewに適用する
			setImageMatrix(this.matrix);
		} else {
			return;
		}
		// The fresh fit is clamped the same way as a pan.
		fixTranslation();
	}

	/**
	 * ImageViewのサイズが確定したら呼ばれる
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass measures first; the fit then uses the raw spec sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		fitImageToView(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * ズームスケールリスナ
	 * ScaleDetectorとセットで使用する
	 */
	public class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// ピンチ操作中のタッチモードにする
			TouchImageView2.this.touchMode = 2;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is corrected so the matrix lands exactly on the limit: at zoom 2.8, a
			// factor of 1.2 would give 3.36, so the zoom becomes 3 and the factor becomes 3 / 2.8
			// ≈ 1.071.
			float scaleFactor = detector.getScaleFactor();
			float previousZoom = currentZoom;
			currentZoom *= scaleFactor;

			// 最小・最大ズーム率補正
			if (currentZoom > maxZoom) {
				currentZoom = maxZoom;
				scaleFactor = maxZoom / previousZoom;
			} else if (currentZoom < minZoom) {
				currentZoom = minZoom;
				scaleFactor = minZoom / previousZoom;
			}

			// 画像表示サイズがImageViewのサイズ以下の場合、ImageView中央にズーム
			if ((fittedWidth * currentZoom <= viewWidth) || (fittedHeight * currentZoom <= viewHeight)) {
				matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
			} else {
				// ピンチのフォーカス部分中心にズーム
				matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			}

			// The matrix is changed in place; this clamps the pan after each scale step.
			fixTranslation();
			return true;
		}
	}

	/**
	 * A new maximum does not lower the current zoom; it takes effect at the next scale step.
	 */
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	/**
	 * Read at the next fit and clamp; it does not trigger a refit itself.
	 */
	public void setNoRotation(boolean b) {
		this.noRotation = b;
	}
}
