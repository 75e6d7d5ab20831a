/*
 * Passes each frame's animated value to a FadeAnimation update listener, casting it to Float as
 * the float animators produce.
 */
package ui.overlay;

import android.animation.ValueAnimator;

public class AnimationUpdateForwarder implements ValueAnimator.AnimatorUpdateListener {
    public final FadeAnimation.UpdateListener callback;

    /**
     * The animation argument is not stored; only the callback is kept.
     */
    public AnimationUpdateForwarder(FadeAnimation animation, FadeAnimation.UpdateListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        callback.onUpdate((Float) animation.getAnimatedValue());
    }
}
