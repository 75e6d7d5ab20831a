/*
 * Wraps a PlaybackControls activity as a PoiActionListener, exposing it through a final field and
 * adding no behaviour of its own.
 */
package app.ui.handlers;

import com.cyrotia.audioguide.ui.activities.PlaybackControls;

import app.slideshow.PoiListAdapter;

public class ActivityHolder implements PoiListAdapter.PoiActionListener {

    public final PlaybackControls activity;

    public ActivityHolder(PlaybackControls activity) {
        this.activity = activity;
    }

}
