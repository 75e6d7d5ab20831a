package anim;

import android.view.animation.Animation;

/**
 * An AnimationListener whose callbacks do nothing, so a caller overrides only the one it needs
 * (mostly onAnimationEnd).
 */
public abstract class AnimationListenerBase implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
