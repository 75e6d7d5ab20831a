/*
 * Shared dialog click handler whose onClick ignores both the dialog and the button index.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

public final class NoOpDialogListener implements android.content.DialogInterface.OnClickListener {
    public static final NoOpDialogListener instance = new NoOpDialogListener();
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
