package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;

/**
 * Applies the scan result captured at construction, whichever dialog button index is passed.
 */
public final class QRDialogClickListener implements DialogInterface.OnClickListener {
    public final HotelInfoQRScanActivity activity;
    public final QRResponseDataHolder data;

    public QRDialogClickListener(HotelInfoQRScanActivity hotelInfoQRScanActivity, QRResponseDataHolder qRResponseDataHolder) {
        this.activity = hotelInfoQRScanActivity;
        this.data = qRResponseDataHolder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.applyScanResult(this.data);
    }
}
