/*
 * Polls a server for new notifications and posts a system notification for each one whose owner is
 * enabled for push. All polling runs on a private HandlerThread: updateRunnable reads the
 * language, hotel id and last timestamp from AppPreferences, sends a blocking HTTP request, stores
 * each result as JSON in preferences, builds a PendingIntent that opens
 * HotelInfoInformationActivity, and advances the stored timestamp. The runnable reposts itself
 * every 20 seconds while the volatile running flag is true. onCreate and onStartCommand start or
 * restart the loop through startNotificationsUpdate2, and onDestroy clears the flag, drops queued
 * runs and quits the worker thread.
 */
package com.cyrotia.audioguide.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import androidx.core.app.NotificationCompat;


import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.NotificationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.model.Notification;
import com.cyrotia.model.NotificationCriteria;
import com.cyrotia.model.NotificationList;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.List;

import app.prefs.AppPreferences;
import app.settings.AppState;

public class NotificationService extends Service {

    private static final String TAG = "NotificationService";
    /**
     * This field must stay declared above handler, because field initializers run in order and the
     * handler needs this thread's looper.
     */
    private final HandlerThread workerThread = startWorker();
    /**
     * Bound to a background looper, so the whole update cycle, including the HTTP request, runs
     * off the main thread.
     */
    public Handler handler = new Handler(workerThread.getLooper());

