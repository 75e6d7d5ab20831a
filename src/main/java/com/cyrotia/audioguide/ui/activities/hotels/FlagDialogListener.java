/*
 * Dialog click handler with two shared instances, cancelInstance with mode 0 and okInstance with
 * mode 1; onClick switches on mode, but every branch, including any other mode value, returns
 * without acting.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

public final class FlagDialogListener implements android.content.DialogInterface.OnClickListener {
    public static final FlagDialogListener cancelInstance = new FlagDialogListener(0);
    public static final FlagDialogListener okInstance = new FlagDialogListener(1);
    public final int mode;
    public FlagDialogListener(int mode) {
        this.mode = mode;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }
}
