/*
 * Tells the services grid how many columns each adapter entry spans, chosen by the adapter's view
 * type at that position.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import androidx.recyclerview.widget.GridLayoutManager;

public class ServicesSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final HotelInfoServicesActivity activity;
    @Override
    public int getSpanSize(int position) {
        // view types 95 to 98 take the whole row
        switch (activity.adapter.getItemViewType(position)) {
            case 95:
                // Full-row types read the span count from the layout manager at call time, so they
                // follow any later change to its column count.
                return activity.gridLayoutManager.getSpanCount();
            case 96:
                return activity.gridLayoutManager.getSpanCount();
            case 97:
                return activity.gridLayoutManager.getSpanCount();
            case 98:
                return activity.gridLayoutManager.getSpanCount();
            // View type 99 takes one column and 100 takes two; in a 3-column grid, a type-100
            // entry leaves one free cell beside it.
            case 99:
                return 1;
            case 100:
                return 2;
            default:
                return -1;
        }
    }
    public ServicesSpanSizeLookup(HotelInfoServicesActivity activity) {
        super();
        this.activity = activity;
    }
}
