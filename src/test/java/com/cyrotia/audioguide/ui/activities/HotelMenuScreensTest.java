/*
 * Tests the partners history, help and onboarding, and notification history screens. Before each,
 * HotelEntryTest's setup runs, then a new device id is registered and both sample hotels are
 * confirmed for it by calling the activities' background tasks directly on the test thread,
 * leaving HOTEL2 as the current hotel. The helpers row, laidOut and ids read a list's rows once
 * the main looper has laid them out, and the tests reuse HotelEntryTest's waitFor, nextActivity
 * and click.
 */
package com.cyrotia.audioguide.ui.activities;

import static com.cyrotia.audioguide.ui.activities.HotelEntryTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.NotificationHistoryData;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.*;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;
import com.cyrotia.model.NotificationCriteria;
import com.cyrotia.mtg.model.hotel.ConfirmDataForm;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.prefs.AppPreferences;

/** Partners history, help and notification history, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HotelMenuScreensTest {
    /**
     * Id of the second sample hotel, confirmed after HOTEL in the setup.
     */
    static final String HOTEL2 = "5f0000000000000000h0a002";

    @Before
    public void backend() throws Exception {
        // Reuses HotelEntryTest's setup: the backend started and the city and language stored.
        new HotelEntryTest().backend();
        // a device that entered both sample hotels, the second one last
        String device = "device-" + System.nanoTime();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // doInBackground is called directly, so the request completes on the test thread before
        // the next line; its response is cast to TokenHolder.
        TokenHolder t = (TokenHolder) ((ResponseHolder) new HotelInfoStartPageLoadMultiCityActivity.RegisterAnonymTask()
                .doInBackground(new DeviceForm(device))).getResponse();
        // Token and user id go where HotelInfoPreferences serves them to the screens and to later
        // requests.
        HotelInfoPreferences.storeToken(t.getToken());
        HotelInfoPreferences.storeUserId(t.getUserId());
        // Confirmed in this order, so HOTEL2 is the last hotel entered.
        for (String hotel : new String[]{HOTEL, HOTEL2}) {
            ConfirmDataForm f = new ConfirmDataForm();
            f.setHotelId(hotel);
            f.setLanguage("en");
            new HotelInfoStartPageLoadMultiCityActivity.ValidateConfirmationTask().doInBackground(f);
        }
        // HOTEL2 is the current hotel, which the history test switches away from before removing
        // it.
        AppPreferences.instance.setHotelId(HOTEL2);
    }

    static View row(HotelInfoPartnersHistoryActivity a, String id, int view) {
        // Indexes in a.partners are used as adapter positions, header included; entries with a
        // null id never match.
        for (int i = 0; i < a.partners.size(); i++) if (id.equals(a.partners.get(i).getId())) return laidOut(a.findViewById(R.id.partnersRecyclerView), i, view);
        // The id is not in the list.
        return null;
    }

    /** A view of a list's row as the screen lays it out, where a tap reaches it. */
    static View laidOut(RecyclerView list, int position, int view) {
        // Idles one second so the list lays out; otherwise findViewHolderForAdapterPosition
        // returns null and the next line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    static List<String> ids(HotelInfoPartnersHistoryActivity a) {
        List<String> ids = new ArrayList<>();
        // Skips entries without an id, so header rows are left out.
        for (PartnerHistoryData d : a.partners) if (d.getId() != null) ids.add(d.getId());
        return ids;
    }

    @Test
    public void partnersHistorySwitchesAndRemovesAPartner() throws Exception {
        HotelInfoPartnersHistoryActivity a = Robolectric.buildActivity(HotelInfoPartnersHistoryActivity.class).setup().get();
        // 3 is the header row plus the two confirmed hotels.
        waitFor(() -> a.partners != null && a.partners.size() == 3);
        // a search that matches nobody leaves the header only; the clear icon lists both again
        EditText search = a.findViewById(R.id.simpleSearchView);
        search.setText("zebra");
        // IME_ACTION_DONE submits the search as the keyboard would.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, a.partners.size());
        a.findViewById(R.id.clear_icon).performClick();
        assertEquals(3, a.partners.size());
        // HOTEL's card, found by id rather than by a fixed position.
        View card = row(a, HOTEL, R.id.cell);
        assertEquals("Hotel Lindenhof", ((TextView) card.findViewById(R.id.partnerTitle)).getText().toString());
        card.performClick();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(HOTEL, AppPreferences.instance.getHotelId());
        // back in the list, the partner left behind is removed from the history, also on the server
        HotelInfoPartnersHistoryActivity b = Robolectric.buildActivity(HotelInfoPartnersHistoryActivity.class).setup().get();
        waitFor(() -> b.partners != null && b.partners.size() == 3);
        View remove = row(b, HOTEL2, R.id.removePartnerFromHistoryLL);
        // The remove control shows on HOTEL2, which is no longer the current hotel.
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // Removal is confirmed in a dialog; the list drops the entry at once.
        click(ShadowDialog.getLatestDialog(), b.getString(R.string.going_on));
        assertEquals(List.of(HOTEL), ids(b));
        // removedPartners holds removals not yet sent; it empties once the server has taken them.
        waitFor(() -> AppPreferences.instance.getJsonMap("removedPartners").isEmpty());
        // Reads the device's history straight from the server with an empty JSON body; one hotel
        // is left.
        QRResponseDataHolder history = (QRResponseDataHolder) ((ResponseHolder) new HotelInfoPartnersHistoryActivity.UpdateDeviceCodeTask()
                .doInBackground(new Object[]{"{}"})).getResponse();
        assertEquals(1, history.getDownloadPartnerHistory().size());
    }

    @Test
    public void helpAndHealthOnboardingPageTheStandInsItems() throws Exception {
        HotelInfoIntroFromMenuActivity a = Robolectric.buildActivity(HotelInfoIntroFromMenuActivity.class).setup().get();
        // The items are loaded after setup, so the test waits for the list to be set.
        waitFor(() -> a.menuScreenItems != null);
        assertEquals("Explore", a.menuScreenItems.get(0).title);
        assertEquals("Keep a journal", a.menuScreenItems.get(1).title);
        // Adapter position 2 is the second item under the header, so the pages open at index 1.
        laidOut(a.findViewById(R.id.helpItemsRecyclerView), 2, R.id.cell).performClick(); // under the header
        HotelInfoIntroActivity pages = Robolectric.buildActivity(HotelInfoIntroActivity.class, nextActivity()).setup().get();
        assertEquals(1, pages.pager.getCurrentItem());
        // Two pages, one for each help item.
        assertEquals(2, pages.pagerAdapter.getCount());
        // Extras as the menu passes them: the screen to open and the address its items come from.
        HotelInfoIntroHealthActivity h = Robolectric.buildActivity(HotelInfoIntroHealthActivity.class, new Intent()
                .putExtra("activityClassName", ".hotels.HotelInfoSelfProtectionMainActivity")
                .putExtra("url", "http://tours.example/rest/site/onboarding/5ed0c3290c0af6a300f3d4ff/")).setup().get();
        // screenItems fills from that address after setup.
        waitFor(() -> !h.screenItems.isEmpty());
        assertEquals("Protect yourself", h.screenItems.get(0).title);
        assertEquals(2, h.viewPager.getAdapter().getCount());
    }

    /** A tap on an onboarding page whose text links a site and then a video plays that video. */
    @Test
    public void introVideoTapLoadsTheLinkedVideo() throws Exception {
        String text = "Read <a href=\"https://guide.example/en/\">more</a> or watch <a href=\"https://media.example/pub/intro.mp4\">the video</a>";
        // One page built from a single ScreenItem whose text holds two links, the first to a site
        // and the second to a video.
        HotelInfoIntroActivity pages = Robolectric.buildActivity(HotelInfoIntroActivity.class, new Intent() // as the help menu opens a page
                .putParcelableArrayListExtra("mListFromMenu", new ArrayList<>(List.of(new ScreenItem(0, "Explore", text, null))))
                .putExtra("pageNbr", 0).putExtra("isFromMenu", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page laid out
        pages.pager.findViewById(R.id.web_container).performClick(); // Robolectric's default network is connected mobile data
        // The video link, not the first link in the text, is what the page's web view loads.
        assertEquals("https://media.example/pub/intro.mp4", shadowOf(pages.pagerAdapter.webView).getLastLoadedUrl());
    }

    @Test
    public void notificationHistoryListsTheSubscribedPartnersNotifications() throws Exception {
        NotificationCriteria c = new NotificationCriteria();
        c.setOwnerId(HOTEL);
        // The setup's token is handed to HttpRequestHelper, so the subscription is made for this
        // device.
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        // Subscribes to HOTEL only.
        HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe", c, Object.class);
        HotelInfoNotificationsHistoryActivity a = Robolectric.buildActivity(HotelInfoNotificationsHistoryActivity.class).setup().get();
        // responseOkWasGot turns true once the history has been answered.
        waitFor(() -> a.responseOkWasGot);
        List<String> titles = new ArrayList<>();
        for (NotificationHistoryData n : a.notifications) titles.add(n.getTitle());
        assertTrue(titles.toString(), titles.containsAll(List.of("Breakfast is served", "Wine tasting tonight")));
        // A title that must not be listed after subscribing to HOTEL alone.
        assertTrue(titles.toString(), !titles.contains("Pool closed today"));
        RecyclerView list = a.findViewById(R.id.notificationsRecyclerView);
        // titles.indexOf(null) finds the first row without a title; positions in a.notifications
        // are used as list positions.
        laidOut(list, titles.indexOf(null), R.id.cell).performClick();   // the hotel's group opens
        View row = laidOut(list, titles.indexOf("Wine tasting tonight"), R.id.cell);
        // isShown holds only once the group above it is open.
        assertTrue(row.findViewById(R.id.notificationTitle).isShown());
        row.performClick();   // a tapped row opens as a page
        // The tapped notification's title is passed on as the activityTitle extra.
        assertEquals("Wine tasting tonight", nextActivity().getStringExtra("activityTitle"));
    }

    /** On a device not yet registered the history registers it, with no error shown. */
    @Test
    public void notificationHistoryOnAnUnregisteredDeviceShowsNoError() throws Exception {
        HotelInfoPreferences.storeToken(""); // this device holds no token yet
        HotelInfoNotificationsHistoryActivity a = Robolectric.buildActivity(HotelInfoNotificationsHistoryActivity.class).setup().get();
        // Waits for the history to obtain and store a token.
        waitFor(() -> !HotelInfoPreferences.getToken().isEmpty()); // registered
        // showedToast checks every toast shown, not only the latest.
        assertFalse(ShadowToast.showedToast(a.getString(R.string.something_went_wrong)));
    }
}
