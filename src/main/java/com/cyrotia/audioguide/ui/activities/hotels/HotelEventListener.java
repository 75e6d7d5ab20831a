/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

public interface HotelEventListener {
}
