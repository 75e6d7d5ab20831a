/*
 * Handles the outcome of the microphone request started by AudioPermissionClickListener, using the
 * activity and context stored in that listener.
 */
package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.nuremberg.R;

public class AudioPermissionRequestListener extends PermissionRequestListener {
    public final AudioPermissionClickListener clickListener;

    public AudioPermissionRequestListener(AudioPermissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionsGranted() {
        // Once permission is granted, the audio media choice is resumed with the stored context.
        clickListener.activity.handleMediaChoice("audio", clickListener.context);
    }

    @Override
    public void onPermissionsDenied() {
        AGActionBarActivity.showToast(clickListener.activity.getResources().getString(R.string.permissions_microphone_access_denied));
        // On denial, the static mediaCaptureInProgress flag is reset to false after the user is
        // shown a message.
        AGActionBarActivity.mediaCaptureInProgress = false;
    }
}
