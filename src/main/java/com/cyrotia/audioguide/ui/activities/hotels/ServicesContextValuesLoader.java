/*
 * Works out per-hotel boolean context flags for the services activity on a HandlerThread. The
 * flags come first from the "@@"-joined string cached in the "partnersInAlterMode" preference map.
 * When refresh is set, they are then replaced by values fetched from the server, which are written
 * back to the cache and to activity.lastContextValues. It waits a bounded time for the activity's
 * info to load, builds the items from the flags and posts UI actions. The thread is quit on every
 * exit path.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.HandlerThread;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import app.prefs.AppPreferences;
import chat.ActivityActionRunnable;
import chat.DispatchRunnable;
import logging.Logger2;

public final class ServicesContextValuesLoader implements Runnable {
    public final HotelInfoServicesActivity activity;
    public final boolean refresh;
    /**
     * The thread this runnable runs on; run quits it once the work ends.
     */
    public final HandlerThread thread;

    public ServicesContextValuesLoader(HotelInfoServicesActivity hotelInfoServicesActivity, boolean refresh, HandlerThread handlerThread) {
        this.activity = hotelInfoServicesActivity;
        this.refresh = refresh;
        this.thread = handlerThread;
    }

    @Override
    public final void run() {
        HotelInfoServicesActivity activity = this.activity;
        boolean refresh = this.refresh;
        HandlerThread thread = this.thread;
        boolean succeeded;
        try {
            try {
                Map<String, Boolean> contextFlags = new HashMap<>();
                // Cleared before the stored values are read, so an update stored after the read
                // stays flagged for PartnerConfigSyncTask.
                FirebaseService.partnerContextUpdated = false;
                // Without a hotel id or child conditions on the node, both blocks are skipped and
                // the items are built from an empty map.
                if (AppPreferences.instance.getHotelId() != null && activity.node.isHasChildConditions()) {
                    synchronized (FirebaseService.syncLock) {
                        Map<String, String> jsonMap = AppPreferences.instance.getJsonMap("partnersInAlterMode");
                        // A hotel id "42" gives the cache key "42_cv".
                        String key = AppPreferences.instance.getHotelId() + "_cv";
                        String cachedValues = jsonMap.get(key);
                        if (cachedValues != null && !cachedValues.isEmpty()) {
                            // Cached values are stored as key:value pairs joined by "@@"
                            try {
                                for (String pair : cachedValues.split("@@")) {
                                    if (!pair.isEmpty()) {
                                        // Pairs without exactly one colon, such as "a:b:c", are
                                        // skipped. Only the exact text "true" counts as true, so
                                        // "TRUE" becomes false.
                                        String[] keyAndValue = pair.split(":");
                                        if (keyAndValue.length == 2) {
                                            contextFlags.put(keyAndValue[0], keyAndValue[1].equals("true"));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger2.error("HotelInfoServicesActivity", "Exception!!!", e);
                            }
                        }
                    }
                }
                // Only a refresh goes to the network. If the request fails, the cached flags in
                // contextFlags are kept.
                if (AppPreferences.instance.getHotelId() != null && activity.node.isHasChildConditions() && refresh) {
                    try {
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                        ResponseData response = HttpRequestHelper.sendGetRequestInOwnThread("https://audio-tours.example/rest/partner/contextvalues/" + AppPreferences.instance.getHotelId());
                        if (response != null && response.getCode() == 200) {
                            Map body = response.getBody();
                            if (body != null && !body.isEmpty()) {
                                // Sorting by key makes the same values serialise to the same
                                // string. A key that is not a String throws at the cast, and the
                                // surrounding catch logs it.
                                TreeMap<Object, Object> treeMap = new TreeMap<Object, Object>(body);
                                StringBuilder stringBuilder = new StringBuilder();
                                Map<String, Boolean> newValues = new HashMap<>();
                                String serialized = null;
                                try {
                                    for (Map.Entry<Object, Object> entry : treeMap.entrySet()) {
                                        if (entry.getKey() != null && !((String) entry.getKey()).isEmpty()) {
                                            boolean value;
                                            // A null value maps to false but is left out of the
                                            // string. For {a:true, b:null, c:false}, the string is
                                            // "a:true@@c:false", so a later cached read has no
                                            // entry for b.
                                            if (entry.getValue() != null) {
                                                String valueText = entry.getValue().toString();
                                                value = valueText.equals("true");
                                                if (!stringBuilder.toString().isEmpty()) {
                                                    stringBuilder.append("@@");
                                                }
                                                stringBuilder.append((String) entry.getKey());
                                                stringBuilder.append(":");
                                                stringBuilder.append(valueText);
                                            } else {
                                                value = false;
                                            }
                                            newValues.put((String) entry.getKey(), value);
                                        }
                                    }
                                    // An all-empty-key body leaves serialized null, so neither the
                                    // cache nor the flags change.
                                    if (!newValues.isEmpty()) {
                                        serialized = activity.lastContextValues = stringBuilder.toString();
                                    }
                                } catch (Exception e) {
                                    Logger2.error("HotelInfoServicesActivity", "Exception!!!", e);
                                }
                                if (serialized != null) {
                                    try {
                                        synchronized (FirebaseService.syncLock) {
                                            Map<String, String> jsonMap = AppPreferences.instance.getJsonMap("partnersInAlterMode");
                                            jsonMap.put(AppPreferences.instance.getHotelId() + "_cv", serialized);
                                            AppPreferences.instance.putJsonMap(jsonMap, "partnersInAlterMode");
                                        }
                                    } catch (Exception e2) {
                                        Logger2.error("HotelInfoServicesActivity", "Exception!!!", e2);
                                    }
                                    // The fresh values replace the flags even when persisting them
                                    // failed.
                                    contextFlags = newValues;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger2.error("HotelInfoServicesActivity", "Exception!!!", e);
                    }
                }
                // Give the activity up to eight 500 ms waits before building the items
                int i = 1;
                // The loop ends as soon as infoLoaded is true, so the wait is at most 8 × 500 ms =
                // 4 s.
                while (!activity.infoLoaded && i <= 8) {
                    try {
                        Thread.sleep(500L);
                    } catch (Exception ignored) {
                    }
                    i++;
                }
                // Items are built even when infoLoaded is still false after the last wait.
                activity.buildItems(contextFlags);
                activity.self.runOnUiThread(new DispatchRunnable(activity, 5));
                succeeded = true;
            } catch (Exception e3) {
                // Any exception before the items are posted sets the activity's loading flag and
                // is logged.
                activity.loading = true;
                Logger2.error("HotelInfoServicesActivity", "Exception!!!", e3);
                succeeded = false;
            }
        } catch (Throwable th) {
            // An Error still quits the thread and posts the same UI action before it is rethrown.
            thread.quit();
            activity.self.runOnUiThread(new ActivityActionRunnable(activity, 2));
            throw th;
        }
        // The thread is quit first. The same ActivityActionRunnable with 2 is posted whether or
        // not the work succeeded.
        thread.quit();
        if (succeeded) {
            activity.self.runOnUiThread(new ActivityActionRunnable(activity, 2));
        } else {
            activity.self.runOnUiThread(new ActivityActionRunnable(activity, 2));
        }
    }
}
