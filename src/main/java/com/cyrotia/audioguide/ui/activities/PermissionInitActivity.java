/*
 * Shows a one-time info dialog and makes a one-time request for a fixed permission set before
 * subclasses start. After that it initializes the app subsystems and calls onInitComplete. On the
 * first launch, onCreate only shows the dialog and stores a flag; it neither requests permissions
 * nor calls onInitComplete. On the next launch the permissions are requested. On every later
 * launch initialization runs straight away. Every permission outcome ends in initSubsystems
 * followed by onInitComplete with the state saved in onCreate.
 */
package com.cyrotia.audioguide.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;


import app.prefs.AppPreferences;
import app.ui.handlers.DialogCancelListener;
import app.ui.handlers.NoOpClickListener;
import app.ui.handlers.NoOpDismissListener;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.TaskHostActivity;

import dialogs.AlertDialogBuilder;

import java.util.List;

/**
 * Make sure the permissions will be requested before any other information is accessed.
 */
public abstract class PermissionInitActivity <Params, Progress, Result> extends TaskHostActivity<Params, Progress, Result> {

	public final static String[] VITAL_PERMISSIONS = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.WAKE_LOCK,
			Manifest.permission.BLUETOOTH,
			Manifest.permission.BLUETOOTH_ADMIN,
			Manifest.permission.VIBRATE
	};

	/**
	 * Kept so the permission callbacks, which run after onCreate returns, can pass the original
	 * saved state to onInitComplete.
	 */
	public Bundle savedState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;

		// A missing "gps_popup_shown" value marks the first launch; the stored value itself is
		// never read.
		if (AppPreferences.instance.preferences.getString("gps_popup_shown", null) == null) {
			Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(
					this,
					"GPS",
					getString(R.string.permissions_request_info),
					getString(R.string.dialog_ok),
					new NoOpClickListener(this)
			);
			dialog.setOnDismissListener(new NoOpDismissListener(this));
			dialog.setOnCancelListener(new DialogCancelListener(this));
			dialog.setCancelable(true);
			dialog.show();
			// commit writes synchronously, so the flag is stored even if the dialog is then
			// dismissed or cancelled.
			AppPreferences.instance.preferences.edit().putString("gps_popup_shown", "yes").commit();
		} else if (!AppData.getInstance().isAskedForVitalPermissions()) {
			requestVitalPermissions();
		} else {
			initSubsystems();
			onInitComplete(savedState);
		}
	}

	/**
	 * Called once the permissions have been handled and the subsystems are initialized.
	 */
	public abstract void onInitComplete(Bundle savedInstanceState);

	/**
	 * The asked flag is set before the request is made, so a later launch skips the request even
	 * if no result ever arrives.
	 */
	public final void requestVitalPermissions() {
		//PermissionRequestListener
		AppData.getInstance().setAskedForVitalPermissions(true);
		requestPermissions(VITAL_PERMISSIONS, new PermissionRequestListener() {

			//Partial permission
			@Override
			public void onPermissionsPartiallyGranted(List<String> granted, List<String> denied) {
				// Both outcomes run the same initialization, so a partial grant always completes
				// startup whichever list holds fine location.
				if (granted.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
					onPermissionsDenied();
				} else {
					onPermissionsGranted();
				}
			}

			//All denied
			@Override
			public void onPermissionsDenied() {
				initSubsystems();
				onInitComplete(savedState);
			}

			//Granted
			@Override
			public void onPermissionsGranted() {
				initSubsystems();
				onInitComplete(savedState);
			}
		});
	}

	/**
	 * Delegates to the application singleton; the prints mark the start and end of the call in
	 * standard output.
	 */
	public final void initSubsystems() {
		System.out.println("AGApplicationInitActivity=>_initSubsystems()");
		AGApplication.instance.initSubsystems();
		System.out.println("AGApplicationInitActivity=>_initSubsystems() end");
	}
}
