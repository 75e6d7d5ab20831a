package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

/**
 * Listener for Ignore dialog buttons
 */
public final class IgnoreDialogListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so the single INSTANCE can serve any number of dialogs.
     */
    public static final IgnoreDialogListener INSTANCE = new IgnoreDialogListener();

    public IgnoreDialogListener() {
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // This is intended to noop
    }
}
