/*
 * Polls AppData up to ten times, 500 ms apart, for a just-made comment on the POI comments screen.
 * It sleeps between attempts, so it must run off the UI thread.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;

import chat.UiTaskRunnable;
import chat.ChatActionRunnable;

public class PoiCommentsPollingTask implements Runnable {

    public final HotelInfoPOICommentsGridActivity activity;
    public int attempts;

    public PoiCommentsPollingTask(HotelInfoPOICommentsGridActivity activity) {
        this.activity = activity;
        attempts = 0;
    }

    @Override
    public void run() {
        while(attempts<10) {
            attempts++;
            final Comment c = AppData.getInstance().getJustMadeComment();
            if(null != c) {
                // Setting attempts to 10 ends the loop after this pass, so a found comment is
                // handled once.
                attempts = 10;
                // A comment with id "error" is cleared from AppData, and the loop ends without
                // posting.
                if(c.getId().equals("error")) {
                    AppData.getInstance().setJustMadeComment(null);
                    continue;
                }
                final long d = UserDb.getDateInUTC(activity.userPoiDate);
                // If the user POI date falls on today, the activity sets scrollToEnd and runs UI
                // task 3. Otherwise the comment goes to ChatActionRunnable with code 3.
                if(activity.isToday(d)) {
                    activity.scrollToEnd = true;
                    activity.runOnUiThread(new UiTaskRunnable(activity, 3));
                } else {
                    activity.runOnUiThread(new ChatActionRunnable(this, c, 3));
                }
            } else {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    // shut-up
                }
            }
        }
    }
    
}
