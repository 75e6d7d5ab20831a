package com.cyrotia.audioguide.ui.activities.hotels;

import android.media.MediaPlayer;
import android.view.View;

/**
 * When playback ends, hides the overlay and controls, shows the play button again and schedules
 * progressUpdater after 100 ms.
 */
public class JournalPlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final JournalPlaybackActivity activity;

    public JournalPlaybackCompletionListener(JournalPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.playbackOverlay.setVisibility(View.GONE);
        activity.playbackControls.setVisibility(View.GONE);
        activity.views.playButton.setVisibility(View.VISIBLE);
        activity.handler.postDelayed(activity.progressUpdater, 100);
    }

}
