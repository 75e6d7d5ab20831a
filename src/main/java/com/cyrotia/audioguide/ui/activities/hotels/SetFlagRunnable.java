package com.cyrotia.audioguide.ui.activities.hotels;

public class SetFlagRunnable implements Runnable {
	
	public final HotelInfoServicesActivity activity;

	public SetFlagRunnable(HotelInfoServicesActivity hotelInfoServicesActivity) {
		this.activity = hotelInfoServicesActivity;
	}

	/**
	 * Same effect as ServicesFlagRunnable: sets infoLoaded to true.
	 */
	@Override
	public void run() {
        activity.infoLoaded = true;
	}
}
