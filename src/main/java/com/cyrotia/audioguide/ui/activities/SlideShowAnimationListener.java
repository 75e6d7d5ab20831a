/*
 * Animation listener for SlideShowActivity that acts only when an animation finishes, changing the
 * current slide's play button image.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.animation.Animation;

import com.cyrotia.audioguide.nuremberg.R;

import logging.Logger2;

public class SlideShowAnimationListener implements Animation.AnimationListener {
    public final SlideShowActivity activity;


        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * When the animation ends, the play button of the current slide gets the invisible
         * drawable.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            SlideShowActivity.SlideViews views = activity.currentSlide();
            // If there is no current slide, or it has no play button, a warning is logged and
            // nothing else changes.
            if (views == null || views.playButton == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("holder=[");
                sb.append(views);
                sb.append("] ==null OR holder.playBtn==null");
                Logger2.warn("SlideShowActivity", sb.toString());
            } else {
                views.playButton.setImageResource(R.drawable.invisible);
            }

        }

    public SlideShowAnimationListener(SlideShowActivity activity) {
        this.activity = activity;
    }

}
