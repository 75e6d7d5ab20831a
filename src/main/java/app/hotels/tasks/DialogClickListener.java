/*
 * Click listener that GoJournalTask passes for its notice dialog's button; it keeps no reference
 * and takes no action.
 */
package app.hotels.tasks;

import android.content.DialogInterface;

public class DialogClickListener implements DialogInterface.OnClickListener {

    public DialogClickListener(GoJournalTask goJournalTask) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
