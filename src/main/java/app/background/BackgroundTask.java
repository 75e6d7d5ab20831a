/*
 * Runs one of two jobs and then quits the HandlerThread it was given, so each instance serves a
 * single job. In mode 0 it fetches the hotel's context values over HTTP, waits until AppData
 * reports an updated container, and then, holding FirebaseService.syncLock, joins the values into
 * one string, advances the hotel's entry in the partnersInAlterMode preference map and saves that
 * map. Whatever the outcome, mode 0 ends by setting FirebaseService.partnerContextState to 3.
 * Every other mode sends chat messages synchronously.
 */
package app.background;

import android.os.HandlerThread;

import app.prefs.AppPreferences;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.chat.ChatSync;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.Map;
import java.util.TreeMap;

import logging.Logger2;

/**
 * Runs one of two jobs on the given HandlerThread, chosen by mode, and quits the thread when done.
 * Mode 0 loads the partner's context values and stores them in the preferences;
 * any other mode runs the chat task.
 */
public final class BackgroundTask implements Runnable {

    /**
     * 0 selects the context-value refresh; every other value selects the chat send.
     */
    public final int mode;
    /**
     * Quit in a finally block at the end of run, whether or not the job succeeded.
     */
    public final HandlerThread thread;

    public BackgroundTask(HandlerThread thread, int mode) {
        this.mode = mode;
        this.thread = thread;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final HandlerThread thread = this.thread;

                // The lock is shared through FirebaseService and is held below around the read,
                // update and write of the preference maps, so that read-modify-write cannot
                // interleave with other code holding the same lock.
                Object syncLock = FirebaseService.syncLock;
                try {
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    // A null response, any code other than 200, or a null or empty body skips
                    // straight to the finally block.
                    ResponseData response = HttpRequestHelper.sendGetRequestInOwnThread("https://partner-api.example/rest/partner/contextvalues/"
                            + AppPreferences.instance.getHotelId());
                    if (response != null && response.getCode() == 200) {
                        Map<String, Object> cvMap = response.getBody();
                        if(cvMap != null && !cvMap.isEmpty()) {
                            // Sorted copy of the context values
                            cvMap = new TreeMap<String, Object>(cvMap);

                            boolean allFound = false;
                            boolean globalCvFound = false;
                            int attempts = 0;

                            // Waits up to 100 times one second for the container to be updated
                            while (!allFound && attempts < 100) {
                                attempts++;
                                if (AppData.getInstance().getContainer() != null && AppData.getInstance().getWasContainerUpdated()) {
                                    synchronized (syncLock) {
                                        // Maps each hotel id to the key of the context value to
                                        // watch. A hotel with no entry leaves previousCvGlobal
                                        // null, so globalCvFound stays false.
                                        Map<String, String> previousCvMap = AppPreferences.instance.getJsonMap("secondsConditionsMap");
                                        String previousCvGlobal = null;

                                        if(previousCvMap.get(AppPreferences.instance.getHotelId()) != null) {
                                            previousCvGlobal = previousCvMap.get(AppPreferences.instance.getHotelId());
                                        }

                                        // Holds each hotel's state string under the hotel id, and
                                        // its joined context values under the hotel id plus "_cv".
                                        Map<String, String> alterModeMap = AppPreferences.instance.getJsonMap("partnersInAlterMode");

                                        StringBuilder sb = new StringBuilder();
                                        String value;
                                        for (Map.Entry<String, Object> entry : cvMap.entrySet()) {
                                            // Entries with a null key or value are left out of the
                                            // joined string.
                                            if (entry.getKey() == null || entry.getValue() == null) {
                                                continue;
                                            }
                                            value = entry.getValue().toString();
                                            // The separator goes before every entry except the
                                            // first. For sorted values {a=1, b=true} the result is
                                            // a:1@@b:true.
                                            if(!sb.toString().isEmpty()) {
                                                sb.append("@@");
                                            }
                                            sb.append(entry.getKey());
                                            sb.append(":");
                                            sb.append(value);

                                            if(previousCvGlobal != null) {
                                                if(entry.getKey().equals(previousCvGlobal)) {
                                                    // The match is on the string form, so both Boolean
                                                    // true and the string "true" count.
                                                    if(value.equals("true")) {
                                                        globalCvFound = true;
                                                    }
                                                }
                                            }
                                        }
                                        // Only two transitions happen: state_0 becomes state_1
                                        // when the watched value is true, and state_2 becomes
                                        // state_3 when it is not. Any other state, or no entry for
                                        // the hotel, is left unchanged.
                                        if(globalCvFound) {
                                            if(alterModeMap.get(AppPreferences.instance.getHotelId()) != null) {
                                                String prevState = alterModeMap.get(AppPreferences.instance.getHotelId());
                                                if(prevState.equals("state_0")) {
                                                    alterModeMap.put(AppPreferences.instance.getHotelId(), "state_1");
                                                }
                                            }
                                        } else {
                                            if(alterModeMap.get(AppPreferences.instance.getHotelId()) != null) {
                                                String prevState = alterModeMap.get(AppPreferences.instance.getHotelId());
                                                if(prevState.equals("state_2")) {
                                                    alterModeMap.put(AppPreferences.instance.getHotelId(), "state_3");
                                                }
                                            }
                                        }
                                        // The joined values are stored even when no state changed,
                                        // and the whole map is written back in one call.
                                        alterModeMap.put(AppPreferences.instance.getHotelId() + "_cv", sb.toString());
                                        AppPreferences.instance.putJsonMap(alterModeMap, "partnersInAlterMode");
                                        allFound = true;
                                    }

                                    FirebaseService.partnerContextUpdated = true;
                                } else {
                                    try {
                                        // An interrupt is swallowed; the loop carries on and the
                                        // interrupted pass still counts as an attempt.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException ignored) { }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.error("FirebaseService", "Exception!!!", e);
                } finally {
                    // Reached on every path, including a failed request, an empty body, an
                    // exception or a wait that ran out.
                    FirebaseService.partnerContextState.set(3);
                    // quit drops pending messages, unlike quitSafely in the chat branch, which
                    // lets messages that are already due run first.
                    thread.quit();
                }
                return;
            }

            default: {
                final HandlerThread thread = this.thread;
                try {
                    // Runs the send synchronously on the current thread with a null argument. Any
                    // exception is logged and the thread still quits.
                    new ChatSync.SendMessagesTask(null).call();
                } catch (Exception e) {
                    Logger2.error("ChatRoomProfileActivity", "Exception!!!", e);
                } finally {
                    thread.quitSafely();
                }
                return;
            }
        }
    }
}
