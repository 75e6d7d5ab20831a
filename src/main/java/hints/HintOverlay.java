/*
 * Adds a view over an activity's decor view that draws a fading outer circle centred on a target's
 * bounds, a smaller target circle, and title and description text. The constructor sets up paints
 * from the target and then waits for target.onReady, which supplies the bounds. Until that
 * callback runs, circleCenter is null, so nothing is drawn and touches are swallowed. Afterwards,
 * one ACTION_UP is judged against the target radius, the listener is told once (guarded by
 * finished), and dismiss removes the view, optionally after a fade-out.
 */
package hints;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import ui.overlay.AnimationUpdateForwarder;
import ui.overlay.CircleOutlineProvider;
import ui.overlay.FadeAnimation;
import ui.overlay.HintTarget;

/**
 * A hint over the whole window: a coloured circle around the target with the title and
 * description next to it. A tap on the target reports onFinished(overlay, false); a tap elsewhere
 * reports onFinished(overlay, true) when the target is cancelable. The listener dismisses it.
 */
public class HintOverlay extends View {

    public interface Listener {
        void onFinished(HintOverlay overlay, boolean cancelled);
    }

    public final HintTarget target;
    public final Listener listener;
    /**
     * Display density, used to turn the target's dp values into pixels.
     */
    public final float density;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Target centre in this view's coordinates; null until onReady runs, and onDraw and
     * onTouchEvent do nothing while it is null.
     */
    public int[] circleCenter;
    public float circleRadius;
    /**
     * Alpha from 0 to 255 for both circles, set by the fade-in and fade-out animations.
     */
    public int circleAlpha;
    public int outlineOffset;
    /**
     * Radius of the inner circle in pixels; it is also the hit radius for a tap on the target.
     */
    public float targetRadius;
    /**
     * Set on the first reporting tap, so the listener is called at most once.
     */
    public boolean finished;

