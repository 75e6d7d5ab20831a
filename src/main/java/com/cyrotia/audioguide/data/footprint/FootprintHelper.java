/*
 * Stores footprint QR codes and visit records. A footprint string carries a partner id, a table id
 * and a Base64 event name. getFootprintStringFromFields builds it, and getFootprintFieldsFromQr
 * parses it back. Visit records go into one SQLite file: a local table that keeps them, and a
 * server table that acts as an upload queue drained by sendVisitInfoToServer. Visitors are kept in
 * a third table, keyed by their id.
 */
package com.cyrotia.audioguide.data.footprint;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prefs.AppPreferences;

import app.settings.AppState;

public class FootprintHelper {
    public final static String PARTNER_ID_KEY = "partnerId";
    public final static String TABLE_ID_KEY = "tableId";
    public final static String EVENT_NAME_KEY = "eventName";
    public final static String QR_STRING_KEY = "qrString";

    public static final String LOCAL_VISIT_INFO_TABLE_NAME = "localVisitInfo";
    public static final String SERVER_VISIT_INFO_TABLE_NAME = "serverVisitInfo";
    public static final String VISITORS_TABLE_NAME = "visitors";

    /**
     * Turns "dash" back into "-" across the whole string, then splits on "_". Segment 0 is the URL
     * prefix and segments 1 to 3 are the fields; extra segments are ignored and fewer than four
     * throw. For example, ".../mobileapp?footprint_adashb_7_SGk=" gives partner "a-b", table "7"
     * and event "Hi".
     */
    public static Map<String, String> getFootprintFieldsFromQr(String qrString) {
        Map<String, String> result = new HashMap<>();

        qrString = qrString.replace("dash", "-");
        String[] additionalParams = qrString.split("_");
        result.put(PARTNER_ID_KEY, additionalParams[1]);
        result.put(TABLE_ID_KEY, additionalParams[2]);

        String eventName = additionalParams[3];
        // This is done only after the split, because the encoder spelled out "_" so it would not
        // act as a separator.
        eventName = eventName.replace("underscore", "_");
        eventName = new String(Base64.decode(eventName, Base64.URL_SAFE | Base64.NO_WRAP), Charset.forName("UTF-8"));
        result.put(EVENT_NAME_KEY, eventName);

        return result;
    }

    /**
     * Returns null when no code has been stored.
     */
    public static String getFootprintQR() {
        return AppPreferences.instance.preferences.getString(QR_STRING_KEY, null);
    }

    public static String getFootprintStringFromFields(String partnerId, String tableId, String eventName) {
        String base64EventName = Base64.encodeToString(eventName.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
        base64EventName = base64EventName.replace("_", "underscore");

        String footprintString = "https://walks.example/mobileapp?footprint_" + partnerId + "_" + tableId + "_" + base64EventName;

        footprintString = footprintString.replace("-","dash");

        return footprintString;
    }

    public static void storeFootprintQR(String qrString) {
        // commit writes synchronously and blocks until the value is saved.
        AppPreferences.instance.preferences.edit().putString(QR_STRING_KEY, qrString).commit();
    }

    /**
     * Saves the same record under its id to both tables, so it stays in the local one after upload
     * removes it from the queue.
     */
    public static void addVisitInfo(VisitInfo visitInfo) {
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalVisitInfoDBPath(), LOCAL_VISIT_INFO_TABLE_NAME, visitInfo, visitInfo.getId());
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalVisitInfoDBPath(), SERVER_VISIT_INFO_TABLE_NAME, visitInfo, visitInfo.getId());
    }

    public static void addVisitor(Visitor visitor) {
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME, visitor, visitor.getId());
    }

    public static boolean checkFootprintQr(String qrString) {
        boolean result = false;

        try {
            Map<String, String> footprintParams = getFootprintFieldsFromQr(qrString);

            // A successful parse always yields three keys, so this is true whenever parsing does
            // not throw. A null string, too few segments or bad Base64 returns false.
            if (footprintParams.values().size() == 3) {
                result = true;
            }
        }
        catch (Exception ex) {
        }
        return result;
    }

    public static Map<String, VisitInfo> getVisitInfos() {
        return SQLiteHelper.getAllItemsFromTable(ResourceProvider.getLocalVisitInfoDBPath(), LOCAL_VISIT_INFO_TABLE_NAME, VisitInfo.class);
    }

    public static Visitor getVisitor(String visitorId) {
        return SQLiteHelper.getItemFromTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME, Visitor.class, visitorId);
    }

    public static List<Visitor> getVisitors() {
        return new ArrayList<>(SQLiteHelper.getAllItemsFromTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME, Visitor.class).values());
    }

    public static void removeVisitor(String visitorId) {
        SQLiteHelper.removeObjectFromTable(ResourceProvider.getLocalVisitInfoDBPath(), VISITORS_TABLE_NAME, visitorId);
    }

    /**
     * Returns early with no mobile data or an empty queue; otherwise each call starts its own
     * worker thread.
     */
    public static void sendVisitInfoToServer() {
        if (!AppState.isMobileDataConnected()) {
            return;
        }

        final String dpPath = ResourceProvider.getLocalVisitInfoDBPath();
        Map<String, VisitInfo> visitInfos = SQLiteHelper.getAllItemsFromTable(dpPath, SERVER_VISIT_INFO_TABLE_NAME, VisitInfo.class);
        if (visitInfos.isEmpty()) {
            return;
        }

        final HandlerThread handlerThread = new HandlerThread("sendVisitInfoTread");
        handlerThread.start();
        Handler sendFootprintHandler = new Handler(handlerThread.getLooper());

        sendFootprintHandler.post(new Runnable() {
            @Override
            public void run() {
                // Re-read on the worker so changes since the check above are included.
                Map<String, VisitInfo> visitInfos = SQLiteHelper.getAllItemsFromTable(dpPath, SERVER_VISIT_INFO_TABLE_NAME, VisitInfo.class);

                for (VisitInfo visitInfo : visitInfos.values()) {
                    ResponseHolder responseHolder;
                    String requestUrl;

                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    requestUrl = "https://api.walks.example/rest/health/myvisits";
                    responseHolder = HttpRequestHelper.sendHttpRequest(requestUrl, visitInfo, ResponseData.class);
                    // Drops a record when the holder has neither a response nor a code, or when
                    // the server answers 409 Conflict. Any other outcome, including a null holder,
                    // keeps it queued for a later call.
                    if ((responseHolder != null && responseHolder.getResponse() == null && responseHolder.getResponseCode() == null)
                            || (responseHolder != null && responseHolder.getResponseCode() != null && responseHolder.getResponseCode().equals(String.valueOf(HttpURLConnection.HTTP_CONFLICT)))) {
                        SQLiteHelper.removeObjectFromTable(dpPath, SERVER_VISIT_INFO_TABLE_NAME, visitInfo.getId());
                    }
                }
                // Ends the thread after this single task.
                handlerThread.quit();
            }
        });
    }

    /**
     * Replaces the record with the same id.
     */
    public static void updateVisitor(Visitor visitor) {
        removeVisitor(visitor.getId());
        addVisitor(visitor);
    }
}
