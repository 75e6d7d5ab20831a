package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import search.PoiSearch;

/**
 * Shows an image's info text (handed over as poiId by the image strip) through PoiSearch.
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
        PoiSearch.showInfo(this.owner.activity, poiId);
    }
}
