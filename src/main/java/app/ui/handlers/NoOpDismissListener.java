/*
 * Dismiss listener whose onDismiss does nothing. Its constructor does not keep the activity it
 * receives.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.PermissionInitActivity;

public class NoOpDismissListener implements DialogInterface.OnDismissListener
{
    public NoOpDismissListener( PermissionInitActivity permissionInitActivity )
    {
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {

    }
}
