/*
 * Draws a spinning loading ring: a 270 degree arc whose sweep gradient fades in from transparent,
 * plus a two-layer dot at the centre. The constructor converts dp sizes to pixels and sets up the
 * paints and an endless linear rotation of the whole view. onSizeChanged then builds the gradients
 * around the centre and derives the arc's start angle from the padding. onDraw starts the rotation
 * on the first draw after creation or after a detach, and onDetachedFromWindow cancels it.
 */
package com.cyrotia.audioguide.ui.components;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cyrotia.audioguide.nuremberg.R;

import androidx.core.content.res.ResourcesCompat;

public class GradientCircularProgressBar extends View {
    public int[] gradientColors;

    public float[] gradientPositions;
    public int[] glowColors;
    public Paint progressPaint;
    public Paint borderPaint;
    public Paint innerPaint;
    public Paint glowPaint;
    public SweepGradient fillGradient;
    public SweepGradient glowGradient;
    public RectF arcBounds;
    /**
     * Inset of the arc from the view edges.
     */
    public float padding;
    public float outerStrokeWidth;
    public float strokeWidth;
    public float glowStrokeWidth;
    public float innerStrokeWidth;
    /**
     * Degrees clockwise from the 3 o'clock direction where the arc begins; set in onSizeChanged.
     */
    public int arcStartAngle = 0;
    /**
     * Animates the view's own rotation property, so the arc and dot turn together, one full turn
     * every 1200 ms.
     */
    public ObjectAnimator rotationAnimator;

    public GradientCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        int bodyColor = ResourcesCompat.getColor(getResources(), R.color.neon_body, null);
        int glowColor = ResourcesCompat.getColor(getResources(), R.color.neon_glow, null);
        int squeezeColor = ResourcesCompat.getColor(getResources(), R.color.color_white, null);
        int borderColor = ResourcesCompat.getColor(getResources(), R.color.route_point_border, null);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Sizes in dp; at density 2.0 these give a 24 px arc stroke, 60 px padding, a 72 px glow,
        // a 32 px inner dot and a 48 px outer dot.
        float strokeWidthDefault = 12f;
        float radiusDefault = 30f;
        float glowRadiusDefault = 3f;
        float squeezeRadiusDefault = 16;

        strokeWidth = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthDefault, metrics);

        padding = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDefault, metrics);

        glowStrokeWidth = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthDefault * glowRadiusDefault, metrics);

        innerStrokeWidth = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, squeezeRadiusDefault, metrics);

        outerStrokeWidth = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthDefault * 2, metrics);

        arcBounds = new RectF();

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(bodyColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(outerStrokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(squeezeColor);
        innerPaint.setStrokeWidth(innerStrokeWidth);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeJoin(Paint.Join.ROUND);
        innerPaint.setStrokeCap(Paint.Cap.ROUND);


        glowPaint = new Paint();
        // Copies the arc paint's stroke style, caps and anti-aliasing, then takes its own colour,
        // a 36dp width and a blur as wide as the arc stroke.
        glowPaint.set(progressPaint);
        glowPaint.setColor(glowColor);
        glowPaint.setStrokeWidth(glowStrokeWidth);
        glowPaint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL));

        gradientColors = new int[]{Color.TRANSPARENT, bodyColor};
        // Transparent at 0 and full colour at 0.375 of the turn, so the colour fades in over the
        // first 135 degrees and stays solid after that.
        gradientPositions = new float[]{0f, 0.375f};

        glowColors = new int[]{Color.TRANSPARENT, glowColor};

        // Create the rotation animator
        rotationAnimator = ObjectAnimator.ofFloat(
                this            ,
                "rotation",
                0,
                360
        );
        rotationAnimator.setDuration(1200);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both sweeps start at the 3 o'clock direction around the view centre, the same reference
        // drawArc uses for its angles.
        float halfWidth = w / 2;
        float halfHeight = h / 2;
        // Create the gradient shader
        fillGradient = new SweepGradient(
                halfWidth, halfHeight,
                gradientColors, gradientPositions
        );

        glowGradient = new SweepGradient(
                halfWidth, halfHeight,
                glowColors, gradientPositions
        );

        // Assigned the shader to the paint
        progressPaint.setShader(fillGradient);
        glowPaint.setShader(glowGradient);

        // Example: a width of 400 px and padding of 60 px give a radius of 140, and asin(60/140) ≈
        // 25.4 degrees, so the arc starts at 26. A ratio above 1 makes asin return NaN, which the
        // int cast turns into 0.
        float radius = (w / 2f) - padding;
        this.arcStartAngle = (int) Math.ceil(Math.toDegrees(Math.asin(padding / radius)));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Starts the spin lazily, which also restarts it after onDetachedFromWindow has cancelled
        // it.
        if (rotationAnimator.isStarted() == false) {
            rotationAnimator.start();
        }

        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        canvas.rotate(0.0f, centerX, centerY);

        // The arc's bounding box is inset by padding on every side.
        final float left = padding;
        final float top = padding;
        final float right = getWidth() - padding;
        final float bottom = getHeight() - padding;

        arcBounds.set(left, top, right, bottom);

        int startAngle = arcStartAngle;
        // Sweeps 270 degrees clockwise from arcStartAngle, leaving a 90 degree gap; the fade-in
        // comes from the sweep gradient.
        canvas.drawArc(arcBounds, startAngle, 270f, false, progressPaint);
        // With round caps a point is drawn as a disc whose diameter is the stroke width: a 24dp
        // border disc with the 16dp inner disc drawn over it.
        canvas.drawPoint(getWidth() / 2, getHeight() / 2, borderPaint);
        canvas.drawPoint(getWidth() / 2, getHeight() / 2, innerPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the rotation; the next draw after reattaching starts it again.
        rotationAnimator.cancel();
        super.onDetachedFromWindow();
    }

}
