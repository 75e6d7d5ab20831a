package com.cyrotia.audioguide.ui.activities.hotels;

public class ServicesFlagRunnable implements Runnable {
	
	public final HotelInfoServicesActivity activity;	

	public ServicesFlagRunnable(HotelInfoServicesActivity hotelInfoServicesActivity) {
		this.activity = hotelInfoServicesActivity;
	}

	/**
	 * Same effect as SetFlagRunnable: sets infoLoaded to true.
	 */
	@Override
	public void run() {
        activity.infoLoaded = true;
	}
}
