package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import java.util.Iterator;

import app.filter.FilterItem;
import app.filter.FilterViewHolder;

/**
 * Toggles one filter item and keeps the row indicator visible while any child of the category is
 * checked.
 */
public class PoiCategoryToggleListener implements FilterViewHolder.ToggleListener {

    public final FilterItem category;
    public final FilterViewHolder owner;

    /**
     * The activity argument is not kept.
     */
    public PoiCategoryToggleListener(HotelInfoPOIStaticGridActivity hotelInfoPOIStaticGridActivity, FilterItem category,
                              FilterViewHolder filterViewHolder) {
        this.category = category;
        this.owner = filterViewHolder;
    }

    @Override
    public boolean onToggle(FilterItem item) {
        // The item is cleared before the scan, so if it is a child it no longer counts.
        if (item.selected) {
            item.selected = false;
            Iterator filterIterator = this.category.getChildren().iterator();
            boolean childCheckedState = false;

            while (true) {
                if (filterIterator.hasNext()) {
                    if (((FilterItem) filterIterator.next()).selected) {
                        childCheckedState = true;
                        owner.resetButton.setVisibility(View.VISIBLE);
                        break;
                    }
                } else {
                    break;
                }
            }
            // The indicator hides only when no child is checked.
            if (!childCheckedState) {
                this.owner.resetButton.setVisibility(View.GONE);
            }
        } else {
            // Checking always shows the indicator, with no scan.
            item.selected = true;
            owner.resetButton.setVisibility(View.VISIBLE);
        }
        this.owner.adapter.notifyDataSetChanged();
        return true;
    }
}
