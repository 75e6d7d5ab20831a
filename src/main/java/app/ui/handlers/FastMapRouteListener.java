/*
 * Dialog click listener that, for any button, calls initMap on the FastMapActivity with the Bundle
 * captured at construction; a null activity throws NullPointerException only when clicked.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.os.Bundle;

import com.cyrotia.audioguide.ui.activities.FastMapActivity;

public final class FastMapRouteListener implements DialogInterface.OnClickListener {
    public final FastMapActivity activity;
    public final Bundle args;

    public FastMapRouteListener(FastMapActivity activity, Bundle args) {
        this.activity = activity;
        this.args = args;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FastMapActivity host = this.activity;
        Bundle bundle = this.args;
        host.initMap(bundle);
    }
}