    /**
     * The overlay is added to the decor view at full size, so it lies above the activity's
     * content.
     */
    public static HintOverlay show(Activity activity, HintTarget target, Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        HintOverlay overlay = new HintOverlay(activity, target, listener);
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    public HintOverlay(Context context, HintTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        density = context.getResources().getDisplayMetrics().density;
        // The target gives this radius in dp; for example, 44 dp at density 2 becomes 88 px.
        targetRadius = target.targetRadius * density;
        outlineOffset = (int) (8 * density);
        // Text sizes use scaledDensity so they follow the user's font scale.
        titlePaint.setTextSize(target.titleTextSize * context.getResources().getDisplayMetrics().scaledDensity);
        titlePaint.setColor(color(target.titleTextColor, Color.WHITE));
        titlePaint.setTypeface(target.typeface);
        titlePaint.setFakeBoldText(true);
        descriptionPaint.setTextSize(target.descriptionTextSize * context.getResources().getDisplayMetrics().scaledDensity);
        descriptionPaint.setColor(color(target.descriptionTextColor, Color.WHITE));
        descriptionPaint.setTypeface(target.typeface);
        // Elevation shadows need API 21, so older devices draw no shadow.
        if (target.drawShadow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new CircleOutlineProvider(this));
            setElevation(8 * density);
        }
        // The bounds are only usable once the target is ready, so centring and the fade-in wait
        // for this callback.
        target.onReady(() -> {
            int[] offset = new int[2];
            getLocationOnScreen(offset);
            Rect bounds = target.bounds;
            // Subtracting this view's screen position maps the target's screen bounds into view
            // coordinates.
            circleCenter = new int[]{bounds.centerX() - offset[0], bounds.centerY() - offset[1]};
            // A 100x60 px target with an 88 px target radius gives 50 + 264 = 314 px.
            circleRadius = Math.max(bounds.width(), bounds.height()) / 2f + 3 * targetRadius;
            FadeAnimation fade = new FadeAnimation(false);
            fade.animator.addUpdateListener(new AnimationUpdateForwarder(fade, value -> {
                // With value 1 and outerCircleAlpha 0.96, the alpha is (int) 244.8 = 244.
                circleAlpha = (int) (255 * target.outerCircleAlpha * value);
                invalidate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // invalidateOutline makes the outline provider run again, so the elevation
                    // outline is redrawn with each frame.
                    invalidateOutline();
                }
            }));
            fade.getAnimator().start();
        });
    }

    /**
     * -1 means no colour resource was given and the fallback is used; any other value is read as a
     * colour resource id.
     */
    public final int color(int res, int fallback) {
        return res == -1 ? fallback : ContextCompat.getColor(getContext(), res);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (circleCenter == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // Both circles share one paint, and setColor replaces the alpha, so alpha is set again
        // after each colour.
        paint.setColor(color(target.outerCircleColor, Color.BLUE));
        paint.setAlpha(circleAlpha);
        canvas.drawCircle(circleCenter[0], circleCenter[1], circleRadius, paint);
        paint.setColor(color(target.targetCircleColor, Color.WHITE));
        paint.setAlpha(circleAlpha);
        // A transparent target is only outlined, so the view under it stays visible.
        paint.setStyle(target.transparentTarget ? Paint.Style.STROKE : Paint.Style.FILL);
        // The stroke width only has an effect when the target is drawn as an outline.
        paint.setStrokeWidth(4 * density);
        canvas.drawCircle(circleCenter[0], circleCenter[1], targetRadius, paint);
        // The texts go below a target in the upper half of the screen and above one in the lower.
        int margin = (int) (16 * density) + target.padding;
        // The texts wrap within the view width minus one margin on each side; margin is 16 dp plus
        // the target's padding.
        int width = getWidth() - 2 * margin;
        StaticLayout title = new StaticLayout(target.title, titlePaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout description = new StaticLayout(target.description, descriptionPaint, width,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float textHeight = title.getHeight() + description.getHeight();
        // On a 2000 px tall view with the centre at y 600, the text starts at 600 + targetRadius +
        // margin; with the centre at y 1500, the text ends one margin above the target circle.
        float top = circleCenter[1] < getHeight() / 2 ? circleCenter[1] + targetRadius + margin
                : circleCenter[1] - targetRadius - margin - textHeight;
        // save and restore keep these translations from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(margin, top);
        title.draw(canvas);
        // The description starts directly under the title's last line.
        canvas.translate(0, title.getHeight());
        description.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so touches never reach the views beneath; only an ACTION_UP
        // that comes after onReady and before a finish is judged.
        if (event.getAction() != MotionEvent.ACTION_UP || circleCenter == null || finished) {
            return true;
        }
        double distance = Math.hypot(event.getX() - circleCenter[0], event.getY() - circleCenter[1]);
        // Only the inner circle counts as the target, not the larger outer circle.
        if (distance <= targetRadius) {
            finished = true;
            listener.onFinished(this, false);
        } else if (target.cancelable) {
            finished = true;
            listener.onFinished(this, true);
        }
        return true;
    }

    /**
     * Removes the hint, after fading it out when animated.
     */
    public void dismiss(boolean animated) {
        // getParent must be a ViewGroup here, so the overlay has to be attached when dismiss is
        // called.
        if (!animated) {
            ((ViewGroup) getParent()).removeView(this);
            return;
        }
        FadeAnimation fade = new FadeAnimation(true);
        // Removal waits for the fade-out to end, so the circles can fade first.
        fade.endListener = () -> ((ViewGroup) getParent()).removeView(this);
        // The fade-out changes only circleAlpha, so the text stays at full opacity until the view
        // is removed.
        fade.animator.addUpdateListener(new AnimationUpdateForwarder(fade, value -> {
            circleAlpha = (int) (255 * target.outerCircleAlpha * value);
            invalidate();
        }));
        fade.getAnimator().start();
    }
}
