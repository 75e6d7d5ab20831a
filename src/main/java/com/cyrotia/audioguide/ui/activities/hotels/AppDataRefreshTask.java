/*
 * Refills the singleton AppData container through JsonRequestHelper each time it runs. The
 * constructor ignores its activity, so the task keeps no reference to it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.JsonRequestHelper;

/**
 * Runnable that refills the app data container
 */
public class AppDataRefreshTask implements Runnable {

    public AppDataRefreshTask(final HotelInfoStartPageActivity activity) { }

    @Override
    public void run() {
        // The container is fetched at every run, not captured at construction.
        JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
    }

}
