package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import search.PoiSearch;

/**
 * Opens the POI with the given id through PoiSearch, using the view holder's activity.
 */
public class PoiOpenListener implements View.OnClickListener {
    public final HotelInfoPOIActivity.PoiViewHolder owner;
    public final String poiId;

    public PoiOpenListener(HotelInfoPOIActivity.PoiViewHolder owner, String poiId) {
        this.owner = owner;
        this.poiId = poiId;
    }

    @Override
    public void onClick(View v) {
        PoiSearch.openPoi(this.owner.activity, poiId);
    }
}
