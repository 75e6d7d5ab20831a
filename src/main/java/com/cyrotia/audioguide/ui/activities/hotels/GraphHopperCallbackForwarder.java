/*
 * Area-selection callback that ignores the downloaded-file argument and opens the chosen region
 * through HotelInfoGraphHopperActivity.openArea on the stored activity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

public class GraphHopperCallbackForwarder implements HotelInfoGraphHopperActivity.AreaSelectedListener {

    public final HotelInfoGraphHopperActivity activity;

    public GraphHopperCallbackForwarder(HotelInfoGraphHopperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAreaSelected(String ghRegion, String fileDownloaded) {
        HotelInfoGraphHopperActivity.openArea(activity, ghRegion);
    }

}
