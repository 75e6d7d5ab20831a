/*
 * Dialog click handler that opens the system location source settings screen from the services
 * activity, whichever button it is attached to. It starts the settings Intent without asking for a
 * result.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
    public final HotelInfoServicesActivity activity;
    public OpenLocationSettingsListener(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
