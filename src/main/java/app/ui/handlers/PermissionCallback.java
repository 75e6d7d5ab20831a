/*
 * Continues a pending media capture once a permission request is answered, with the capture kind
 * given by permissionType: "photo", "video" or "audio". A grant starts location updates first and
 * a denial skips them, but both outcomes launch the same capture, so a refusal never blocks it.
 * Any other permissionType launches no capture.
 */
package app.ui.handlers;

import android.content.Context;

import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import location.LocationManager2;

public class PermissionCallback extends PermissionRequestListener {
    public final AGActionBarActivity activity;
    public final String permissionType;
    public final Context context;
    
    /**
     * context is used only in the audio case, where it is passed to showSoundRecorder.
     */
    public PermissionCallback(AGActionBarActivity activity, String permissionType, Context context) {
        super();
        this.activity = activity;
        this.permissionType = permissionType;
        this.context = context;
    }
    
    @Override
    public void onPermissionsDenied() {
        if ("photo".equals(permissionType)) {
            AGActionBarActivity h = activity;
            Box.Native n = AGActionBarActivity.nativeBox;
            h.takePhoto();
        } else if ("video".equals(permissionType)) {
            AGActionBarActivity h = activity;
            Box.Native n = AGActionBarActivity.nativeBox;
            h.recordVideo();
        } else if ("audio".equals(permissionType)) {
            AGActionBarActivity h = activity;
            Context ctx = context;
            Box.Native n = AGActionBarActivity.nativeBox;
            h.showSoundRecorder(ctx);
        }
    }
    
    @Override
    public void onPermissionsGranted() {
        // Updates start before the capture branch, so they start even when permissionType matches
        // no capture kind.
        LocationManager2.instance.startUpdates(60000L);
        if ("photo".equals(permissionType)) {
            AGActionBarActivity h = activity;
            Box.Native n = AGActionBarActivity.nativeBox;
            h.takePhoto();
        } else if ("video".equals(permissionType)) {
            AGActionBarActivity h = activity;
            Box.Native n = AGActionBarActivity.nativeBox;
            h.recordVideo();
        } else if ("audio".equals(permissionType)) {
            AGActionBarActivity h = activity;
            Context ctx = context;
            Box.Native n = AGActionBarActivity.nativeBox;
            h.showSoundRecorder(ctx);
        }
    }
}
