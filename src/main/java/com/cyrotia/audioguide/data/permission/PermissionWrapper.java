package com.cyrotia.audioguide.data.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;


import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.ArrayList;

/**
 * Permission wrapper is a helper class for managing permission requests lifecycle.
 *
 * Main responsibility is to provide controller (a resulting activity) with a request
 * result while keeping desired context of the context (activity) which initialize
 * permission request.
 *
 *
 * Usage:
 *
 * PermissionWrapper wrapper = new PermissionWrapper(context, new String[]{"Permissions"});
 * wrapper.request(new PermissionRequestListener() {});
 */
public class PermissionWrapper extends Activity {

    public static final int REQ_CODE_PERMISSIONS = 1;

    private Context context;

    private PermissionRequestListener listener;

    private String[] permissions;

    public PermissionWrapper(Context context, String[] permissions) {
        // request() casts context to Activity when permissions are missing, so a null here only
        // works if everything is already granted.
        this.context = context != null ? context : AGApplication.appContext;
        this.permissions = permissions;
    }

    /**
     * True only if the check returns 0 for every permission; an empty array counts as granted.
     */
    private boolean arePermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if(ContextCompat.checkSelfPermission(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == PermissionWrapper.REQ_CODE_PERMISSIONS) {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            ArrayList<String> grantedPermissions = new ArrayList<>();

            for(int i = 0; i < permissions.length; i++) {
                // An empty grantResults puts every permission in the denied list.
                if(grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permissions[i]);
                } else {
                    deniedPermissions.add(permissions[i]);
                }
            }

            // Exactly one callback fires: all granted, none granted, or a mix; an empty
            // permissions array reports granted.
            if (deniedPermissions.size() == 0) {
                listener.onPermissionsGranted();
            } else if (grantedPermissions.size() == 0){
                listener.onPermissionsDenied();
            } else {
                listener.onPermissionsPartiallyGranted(deniedPermissions, grantedPermissions);
            }
        }
    }

    public void request(PermissionRequestListener listener) {
        this.listener = listener;

        // The result goes to the activity that asks, so an AGActionBarActivity asks and hands it
        // to the listener.
        if(context instanceof AGActionBarActivity && listener != null) {
            ((AGActionBarActivity) context).requestPermissions(permissions, listener);
            return;
        }

        // When every permission is already held the listener is told at once and no request is
        // made.
        if(!arePermissionsGranted(permissions)) {
            ActivityCompat.requestPermissions(((Activity) context), permissions, REQ_CODE_PERMISSIONS);
        } else {
            if(listener != null) {
                listener.onPermissionsGranted();
            }
        }
    }
}
