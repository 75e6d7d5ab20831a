/*
 * A seek bar player for queued speech. The constructor registers a start listener with PoiPlayer
 * and a progress listener with the shared SpeechQueue, and unregisterListeners removes both.
 * Becoming visible fetches the queue into ttsController and attaches the scrub listener. Scrubbing
 * sends a MusicEvent(true) at start, restarts speech from the queue position matching the percent,
 * and sends MusicEvent(false) at end.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.bus.RouteController;

import audio.playback.PoiPlayer;

import com.cyrotia.audioguide.nuremberg.R;

import java.util.ArrayList;

import app.speech.ProgressListener2;
import app.speech.SpeechQueue;

import events.MusicEvent;

public class TTSPlayerView extends LinearLayout {

    public TTSPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tts_player, this);

        if (isInEditMode()) return;

        seekBar = (AudioSeekBar)findViewById(R.id.ttsSeekBar);

        PoiPlayer.instance.getStartListeners().add(startListener);
        SpeechQueue speechQueue = SpeechQueue.InstanceHolder.instance;
        // The check keeps one progress listener per view on the shared queue; the PoiPlayer start
        // listener is added without such a check.
        if (!speechQueue.progressListeners.contains(progressListener)) {
            speechQueue.progressListeners.add(progressListener);
        }
    }

    /**
     * Both singletons hold these listeners, and through them this view, until this is called.
     */
    public void unregisterListeners() {
        PoiPlayer.instance.getStartListeners().remove(startListener);
        SpeechQueue speechQueue = SpeechQueue.InstanceHolder.instance;
        ArrayList<ProgressListener2> listeners = speechQueue.progressListeners;
        if (listeners != null && listeners.contains(progressListener)) {
            speechQueue.progressListeners.remove(progressListener);
        }
    }

    public AudioSeekBar seekBar;
    public SpeechQueue ttsController;
    public AudioSeekBar.PlayPauseListener seekBarListener = new AudioSeekBar.PlayPauseListener() {
        @Override
        public void onScrubStart(SeekBar seekBar) {
            RouteController.getInstance().dispatchEvent(new MusicEvent(true));
        }

        @Override
        public void onScrubProgress(SeekBar seekBar, int percent) {
            // ttsController is set in onVisibilityChanged before this listener is attached, so it
            // is not null when scrubbing.
            ttsController.stop();
            // Integer division truncates: 10 items at 45% gives q = 4 and completed = 3; at 0% q
            // is 0 and completed is clamped to 0.
            int q = (ttsController.queue.size() * percent) / 100;
            ttsController.completed = Math.max(q - 1, 0);
            ttsController.speakNext();
        }

        @Override
        public void onScrubEnd(SeekBar seekBar) {
            RouteController.getInstance().dispatchEvent(new MusicEvent(false));
        }
    };

    public PoiPlayer.StartListener startListener = new PoiPlayer.StartListener() {
        @Override
        public void onStart() {
            if (null != seekBar) {
                seekBar.setProgress(0);
                // The division runs first, so a max of 100 gives 3, 1000 gives 30, and any max
                // under 100 gives 0.
                seekBar.setSecondaryProgress(seekBar.getMax() / 100 * 3);
            }
        }
    };

    public ProgressListener2 progressListener = new ProgressListener2() {
        @Override
        public void onProgress(int percent) {
            // Updates are skipped while the user drags, so speech progress does not move the thumb
            // under the finger.
            if (!seekBar.tracking) {
                seekBar.setProgress(percent);
            }
        }
    };

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (null == ttsController) {
            ttsController = SpeechQueue.InstanceHolder.instance;
        }

        // The scrub listener is attached on each change to VISIBLE and is not removed when hidden.
        if (visibility == VISIBLE) {
            seekBar.setOnPlayPauseListener(seekBarListener);
        }

        super.onVisibilityChanged(changedView, visibility);
    }
}
