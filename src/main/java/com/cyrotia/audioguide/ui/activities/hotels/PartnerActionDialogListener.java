/*
 * Switches the partners history activity to the partner whose id was captured at construction,
 * whatever dialog button triggers it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

/**
 * Dialog listener that switches to the given partner
 */
public final class PartnerActionDialogListener implements DialogInterface.OnClickListener {

    public final HotelInfoPartnersHistoryActivity activity;
    public final String partnerId;

    public PartnerActionDialogListener(HotelInfoPartnersHistoryActivity activity, String partnerId) {
        this.activity = activity;
        this.partnerId = partnerId;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The button index is ignored.
        activity.switchToHotel(partnerId);
    }

}
