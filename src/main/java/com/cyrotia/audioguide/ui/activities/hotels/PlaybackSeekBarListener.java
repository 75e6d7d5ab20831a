package com.cyrotia.audioguide.ui.activities.hotels;

import android.widget.SeekBar;

/**
 * Seeks journal playback only for user drags; progress changes made from code (fromUser false)
 * are ignored.
 */
public class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final JournalPlaybackActivity activity;
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            activity.setCurrentEvent(progress);
            activity.refreshCurrentEvent();
        }
    }

    public PlaybackSeekBarListener(JournalPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
