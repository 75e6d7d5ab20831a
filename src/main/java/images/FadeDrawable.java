/*
 * Shows a decoded bitmap and, unless it came from memory or the caller asked to fit, fades it in
 * over the view's previous drawable for 200 ms. setImageWithFade captures that drawable as the
 * placeholder. Each draw repaints the placeholder, then the bitmap at rising alpha, and
 * invalidates again until time runs out and the placeholder is dropped. Bounds, alpha and colour
 * filter reach both layers, but size and opacity come only from the bitmap.
 */
package images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * An {@link android.graphics.drawable.Drawable} which fades a bitmap in over the previous, potentially
 * null, drawable.
 */
public final class FadeDrawable extends Drawable {

  public final boolean debugEnabled;
  public final float density;
  public final Dispatcher.LoadedFrom loadedFrom;

  public final BitmapDrawable bitmapDrawable;
    // Previous drawable of the view, drawn under the bitmap while fading; null once the fade is done
  public Drawable placeholder;

  public static final Paint DEBUG_PAINT = new Paint();

  /**
   * Right triangle with its right angle at p0 and both legs the given length, running right and
   * down; draw uses it to mark the top-left corner.
   */
  public static Path createTrianglePath(Point p0, int width) {
    Point p1 = new Point(p0.x + width, p0.y);
    Point p2 = new Point(p0.x, p0.y + width);
    Path path = new Path();
    path.moveTo(p0.x, p0.y);
    path.lineTo(p1.x, p1.y);
    path.lineTo(p2.x, p2.y);
    return path;
  }

  public FadeDrawable(Context context, Drawable placeholder, Bitmap bitmap,
      Dispatcher.LoadedFrom loadedFrom, boolean callerFit, boolean debugEnabled) {
    Resources res = context.getResources();
    this.debugEnabled = debugEnabled;
    density = res.getDisplayMetrics().density;

    this.loadedFrom = loadedFrom;
    // Memory hits and fit requests skip the fade: placeholder stays null and animating false, so
    // draw paints only the bitmap.
    if (loadedFrom != Dispatcher.LoadedFrom.MEMORY && !callerFit) {
      this.placeholder = placeholder;
      animating = true;
      startTimeMillis = SystemClock.uptimeMillis();
    }
    this.bitmapDrawable = new BitmapDrawable(res, bitmap);
  }

  public boolean animating;
  public long startTimeMillis;

  private static final int FADE_DURATION = 200; //ms

  @Override public void draw(Canvas canvas) {
    if (animating) {
      if (placeholder != null) {
        placeholder.draw(canvas);
      }

      final long now = SystemClock.uptimeMillis();
      // Fraction of the fade elapsed; for example, 50 ms in gives 0.25, so alpha is (int) (255 *
      // 0.25) = 63.
      final float normalized = (now - startTimeMillis) / (float) FADE_DURATION;
      final float normalizedColorFactor = normalized;
      final int alpha = (int) (0xFF * normalizedColorFactor);

      if (normalized >= 1f) {
        animating = false;
        placeholder = null;
        bitmapDrawable.draw(canvas);
      } else {
        // The partial alpha lasts for this draw only, and invalidateSelf asks for another frame so
        // the fade keeps advancing until it reaches 1.
        bitmapDrawable.setAlpha(alpha);
        bitmapDrawable.draw(canvas);
        bitmapDrawable.setAlpha(0xFF);
        invalidateSelf();
      }
    } else {
      bitmapDrawable.draw(canvas);
    }

    if (debugEnabled) {
      DEBUG_PAINT.setColor(Color.WHITE);
      // The coloured triangle is one density-scaled unit smaller than the white one under it,
      // leaving a thin white edge along its long side.
      canvas.drawPath(createTrianglePath(new Point(0, 0), (int) (16 * density)), DEBUG_PAINT);
      DEBUG_PAINT.setColor(loadedFrom.debugColor);
      canvas.drawPath(createTrianglePath(new Point(0, 0), (int) (15 * density)), DEBUG_PAINT);
    }
  }

  @Override public void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    bitmapDrawable.setBounds(bounds);

    if (placeholder != null) {
      //对animating加载中状态，placeholder已经是ImageView中之前的Drawable对象
      //设置bounds调整位置
      Rect viewBounds = getBounds();
      int width = viewBounds.width();
      int height = viewBounds.height();
      float placeholderWidth = placeholder.getIntrinsicWidth();
      float placeholderHeight = placeholder.getIntrinsicHeight();
      // Fits the placeholder inside the new bounds at its own aspect ratio, centred on the open
      // axis: a 100x100 placeholder in 200x100 bounds at left 0 takes this branch and gets left
      // 50, right 150.
      if (placeholderWidth / placeholderHeight < (float) width / (float) height) {
        int scaledWidth = (int) ((float) height / placeholderHeight * placeholderWidth);
        int left = viewBounds.left - (scaledWidth - width) / 2;
        placeholder.setBounds(left, viewBounds.top, scaledWidth + left, viewBounds.bottom);
      } else {
        int scaledHeight = (int) ((float) width / placeholderWidth * placeholderHeight);
        int top = viewBounds.top - (scaledHeight - height) / 2;
        placeholder.setBounds(viewBounds.left, top, viewBounds.right, scaledHeight + top);
      }
    }
  }

  @Override public void setAlpha(int alpha) {
    if (placeholder != null) {
      placeholder.setAlpha(alpha);
    }
    bitmapDrawable.setAlpha(alpha);
  }

  @Override public void setColorFilter(ColorFilter cf) {
    if (placeholder != null) {
      placeholder.setColorFilter(cf);
    }
    bitmapDrawable.setColorFilter(cf);
  }

  @Override public int getOpacity() {
    return bitmapDrawable.getOpacity();
  }

  public int getIntrinsicWidth() {
    return bitmapDrawable.getIntrinsicWidth();
  }

  public int getIntrinsicHeight() {
    return bitmapDrawable.getIntrinsicHeight();
  }

  /**
   * Call before the view gets any other drawable, since whatever it shows now, possibly null,
   * becomes the fade placeholder.
   */
  public static void setImageWithFade(ImageView imageView, Context context, Bitmap bitmap,
      Dispatcher.LoadedFrom loadedFrom, boolean fit, boolean debugEnabled) {
    Drawable placeholder = imageView.getDrawable();
    FadeDrawable fadeDrawable =
        new FadeDrawable(context, placeholder, bitmap, loadedFrom, fit, debugEnabled);
    imageView.setImageDrawable(fadeDrawable);
  }
}
