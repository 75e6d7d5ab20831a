/*
 * Dialog click handler that subscribes the current hotel to push notifications. If AppState
 * reports no mobile data connection, it only shows a toast. If the app's notification channel is
 * disabled, it shows a two-button dialog whose confirm listener subscribes and opens the
 * notification settings. Otherwise it subscribes directly.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.SubscribeWorker;
import app.settings.AppState;
import app.prefs.AppPreferences;
import dialogs.AlertDialogBuilder;

public class SubscribeClickListener implements DialogInterface.OnClickListener {

    public final HotelInfoServicesActivity activity;

    public SubscribeClickListener(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(!AppState.isMobileDataConnected()) {
            AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));
            return;
        }
        // The channel checked is the one named by R.string.app_name_any.
        final boolean notificationsEnabled = AGActionBarActivity.isNotificationChannelEnabled(activity, AGApplication.instance.getString(R.string.app_name_any));
        if(!notificationsEnabled) {
            // ask for notifications
            final String title = "";
            final String text = activity.getString(R.string.allow_push);
            AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(activity, title, text, activity.getString(R.string.go_to_settings), activity.getString(R.string.text_button_cancel), new SubscribeDialogClickListener(activity), null, R.layout.alert_dialog_white).show();
        } else {
            // Puts the hotel id in the enabled push owners and removes it from the disabled ones,
            // then enqueues SubscribeWorker. SubscribeDialogClickListener repeats the same
            // sequence.
            AppPreferences.instance.addEnPushOwner(AppPreferences.instance.getHotelId());
            AppPreferences.instance.removeDisPushOwner(AppPreferences.instance.getHotelId());
            FirebaseService.enqueueWorker(SubscribeWorker.class);
        }
    }

}
