/*
 * Toggles every child of one filter group. If all are selected, it deselects them all and hides
 * the reset button. Otherwise it selects them all and shows the reset button. The list is then
 * refreshed.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import app.filter.FilterItem;
import app.filter.FilterViewHolder;

public class SelectAllClickListener implements View.OnClickListener {

    public final FilterItem group;
    public final FilterViewHolder holder;

    public SelectAllClickListener(HotelInfoPOIStaticGridActivity activity, FilterItem group, FilterViewHolder holder) {
        this.group = group;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // An empty group counts as all checked, so a click only hides the reset button.
        boolean allChecked = true;
        for(FilterItem jack : group.getChildren()) {
            if(!jack.selected) {
                allChecked = false;
                break;
            }
        }
        for(FilterItem jack : group.getChildren()) {
            if(allChecked)
                jack.selected = false;
            else
                jack.selected = true;
        }
        if(allChecked)
            holder.resetButton.setVisibility(View.GONE);
        else
            holder.resetButton.setVisibility(View.VISIBLE);
        holder.adapter.notifyDataSetChanged();
        // After the change notification, the adapter is also set again on the recycler view.
        holder.recyclerView.setAdapter(holder.adapter);
    }

}
