/*
 * TimerTask that closes the given dialog when its timer fires. A caller can schedule it to dismiss
 * a dialog automatically after a delay.
 */
package app.ui.handlers;

import android.app.Dialog;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.TimerTask;

public class DialogDismissTask extends TimerTask
{
    public final Dialog dialog;

    @Override
    public void run()
    {
        dialog.dismiss();
    }

    public DialogDismissTask( AGActionBarActivity activity, Dialog dialog )
    {
        this.dialog = dialog;
    }
}
