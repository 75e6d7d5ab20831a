/*
 * Opens the hotel or destination that a resolved link points to, and falls back to the stored
 * hotel and destination when the link gives no destination.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.url.UrlResolverListener;

import app.prefs.AppPreferences;

public class UrlResolvedListener implements UrlResolverListener {

    public final HotelInfoStartPageActivity activity;

    public UrlResolvedListener(HotelInfoStartPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUrlResolved(String hotelId, String destinationId) {
        // A destination without a hotel goes straight to opening that destination; the link's
        // hotelId is used only when both are present.
        if(destinationId != null) {
            if(hotelId != null) {
                activity.openHotel(destinationId, hotelId);
                return;
            }
        } else {
            hotelId = AppPreferences.instance.getHotelId();
            destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
            if (hotelId != null) {
                activity.openHotel(destinationId, hotelId);
                return;
            }
        }
        // Reached when no hotel applies; both destination fields are set before openDestination.
        activity.destinationId = destinationId;
        activity.selectedDestinationId = destinationId;
        activity.openDestination(destinationId);
    }
}
