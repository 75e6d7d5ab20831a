package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import filters.FilterGroup;

/**
 * Closes the sub-filter popup; the filter leaves the bar and the expanded set only when none of
 * its children are selected.
 */
public class RemoveRouteListener implements View.OnClickListener {
    public final HotelInfoRouteActivity activity;
    public final FilterGroup item;
    @Override
    public void onClick(View v) {
        // true when no sub-filter is selected
        boolean isDefaultPage = true;
        for (FilterGroup filterGroup : this.item.getChildren()) {
            if (filterGroup.selected) {
                isDefaultPage = false;
                break;
            }
        }
        if (isDefaultPage) {
            activity.expandedFilterIds.remove(item.id);
            this.activity.filterViews.removeFilter(this.item.id);
        }
        // Cleared, and the reset button hidden, on every close, whatever the selection.
        this.activity.subFilterNodeId = null;
        if (this.activity.filterViews != null) {
            this.activity.filterViews.resetButton.setVisibility(View.GONE);
        }
        this.activity.subFilterPopup.popup.dismiss();
    }
    public RemoveRouteListener(HotelInfoRouteActivity owner, FilterGroup filterGroup) {
        this.activity = owner;
        this.item = filterGroup;
    }
}
