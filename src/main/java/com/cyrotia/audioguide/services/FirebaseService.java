/*
 * Receives Firebase Cloud Messaging pushes and turns them into app actions, and offers static
 * helpers that the rest of the app calls for partner notifications. Notifications fetched by
 * synchronizeNotifications are either shown as a custom system notification or only stored. Both
 * paths write a serialized copy into preferences and a push-history row, which sendPushStatistics
 * later reports and then marks or prunes. Data messages carry either partner context values, which
 * applyPartnerContextValues applies to a per-hotel state map in preferences, or a partner chat
 * signal. Network work runs either on a new HandlerThread per call or as WorkManager jobs that
 * need connectivity, and the static syncLock serializes the push-history database and the partner
 * state map across those threads.
 */
package com.cyrotia.audioguide.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;


import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.workers.NotificationsUpdateWorker;
import com.cyrotia.audioguide.workers.RegisterDeviceWorker;
import com.cyrotia.audioguide.workers.SubscribeWorker;
import com.cyrotia.audioguide.workers.SubscribeWorkerBatch;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.audioguide.workers.UnsubscribeWorker;
import com.cyrotia.model.Notification;
import com.cyrotia.model.NotificationCriteria;
import com.cyrotia.model.NotificationList;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.background.BackgroundTask;

import app.bus.EngineHolder;

import app.ui.handlers.ServiceCommandListener;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import filter.PushHistoryItem;

import app.prefs.AppPreferences;

import app.settings.AppState;

import logging.Logger2;


/**
 * All helpers are static and reach a Context through AGApplication.instance, so workers and
 * background threads can call them without a service instance; only onMessageReceived and
 * onNewToken run as the messaging service itself.
 */
public class FirebaseService extends FirebaseMessagingService {
    /**
     * Held while reading or writing the push-history database and while doing the
     * read-modify-write of the partnersInAlterMode preference map, so the HandlerThreads started
     * here and the incoming-message thread do not interleave those updates.
     */
    public static final Object syncLock = new Object();
    /**
     * Set to true once a non-empty set of partner context values has been processed; nothing in
     * this class resets it.
     */
    public static volatile boolean partnerContextUpdated;
    /**
     * Wall-clock millis at which the last partner_chat data message arrived.
     */
    public static volatile long lastPartnerChatTime;

    /**
     * Progress flags for the background flows. This class only ever writes 0 and 3 to them: 0 when
     * a flow bails out or fails, 3 at the points described at each site. subscriptionState is not
     * written here.
     */
    public static volatile AtomicInteger notificationsUpdateState = new AtomicInteger(0);
    public static volatile AtomicInteger partnerContextState = new AtomicInteger(0);
    public static volatile AtomicInteger subscriptionState = new AtomicInteger(0);

