/*
 * A SeekBar that tells taps from drags. It installs its own ProgressForwarder as the real change
 * listener and keeps any listener set from outside in userSeekListener, forwarding every callback
 * to it. On release, a position within touchIndent of the press position counts as a tap. A tap
 * alternates between onScrubStart and onScrubEnd, using playPending, while a larger move reports
 * onScrubProgress. tracking stays true during a touch so that outside progress updates can hold
 * off.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class AudioSeekBar extends SeekBar {
    public OnSeekBarChangeListener userSeekListener;
    public PlayPauseListener playPauseListener;
    public boolean playPending;
    public int progressAtStart = 0;
    public int touchIndent = 0;
    public boolean tracking;

    public AudioSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setProgress(0);
        playPending = true;
        // The superclass setter is called directly, because the overridden setter below only
        // stores the listener without installing it.
        super.setOnSeekBarChangeListener(new ProgressForwarder());
    }

    public void updateTouchIndent() {
        // The tolerance equals about 15 pixels expressed in progress units, using integer
        // division. For example, max 200000 and width 1000 px give 200000*30/2000 = 3000. Before
        // layout, when the width is 0, the tolerance is 0.
        touchIndent = getWidth() > 0 ? getMax() * 30 / (2 * getWidth()) : 0;
    }

    public int getTouchIndent() {
        return touchIndent;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTouchIndent();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        // The tolerance scales with max, so it is recomputed whenever max changes.
        updateTouchIndent();
    }

    public void setOnPlayPauseListener(PlayPauseListener listener) {
        playPauseListener = listener;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.userSeekListener = listener;
    }

    public interface PlayPauseListener {
        void onScrubStart(SeekBar seekBar);

        void onScrubProgress(SeekBar seekBar, int progress);

        void onScrubEnd(SeekBar seekBar);
    }

    public class ProgressForwarder implements OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (userSeekListener != null) userSeekListener.onProgressChanged(seekBar, progress, fromUser);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
            if (userSeekListener != null) userSeekListener.onStartTrackingTouch(seekBar);
            // The press position is recorded after the outside listener runs and is compared on
            // release.
            progressAtStart = seekBar.getProgress();
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
            if (userSeekListener != null) userSeekListener.onStopTrackingTouch(seekBar);
            // A release close to where the touch started counts as a tap that toggles play/pause.
            boolean touchEvent = seekBar.getProgress() <= progressAtStart + touchIndent
                    && seekBar.getProgress() >= progressAtStart - touchIndent;
            // Tap with playPending set: onScrubStart is called and the flag is cleared. Tap with
            // the flag clear: onScrubEnd is called and the flag is set. A drag reports its release
            // position and leaves the flag alone. Example: a press at 5000 with indent 3000 and a
            // release at 7000 counts as a tap.
            if (touchEvent && playPending) {
                playPending = false;
                if (playPauseListener != null) playPauseListener.onScrubStart(seekBar);
            } else if (touchEvent) {
                if (playPauseListener != null) playPauseListener.onScrubEnd(seekBar);
                playPending = true;
            } else if (playPauseListener != null) playPauseListener.onScrubProgress(seekBar, seekBar.getProgress());
        }
    }
}
