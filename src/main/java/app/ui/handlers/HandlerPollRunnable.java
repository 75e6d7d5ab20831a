/*
 * Polls for download partner data on a HandlerThread, reposting itself through the handler every
 * 30000 ms and storing a found result in the "hidAndCid" preference as two parts joined by "@@".
 * The thread is quit once a result is stored, after 20 misses, on any exception or error, or at
 * once when the thread name does not contain AppData's last thread name.
 */
package app.ui.handlers;

import android.os.Handler;
import android.os.HandlerThread;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.WebActivity2;

import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

public class HandlerPollRunnable implements Runnable {

    public final HandlerThread thread;
    public final Handler handler;
    public int attempts;

    public HandlerPollRunnable(WebActivity2 activity, HandlerThread thread, Handler handler) {
        this.thread = thread;
        this.handler = handler;
        this.attempts = 0;
    }

    @Override
    public void run() {
        if (thread.getName().contains(AppData.getInstance().getLastThreadName_3())) {
            try {
                String[] result = AppState.isMobileDataConnected() ? WebActivity2.fetchDownloadPartners() : null;
                if (result != null) {
                    // Setting attempts to 20 makes the check below quit rather than repost.
                    attempts = 20;
                    AppPreferences.instance.preferences
                            .edit().putString("hidAndCid", result[0] + "@@" + result[1]).commit();
                } else {
                    attempts++;
                }
                // Starting from 0, twenty straight misses give twenty runs: nineteen repost with a
                // 30000 ms delay and the twentieth quits.
                if (attempts < 20) {
                    handler.postDelayed(this, 30000);
                } else {
                    thread.quit();
                }
            } catch (Exception | Error e) {
                // A result with fewer than two elements also lands here, so the stored value is
                // cleared before the thread quits.
                AppPreferences.instance.preferences.edit().putString("hidAndCid", null).commit();
                Logger2.error("WebActivity2", "Exception!!!", e);
                thread.quit();
            }
        } else {
            thread.quit();
        }
    }
}
