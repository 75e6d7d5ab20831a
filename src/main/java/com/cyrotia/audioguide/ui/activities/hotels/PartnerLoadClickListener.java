package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.DeviceForm;

/**
 * Resolves a partner QR from startId and endId. It registers anonymously first when no credentials
 * are stored.
 */
public class PartnerLoadClickListener implements DialogInterface.OnClickListener {
    public final HotelInfoParentForLoadPartnerActivity activity;
    public final String startId;
    public final String endId;

    public PartnerLoadClickListener(HotelInfoParentForLoadPartnerActivity hotelInfoParentForLoadPartnerActivity,
                             String startId, String endId) {
        this.activity = hotelInfoParentForLoadPartnerActivity;
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // An empty token or an empty user id counts as no credentials.
        if (HotelInfoPreferences.getToken().isEmpty() || HotelInfoPreferences.getUserId().isEmpty()) {
            String deviceId = this.activity.getAndroidId();
            if (deviceId != null) {
                // The ids travel to the "R_A" task joined with '|', for example "a|b".
                Object[] params = {new DeviceForm(deviceId), this.startId + "|" + this.endId};
                this.activity.startTask(new HotelInfoParentForLoadPartnerActivity.RegisterAnonymousTask(), params,
                        "R_A");

                return;
            }
            // Without a device id there is no registration and no QR resolution.
            AGActionBarActivity.showToast(this.activity.getString(R.string.something_went_wrong));
            return;
        }
        this.activity.resolveQrWithCredentials(this.startId, this.endId);
    }
}
