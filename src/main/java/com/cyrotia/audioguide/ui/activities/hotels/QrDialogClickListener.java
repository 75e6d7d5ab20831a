package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;

/**
 * One listener type serves the QR scan's two buttons and the partner search's dialog, and
 * buttonAction picks which kind of owner it expects.
 */
public final class QrDialogClickListener implements DialogInterface.OnClickListener {
    public final int buttonAction;
    public final Object owner;
    public final QRResponseDataHolder holder;

    public QrDialogClickListener(TaskHostActivity owner, QRResponseDataHolder holder, int buttonAction) {
        this.buttonAction = buttonAction;
        this.owner = owner;
        this.holder = holder;
    }

    public QrDialogClickListener(HotelInfoQRScanActivity hotelInfoQRScanActivity, QRResponseDataHolder qRResponseDataHolder) {
        this(hotelInfoQRScanActivity, qRResponseDataHolder, 2);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Action 0 needs a HotelInfoQRScanActivity owner and any other value a
        // HotelInfoStartPageLoadPartnerActivity. A mismatch throws ClassCastException. The pressed
        // button is ignored.
        switch (buttonAction) {
            case 0: {
                ((HotelInfoQRScanActivity) owner).enterKnownHotel(holder.hotelId, holder);
                break;
            }
            case 2: {
                // Applies the scan result captured at construction.
                ((HotelInfoQRScanActivity) owner).applySacnResult(holder);
                break;
            }
            default: {
                HotelInfoStartPageLoadPartnerActivity activity = (HotelInfoStartPageLoadPartnerActivity) owner;
                activity.applyResponseHolder(holder);
                break;
            }
        }
    }
}