    /**
     * Builds a custom-layout notification from the payload, records the payload as JSON in
     * preferences, posts it, and logs it to push history. Tapping it opens
     * HotelInfoInformationActivity with the JSON, owner id and title as extras. The hashCode of
     * the push id is both the PendingIntent request code and the notification id, so a repeated
     * push id replaces the earlier notification instead of adding another.
     */
    public static void showNotification(Notification notification)
    {
        RemoteViews remoteViews = new RemoteViews(AGApplication.instance.getPackageName(), R.layout.custom_push);
        String ownerInfo = AGApplication.instance.getString(R.string.unknown_partner);

        // A null owner info falls back to the localized unknown-partner string.
        remoteViews.setTextViewText(R.id.hotelName, notification.getOwnerInfo() != null ? notification.getOwnerInfo() : ownerInfo);
        remoteViews.setTextViewText(com.google.firebase.R.id.title, notification.getTitle());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The description is HTML; API 24 and later take the mode flag, older releases use the
            // single-argument overload.
            remoteViews.setTextViewText(com.google.firebase.R.id.text, Html.fromHtml(notification.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            remoteViews.setTextViewText(com.google.firebase.R.id.text, Html.fromHtml(notification.getDescription()));
        }
        // The time shown is when the notification is displayed, not a server time, formatted
        // day.month.year with a 24-hour clock.
        remoteViews.setTextViewText(R.id.date, new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN).format(new Date()));

        // The push is wrapped as a NodeDoc so the detail activity can render it like a content
        // node, and the wrapper carries the push id.
        NodeDoc nodeDoc = new NodeDoc();
        nodeDoc.name = notification.getTitle();
        nodeDoc.description = notification.getDescription();
        if (notification.getImageUrls() != null) {
            nodeDoc.photos = notification.getImageUrls().toArray();
        }
        NodeDocWrapper docWrapper = new NodeDocWrapper(nodeDoc);
        docWrapper.setId(notification.getId());

        Bundle B = new Bundle();
        String json = new Gson().toJson(docWrapper);

        // The JSON is added only if that exact string is absent, so an identical redelivered
        // payload is kept once, while any field difference produces a second entry.
        if (!AppPreferences.instance.getNotificationsSet().contains(json)) {
            AppPreferences.instance.addNotification(json);
        }

        Intent push_info_intent = new Intent(AGApplication.instance, HotelInfoInformationActivity.class);
        push_info_intent.setAction(Intent.ACTION_MAIN);
        B.putString("json_node", json);
        B.putString("owner_id", notification.getOwnerId());
        B.putString("activityTitle", notification.getTitle());
        push_info_intent.putExtras(B);
        push_info_intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The flag is plain NEW_TASK when the stored set is empty, and NEW_TASK with CLEAR_TOP
        // otherwise, so activities above an existing target are cleared.
        push_info_intent.setFlags(AppPreferences.instance.getNotificationsSet().isEmpty() ? Intent.FLAG_ACTIVITY_NEW_TASK : (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // FLAG_ONE_SHOT lets the intent fire once. FLAG_IMMUTABLE exists only from API 23, hence
        // the version split.
        PendingIntent push_info_pending_intent =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        PendingIntent.getActivity(AGApplication.instance, notification.getId().hashCode(), push_info_intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE) :
                        PendingIntent.getActivity(AGApplication.instance, notification.getId().hashCode(), push_info_intent, PendingIntent.FLAG_ONE_SHOT);

        // The app name string serves as the channel id, so every partner notification shares one
        // channel.
        String CHANNEL_ID = AGApplication.instance.getString(R.string.app_name_any);
        int NOTIFICATION_ID = notification.getId().hashCode();

        Uri ringTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AGApplication.instance, CHANNEL_ID);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(ringTone);
        mBuilder.setContentIntent(push_info_pending_intent);
        mBuilder.setContent(remoteViews);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_launcher_any);
        }

