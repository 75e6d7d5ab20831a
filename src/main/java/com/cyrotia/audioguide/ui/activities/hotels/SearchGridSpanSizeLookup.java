package com.cyrotia.audioguide.ui.activities.hotels;

import androidx.recyclerview.widget.GridLayoutManager;

import com.cyrotia.audioguide.json.GlobalSearchHeader;

public class SearchGridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final HotelInfoSearchItemsGridActivity activity;

    public SearchGridSpanSizeLookup(HotelInfoSearchItemsGridActivity hotelInfoSearchItemsGridActivity) {
        this.activity = hotelInfoSearchItemsGridActivity;
    }

    @Override
    public int getSpanSize(int position) {
        // A header spans the whole row (spanCount cells), and any other item takes one cell.
        // position must be a valid index into searchItems.
        return this.activity.searchItems.get(position) instanceof GlobalSearchHeader ? this.activity.spanCount : 1;
    }
}
