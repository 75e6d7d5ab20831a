package helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Round copies of bitmaps for RoundedImageView, each a new bitmap of diameter x diameter px.
 */
public class RoundedBitmapHelper {

	/**
	 * The bitmap inside a circle. edgeCut crops it to its centred square first (otherwise the whole
	 * bitmap is scaled into the circle's square); usePadding leaves a tenth of the diameter free
	 * around the circle.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int diameter, boolean edgeCut, boolean usePadding) {
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		int pad = usePadding ? diameter / 10 : 0;
		drawRound(new Canvas(output), bitmap, edgeCut, new Rect(pad, pad, diameter - pad, diameter - pad));
		return output;
	}

	/** As getRoundedBitmap, with a grey shadow below and to the right of the circle. */
	public static Bitmap getRoundedShadowBitmap(Bitmap bitmap, int diameter, boolean edgeCut, boolean usePadding) {
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		int pad = usePadding ? diameter / 10 : 0;
		int shadow = Math.max(1, diameter / 30);
		Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(Color.argb(0x60, 0, 0, 0));
		canvas.drawCircle(diameter / 2f + shadow, diameter / 2f + shadow, diameter / 2f - pad - shadow, shadowPaint);
		drawRound(canvas, bitmap, edgeCut, new Rect(pad, pad, diameter - pad - shadow * 2, diameter - pad - shadow * 2));
		return output;
	}

	/** A country flag: its centred square in a circle filling the whole bitmap. */
	public static Bitmap getFlagBitmap(Bitmap bitmap, int diameter) {
		return getRoundedBitmap(bitmap, diameter, true, false);
	}

	public static void drawRound(Canvas canvas, Bitmap bitmap, boolean edgeCut, Rect target) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		Rect source = edgeCut ? new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2) : new Rect(0, 0, w, h);
		// the circle is drawn first and the bitmap only where the circle is
		int layer = canvas.saveLayer(null, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawCircle(target.exactCenterX(), target.exactCenterY(), target.width() / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, source, target, paint);
		canvas.restoreToCount(layer);
	}
}
