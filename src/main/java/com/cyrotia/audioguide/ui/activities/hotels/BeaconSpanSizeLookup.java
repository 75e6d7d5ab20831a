/*
 * Tells the beacon items grid how many columns each entry spans: a GlobalSearchHeader fills a
 * whole row of the activity's spanCount, and any other item takes one cell.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import androidx.recyclerview.widget.GridLayoutManager;

import com.cyrotia.audioguide.json.GlobalSearchHeader;

public class BeaconSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final HotelInfoBeaconItemsGridActivity activity;
    @Override
    public int getSpanSize(int position) {
        // The item is looked up by adapter position in the activity's items list, so that list
        // must stay in the same order as the adapter.
        if (this.activity.items.get(position) instanceof GlobalSearchHeader) {
            return this.activity.spanCount;
        } else {
            return 1;
        }
    }
    public BeaconSpanSizeLookup(HotelInfoBeaconItemsGridActivity owner) {
        super();
        this.activity = owner;
    }
}
