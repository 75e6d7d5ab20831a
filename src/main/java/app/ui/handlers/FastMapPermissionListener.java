/*
 * Waits for the result of a permission request and then initializes the fast map, using the saved
 * instance state it was given.
 */
package app.ui.handlers;

import android.os.Bundle;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

public class FastMapPermissionListener extends PermissionRequestListener {

	public final FastMapActivity activity;
	public final Bundle savedArgs;
	
	public FastMapPermissionListener(FastMapActivity activity, Bundle savedInstanceState) {
		super();
		this.activity = activity;
		this.savedArgs = savedInstanceState;
	}

	@Override
	public void onPermissionsDenied() {
		// A denial does not block the map; it is set up exactly as it is on grant.
		activity.initMap(savedArgs);
	}

	@Override
	public void onPermissionsGranted() {
		activity.initMap(savedArgs);
	}
}
