package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.HashMap;
import java.util.Map;

import chat.LoadDataRunnable;
import chat.ResultRunnable;
import app.prefs.AppPreferences;

/**
 * Loads a lite DB and saves its timestamp, then reports through ResultRunnable kind 2.
 */
public final class LiteDbSyncRunnable implements Runnable {

    public final HotelInfoStartPageActivity activity;
    public final String dbName;
    public final String dbTitle;

    public LiteDbSyncRunnable(HotelInfoStartPageActivity hotelInfoStartPageActivity, String dbName, String dbTitle) {
        this.activity = hotelInfoStartPageActivity;
        this.dbName = dbName;
        this.dbTitle = dbTitle;
    }

    @Override
    public final void run() {
        HotelInfoStartPageActivity hotelInfoStartPageActivity = this.activity;
        String dbName = this.dbName;
        String dbTitle = this.dbTitle;

        try {
            // 10 is passed to getJsonDbTimestamp, as in LiteDbLoadRunnable.
            String jsonDbTimestamp = JsonRequestHelper.getJsonDbTimestamp(dbName, 10);
            JsonRequestHelper.loadDBFullLite(dbName, jsonDbTimestamp);

            Map dbJsonMap = AppPreferences.instance.getJsonMap("latestLiteDbsTS");
            ((HashMap) dbJsonMap).put(dbName, jsonDbTimestamp);

            // Writes the updated map back under "latestLiteDbsTS".
            AppPreferences.instance.putJsonMap(dbJsonMap, "latestLiteDbsTS");

            hotelInfoStartPageActivity.runOnUiThread(new ResultRunnable(hotelInfoStartPageActivity,
                    dbTitle, 2));
        } catch (Exception e) {
            // A failure in the fetch or the load leaves the stored timestamp as it was. It then
            // shows the network toast and hands over to LoadDataRunnable kind 4.
            AGActionBarActivity.showToast(hotelInfoStartPageActivity.getString(R.string.network_unavailable));

            hotelInfoStartPageActivity.runOnUiThread(new LoadDataRunnable(hotelInfoStartPageActivity, 4));
        }
    }
}
