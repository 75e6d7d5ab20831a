/*
 * Click handler for a filter popup's reset button: it deselects every child of the given filter
 * item, hides the reset button and redraws the popup list.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import app.filter.FilterViewHolder;
import app.filter.FilterItem;

public class ClearSelectionListener implements View.OnClickListener {

    public final FilterItem item;
    public final FilterViewHolder holder;

    @Override
    public void onClick(View v) {
        for (FilterItem i: this.item.getChildren()) {
            i.selected = false;
        }
        // The reset button is hidden because no child is left selected.
        holder.resetButton.setVisibility(View.GONE);
        holder.adapter.notifyDataSetChanged();
        holder.recyclerView.setAdapter(holder.adapter);
    }
    public ClearSelectionListener(HotelInfoAdvertisementsGridActivity owner, FilterItem item, FilterViewHolder holder) {
        this.item = item;
        this.holder = holder;
    }
}
