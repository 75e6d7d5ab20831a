/*
 * Dialog button listener that asks the hosting activity for RECORD_AUDIO. It passes itself to an
 * AudioPermissionRequestListener, which later reads the activity and context stored here.
 */
package com.cyrotia.audioguide.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

public class AudioPermissionClickListener implements DialogInterface.OnClickListener {
    public final AGActionBarActivity activity;
    public final Context context;

    public AudioPermissionClickListener(AGActionBarActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any button on the dialog starts the permission request.
        activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, new AudioPermissionRequestListener(this));
    }
}
