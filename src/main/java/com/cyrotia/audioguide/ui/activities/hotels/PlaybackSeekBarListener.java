package com.cyrotia.audioguide.ui.activities.hotels;

import android.widget.SeekBar;

/**
 * Seeks journal playback only for user drags; progress changes made from code (b false) are
 * ignored.
 */
public class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final JournalPlaybackActivity activity;
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (b) {
            activity.setCurrentEvent(i);
            activity.refreshCurrentEvent();
        }
    }

    public PlaybackSeekBarListener(JournalPlaybackActivity s) {
        this.activity = s;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
