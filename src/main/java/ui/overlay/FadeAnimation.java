/*
 * Wraps a float ValueAnimator that runs from 1 to 0 for a fade-out or from 0 to 1 for a fade-in,
 * with an optional callback when it ends.
 */
package ui.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class FadeAnimation {
    public interface UpdateListener {
        void onUpdate(float v);
    }

    public interface EndListener {
        void onFinished();
    }

    public final ValueAnimator animator;
    public EndListener endListener;

    public FadeAnimation(boolean fadeOut) {
        if (fadeOut) {
            animator = ValueAnimator.ofFloat(1f, 0f);
        } else {
            animator = ValueAnimator.ofFloat(0f, 1f);
        }
    }

    public ValueAnimator getAnimator() {
        // Each call made while endListener is set adds one more end listener, so set endListener
        // first and call this once to get one onFinished per run.
        if (endListener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Reads the field when the animation ends, so a listener assigned later is the
                    // one that gets called.
                    endListener.onFinished();
                }
            });
        }
        return animator;
    }
}
