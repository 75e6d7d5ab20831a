package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

/**
 * Dialog listener that does nothing; the activity argument is dropped.
 */
public class IgnoreDialogListener implements DialogInterface.OnClickListener {
    public IgnoreDialogListener(HotelInfoServicesActivity s) {

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
