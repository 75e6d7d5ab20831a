/*
 * Click handler for a filter popup's select-all control that switches between selecting every
 * child and clearing every child, then updates the reset button and redraws the list.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import app.filter.FilterViewHolder;
import app.filter.FilterItem;

public class SelectAllToggleListener implements View.OnClickListener {
    public final FilterItem item;
    public final FilterViewHolder holder;
    @Override
    public void onClick(View v) {
        // true when every entry is already selected
        boolean mode = true;
        for (FilterItem i: this.item.getChildren()) {
            if (!i.selected) {
                mode = false;
                break;
            }
        }
        // If all children are selected, each is cleared; otherwise each is selected, so a partly
        // selected list becomes fully selected, e.g. 2 of 3 selected turns into 3 of 3. With no
        // children, mode stays true and nothing changes.
        for (FilterItem i: this.item.getChildren()) {
            if (mode) {
                i.selected = false;
                continue;
            }
            i.selected = true;
        }
        // The reset button is shown only when this click selected items, and hidden after it
        // cleared them.
        if (!mode) {
            holder.resetButton.setVisibility(View.VISIBLE);
        } else {
            holder.resetButton.setVisibility(View.GONE);
        }
        holder.adapter.notifyDataSetChanged();
        holder.recyclerView.setAdapter(holder.adapter);
    }
    public SelectAllToggleListener(HotelInfoAdvertisementsGridActivity owner, FilterItem item, FilterViewHolder holder) {
        this.item = item;
        this.holder = holder;
    }
}
