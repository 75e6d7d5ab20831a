/*
 * Background job run on a HandlerThread that may fetch chat messages, then refreshes the app data
 * container and quits its thread. Fetching needs Lollipop or newer, a non-empty hotel-info token
 * and a mobile data connection. With fewer than two hotels with active chat it fetches whenever
 * those hold; with two or more it also needs a stored hotel id and fetches only when that id is
 * not among ChatDB's allowed hotels. Each chat branch catches its own exceptions, so the container
 * refresh runs even when fetching throws.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Build;
import android.os.HandlerThread;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.ui.activities.chat.ChatSync;

import java.util.List;

import app.prefs.AppPreferences;
import app.settings.AppState;
import chat.IdentifiedItem;
import logging.Logger2;

public class SyncDataRunnable implements Runnable {
    public final HandlerThread thread;
    @Override
    public void run() {
        try {
            if (AppPreferences.instance.getHotelsWithActiveChat() < 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !HotelInfoPreferences.getToken().isEmpty() && AppState.isMobileDataConnected()) {
                try {
                    new ChatSync.FetchMessagesTask().call();
                } catch (Exception e) {
                    Logger2.error("HotelInfoPOIBusinessActivity", "Exception!!!", e);
                }
            } else if (AppPreferences.instance.getHotelsWithActiveChat() >= 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !HotelInfoPreferences.getToken().isEmpty() && AppState.isMobileDataConnected() && AppPreferences.instance.getHotelId() != null) {
                try {
                    List<IdentifiedItem> allHotels = ChatDB.getInstance().getAllAllowedHotels();
                    // true when the current hotel is not among the allowed hotels yet
                    boolean isChoosedHotelActive = true;
                    for (IdentifiedItem h : allHotels) {
                        // Compares the stored hotel id with each allowed hotel's id; a match ends
                        // the scan and the fetch is skipped.
                        if (AppPreferences.instance.getHotelId().equals(h.id)) {
                            isChoosedHotelActive = false;
                            break;
                        }
                    }

                    if (isChoosedHotelActive) {
                        new ChatSync.FetchMessagesTask().call();
                    }
                } catch (Exception e) {
                    Logger2.error("HotelInfoPOIBusinessActivity", "Exception!!!", e);
                }
            }
            // If this refresh throws, the outer catch logs the exception and control still reaches
            // the finally block.
            JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
        } catch (Exception e) {
            Logger2.error("HotelInfoPOIBusinessActivity", "Exception!!!", e);
        } finally {
            // quitSafely in finally ends the thread's looper after messages already due are
            // handled, even when a step above threw.
            this.thread.quitSafely();
        }

    }
    public SyncDataRunnable(HotelInfoPOIBusinessActivity activity, HandlerThread thread) {
        this.thread = thread;
    }
}
