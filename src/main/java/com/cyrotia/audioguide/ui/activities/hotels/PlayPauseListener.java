/*
 * Click handler that toggles journal playback through the activity's shared paused flag.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.List;

public class PlayPauseListener implements View.OnClickListener {
    public final JournalPlaybackActivity activity;
    @Override
    public void onClick(View view) {
        // Resuming only happens when trackers is non-null and non-empty; otherwise paused stays
        // true and nothing starts.
        if (activity.paused) {
            List<Tracker> list = activity.trackers;
            if (list != null && list.size() != 0) {
                activity.paused = false;
                activity.startPlayback();
            }
        } else {
            // Pausing only sets the flag and shows the play icon; no playback method is called
            // here.
            activity.paused = true;
            activity.playPauseButton.setImageResource(R.drawable.play_28_blue);
        }
    }

    public PlayPauseListener(JournalPlaybackActivity activity) {
        this.activity = activity;
    }
}
