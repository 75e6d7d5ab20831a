package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import dialogs.AlertDialogBuilder;
import app.prefs.AppPreferences;
import app.settings.AppState;

/**
 * Enables push for the current hotel. Connectivity is checked first, then the notification
 * channel, and only then does subscription happen.
 */
public class NotificationPermissionClickListener implements DialogInterface.OnClickListener {
    public final HotelInfoHotelAndCityEnterActivity activity;

    public NotificationPermissionClickListener(HotelInfoHotelAndCityEnterActivity hotelInfoHotelAndCityEnterActivity) {
        this.activity = hotelInfoHotelAndCityEnterActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // When offline there is only a toast, and no preference changes.
        if (!AppState.isMobileDataConnected()) {
            HotelInfoUtils.showStringToast(this.activity, R.string.network_unavailable);
        } else if (!AGActionBarActivity.isNotificationChannelEnabled(this.activity, AGApplication.instance.getString(R.string.app_name_any))) {
            AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this.activity,
                    "", this.activity.getString(R.string.allow_push),
                    this.activity.getString(R.string.go_to_settings),
                    this.activity.getString(R.string.text_button_cancel),

                    (dialog, which) -> this.activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, this.activity.getPackageName())), //onPositiveClickedListener
                    null, //onNegativeClickedListener
                    R.layout.alert_dialog_white).show();
        } else {
            // The hotel is added to the enabled owners, then removed from the disabled ones,
            // before subscribing.
            AppPreferences.instance.addEnPushOwner(AppPreferences.instance.getHotelId());
            AppPreferences.instance.removeDisPushOwner(AppPreferences.instance.getHotelId());

            FirebaseService.subscribe();
        }
    }
}