        NotificationManager nm = (NotificationManager) AGApplication.instance.getSystemService(NOTIFICATION_SERVICE);
        // Channels are required from API 26. This one is created on every call, with the current
        // title as its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, notification.getTitle(), NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);
        }

        nm.notify(NOTIFICATION_ID, mBuilder.build());

        // History is written only after posting, so an exception earlier in this method leaves no
        // history row.
        saveToPushHistory(notification);
    }

    /**
     * Does the same JSON recording and push-history insert as showNotification but posts nothing.
     * synchronizeNotifications uses it when showSystemNotfication is false.
     */
    public static void storeNotification(Notification notification)
    {
        NodeDoc nodeDoc = new NodeDoc();
        nodeDoc.name = notification.getTitle();
        nodeDoc.description = notification.getDescription();
        if (notification.getImageUrls() != null) {
            nodeDoc.photos = notification.getImageUrls().toArray();
        }
        NodeDocWrapper docWrapper = new NodeDocWrapper(nodeDoc);
        docWrapper.setId(notification.getId());

        String json = new Gson().toJson(docWrapper);

        if (!AppPreferences.instance.getNotificationsSet().contains(json)) {
            AppPreferences.instance.addNotification(json);
        }

        saveToPushHistory(notification);
    }

    /**
     * Starts the partner context fetch on its own HandlerThread, and the random prefix gives
     * concurrent calls distinct thread names. Without connectivity, a chosen hotel or a session
     * token, it sets partnerContextState to 0 and returns. The thread and 0 are handed to
     * BackgroundTask.
     */
    public static void requestPartnerContextValues()
    {
        if(!AppState.isMobileDataConnected() || AppPreferences.instance.getHotelId() == null || HotelInfoPreferences.getToken().isEmpty()) {
            partnerContextState.set(0);
            return;
        }

        String threadName = AppData.getInstance().getRandomString() + "_" + "makeRequestForPartnerContextValues";

        final HandlerThread handlerThread = new HandlerThread(threadName);
        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new BackgroundTask(handlerThread, 0));
    }

    /**
     * Applies one partner_context_values payload to the stored state of the current hotel. Under
     * syncLock it joins every key:value pair except system_message into one string and checks
     * whether the hotel's configured alter condition has the value "true". It then moves the
     * hotel's entry in partnersInAlterMode from state_0 to state_1 if so, or from state_2 to
     * state_3 if not; other states stay. A transition sends the matching engine command outside
     * the lock. Without a hotel id the state becomes 0; otherwise the finally block always sets 3,
     * even for an empty map.
     */
    public static void applyPartnerContextValues(Map<String, String> receivedContextValues)
    {
        boolean setPartnerInAlterMode = false;
        boolean setPartnerInBaseMode = false;

        String currentHotelId = AppPreferences.instance.getHotelId();
        if(currentHotelId == null) {
            partnerContextState.set(0);
            return;
        }
        try {
            if (!receivedContextValues.isEmpty()) {
                // TreeMap sorts the keys, so the joined string does not depend on delivery order:
                // {b=x, a=true} gives "a:true@@b:x".
                TreeMap<String, String> treeMap = new TreeMap<>(receivedContextValues);

                // Stored state changes only once the container exists and has been updated.
                // Otherwise the values are dropped, but partnerContextUpdated still becomes true.
                if(AppData.getInstance().getContainer() != null && AppData.getInstance().getWasContainerUpdated()) {
                    synchronized (FirebaseService.syncLock) {
                        String currentAlterCondition = null;
                        // Maps a hotel id to the name of the key whose "true" value switches that
                        // partner to alter mode.
                        HashMap<String, String> secondsConditionsMap = (HashMap<String, String>) AppPreferences.instance.getJsonMap("secondsConditionsMap");
                        if (secondsConditionsMap.get(AppPreferences.instance.getHotelId()) != null) {
                            currentAlterCondition = secondsConditionsMap.get(AppPreferences.instance.getHotelId());
                        }
                        boolean containsAlterConditionWithTrueValue = false;
                        String conditionValues = "";
                        HashMap<String, String> partnersInAlterModeMap = (HashMap<String, String>) AppPreferences.instance.getJsonMap("partnersInAlterMode");
                        StringBuilder conditionValuesBuilder = new StringBuilder();
                        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                            if (entry.getKey() != null && entry.getValue() != null && !entry.getKey().equals("system_message")) {
                                String value = entry.getValue();
                                if (!conditionValuesBuilder.toString().isEmpty()) {
                                    conditionValuesBuilder.append("@@");
                                }
                                conditionValuesBuilder.append(entry.getKey()).append(":").append(value);
                                // Matching is exact. With condition key c1, the payload {c1=true}
                                // sets the flag, but {c1=TRUE} or a payload without c1 does not.
                                if (currentAlterCondition != null && entry.getKey().equals(currentAlterCondition)) {
                                    if (value.equals("true")) {
                                        containsAlterConditionWithTrueValue = true;
                                    }
                                }
                            }
                        }
                        String partnerState = partnersInAlterModeMap.get(AppPreferences.instance.getHotelId());
                        if (containsAlterConditionWithTrueValue) {
                            // Only state_0 and state_2 trigger a move, so later payloads with the
                            // same value send no further command once the state has reached
                            // state_1 or state_3. A hotel with no entry never changes.
                            if (partnerState != null && partnerState.equals("state_0")) {
                                partnersInAlterModeMap.put(AppPreferences.instance.getHotelId(), "state_1");
                                setPartnerInAlterMode = true;
                            }
                        } else {
                            if (partnerState != null && partnerState.equals("state_2")) {
                                partnersInAlterModeMap.put(AppPreferences.instance.getHotelId(), "state_3");
                                setPartnerInBaseMode = true;
                            }
                        }
                        conditionValues = conditionValuesBuilder.toString();
                        // The joined values are saved in the same map under the hotel id plus
                        // "_cv", on every pass through this block.
                        partnersInAlterModeMap.put(AppPreferences.instance.getHotelId() + "_cv", conditionValues);
                        AppPreferences.instance.putJsonMap(partnersInAlterModeMap, "partnersInAlterMode");
                    }
                }
                // Commands run after the lock is released. If no engine exists, the state change
                // is still persisted but no command is sent.
                if (setPartnerInAlterMode) {
                    EngineHolder engineHolder = EngineHolder.getInstance();
                    if (engineHolder != null && engineHolder.engine != null) {
                        ((ServiceCommandListener) engineHolder.engine).onCommand("setPartnerInAlterMode");
                    }
                }
                else if (setPartnerInBaseMode) {
                    EngineHolder engineHolder = EngineHolder.getInstance();
                    if (engineHolder != null && engineHolder.engine != null) {
                        ((ServiceCommandListener) engineHolder.engine).onCommand("setPartnerInBaseMode");
                    }
                }
                partnerContextUpdated = true;
            }
        }
        catch (Exception e) {
            Logger2.logException("FirebaseService", "Exception!!!", e);
        }
        finally {
            partnerContextState.set(3);
        }
    }

    /**
     * Creates a history entry stamped with the current time and with statsSent false, then passes
     * it to the database's insert-or-update call. sendPushStatistics later picks up entries whose
     * statsSent is false.
     */
    public static void saveToPushHistory(Notification notification) {
        PushHistoryItem pushHistoryItem = new PushHistoryItem();
        pushHistoryItem.deliveredTime = (new Date()).getTime();
        pushHistoryItem.statsSent = false;
        pushHistoryItem.notification = notification;

        PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
        pushHistoryDB.insertOrUpdateHotelNotificationAndImageUrls(pushHistoryItem);
    }

    /**
     * Reports the delivery and read times of unreported history entries to the server in one JSON
     * array, and marks those ids as reported when the post succeeds. Entries that were already
     * reported are pruned once read or past the age cutoff, whether or not the post succeeds.
     * Returns early without a session token or with an empty history. The database read and all
     * writes take syncLock, but the HTTP call does not.
     */
    public static void sendPushStatistics()
    {
        if(HotelInfoPreferences.getToken().isEmpty()) {
            return;
        }
        PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
        List<PushHistoryItem> historyNotifications;

        synchronized (FirebaseService.syncLock) {
            historyNotifications = pushHistoryDB.getAllHotelNotifications();
        }
        if(historyNotifications.isEmpty()) {
            return;
        }
        Set<String> uidsToRemove = new HashSet<>();
        Set<String> uidsToUpdate = new HashSet<>();

        int counter = 0;
        StringBuilder data = new StringBuilder();
        data.append("[");
        for(PushHistoryItem pushHistoryItem : historyNotifications) {
            // already reported: drop once read or older than two weeks, otherwise skip
            if (pushHistoryItem.statsSent) {
                // The cutoff 7*24*60*60*1000*2 = 1,209,600,000 ms is computed in int arithmetic
                // and stays below Integer.MAX_VALUE before it is widened to long for the addition.
                if (pushHistoryItem.readTime != null || System.currentTimeMillis() > pushHistoryItem.deliveredTime + 7 * 24 * 60 * 60 * 1000 * 2) {
                    uidsToRemove.add(pushHistoryItem.notification.getId());
                }
                continue;
            }
            uidsToUpdate.add(pushHistoryItem.notification.getId());
            // counter counts the objects already written, so every object except the first is
            // preceded by a comma. An unread item gives
            // {"pushId":"abc","dateDelivered":1700,"delivered":true}; a read item also gets
            // dateRead and read.
            if(counter > 0) {
                data.append(",");
            }
            data.append("{").append("\"").append("pushId").append("\"").append(":").append("\"").append(pushHistoryItem.notification.getId()).append("\"");
            data.append(",").append("\"").append("dateDelivered").append("\"").append(":").append(pushHistoryItem.deliveredTime);
            data.append(",").append("\"").append("delivered").append("\"").append(":").append(true);
            if(pushHistoryItem.readTime != null) {
                data.append(",").append("\"").append("dateRead").append("\"").append(":").append(pushHistoryItem.readTime);
                data.append(",").append("\"").append("read").append("\"").append(":").append(true);
            }
            data.append("}");
            counter++;
        }
        data.append("]");

        // The post happens only when at least one unreported entry exists, so an empty "[]" array
        // is never sent.
        if(!uidsToUpdate.isEmpty()) {
            try {
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                ResponseHolder result = HttpRequestHelper.sendHttpRequestForContact("https://audio-tours.example/rest/notifications/updatePushStats", data.toString(), ResponseData.class, false);

                // A non-null holder without a response code counts as success. Ids are flagged
                // only then, so after a failed post they stay unsent and are retried on the next
                // run.
                if (result != null && result.getResponseCode() == null) {
                    synchronized (FirebaseService.syncLock) {
                        Iterator uidsToUpdateIterator = uidsToUpdate.iterator();

                        while (uidsToUpdateIterator.hasNext()) {
                            String uid = (String) uidsToUpdateIterator.next();
                            // Each update carries only the id and statsSent true; the delivery and
                            // read times of an existing row are left to the insert-or-update call.
                            Notification notification = new Notification();
                            notification.setId(uid);
                            PushHistoryItem pushHistoryItem = new PushHistoryItem();
                            pushHistoryItem.statsSent = true;
                            pushHistoryItem.notification = notification;

                            pushHistoryDB.insertOrUpdateHotelNotificationAndImageUrls(pushHistoryItem);
                        }
                    }
                }
                else if(result != null) {
                    Logger2.logError("FirebaseService", "Exception!!! failed to send notification statistic, result.getResponseCode() = " + result.getResponseCode());
                }
                else {
                    Logger2.logError("FirebaseService", "Exception!!! failed to send notification statistic, result = null");
                }
            }
            catch (Exception e) {
                Logger2.logException("FirebaseService", "Exception!!!", e);
            }
        }

        // Pruning runs after the post attempt whatever its outcome, since it concerns only entries
        // reported on earlier runs.
        if(!uidsToRemove.isEmpty()) {
            synchronized (FirebaseService.syncLock) {
                Iterator uidsToRemove_iterator = uidsToRemove.iterator();

                while(uidsToRemove_iterator.hasNext()) {
                    pushHistoryDB.deleteHistoryHotelNotificationItem((String)uidsToRemove_iterator.next());
                }
            }
        }
    }

    /**
     * Takes the int notification id, which for pushes shown by showNotification is the hashCode of
     * the push id.
     */
    public static void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) AGApplication.instance.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Queues one-time work that waits for a connected network. No unique name is used, so each
     * call adds another request. WorkManager tags each request with its worker class name, and
     * cancelWork relies on that tag.
     */
    public static void enqueueWorker(Class<? extends ListenableWorker> clazz) {
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(clazz);
        requestBuilder.setConstraints(constraints);
        OneTimeWorkRequest request = requestBuilder.build();
        WorkManager.getInstance(AGApplication.instance).enqueue(Collections.singletonList(request));
    }

    /**
     * On a new HandlerThread, fetches notifications newer than the stored last time for the
     * enabled push owners, then shows each one (showSystemNotfication true) or only stores it. It
     * sets notificationsUpdateState to 0 and returns at once when no owner is enabled or there is
     * no connectivity or token.
     */
    static public void synchronizeNotifications(final boolean showSystemNotfication) {
        if(AppPreferences.instance.getEnPushOwners().isEmpty() || !AppState.isMobileDataConnected() || HotelInfoPreferences.getToken().isEmpty()) {
            notificationsUpdateState.set(0);
            return;
        }

        String threadName = "synchronizedNotificationsUpdate";

        final HandlerThread handlerThread = new HandlerThread(threadName);
        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                NotificationCriteria notificationCriteria = new NotificationCriteria();
                final long lastNotificationTime = AppPreferences.instance.getLastNotificationTime(); // prev timestamp
                notificationCriteria.setTimestampFrom(lastNotificationTime);
                notificationCriteria.setLanguage(AppPreferences.instance.getDestinationLanguage());
                for(String ownerId : AppPreferences.instance.getEnPushOwners()) {
                    notificationCriteria.getOwnerIds().add(ownerId);
                }
                // for this city and destination the hotel's language is used
                if (AppPreferences.instance.getHotelId() != null && AppPreferences.instance.getHotelCityId().equals("6013cb190c0ab3a3829adfdc") && AppPreferences.instance.getDestinationIdOrEmpty().equals("6013cb190c0ab3a3829adfdc")) {
                    notificationCriteria.setLanguage(AppPreferences.instance.getHotelLanguage());
                }
                // The window start moves to now before the request is sent. Every failure path
                // below restores lastNotificationTime, so the next run asks for the same window
                // again.
                AppPreferences.instance.setLastNotificationTime(System.currentTimeMillis());

                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                ResponseHolder result = HttpRequestHelper.sendHttpRequest("https://audio-tours.example/rest/notifications/getnew", notificationCriteria, NotificationList.class);

                if (result != null && result.getResponseCode() == null) {
                    synchronized (FirebaseService.syncLock) {
                        try {
                            List<Notification> notifications = ((NotificationList) result.getResponse()).getNotifications();
                            if (notifications != null) {
                                boolean exist = false;
                                Iterator<Notification> iterator = notifications.iterator();

                                while (iterator.hasNext()) {
                                    Notification notification = iterator.next();
                                    // Results are checked again against the enabled owners, so
                                    // notifications from an owner disabled during the request are
                                    // skipped.
                                    if (AppPreferences.instance.getEnPushOwners().contains(notification.getOwnerId())) {
                                        try {
                                            // exist marks a notification from the currently
                                            // selected hotel. After the loop it triggers an app
                                            // data refresh, but only when notifications were shown
                                            // and the device is online.
                                            if (AppPreferences.instance.getHotelId() != null && AppPreferences.instance.getHotelId().equals(notification.getOwnerId())) {
                                                exist = true;
                                            }
                                            if (showSystemNotfication) {
                                                showNotification(notification);
                                            } else {
                                                storeNotification(notification);
                                            }
                                        }
                                        catch (Exception e) {
                                            // A failure on one notification is logged and the
                                            // remaining notifications are still processed.
                                            Logger2.logException("FirebaseService", "Exception!!!", e);
                                        }
                                    }
                                }

                                if (exist && showSystemNotfication && AppState.isMobileDataConnected()) {
                                    AppData.getInstance().synchronizedAppDataUpdate();
                                }
                                // The state becomes 3 only in store-only mode with at least one
                                // stored notification; in showing mode it always ends at 0.
                                if (!showSystemNotfication && !AppPreferences.instance.getNotificationsSet().isEmpty()) {
                                    FirebaseService.notificationsUpdateState.set(3);
                                } else {
                                    FirebaseService.notificationsUpdateState.set(0);
                                }
                            }
                            else {
                                if (showSystemNotfication || AppPreferences.instance.getNotificationsSet().isEmpty()) {
                                    FirebaseService.notificationsUpdateState.set(0);
                                }
                                else {
                                    FirebaseService.notificationsUpdateState.set(3);
                                }
                            }
                        }
                        catch (Exception e) {
                            // Any exception in the success branch, including a failed cast of the
                            // response, rolls back the window start.
                            AppPreferences.instance.setLastNotificationTime(lastNotificationTime);
                            FirebaseService.notificationsUpdateState.set(0);
                            Logger2.logException("FirebaseService", "Exception!!!", e);
                        }
                    }
                }
                else if(result != null && result.getResponseCode() != null){
                    AppPreferences.instance.setLastNotificationTime(lastNotificationTime);
                    FirebaseService.notificationsUpdateState.set(0);
                    Logger2.logError("FirebaseService", "Exception!!!, result.getResponseCode() = " + result.getResponseCode());
                }
                else if(result == null){
                    AppPreferences.instance.setLastNotificationTime(lastNotificationTime);
                    FirebaseService.notificationsUpdateState.set(0);
                    Logger2.logError("FirebaseService", "Exception!!!, result = null");
                }
                // Ends this call's thread after the single posted run.
                handlerThread.quitSafely();
            }
        });
    }

    /**
     * Drops pushes whose notification title is one of three fixed titles or "test". A data message
     * is acted on only when system_message is partner_chat, or is partner_context_values from a
     * sender containing the current hotel id; other data keys are ignored. A message with an empty
     * data map triggers a notification sync through NotificationsUpdateWorker instead of using its
     * own payload.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        if(remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null && (remoteMessage.getNotification().getTitle().equals("Schutz Ihrer Gesundheit") ||
                remoteMessage.getNotification().getTitle().equals("Protect your health") ||
                remoteMessage.getNotification().getTitle().equals("Забота о Вашем здоровье"))
        ) {
            return;
        }
        if(remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null && remoteMessage.getNotification().getTitle().equals("test")) {
            return;
        }
        if(!remoteMessage.getData().isEmpty()) {
            // partner context values and chat signals
            if(remoteMessage.getData().get("system_message") != null) {
                if(remoteMessage.getData().get("system_message").equals("partner_context_values")) {
                    // Values are applied only when the sender string contains the current hotel
                    // id, so context pushes addressed to other hotels are ignored.
                    if (AppPreferences.instance.getHotelId() != null && remoteMessage.getFrom() != null && remoteMessage.getFrom().contains(AppPreferences.instance.getHotelId())) {
                        try {
                            Objects.toString(remoteMessage);
                            applyPartnerContextValues(remoteMessage.getData());
                        }
                        catch (Exception e) {
                            e.toString();
                        }
                    }
                }
                else if(remoteMessage.getData().get("system_message").equals("partner_chat")) {
                    FirebaseService.lastPartnerChatTime = System.currentTimeMillis();
                }
            }
        }
        else {
            enqueueWorker(NotificationsUpdateWorker.class);
        }
    }

    /**
     * Moves the stored current token to previous_firebase_token before saving the new one, and
     * commit writes synchronously, so both values are in preferences before RegisterDeviceWorker
     * is queued. On the first token the previous value is null.
     */
    @Override
    public void onNewToken(String newToken) {
        String prevToken = AppPreferences.instance.preferences.getString("current_firebase_token", null);
        AppPreferences.instance.preferences.edit().putString("previous_firebase_token", prevToken).commit();
        AppPreferences.instance.preferences.edit().putString("current_firebase_token", newToken).commit();
        FirebaseService.enqueueWorker(RegisterDeviceWorker.class);
    }

    /**
     * Cancels every request tagged with the worker class name, which includes the requests queued
     * by enqueueWorker for that class.
     */
    public static void cancelWork(Class<? extends ListenableWorker> clazz) {
        WorkManager.getInstance(AGApplication.instance).cancelAllWorkByTag(clazz.getName());
    }

    /**
     * Subscribes the device to the system messages of the hotel just chosen.
     */
    public static void resubscribe() {
        FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
    }

    public static void subscribe() {
        FirebaseService.enqueueWorker(SubscribeWorker.class);
    }

    public static void subscribeBatch() {
        FirebaseService.enqueueWorker(SubscribeWorkerBatch.class);
    }

    public static void unsubscribe() {
        FirebaseService.enqueueWorker(UnsubscribeWorker.class);
    }
}
