/*
 * Zoom listener for FastMapActivity whose callback only checks that the activity is non-null,
 * throwing NullPointerException if not, and otherwise does nothing.
 */
package app.ui.handlers;

import com.cyrotia.audioguide.ui.activities.FastMapActivity;

import java.util.Objects;

import app.transport.ZoomListener;

public class ProgressForwarder implements ZoomListener {
    public final FastMapActivity activity;

    public ProgressForwarder(FastMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onZoomChanged(float zoom) {
        Objects.requireNonNull(this.activity);
    }
}
