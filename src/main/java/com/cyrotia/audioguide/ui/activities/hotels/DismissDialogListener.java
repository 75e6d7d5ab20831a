/*
 * Click handler that closes the filter popup held by the given FilterViewHolder; the owner
 * argument is not stored.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import app.filter.FilterViewHolder;

public class DismissDialogListener implements View.OnClickListener {
    public final FilterViewHolder holder;

    public DismissDialogListener(HotelInfoAdvertisementsGridActivity owner, FilterViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.dismiss();
    }
}
