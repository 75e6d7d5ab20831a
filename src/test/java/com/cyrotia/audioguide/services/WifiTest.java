package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.WifiActivity;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.mobile.contact.Wifi;
import com.cyrotia.testing.Backend;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.ObjectDbHelper;
import app.database.RequestManager;
import app.prefs.AppPreferences;
import app.wifi.WiTicket;

/** Hotel Wi-Fi: identification by an SMS code, then a ticket (job 32). */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    /** Lets the request thread finish its jobs and the screen handle their replies. */
    static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            RequestManager.service.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void send(WifiActivity a, String text) throws Exception {
        ((EditText) a.findViewById(R.id.wi_txt1)).setText(text);
        a.findViewById(R.id.btn_send).performClick();
        settle();
    }

    @Test
    public void smsIdentificationRefusesAWrongCodeAndThenGetsATicket() throws Exception {
        Backend.start();
        AppPreferences.instance.setDestinationId(PushTest.CITY);
        AppPreferences.instance.setDestinationLanguage("en");
        AppPreferences.instance.setHotelId(PushTest.HOTEL);
        AppPreferences.instance.setHotelLanguage("en");
        AppData.getInstance().setContainer(JsonRequestHelper.fillAppDataContainer(null, true, false));
        TokenHolder t = HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/registerAnonym",
                new DeviceForm(UUID.randomUUID().toString()), TokenHolder.class).getResponse();
        HotelInfoPreferences.storeToken(t.getToken());
        HotelInfoPreferences.storeUserId(t.getUserId());

        WifiActivity a = Robolectric.buildActivity(WifiActivity.class).setup().get();
        settle();
        assertEquals(WifiActivity.IdentifyStep.OPTIONS, a.identifyStep);
        a.findViewById(R.id.wi_idoptions_sms).performClick();
        String mobile = "+49 911 " + (System.nanoTime() % 1000000);
        send(a, mobile);
        assertEquals(WifiActivity.IdentifyStep.CONFIRM, a.identifyStep);

        send(a, "wrong");
        assertEquals(WifiActivity.IdentifyStep.CONFIRM, a.identifyStep);

        // the stand-in's text message to that number
        String sms = Files.readAllLines(Paths.get("stubs/backend/run/outbox.txt")).stream().filter(l -> l.contains(mobile)).reduce((x, y) -> y).get();
        send(a, sms.substring(sms.length() - 6));
        assertNull(a.identifyStep);

        // as the ticket button of a network does
        a.requestTicket(PushTest.HOTEL, "5f0000000000000000wf0001", null, null, PushTest.CITY, null, Wifi.CONNWIFI.PASSWD, null);
        settle();
        HashMap<String, WiTicket> tickets = new HashMap<>();
        ObjectDbHelper.instance.loadDestinationRelations(PushTest.CITY, null, null, tickets, null);
        assertEquals(PushTest.HOTEL, tickets.get("5f0000000000000000wc0001").partnerId);
    }
}
