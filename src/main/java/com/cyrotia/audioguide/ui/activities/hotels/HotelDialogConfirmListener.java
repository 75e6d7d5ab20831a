/*
 * Dialog click handler that asks the activity to delete a hotel's offline data, passing on the
 * view, key and raw params map captured when the dialog was built. The clicked button index is
 * ignored.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.view.View;

import java.util.Map;

public final class HotelDialogConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final HotelInfoHotelAndCityEnterActivity activity;
    public final View view;
    public final String key;
    public final Map params;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.deleteHotelOffline(view, key, params);
    }
    public HotelDialogConfirmListener(HotelInfoHotelAndCityEnterActivity activity, View view, String key, Map params) {
        this.activity = activity;
        this.view = view;
        this.key = key;
        this.params = params;
    }
}
