package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.PermissionInitActivity;

/**
 * OK on the first-launch location notice: the vital permissions are asked for next, as cancelling
 * the notice does (DialogCancelListener), so the start page goes on to initialise.
 */
public class NoOpClickListener implements DialogInterface.OnClickListener
{
    public final PermissionInitActivity activity;

    public NoOpClickListener( PermissionInitActivity permissionInitActivity )
    {
        this.activity = permissionInitActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.requestVitalPermissions();
    }
}
