package com.cyrotia.audioguide.ui.activities.hotels;

import filters.FilterGroup;
import filters.FilterPopup;

/**
 * Holds the route activity and filter group; declares no methods of its own.
 */
public class RouteSelectionCallback implements FilterPopup.RouteItemCallback {
    public final HotelInfoRouteActivity activity;
    public final FilterGroup item;
    public RouteSelectionCallback(HotelInfoRouteActivity activity, FilterGroup item) {
        this.activity = activity;
        this.item = item;
    }
}
