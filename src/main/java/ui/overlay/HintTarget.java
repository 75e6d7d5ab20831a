package ui.overlay;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

/**
 * What a hint points at, with its texts and look. Colours are resource ids (-1 keeps the
 * default), text sizes are in sp and the target radius in dp. bounds is in screen coordinates and
 * known once onReady has run its callback.
 */
public class HintTarget {
    public final CharSequence title;
    public final CharSequence description;
    public Rect bounds;
    public int outerCircleColor = -1;
    public float outerCircleAlpha = 0.96f;
    public int targetCircleColor = -1;
    public int titleTextColor = -1;
    public int descriptionTextColor = -1;
    public int titleTextSize = 20;
    public int descriptionTextSize = 18;
    public Typeface typeface;
    public int padding;
    public int targetRadius = 44;
    public boolean drawShadow;
    public boolean cancelable = true;
    public boolean tintTarget = true;
    public boolean transparentTarget;

    public HintTarget(CharSequence title, CharSequence description) {
        this.title = title;
        this.description = description;
    }

    public static HintTarget forView(View view, CharSequence title, CharSequence description, int offsetX, int offsetY) {
        return new ViewTarget(view, title, description, offsetX, offsetY);
    }

    public void outerCircleAlpha(float alpha) {
        outerCircleAlpha = alpha;
    }

    public void titleTextSize(int sp) {
        titleTextSize = sp;
    }

    public void descriptionTextSize(int sp) {
        descriptionTextSize = sp;
    }

    public void textTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void padding(int padding) {
        this.padding = padding;
    }

    /**
     * Runs callback once bounds are set.
     */
    public void onReady(Runnable callback) {
        callback.run();
    }
}
