/*
 * Tests FirebaseService message handling and the notification workers against the local backend.
 * setUp starts the backend, lets WorkManager run work under Robolectric, and points the hotel and
 * destination preferences at one hotel and its city before creating the service. One test checks
 * that partner context values in a system message change only the partner named by the topic. The
 * other subscribes the device and receives the hotel's notifications through an empty push and
 * through NotificationService polling. It then unsubscribes.
 */
package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.testing.Backend;
import com.cyrotia.model.Notification;
import com.cyrotia.model.NotificationCriteria;
import com.cyrotia.model.NotificationList;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.prefs.AppPreferences;

/** Push messages and the notification workers, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * These are the hotel and city ids in the backend's content; WifiTest reuses these constants.
     */
    static final String HOTEL = "5f0000000000000000h0a001";
    static final String CITY = "5f0000000000000000c1a001";

    FirebaseService service;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Robolectric leaves the process name empty; WorkManager runs work only in the default process.
        AGApplication.instance.getApplicationInfo().processName = AGApplication.instance.getPackageName();
        // and a connected network counts for its constraint only once validated
        ConnectivityManager cm = (ConnectivityManager) AGApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The validated capabilities are attached to the currently active network, the one the
        // work constraint checks.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        AppPreferences.instance.setHotelId(HOTEL);
        AppPreferences.instance.setHotelCityId(CITY);
        AppPreferences.instance.setDestinationId(CITY);
        AppPreferences.instance.setDestinationLanguage("en");
        AppPreferences.instance.setHotelLanguage("en");
        // setupService creates the service only after all preferences above are in place.
        service = Robolectric.setupService(FirebaseService.class);
    }

    /**
     * Builds a RemoteMessage from a sender and alternating key and value strings, so data must
     * hold an even count; a message on topic X is built as message("/topics/X").
     */
    static RemoteMessage message(String from, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    /**
     * Polls the condition up to 150 times, 100 ms apart, about 15 seconds, idling the main looper
     * each round. It returns quietly on timeout, so callers assert the condition again afterwards.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Asks the backend for its notification list with an empty criteria object; the second test
     * uses it to confirm that unsubscribing emptied the list.
     */
    static List<Notification> subscribedNotifications() {
        return ((NotificationList) HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/getall",
                new NotificationCriteria(), NotificationList.class).getResponse()).getNotifications();
    }

    @Test
    public void partnerContextValuesSwitchTheCurrentPartnerOnly() {
        // Loads the city and hotel content first, and before records the hotel's current entry in
        // partnersInAlterMode.
        JsonRequestHelper.fillAppDataContainer(null, true, false);
        String before = AppPreferences.instance.getJsonMap("partnersInAlterMode").get(HOTEL);

        // The sm_other topic names another partner, so the hotel's entry must stay unchanged.
        service.onMessageReceived(message("/topics/sm_other", "system_message", "partner_context_values", "late_checkout", "true"));
        assertEquals(before, AppPreferences.instance.getJsonMap("partnersInAlterMode").get(HOTEL));

        service.onMessageReceived(message("/topics/sm_" + HOTEL, "system_message", "partner_context_values", "late_checkout", "true", "b", "1"));
        assertNotEquals(before, AppPreferences.instance.getJsonMap("partnersInAlterMode").get(HOTEL));
        // The values are stored under the hotel id plus _cv as key:value pairs joined by @@. They
        // appear as b:1 before late_checkout:true, not in the order the message listed them.
        assertEquals("b:1@@late_checkout:true", AppPreferences.instance.getJsonMap("partnersInAlterMode").get(HOTEL + "_cv"));
    }

    @Test
    public void subscribedDeviceGetsTheNewNotificationsOnAnEmptyPushAndByPollingUntilItUnsubscribes() throws Exception {
        service.onNewToken("device-token-1");
        // Registers an anonymous device and stores its token, so later backend calls act for that
        // device.
        HotelInfoPreferences.storeToken(HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/registerAnonym", new DeviceForm("device-code-1"), TokenHolder.class).getResponse().getToken());
        // A last notification time of zero makes every one of the hotel's notifications count as
        // new.
        AppPreferences.instance.setLastNotificationTime(0);
        NotificationManager nm = (NotificationManager) AGApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

        FirebaseService.subscribe();
        // Subscribing finishes in the background, and the hotel showing up among the push owners
        // signals that it is done.
        await(() -> AppPreferences.instance.getEnPushOwners().contains(HOTEL));
        assertTrue(AppPreferences.instance.getEnPushOwners().contains(HOTEL));

        // A message on the hotel's topic carrying no data makes the service fetch the
        // notifications, two in this case.
        service.onMessageReceived(message("/topics/" + HOTEL));
        await(() -> shadowOf(nm).size() == 2);
        assertEquals(2, shadowOf(nm).size());

        // and the polling service shows them too
        nm.cancelAll();
        // Reset again so that, after cancelAll, the poll treats the same notifications as new.
        AppPreferences.instance.setLastNotificationTime(0);
        Robolectric.buildService(NotificationService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        await(() -> shadowOf(nm).size() == 3); // the poll runs on the service's own thread
        // Notifications are posted under the hash code of their id string, so nt02 is looked up by
        // that hash.
        assertEquals("Wine tasting tonight", shadowOf(nm).getNotification("nt02".hashCode()).extras.getString("android.title"));
        assertEquals(3, shadowOf(nm).size()); // nt01, nt02 and the service's own

        FirebaseService.unsubscribe();
        // Unsubscribing also finishes asynchronously, and an empty list from the backend shows it
        // took effect.
        await(() -> subscribedNotifications().isEmpty());
        assertTrue(subscribedNotifications().isEmpty());
    }
}
