package com.cyrotia.audioguide.ui.activities.hotels;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Like JournalPlaybackCompletionListener, but leaves the play button as it is: hides the overlay
 * and controls and schedules progressUpdater after 100 ms.
 */
public class JournalPlaybackStopListener implements MediaPlayer.OnCompletionListener {

    public final JournalPlaybackActivity activity;

    public JournalPlaybackStopListener(JournalPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.playbackOverlay.setVisibility(View.GONE);
        activity.playbackControls.setVisibility(View.GONE);
        activity.handler.postDelayed(activity.progressUpdater, 100);
    }

}