    /**
     * The thread is started before it is returned because HandlerThread.getLooper returns null for
     * a thread that has not started.
     */
    private static HandlerThread startWorker() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        return thread;
    }
    /**
     * Volatile because it is written on the main thread by the lifecycle methods and read on the
     * worker thread by updateRunnable.
     */
    public volatile boolean running = true;
    /**
     * One polling pass. The reschedule at the end sits outside the preference and network check,
     * so a pass skipped for a missing setting or no mobile data still queues the next one.
     */
    public Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            if (running) {
                if (AppPreferences.instance.getDestinationLanguage() != null && AppPreferences.instance.getHotelId() != null && AppState.isMobileDataConnected()) {
                    NotificationCriteria criteria = new NotificationCriteria();
                    // The stored timestamp is the server's lower bound. It becomes a running
                    // maximum that is raised while the results are looped over.
                    long lastUpdateTime =  AppPreferences.instance.getLastNotificationTime();
                    criteria.setTimestampFrom(lastUpdateTime);

                    criteria.setLanguage(AppPreferences.instance.getDestinationLanguage());
                    criteria.setOwnerId(AppPreferences.instance.getHotelId());

                    // Blocks the worker thread until the server answers. The main thread is not
                    // held up.
                    final ResponseHolder notificationResponse = HttpRequestHelper.sendHttpRequest("https://server.example/rest/notifications/getnew", criteria, NotificationList.class);

                    // A non-null holder with a null response code is treated as success, and the
                    // response is cast to NotificationList.
                    if (notificationResponse != null && notificationResponse.getResponseCode() == null) {
                        final List<Notification> notifications = ((NotificationList) notificationResponse.getResponse()).getNotifications();
                        if (notifications != null) {
                            for (final Notification notification : notifications) {

                                // Only owners in the enabled push set get a system notification.
                                // The timestamp update below still runs for every returned
                                // notification, so skipped ones also move the stored time forward.
                                if (AppPreferences.instance.getEnPushOwners().contains(notification.getOwnerId())) {
                                    NodeDoc doc = new NodeDoc();
                                    doc.name = notification.getTitle();
                                    doc.description = notification.getDescription();
                                    doc.photos = notification.getImageUrls().toArray();

                                    NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(doc);
                                    nodeDocWrapper.setId(notification.getId());

                                    Intent launchIntent = new Intent(AGApplication.instance, NotificationActivity.class);
                                    launchIntent.setAction("android.intent.action.MAIN");

                                    final String title = nodeDocWrapper.getName();

                                    Bundle bndlanimation = new Bundle();

                                    // The stored notification list is keyed by the exact JSON
                                    // string, so an identical notification is not stored twice. A
                                    // changed title or description produces a new entry.
                                    String jsonDocumentString = new Gson().toJson(nodeDocWrapper);
                                    if (!AppPreferences.instance.getNotificationsSet().contains(jsonDocumentString)) {
                                        AppPreferences.instance.addNotification(jsonDocumentString);
                                    }

                                    launchIntent = new Intent(AGApplication.instance, HotelInfoInformationActivity.class);
                                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                                    // The target activity reads these three extras: the serialized
                                    // document, the owner id and the toolbar title.
                                    String SRC_ID = notification.getOwnerId();
                                    bndlanimation.putString("json_node", jsonDocumentString);
                                    bndlanimation.putString("owner_id", SRC_ID);
                                    bndlanimation.putString("activityTitle", title);
                                    launchIntent.putExtras(bndlanimation);


                                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    PendingIntent pendingIntent;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // The request code comes from the notification id's
                                        // hashCode, so each id gets its own PendingIntent.
                                        // FLAG_UPDATE_CURRENT swaps in fresh extras when the same
                                        // id arrives again. FLAG_IMMUTABLE exists only from API
                                        // 23, which is why there are two branches.
                                        pendingIntent = PendingIntent.getActivity(AGApplication.instance, nodeDocWrapper.getId().hashCode(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    } else {
                                        pendingIntent = PendingIntent.getActivity(AGApplication.instance, nodeDocWrapper.getId().hashCode(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                    }



                                    // The channel id is the app name string, so every pushed
                                    // notification goes to one channel.
                                    final String channelId = AGApplication.instance.getString(R.string.app_name_any);
                                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


                                    final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AGApplication.instance, channelId);
                                    notificationBuilder.setSmallIcon(R.drawable.ic_launcher_any);
                                    notificationBuilder.setContentTitle(title);
                                    // The description is parsed as HTML, so markup from the server
                                    // shows as styled text rather than raw tags.
                                    notificationBuilder.setContentText(Html.fromHtml(nodeDocWrapper.getDescription()));
                                    // auto cancel
                                    notificationBuilder.setAutoCancel(true);
                                    notificationBuilder.setSound(soundUri);
                                    notificationBuilder.setContentIntent(pendingIntent);

                                    // On API 21 and above, the small icon set earlier is replaced
                                    // by a different drawable and tinted gray.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_any_tr);
                                        notificationBuilder.setColor(Color.GRAY);
                                    }

                                    NotificationManager notificationManager = (NotificationManager) AGApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // From API 26 a notification posted to a channel that does not
                                    // exist is not shown, so the channel is created before notify.
                                    // Its display name is this notification's title.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        notificationManager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH));
                                    }
                                    // The notification id reuses the id's hashCode, so a repeated
                                    // id replaces the earlier notification instead of adding
                                    // another.
                                    notificationManager.notify(nodeDocWrapper.getId().hashCode(), notificationBuilder.build());

                                }
                                // Keeps the largest updated value seen and saves it each time it
                                // grows. For example, values 150, 120 and 180 against a stored 100
                                // save 150, then 180.
                                if (notification.getUpdated() > lastUpdateTime) {
                                    lastUpdateTime = notification.getUpdated();
                                    AppPreferences.instance.setLastNotificationTime(lastUpdateTime);
                                }
                            }
                        }
                    }

                }
                // post itself to run later
                handler.postDelayed(this, 1000 * 20);
            }
        }
    };

    public NotificationService() {
    }
    /**
     * Removes any queued run and sets running to true before posting again, so the loop can
     * restart after a stop. The first pass runs after 10 ms.
     */
    public void startNotificationsUpdate2() {
        Log.d(TAG, "startNotificationsUpdate()");
        handler.removeCallbacks(updateRunnable);
        running = true;
        handler.postDelayed(updateRunnable, 10);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * From API 26 the service is moved to the foreground with an ongoing notification on a silent
     * IMPORTANCE_NONE channel, and then polling starts.
     */
    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "1874639816923457816349578";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_ID + " Background Service",
                    NotificationManager.IMPORTANCE_NONE);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            // ongoing event
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_any);
            startForeground(1, notificationBuilder.build());
        }

        startNotificationsUpdate2();
        super.onCreate();
    }

    /**
     * The order matters: the flag stops a pass in progress from reposting, removeCallbacks drops a
     * queued pass, and only then is the looper quit. Afterwards a broadcast with action
     * RestartSensor is sent.
     */
    @Override
    public void onDestroy() {
        Log.i("EXIT", "ondestroy!");
        running = false;
        handler.removeCallbacks(updateRunnable);
        workerThread.quit();
        Intent broadcastIntent = new Intent("RestartSensor");
        sendBroadcast(broadcastIntent);
        super.onDestroy();
    }

    /**
     * Each start command restarts the polling loop. START_STICKY asks the system to recreate the
     * service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startNotificationsUpdate2();
        return START_STICKY;
    }
}
