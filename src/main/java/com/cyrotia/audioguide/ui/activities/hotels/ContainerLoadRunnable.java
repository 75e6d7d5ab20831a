/*
 * Runnable that refills the container held by the AppData singleton through
 * JsonRequestHelper.fillAppDataContainer, always with the flags true and false.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;

public class ContainerLoadRunnable implements Runnable {
	public ContainerLoadRunnable(HotelInfoStartPageLoadMultiCityActivity hotelInfoStartPageLoadMultiCityActivity) {}
	
	@Override
	public void run() {
		JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(),true,false);
	}
}
