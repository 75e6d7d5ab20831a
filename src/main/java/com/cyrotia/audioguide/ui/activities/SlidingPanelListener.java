/*
 * Keeps a spacer view in the playback controls sized to the part of the sliding panel's drag view
 * that is off screen. Panel state changes drive it: COLLAPSED resets the spacer, while ANCHORED or
 * EXPANDED resizes it. Other states and slide offsets change nothing.
 */
package com.cyrotia.audioguide.ui.activities;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingPanelListener implements SlidingUpPanelLayout.PanelSlideListener {
    public final PlaybackControls.ControlViews owner;


        public void b(View view) {
        }

        /**
         * Used when the panel collapses.
         */
        public void resetSpacer(View view) {
            PlaybackControls.ControlViews controlViews = owner;
            // Spacer goes to zero height at full width.
            controlViews.expander.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }

        /**
         * The spacer height is the drag view height minus its visible height from
         * getLocalVisibleRect. For example, a 300 px drag view whose visible rect runs from 0 to
         * 120 gets a 180 px spacer, and a fully visible view gets 0.
         */
        public void fitSpacerToHiddenPart(View view) {
            PlaybackControls.ControlViews controlViews = owner;
            Rect rect = new Rect();
            controlViews.dragView.getLocalVisibleRect(rect);
            controlViews.expander.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, controlViews.dragView.getHeight() - (rect.bottom - rect.top)));
        }

        public void c(View view) {
        }

        @Override
        public void onPanelSlide(View view, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                resetSpacer(view);
            } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED || newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                fitSpacerToHiddenPart(view);
            }
        }

    public SlidingPanelListener(PlaybackControls.ControlViews controlViews, PlaybackControls playbackControls) {
        this.owner = controlViews;
    }

}
