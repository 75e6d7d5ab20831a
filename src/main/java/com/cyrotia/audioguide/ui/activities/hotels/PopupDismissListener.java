/*
 * When a category popup closes, it compares each child's selected flag with the activity's
 * itemSelections snapshot, index by index, and on the first mismatch it redraws the category grid
 * and calls applyFilters.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.widget.PopupWindow;

import app.filter.FilterItem;

/**
 * When the popup closes, refreshes the category list and reapplies filters only if some child's
 * selection differs from itemSelections.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final HotelInfoAdvertisementsGridActivity activity;
    public final FilterItem item;
    @Override
    public void onDismiss() {
        // A null snapshot leaves nothing to compare against, so the popup closes without any
        // refresh.
        if (activity.itemSelections == null) {
            return;
        }
        boolean needsUpdate = false;
        int index = 0;
        for (FilterItem item1 : this.item.getChildren()) {
            // Entries are matched by position, so itemSelections needs one entry per child in
            // getChildren order; for example, if child 2 is now selected but itemSelections.get(2)
            // is false, the loop stops and the update runs.
            if ((item1.selected && !activity.itemSelections.get(index)) || (!item1.selected && activity.itemSelections.get(index))) {
                needsUpdate = true;
                break;
            }
            index++;
        }
        if (needsUpdate) {
            activity.filterView.adapter.notifyDataSetChanged();
            activity.filterView.gridView.setAdapter(activity.filterView.adapter);
            activity.applyFilters();
        }
    }
    public PopupDismissListener(HotelInfoAdvertisementsGridActivity owner, FilterItem item) {
        this.activity = owner;
        this.item = item;
    }
}
