package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

/**
 * Listener for click on dialog buttons
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    /**
     * Type codes: 0 does nothing, 1 dismisses the dialog, and any other value, including OTHER,
     * also does nothing.
     */
    public static final DialogActionListener NONE = new DialogActionListener(0);
    public static final DialogActionListener DISMISS = new DialogActionListener(1);
    public static final DialogActionListener OTHER = new DialogActionListener(2);

    public final int type;

    public DialogActionListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (type) {
            case 0: {
                // This is intended to be empty to nullify dialog action
                return;
            }
            case 1: {
                // This is intended to dismiss currently open dialog
                dialog.dismiss();
                return;
            }
            default:
                // no action
                return;
        }
    }
}
