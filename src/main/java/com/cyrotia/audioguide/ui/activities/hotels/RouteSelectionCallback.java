/*
 * Holds the route activity and a filter item as the route view holder's item callback; the class
 * adds no methods of its own.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import app.filter.FilterItem2;
import app.filter.RouteViewHolder;

public class RouteSelectionCallback implements RouteViewHolder.RouteItemCallback {
    public final HotelInfoRouteActivity activity;
    public final FilterItem2 item;
    public RouteSelectionCallback(HotelInfoRouteActivity activity, FilterItem2 item) {
        this.activity = activity;
        this.item = item;
    }
}
