package com.cyrotia.audioguide.ui.activities.hotels;

import android.media.MediaPlayer;
import android.view.View;

/**
 * When a journal video ends, hides the video and audio image, shows the map again and schedules
 * the next playback step after 100 ms.
 */
public class JournalPlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final JournalPlaybackActivity activity;

    public JournalPlaybackCompletionListener(JournalPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.videoView.setVisibility(View.GONE);
        activity.audioImageView.setVisibility(View.GONE);
        activity.mapFragment.mapView.setVisibility(View.VISIBLE);
        activity.handler.postDelayed(activity.playbackRunnable, 100);
    }

}
