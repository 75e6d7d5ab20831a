package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import filters.FilterAdapter;

/**
 * Closes the filter adapter's popup on click; the owner argument is not kept.
 */
public class DismissDialogListener implements View.OnClickListener {
    public final FilterAdapter holder;

    public DismissDialogListener(HotelInfoAdvertisementsGridActivity owner, FilterAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.popup.dismiss();
    }
}
