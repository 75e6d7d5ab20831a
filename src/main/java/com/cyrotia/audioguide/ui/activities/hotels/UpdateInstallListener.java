/*
 * Reacts to an in-app update finishing its download, using the activity's updateCheckCount to
 * choose between asking the user and installing at once. With a count of 1 it shows a dialog whose
 * restart button is wired to UpdateDialogListener. With 2 it calls appUpdateManager.completeUpdate
 * directly. Both paths call the activity's unregisterUpdateListener.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.cyrotia.audioguide.nuremberg.R;
import dialogs.AlertDialogBuilder;


/**
 * Слушатель статуса загрузки обновления
 *
 */
public final class UpdateInstallListener implements InstallStateUpdatedListener {
    public final HotelInfoServicesActivity activity;

    public UpdateInstallListener(HotelInfoServicesActivity hotelInfoServicesActivity) {
        this.activity = hotelInfoServicesActivity;
    }

    @Override // com.google.android.play.core.install.InstallStateUpdatedListener
    public final void onStateUpdate(InstallState installState) {
        HotelInfoServicesActivity hotelInfoServicesActivity = this.activity;
        // Every status other than DOWNLOADED is ignored and the listener stays registered.
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            // Counts other than 1 and 2 do nothing, and the listener stays registered.
            if (hotelInfoServicesActivity.updateCheckCount != 1) {
                if (hotelInfoServicesActivity.updateCheckCount == 2) {
                    hotelInfoServicesActivity.unregisterUpdateListener();
                    hotelInfoServicesActivity.appUpdateManager.completeUpdate();
                    return;
                }
                return;
            }
            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(hotelInfoServicesActivity, null, hotelInfoServicesActivity.getString(R.string.update_just_download), hotelInfoServicesActivity.getString(R.string.restart), new UpdateDialogListener(hotelInfoServicesActivity));
            // Touches outside the dialog do not dismiss it, so the restart choice is not skipped
            // by a stray tap.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            hotelInfoServicesActivity.unregisterUpdateListener();
        }
    }
}
