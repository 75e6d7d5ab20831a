/*
 * Dialog click handler that does nothing; INSTANCE can be shared, and the activity passed to the
 * second constructor is not kept.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

public class IgnoreDialogListener implements DialogInterface.OnClickListener {
    public static final IgnoreDialogListener INSTANCE = new IgnoreDialogListener();

    public IgnoreDialogListener() {
    }

    public IgnoreDialogListener(HotelInfoServicesActivity activity) {

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
