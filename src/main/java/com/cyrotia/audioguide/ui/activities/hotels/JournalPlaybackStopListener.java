package com.cyrotia.audioguide.ui.activities.hotels;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Like JournalPlaybackCompletionListener, for audio notes: the map was never hidden, so only the
 * video and audio image are hidden and the next playback step is scheduled after 100 ms.
 */
public class JournalPlaybackStopListener implements MediaPlayer.OnCompletionListener {

    public final JournalPlaybackActivity activity;

    public JournalPlaybackStopListener(JournalPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.videoView.setVisibility(View.GONE);
        activity.audioImageView.setVisibility(View.GONE);
        activity.handler.postDelayed(activity.playbackRunnable, 100);
    }

}
