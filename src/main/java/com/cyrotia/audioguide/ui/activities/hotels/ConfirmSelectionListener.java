/*
 * Dialog click handler that starts the activity's offline download for the stored city key,
 * passing the view that downloadCityOffline should update; the pressed button index is ignored.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.view.View;

public final class ConfirmSelectionListener implements android.content.DialogInterface.OnClickListener {
    public final HotelInfoHotelAndCityEnterActivity activity;
    public final String key;
    public final View view;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.downloadCityOffline(key, view);
    }
    public ConfirmSelectionListener(HotelInfoHotelAndCityEnterActivity activity, String key, View view) {
        this.activity = activity;
        this.key = key;
        this.view = view;
    }
}
