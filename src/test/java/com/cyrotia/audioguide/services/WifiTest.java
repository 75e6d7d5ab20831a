/*
 * Tests the hotel Wi-Fi screen and WifiConnectService against the local backend, with the hotel
 * content loaded before each test. identify registers a new anonymous user and walks WifiActivity
 * through SMS identification, reading the code from the backend's outbox file. The tests then
 * request and store tickets, list providers and networks, and let the service join the hotel
 * network in range. The last test round-trips a login scenario through a file. settle and send
 * keep requests and their replies in step by draining the request executor and the main looper
 * together.
 */
package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.WifiActivity;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.misc.WebResp;
import com.cyrotia.mtg.model.mobile.contact.Wifi;
import com.cyrotia.audioguide.ui.activities.hotels.ContentSearchTest;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import app.database.ObjectDbHelper;
import app.database.RequestItem;
import app.database.RequestManager;
import app.state.ConnectionState;
import app.state.WifiConnectService;
import app.ui.handlers.WifiTicketAdapter;
import app.wifi.ApiSession;
import app.wifi.Scenario;
import app.wifi.WiTicket;

/** Hotel Wi-Fi: identification by an SMS code, tickets, networks and providers, auto-connect, scenarios. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    /** Lets the request thread finish its jobs and the screen handle their replies. */
    static void settle() throws Exception {
        // Each round waits for an empty job on the request executor to run, then runs whatever the
        // main looper has queued. Five rounds allow for replies that start further requests.
        for (int i = 0; i < 5; i++) {
            RequestManager.service.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Types text into the screen's input field and presses send, then settles so the reply is
     * handled before the caller checks the step.
     */
    static void send(WifiActivity a, String text) throws Exception {
        ((EditText) a.findViewById(R.id.wi_txt1)).setText(text);
        a.findViewById(R.id.btn_send).performClick();
        settle();
    }

    /**
     * BeaconTest also calls this method directly to get the same hotel content.
     */
    @Before
    public void loadHotel() throws Exception {
        new ContentSearchTest().loadHotel();
    }

    /** A new user of the hotel opens the Wi-Fi screen and is identified by an SMS code. */
    static WifiActivity identify() throws Exception {
        // A random device code makes every call register a new user, so no earlier identification
        // carries over.
        TokenHolder t = HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/registerAnonym",
                new DeviceForm(UUID.randomUUID().toString()), TokenHolder.class).getResponse();
        HotelInfoPreferences.storeToken(t.getToken());
        HotelInfoPreferences.storeUserId(t.getUserId());

        WifiActivity a = Robolectric.buildActivity(WifiActivity.class).setup().get();
        settle();
        assertEquals(WifiActivity.IdentifyStep.OPTIONS, a.identifyStep);
        a.findViewById(R.id.wi_idoptions_sms).performClick();
        // The number ends in the nanosecond clock modulo 1000000, which makes it differ between
        // runs, so the outbox line found below belongs to this run.
        String mobile = "+49 911 " + (System.nanoTime() % 1000000);
        send(a, mobile);
        assertEquals(WifiActivity.IdentifyStep.CONFIRM, a.identifyStep);

        // A wrong code must leave the screen at the CONFIRM step.
        send(a, "wrong");
        assertEquals(WifiActivity.IdentifyStep.CONFIRM, a.identifyStep);

        // the stand-in's text message to that number
        String sms = Files.readAllLines(Paths.get("stubs/backend/run/outbox.txt")).stream().filter(l -> l.contains(mobile)).reduce((x, y) -> y).get();
        send(a, sms.substring(sms.length() - 6));
        // A null step means identification is finished.
        assertNull(a.identifyStep);
        return a;
    }

    @Test
    public void smsIdentificationRefusesAWrongCodeAndThenGetsATicket() throws Exception {
        WifiActivity a = identify();
        // as the ticket button of a network does
        a.requestTicket(PushTest.HOTEL, "5f0000000000000000wf0001", null, null, PushTest.CITY, null, Wifi.CONNWIFI.PASSWD, null);
        settle();
        HashMap<String, WiTicket> tickets = new HashMap<>();
        ObjectDbHelper.instance.loadDestinationRelations(PushTest.CITY, null, null, tickets, null);
        WiTicket active = tickets.get("5f0000000000000000wc0001");
        assertEquals(PushTest.HOTEL, active.partnerId);

        // a reply with an inactive ticket stores nothing
        WiTicket inactive = new Gson().fromJson(new Gson().toJson(active), WiTicket.class);
        inactive.id = UUID.randomUUID().toString();
        inactive.wifiConnId = "5f0000000000000000wc0002";
        inactive.status = 0;
        RequestItem reply = new RequestItem();
        reply.webResp = new WebResp();
        reply.webResp.put("wiTicket", inactive);
        // The reply is handed straight to the screen's handler as a GETWITICKET result, with no
        // network request.
        a.handler.obtainMessage(WifiActivity.RequestCode.GETWITICKET.id, reply).sendToTarget();
        settle();
        tickets.clear();
        ObjectDbHelper.instance.loadDestinationRelations(PushTest.CITY, null, null, tickets, null);
        assertNull(tickets.get("5f0000000000000000wc0002"));
    }

    @Test
    public void hotelNetworksAndProvidersAreListedAndTheHotelNetworkIsJoinedInRange() throws Exception {
        identify();
        // the screen again, now for an identified user
        WifiActivity a = Robolectric.buildActivity(WifiActivity.class).setup().get();
        settle();
        // One provider whose terms are not yet accepted makes the screen open on the providers
        // tab.
        assertEquals(1, a.providers.size());
        assertEquals(WifiActivity.WifiTab.PROVIDERS, a.currentTab);
        assertEquals(3, a.providersLayout.getChildCount()); // the provider, the terms, the accept button
        // the accepted terms count for that provider, here and when the screen opens again
        a.providersLayout.getChildAt(2).performClick();
        assertEquals(2, a.providersLayout.getChildCount()); // the provider, the way to the networks
        // A reopened screen that no longer starts on the providers tab shows that the acceptance
        // was stored.
        WifiActivity again = Robolectric.buildActivity(WifiActivity.class).setup().get();
        settle();
        assertEquals(1, again.providers.size());
        assertNotEquals(WifiActivity.WifiTab.PROVIDERS, again.currentTab);
        a.findViewById(R.id.wi_tab_tickets).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Creates and binds the first ticket row directly, so its texts can be read without laying
        // out the list.
        WifiTicketAdapter.TicketHolder h = (WifiTicketAdapter.TicketHolder) a.ticketAdapter.createViewHolder(a.ticketList, 0);
        a.ticketAdapter.bindViewHolder(h, 0);
        assertEquals("Hotel Lindenhof", ((TextView) h.container.getChildAt(0)).getText().toString());
        assertEquals("Network : Lindenhof-Guest WAN: two steps", ((TextView) ((ViewGroup) h.container.getChildAt(1)).getChildAt(0)).getText().toString());
        // its ticket connection, whose provider's scenario is found, offers a ticket
        assertEquals("ticket", ((TextView) ((ViewGroup) ((ViewGroup) h.container.getChildAt(1)).getChildAt(1)).getChildAt(1)).getText().toString());

        // the device sees the hotel's network and a cafe's
        WifiConnectService service = Robolectric.setupService(WifiConnectService.class);
        ShadowWifiManager wifi = shadowOf(WifiConnectService.wifiManager);
        wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe-Free", "02:00:00:00:00:02", "[ESS]", -45, 2412),
                ShadowScanResult.newInstance("Lindenhof-Guest", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
        // a network first seen in one pass is joined when the next pass sees it again
        for (int pass = 0; pass < 2; pass++) {
            service.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // The scan task is run by hand after each broadcast, and the scan timer is cancelled
            // afterwards so it does not keep running once the test ends.
            service.new ScanTask().run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        WifiConnectService.scanTimer.cancel();
        assertEquals(ConnectionState.Status.CONNECTINGLAN, WifiConnectService.currentNetwork.status);
        assertEquals(1, WifiConnectService.wifiManager.getConfiguredNetworks().size());
        WifiConfiguration c = WifiConnectService.wifiManager.getConfiguredNetworks().get(0);
        // The SSID and the key are wrapped in double quotes, as WifiConfiguration expects for
        // plain text values.
        assertEquals("\"Lindenhof-Guest\"", c.SSID);
        assertEquals("\"linden-2026\"", c.preSharedKey);
        // The network last enabled through the shadow is the one just configured, which shows the
        // service tried to join it.
        assertEquals(c.networkId, (int) wifi.getLastEnabledNetwork().first);
    }

    /** The hotel network's ticket line finds its provider's login scenario instead of showing " ??? ". */
    @Test
    public void destinationRelationsKeyProvidersByTheirId() throws Exception {
        identify();
        // the screen again, now for an identified user: it syncs the destination's providers
        Robolectric.buildActivity(WifiActivity.class).setup().get();
        settle();
        HashMap<String, ApiSession> providers = new HashMap<>();
        // The providers map is filled keyed by provider id, so the lookup by pv0001 must succeed.
        ObjectDbHelper.instance.loadDestinationRelations(PushTest.CITY, null, null, new HashMap<String, WiTicket>(), providers);
        ApiSession provider = providers.get("5f0000000000000000pv0001");
        assertNotNull(provider);
        // findScenario with null must return the provider's own login scenario.
        assertEquals("Ticket login", ApiSession.findScenario(provider, null).name);
    }

    @Test
    public void scenarioExportThenImportGivesTheSameScenario() throws Exception {
        // No identification is needed, since this test only exercises the screen's save and load
        // of scenario text.
        WifiActivity a = Robolectric.buildActivity(WifiActivity.class).setup().get();
        String json = "{\"name\":\"NONET- / \",\"path\":\"/login\",\"steps\":[{\"params\":{\"password\":{\"values\":[\"ticket:password\"]}}}]}";
        a.inputTextEdit.setText(json);
        // The same file Uri answers both the save request and the load request.
        Intent file = new Intent().setData(Uri.fromFile(new File(a.getCacheDir(), "hotel.txt")));
        a.saveCheckedButton.performClick();
        // The save button starts an activity for a result, and answering it with the file makes
        // the screen write the scenario there.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, file);
        // The field is cleared so that the text after loading can only have come from the file.
        a.inputTextEdit.setText("");
        a.loadButton.performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, file);
        Gson g = new Gson();
        // Both texts are parsed into Scenario and serialized again with Gson, so spacing and key
        // order differences do not matter.
        assertEquals(g.toJson(g.fromJson(json, Scenario.class)), g.toJson(g.fromJson(a.inputTextEdit.getText().toString(), Scenario.class)));
    }
}
