/*
 * Polls partner context values for the current hotel and rebuilds the services activity's items
 * when they change. In HTTP mode it fetches the values, serializes them as sorted key:value pairs
 * joined by @@, and stores them in the partnersInAlterMode preference map under hotelId_cv. In
 * Firebase mode it waits for FirebaseService.partnerContextUpdated and reads what is already
 * stored. In both modes the stored string is parsed into booleans under FirebaseService.syncLock,
 * loading is cleared, buildItems runs and a runnable is posted to the UI thread. The loop ends
 * when the activity is stopped or another thread has become the current one.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.HandlerThread;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import chat.ErrorDispatchRunnable;
import chat.ErrorReportRunnable;
import chat.LoadDataRunnable;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

/**
 * Каждые 5 секунд, пока поток актуален, обновляет значения контекста партнёров
 */
public final class PartnerConfigSyncTask implements Runnable {
    /**
     * Activity whose isStopped, loading and lastContextValues fields steer and record each pass;
     * its self activity receives the UI-thread runnables.
     */
    public final HotelInfoServicesActivity activity;
    /**
     * Its name decides whether this loop is still the current one, and it is quit when run
     * returns.
     */
    public final HandlerThread handlerThread;
    /**
     * True selects the Firebase branch and false the HTTP polling branch, fixed for the life of
     * the task.
     */
    public final boolean useFirebase;

