/*
 * Resets one filter group: clears the selected flag on each of its direct children, hides the
 * group's reset button and redraws the group's list.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.annotation.SuppressLint;
import android.view.View;

import app.filter.FilterItem;
import app.filter.FilterViewHolder;

public class ResetFilterClickListener implements View.OnClickListener
{
    public final FilterItem filter;
    public final FilterViewHolder holder;

    public ResetFilterClickListener(HotelInfoPOIStaticGridActivity activity, FilterItem filter, FilterViewHolder holder)
    {
        this.filter = filter;
        this.holder = holder;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onClick( View v )
    {
        //first clean all data
        for (FilterItem subFilter : filter.getChildren())
        {
            // Only the children are cleared; the group's own state is left as it is.
            subFilter.selected = false;
        }

        //now remove the button
        holder.resetButton.setVisibility(View.GONE);
        holder.adapter.notifyDataSetChanged();
        // Setting the adapter again makes the list rebind every row.
        holder.recyclerView.setAdapter(holder.adapter); // redraw item rows
    }
}
