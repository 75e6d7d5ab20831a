/*
 * Holds two Drawables, one for the normal state and one for the pressed state, set together as
 * public fields.
 */
package app.guide;

import android.graphics.drawable.Drawable;

/**
 * Holder for drawable images.

 */
public class DrawablePair {

	public Drawable normalImage;
	public Drawable pressedImage;

	public DrawablePair(Drawable normalImage, Drawable pressedImage) {
		this.normalImage = normalImage;
		this.pressedImage = pressedImage;
	}

}
