/*
 * Polls AppData up to ten times, 500 ms apart, for a just-made comment and posts a valid one to
 * the POI grid activity's UI thread. Because it sleeps, it must run off the UI thread.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.data.Comment;

import chat.ResultRunnable;

public class PoiCommentPollingTask implements Runnable {

    public final HotelInfoPOIGridActivity activity;
    public int attempts;

    public PoiCommentPollingTask(HotelInfoPOIGridActivity activity) {
        this.activity = activity;
        attempts = 0;
    }

    @Override
    public void run() {
        while(attempts<10) {
            attempts++;
            final Comment c = AppData.getInstance().getJustMadeComment();
            if(null != c) {
                // Setting attempts to 10 ends the loop after this pass.
                attempts = 10;
                // A comment with id "error" is cleared from AppData, and nothing is posted.
                if(c.getId().equals("error")) {
                    AppData.getInstance().setJustMadeComment(null);
                    continue;
                }
                activity.runOnUiThread(new ResultRunnable(this, c, 1));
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
