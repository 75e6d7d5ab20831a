/*
 * A dialog button handler that asks the map activity for fine and coarse location permission. It
 * passes a FastMapPermissionListener, built from the activity and the saved arguments, to receive
 * the result.
 */
package mapui;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cyrotia.audioguide.ui.activities.FastMapActivity;

import app.ui.handlers.FastMapPermissionListener;

/**
 * "Continue" on the GPS dialog: asks for the location permission; the map is set up either way.
 */
public class GpsDialogContinueListener implements DialogInterface.OnClickListener {
    public final FastMapActivity activity;
    public final Bundle args;
    public final int requestCode;

    public GpsDialogContinueListener(FastMapActivity activity, Bundle args, int requestCode) {
        this.activity = activity;
        this.args = args;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which value is not checked, so any button wired to this listener asks for the
        // permissions; requestCode is not passed on.
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new FastMapPermissionListener(activity, args));
    }
}
