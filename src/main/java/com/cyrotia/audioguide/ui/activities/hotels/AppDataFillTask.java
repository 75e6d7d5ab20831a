/*
 * Runnable that, when run, refills the container held by the AppData singleton through
 * JsonRequestHelper, so it can be handed to any thread or executor.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;

public class AppDataFillTask implements Runnable {

    public AppDataFillTask(HotelInfoStartPageLoadMultiCityActivity hotelInfoStartPageLoadMultiCityActivity) {

    }

    @Override
    public void run() {
        JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
    }
}
