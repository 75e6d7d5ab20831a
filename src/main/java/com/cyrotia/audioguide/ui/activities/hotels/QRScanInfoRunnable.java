package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.nuremberg.R;

/**
 * Resets the QR scan activity by clearing its scanned data and showing the scan-information text
 * again.
 */
public class QRScanInfoRunnable implements Runnable {
    public final HotelInfoQRScanActivity activity;

    public QRScanInfoRunnable(HotelInfoQRScanActivity hotelInfoQRScanActivity) {
        this.activity = hotelInfoQRScanActivity;
    }

    @Override
    public void run() {
        this.activity.qrData = null;
        this.activity.setInfoText(this.activity.getString(R.string.hotel_info_scan_information), 0);
    }
}
