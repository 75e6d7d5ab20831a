/*
 * Dismiss listener that stores "hideGPSDialog" as "true" in the app preferences when the dialog's
 * check box was ticked.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;


import com.cyrotia.audioguide.nuremberg.R;
import app.prefs.AppPreferences;

public class HideGpsDialogListener implements Dialog.OnDismissListener {

    public final Dialog dialog;

    public HideGpsDialogListener(HotelInfoServicesActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The check box is read at dismiss time. If the dialog layout has no such box, nothing is
        // stored.
        final CheckBox cb = (CheckBox) dialog.findViewById(R.id.dialog_check_box);
        // commit writes synchronously, and its boolean result is not checked here.
        if(null != cb && cb.isChecked())
            AppPreferences.instance.preferences.edit().putString("hideGPSDialog", "true").commit();
    }
    
}
