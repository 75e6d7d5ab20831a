package tg.mob.util;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for permissions from an activity; from any other context it can only report the current
 * grants to the callback.
 */
public class PermissionTool {
    public static void requestPermissions(Context context, ActivityCompat.OnRequestPermissionsResultCallback callback,
            String[] permissions, int requestCode, String title, String message, int flags) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
            return;
        }
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
        }
        callback.onRequestPermissionsResult(requestCode, permissions, results);
    }
}
