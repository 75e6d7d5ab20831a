/*
 * Click listener that dismisses its filter view holder. The activity passed to the constructor is
 * not kept.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import app.filter.FilterViewHolder;

public class DismissClickListener implements View.OnClickListener {

    public final FilterViewHolder holder;
    
    public DismissClickListener(HotelInfoPOIStaticGridActivity activity, FilterViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.dismiss();
    }

}
