/*
 * Handles a dialog click by asking for the RECORD_AUDIO permission through the activity's
 * requestPermissions helper. It opens the recorder once the permission is granted, and a denial
 * does nothing.
 */
package chat;

import android.Manifest;
import android.content.DialogInterface;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

public class RecordPermissionClickListener implements DialogInterface.OnClickListener {

    public final CustomHolderMessagesActivity activity;

    public RecordPermissionClickListener(CustomHolderMessagesActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so every button that uses this listener starts the request.
        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                new PermissionRequestListener() {
                    @Override
                    public void onPermissionsGranted() {
                        activity.showRecorder();
                    }

                    @Override
                    public void onPermissionsDenied() {
                    }
                });
    }  
}
