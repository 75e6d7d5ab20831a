/*
 * ImageView that draws its bitmap through RoundedBitmapHelper, as a plain rounded image, a rounded
 * image with a shadow, or a country flag, chosen by flags read from XML attributes or set later.
 * Each draw builds a fresh processed bitmap, draws it, then recycles it.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import helpers.RoundedBitmapHelper;

@SuppressLint("DrawAllocation")
public class RoundedImageView extends AppCompatImageView {
	public boolean edgeCut = true;
	public boolean usePadding = false;
	public boolean dropShadow = false;
	public boolean countryFlag = false;
	public int flagDiameter = 0;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// xml attrs
		String namespace = "http://schemas.android.com/apk/res-auto";
		// All five options come from the app's own attribute namespace; an attribute that is
		// missing takes the default given here.
		this.edgeCut = attrs.getAttributeBooleanValue(namespace, "edge_cut", true);
		this.usePadding = attrs.getAttributeBooleanValue(namespace, "usePadding", false);
		this.dropShadow = attrs.getAttributeBooleanValue(namespace, "dropShadow", false);
		this.countryFlag = attrs.getAttributeBooleanValue(namespace, "countryFlag", false);
		this.flagDiameter = attrs.getAttributeIntValue(namespace, "flagDiameter", 0);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		if (drawable == null) {
			return; // Don't draw anything
		}

		if (getWidth() == 0 || getHeight() == 0) {
			return; // Nothing to do
		}

		// Only bitmap drawables are handled; for any other drawable nothing is drawn, because the
		// superclass draw is never called.
		if (!(drawable instanceof BitmapDrawable)) {
			return;
		}

		Bitmap b =  ((BitmapDrawable) drawable).getBitmap();
		if (canvas == null || b == null) {
			return;
		}

		// Rounded images use 95% of the canvas width, so a 200 px wide canvas gives a 190 px
		// diameter.
		int diameter = (int) (canvas.getWidth() * 0.95f);
		if (countryFlag) {
			DisplayMetrics m = getResources().getDisplayMetrics();
			// The flag diameter attribute is in dp, so 24 at a density of 2.0 gives 48 px.
			diameter = (int) (flagDiameter * m.density);
		}

		Bitmap roundBitmap = null;
		// Any failure in the helper leaves roundBitmap null, and the original bitmap is then drawn
		// centred instead.
		try {
			if (countryFlag) {
				roundBitmap = RoundedBitmapHelper.getFlagBitmap(b, diameter);
			} else if (this.dropShadow) {
				roundBitmap = RoundedBitmapHelper.getRoundedShadowBitmap(b, diameter, edgeCut, usePadding);
			} else {
				roundBitmap = RoundedBitmapHelper.getRoundedBitmap(b, diameter, edgeCut, usePadding);
			}
		} catch (Throwable t) {
			// ignore
		}

		if (roundBitmap != null) {
			if (countryFlag)
				canvas.drawBitmap(roundBitmap, 0, 0, null);
			else
				canvas.drawBitmap(roundBitmap, canvas.getWidth() / 2 - diameter / 2, canvas.getHeight() / 2 - diameter / 2, null);
			// The processed bitmap is recycled right after drawing, so it is not kept past this
			// draw call.
			roundBitmap.recycle();
		} else {
			canvas.drawBitmap(b, canvas.getWidth() / 2 - diameter / 2, canvas.getHeight() / 2 - diameter / 2, null);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed for both dimensions, so the height is measured under the same
		// constraint as the width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public void setEdgeCut(boolean edgeCut) {
		this.edgeCut = edgeCut;
	}

	public void setDropShadow(boolean dropShadow) {
		this.dropShadow = dropShadow;
	}
}
