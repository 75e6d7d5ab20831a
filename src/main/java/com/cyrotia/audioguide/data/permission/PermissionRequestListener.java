/*
 * Base callback with empty hooks; unless overridden, a partial grant is reported as a plain
 * denial.
 */
package com.cyrotia.audioguide.data.permission;

import java.util.List;

public class PermissionRequestListener {

    public void onPermissionsDenied() {}

    public void onPermissionsGranted() {}

    public void onPermissionsPartiallyGranted(List<String> deniedPermission, List<String> grantedPermissions) {
        onPermissionsDenied();
    }
}
