/*
 * Runnable whose run refills the AppData singleton's container through
 * JsonRequestHelper.fillAppDataContainer with the fixed flags true and false, the same call
 * ContainerLoadRunnable makes.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;

public class ContainerReloadRunnable implements Runnable {
	public ContainerReloadRunnable(HotelInfoStartPageLoadMultiCityActivity hotelInfoStartPageLoadMultiCityActivity) {}
	
	@Override
	public void run() {
		JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(),true,false);
	}
}
