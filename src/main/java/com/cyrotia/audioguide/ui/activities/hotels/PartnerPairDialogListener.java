/*
 * Passes the QR code and secret captured at construction to the partners history activity for
 * resolving when a dialog button is clicked; the button index is not checked.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

/**
 * Dialog listener that resolves the given QR code with its credentials
 */
public final class PartnerPairDialogListener implements DialogInterface.OnClickListener {
    public final HotelInfoPartnersHistoryActivity activity;
    public final String qrCode;
    public final String secret;

    public PartnerPairDialogListener(HotelInfoPartnersHistoryActivity activity, String qrCode, String secret) {
        this.activity = activity;
        this.qrCode = qrCode;
        this.secret = secret;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Both strings are forwarded unchanged.
        activity.resolveQrWithCredentials(qrCode, secret);
    }

}
