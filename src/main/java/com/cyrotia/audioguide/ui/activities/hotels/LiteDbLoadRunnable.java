package com.cyrotia.audioguide.ui.activities.hotels;

import android.widget.RelativeLayout;

import com.cyrotia.audioguide.json.JsonRequestHelper;

import java.util.HashMap;

import app.ui.handlers.HotelRequestTask;
import app.prefs.AppPreferences;

/**
 * Fetches a lite DB's timestamp, loads that DB, records the timestamp, then hands the rest to the
 * UI thread.
 */
public final class LiteDbLoadRunnable implements Runnable {
    public final HotelInfoStartPageActivity activity;
    public final String dbName;
    public final RelativeLayout loadingView;
    public final String dbVersion;

    public LiteDbLoadRunnable(HotelInfoStartPageActivity hotelInfoStartPageActivity, String dbName, RelativeLayout loadingView,
                       String dbVersion) {
        this.activity = hotelInfoStartPageActivity;
        this.dbName = dbName;
        this.loadingView = loadingView;
        this.dbVersion = dbVersion;
    }

    @Override
    public final void run() {
        HotelInfoStartPageActivity hotelInfoStartPageActivity = this.activity;
        String dbName = this.dbName;
        RelativeLayout loadingView = this.loadingView;
        String dbVersion = this.dbVersion;

        try {
            String jsonDbTimestamp = JsonRequestHelper.getJsonDbTimestamp(dbName, 10);
            // The timestamp is recorded only if loadDBFullLite returns without throwing.
            JsonRequestHelper.loadDBFullLite(dbName, jsonDbTimestamp);

            ((HashMap) AppPreferences.instance.getJsonMap("latestLiteDbsTS")).put(dbName, jsonDbTimestamp);

            // UI work is posted through runOnUiThread.
            hotelInfoStartPageActivity.runOnUiThread(new HotelRequestTask(hotelInfoStartPageActivity, loadingView,
                    dbVersion, 1));
        } catch (Exception e) {
            // Any failure shows the network toast through UiUpdateRunnable kind 0, which also
            // hides the loading view and clears isDbLoading.
            hotelInfoStartPageActivity.runOnUiThread(new UiUpdateRunnable(hotelInfoStartPageActivity, loadingView, 0));
        }
    }
}
