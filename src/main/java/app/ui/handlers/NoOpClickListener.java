package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.PermissionInitActivity;

/**
 * Dialog button handler that does nothing; the activity argument is not kept.
 */
public class NoOpClickListener implements DialogInterface.OnClickListener
{
    public NoOpClickListener( PermissionInitActivity permissionInitActivity )
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }
}