    public PartnerConfigSyncTask(HotelInfoServicesActivity hotelInfoServicesActivity, HandlerThread handlerThread, boolean useFirebase) {
        this.activity = hotelInfoServicesActivity;
        this.handlerThread = handlerThread;
        this.useFirebase = useFirebase;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HotelInfoServicesActivity hotelInfoServicesActivity = this.activity;
        HandlerThread handlerThread = this.handlerThread;
        boolean useFirebase = this.useFirebase;
        try {
        // Each pass first checks for a stop, then requires the handler thread's name to contain
        // AppData's last thread name. Once a different name is recorded, this loop falls to the
        // final else and ends.
        while (true) {
            if (hotelInfoServicesActivity.isStopped) {
                break;
            }
            else if (handlerThread.getName().contains(AppData.getInstance().getLastThreadName_1())) {
                try {
                    // The 5 s wait comes before each check; an interrupt only shortens it and does
                    // not end the loop.
                    Thread.sleep(5000);
                } catch (InterruptedException unused) {
                }
                // While loading is false nothing is fetched and the loop just keeps waiting in 5 s
                // steps. A pass that rebuilds the items sets loading false, so no further work is
                // done until it is true again.
                if (hotelInfoServicesActivity.loading) {
                    try {
                        if (!useFirebase) {
                            // Without a mobile data connection, ErrorDispatchRunnable with code 2
                            // is posted to the UI thread and loading stays true, so the next pass
                            // tries again.
                            if (!AppState.isMobileDataConnected()) {
                                hotelInfoServicesActivity.self.runOnUiThread(new ErrorDispatchRunnable(hotelInfoServicesActivity, 2));
                            } else {
                                try
                                {
                                    boolean changed = false;
                                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                    ResponseData response = HttpRequestHelper.sendGetRequestInOwnThread("https://partner-api.example/rest/partner/contextvalues/" + AppPreferences.instance.getHotelId());
                                    // Only a 200 response with a non-empty body can mark a change;
                                    // any other result leaves loading true for a retry.
                                    if (response != null && response.getCode() == 200) {
                                        Map body = response.getBody();
                                        if (body != null && !body.isEmpty()) {
                                            // Copying into a TreeMap orders entries by key, so the
                                            // same values always serialize to the same string and
                                            // the comparison below does not depend on the response
                                            // map's order.
                                            TreeMap treeMap = new TreeMap(body);
                                            synchronized (FirebaseService.syncLock) {
                                                Map<String, String> jsonMap = AppPreferences.instance.getJsonMap("partnersInAlterMode");
                                                StringBuilder sb = new StringBuilder();
                                                // Example: {wifi=true, bar=false} becomes
                                                // bar:false@@wifi:true; entries with a null key or
                                                // value are skipped, and @@ goes only between pairs.
                                                for (Map.Entry entry : (Set<Map.Entry>) treeMap.entrySet()) {
                                                    if (!(entry.getKey() == null || entry.getValue() == null)) {
                                                        String value = entry.getValue().toString();
                                                        if (!sb.toString().isEmpty()) {
                                                            sb.append("@@");
                                                        }
                                                        sb.append((String) entry.getKey());
                                                        sb.append(":");
                                                        sb.append(value);
                                                    }
                                                }
                                                String serialized = sb.toString();
                                                // A null last value is treated as empty, so the
                                                // first non-empty serialization counts as a change.
                                                if (hotelInfoServicesActivity.lastContextValues == null) {
                                                    hotelInfoServicesActivity.lastContextValues = "";
                                                }
                                                // Only a changed string is written back and
                                                // remembered; an identical one leaves changed false,
                                                // and the items are not rebuilt.
                                                if (!serialized.equals(hotelInfoServicesActivity.lastContextValues)) {
                                                    jsonMap.put(AppPreferences.instance.getHotelId() + "_cv", serialized);
                                                    AppPreferences.instance.putJsonMap(jsonMap, "partnersInAlterMode");
                                                    hotelInfoServicesActivity.lastContextValues = serialized;
                                                    changed = true;
                                                }
                                            }
                                        }
                                    }
                                    // The values are read back from preferences rather than from
                                    // treeMap, so both modes parse the same stored form.
                                    if (changed) {
                                        HashMap<String, Boolean> contextValues = new HashMap<>();
                                        synchronized (FirebaseService.syncLock) {
                                            Map<String, String> jsonMap = AppPreferences.instance.getJsonMap("partnersInAlterMode");
                                            String stored = jsonMap.get(AppPreferences.instance.getHotelId() + "_cv");
                                            if (stored != null && !stored.isEmpty()) {
                                                try {
                                                    for (String pair : stored.split("@@")) {
                                                        if (!pair.isEmpty()) {
                                                            // Pairs that do not split into exactly two parts on
                                                            // ':' are dropped. A value counts as true only when
                                                            // it is exactly "true", so a:true@@b:1 gives a=true
                                                            // and b=false.
                                                            String[] parts = pair.split(":");
                                                            if (parts.length == 2) {
                                                                contextValues.put(parts[0], parts[1].equals("true"));
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    Logger2.error("HotelInfoServicesActivity", "Exception!!!", ex);
                                                }
                                            }
                                        }
                                        // loading is cleared before buildItems, which runs on this
                                        // thread; only the follow-up ErrorReportRunnable with code
                                        // 4 goes through runOnUiThread.
                                        hotelInfoServicesActivity.loading = false;
                                        hotelInfoServicesActivity.buildItems(contextValues);
                                        hotelInfoServicesActivity.self.runOnUiThread(new ErrorReportRunnable(hotelInfoServicesActivity, 4));
                                    }
                                }
                                catch (Exception e) {
                                    Logger2.error("HotelInfoServicesActivity", "Exception!!!", e);
                                }
                            }
                        } else {
                            // The flag is cleared as soon as it is seen, and the stored values are
                            // parsed the same way as in HTTP mode.
                            if (FirebaseService.partnerContextUpdated) {
                                FirebaseService.partnerContextUpdated = false;
                                HashMap<String, Boolean> contextValues = new HashMap<>();
                                synchronized (FirebaseService.syncLock) {
                                    Map<String, String> jsonMap = AppPreferences.instance.getJsonMap("partnersInAlterMode");
                                    String stored = jsonMap.get(AppPreferences.instance.getHotelId() + "_cv");
                                    if (stored != null && !stored.isEmpty()) {
                                        try {
                                            for (String pair : stored.split("@@")) {
                                                if (!pair.isEmpty()) {
                                                    String[] parts = pair.split(":");
                                                    if (parts.length == 2) {
                                                        contextValues.put(parts[0], parts[1].equals("true"));
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Logger2.error("HotelInfoServicesActivity", "Exception!!!", ex);
                                        }
                                    }
                                }
                                hotelInfoServicesActivity.loading = false;
                                hotelInfoServicesActivity.buildItems(contextValues);
                                // Firebase mode posts LoadDataRunnable with code 3 instead of HTTP
                                // mode's ErrorReportRunnable.
                                hotelInfoServicesActivity.self.runOnUiThread(new LoadDataRunnable(hotelInfoServicesActivity, 3));
                            } else if (!AppState.isMobileDataConnected()) {
                                hotelInfoServicesActivity.self.runOnUiThread(new ErrorDispatchRunnable(hotelInfoServicesActivity, 2));
                            }
                        }
                    }
                    catch (Exception ex2) {
                        Logger2.error("HotelInfoServicesActivity", "Exception!!!", ex2);
                    }
                    finally
                    {
                        // In HTTP mode the flag is cleared after every loading pass, even if it
                        // failed. In Firebase mode it is cleared when it is read.
                        if (!useFirebase) {
                            FirebaseService.partnerContextUpdated = false;
                        }
                    }
                } else {
                    continue;
                }
            } else {
                break;
            }
        }
        }
        catch (Exception innerException) {
            Logger2.error("HotelInfoServicesActivity", "Exception!!!", innerException);
        }
        finally
        {
            // Quitting here ends the handler thread whichever way the loop exits, including
            // through an exception.
            handlerThread.quit();
        }
    }
}
