/*
 * Polls the server's download-history endpoint every 30 seconds on a HandlerThread while a
 * WebActivity2 is open. Each run sends the current language with the stored token and compares the
 * returned partner count with the activity's localPartnerCount. When the server has more, it
 * pushes the list to AGActionBarActivity.updatePartnersData and marks the activity as finishing.
 * The activity's finishing flag is shared state: once it is true, the next check quits the thread
 * instead of re-posting this Runnable.
 */
package app.ui.handlers;

import android.os.Handler;
import android.os.HandlerThread;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.mtg.model.misc.DownloadPartnerInfo;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.HashMap;
import java.util.List;

import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

public class DownloadHistoryPoller implements Runnable {
    public final WebActivity2 activity;
    public final HandlerThread thread;
    public final Handler handler;

    public DownloadHistoryPoller(WebActivity2 activity, HandlerThread thread, Handler handler) {
        this.activity = activity;
        this.thread = thread;
        this.handler = handler;
    }

    @Override
    public void run() {
        // If the activity is finishing, or the thread's name no longer contains AppData's
        // getLastThreadName_3 value, control skips to the quit at the end and nothing is
        // rescheduled.
        if (!activity.finishing && thread.getName().contains(AppData.getInstance().getLastThreadName_3())) {
            try {
                ResponseHolder holder;
                boolean connected = AppState.isMobileDataConnected();
                // Without a mobile data connection no request is made, and the poll is re-posted
                // below unless finishing is already true.
                if (connected) {
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    HashMap params = new HashMap();
                    params.put("language", AppPreferences.instance.getCurrentLanguage());
                    holder = HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/getDownloadHistory", params, QRCodeData.class);
                    if (holder != null && holder.getResponse() != null && ((QRCodeData) holder.getResponse()).getDownloadPartnerHistory() != null) {
                        List<DownloadPartnerInfo> history = ((QRCodeData) holder.getResponse()).getDownloadPartnerHistory();
                        if (history != null && !history.isEmpty()) {
                            // Example: local 2 and server 3 updates the partners and stops; server
                            // 2 only records the count and polls again.
                            activity.serverPartnerCount = history.size();
                            if (activity.serverPartnerCount > activity.localPartnerCount) {
                                QRResponseDataHolder dataHolder = new QRResponseDataHolder();
                                dataHolder.setDownloadPartnerHistory(history);
                                AGActionBarActivity.updatePartnersData(dataHolder);
                                activity.finishing = true;
                            }
                        } else {
                            // An empty history list stops polling without an update; a null
                            // holder, response or list skips this block and keeps polling.
                            activity.finishing = true;
                        }
                    }
                }

                if (activity.finishing) {
                    thread.quit();
                    return;
                }

                // Re-posting this same Runnable on the thread's handler is what forms the loop.
                handler.postDelayed(this, 30000L);
                return;
            } catch (Exception e) {
                Logger2.error("WebActivity2", "Exception!!!", e);
            } catch (Error e) {
                Logger2.error("WebActivity2", "Exception!!!", e);
            }
        }

        thread.quit();
    }
}
