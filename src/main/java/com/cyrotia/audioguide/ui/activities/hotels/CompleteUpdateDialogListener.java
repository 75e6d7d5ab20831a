package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

/**
 * Listener for click on positive button of "complete app update" dialog
 */
public class CompleteUpdateDialogListener implements DialogInterface.OnClickListener {
    public final HotelInfoStartPageActivity activity;

    public CompleteUpdateDialogListener(HotelInfoStartPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // updateManager is read at click time, so it must be set on the activity before the dialog
        // is answered.
        this.activity.updateManager.completeUpdate();
    }
}
