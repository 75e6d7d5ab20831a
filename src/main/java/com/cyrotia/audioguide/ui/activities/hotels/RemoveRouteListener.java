/*
 * Click handler that closes a route sub-filter popup for one filter group, collapsing and
 * unchecking the group when none of its children is checked.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import app.filter.FilterItem2;

public class RemoveRouteListener implements View.OnClickListener {
    public final HotelInfoRouteActivity activity;
    public final FilterItem2 item;
    @Override
    public void onClick(View v) {
        // true when no sub-filter is selected
        boolean isDefaultPage = true;
        for (FilterItem2 filterGroup : this.item.getChildren()) {
            if (filterGroup.checked) {
                isDefaultPage = false;
                break;
            }
        }
        // With at least one checked child, the group stays expanded and checked in the filter
        // views.
        if (isDefaultPage) {
            activity.expandedFilterIds.remove(item.key);
            this.activity.filterViews.uncheck(this.item.key);
        }
        // The sub-filter node is cleared, the clear icon hidden and the popup dismissed in every
        // case, whether or not any child is checked.
        this.activity.subFilterNodeId = null;
        if (this.activity.filterViews != null) {
            this.activity.filterViews.clearIcon.setVisibility(View.GONE);
        }
        this.activity.subFilterPopup.popup.dismiss();
    }
    public RemoveRouteListener(HotelInfoRouteActivity owner, FilterItem2 filterGroup) {
        this.activity = owner;
        this.item = filterGroup;
    }
}
