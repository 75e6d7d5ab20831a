/*
 * Cancel handler for a dialog on the permission start screen. Cancelling the dialog still triggers
 * the request for the vital permissions, so backing out does not skip that step.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.PermissionInitActivity;

public class DialogCancelListener implements DialogInterface.OnCancelListener
{
    public final PermissionInitActivity activity;

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.requestVitalPermissions();
    }

    public DialogCancelListener( PermissionInitActivity activity )
    {
        this.activity = activity;
    }
}
