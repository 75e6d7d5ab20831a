/*
 * Handles the intro-help response on behalf of the help task's activity. A usable response first
 * replaces the stored intro-help rows in PushHistoryDB. The rows are then read back and handed to
 * the activity, with the response itself as fallback. When the holder, its response or a response
 * code rules the response out, the activity is asked to load the rows itself.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;

import java.util.List;

import logging.Logger2;

public final class IntroHelpResponseRunnable implements Runnable {
    public final HotelInfoIntroFromMenuActivity.HelpTask listener;
    public final ResponseHolder holder;

    public IntroHelpResponseRunnable(HotelInfoIntroFromMenuActivity.HelpTask helpTask, ResponseHolder responseHolder) {
        this.listener = helpTask;
        this.holder = responseHolder;
    }

    @Override
    public final void run() {
        HotelInfoIntroFromMenuActivity.HelpTask listener = this.listener;
        ResponseHolder holder = this.holder;
        // Any non-null response code sends control to the else branch, even when a response body
        // is present.
        if (holder != null && holder.getResponse() != null && holder.getResponseCode() == null) {
            HelpData[] response = (HelpData[]) holder.getResponse();
            // An empty array leaves the stored rows in place, and the later read shows them.
            if (response.length > 0) {
                // Replace the stored intro help with the received rows
                try {
                    PushHistoryDB instance = PushHistoryDB.getInstance();
                    // All rows are deleted before inserting. A row whose insert throws is skipped
                    // while later rows are still inserted, so the table can end up partial.
                    instance.deleteAllRowsInIntroHelp();
                    for (HelpData data : response) {
                        try {
                            instance.insertOrUpdateIntroHelp(data);
                        } catch (Exception e) {
                            Logger2.error("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
                        }
                    }
                } catch (Exception e) {
                    Logger2.error("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
                }
            }
            try {
                List<HelpData> allIntroHelpRows = PushHistoryDB.getInstance().getAllIntroHelpRows();
                // Stored rows take precedence. Only an empty table falls back to the response
                // array, which may itself be empty.
                if (!allIntroHelpRows.isEmpty()) {
                    HelpData[] rows = new HelpData[allIntroHelpRows.size()];
                    for (int i = 0; i < allIntroHelpRows.size(); i++) {
                        rows[i] = allIntroHelpRows.get(i);
                    }
                    listener.activity.populateHelpItems(rows);
                } else {
                    listener.activity.populateHelpItems(response);
                }
            } catch (Exception e) {
                Logger2.error("HotelInfoIntroFromMenuActivity", "Exception!!!", e);
                // When reading or showing the rows fails, the activity is closed through its back
                // action.
                listener.activity.onBackPressed();
            }
        } else {
            listener.activity.loadIntroHelpRows();
        }
    }
}
