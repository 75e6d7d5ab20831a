/*
 * Robolectric tests that drive the app's screens against a stub backend started by
 * Backend.start(). Each test first prepares shared static state through cityOpen, startPage or
 * register: the destination, the language, the content container and, for register, a sign-in
 * token. It then builds activities, clicks views or menu items, and checks the intent started
 * next, stored preferences, or files the backend wrote. Activities that a click starts are not
 * launched automatically; a test takes the intent from HotelEntryTest.nextActivity() and builds
 * the activity with it. AppPreferences.instance, AppData.getInstance() and HttpRequestHelper's
 * token carry over between steps, so the helpers must run before any screen that reads them.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.data.permission.PermissionWrapper;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.green.*;
import com.cyrotia.audioguide.ui.activities.hotels.*;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.testing.Backend;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.ObjectDbHelper;
import app.database.RequestManager;
import app.filter.HotelPopupMenu;
import app.filter.MenuItem2;
import app.guide.ui.ServiceListAdapter;
import app.prefs.AppPreferences;
import app.settings.AppState;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Destination id that cityOpen stores before content is loaded; every city-dependent test
     * reads its data through it.
     */
    static final String CITY = "5f0000000000000000c1a001";

    /**
     * The map's services panel lists the served services; the currency converter
     * converts an amount with the served rates (US dollars, the phone's region, to the city's
     * euros), the journal opens its grid, a near-by service and the user's points show on the map,
     * the user's notes open the plans.
     */
    @Test
    public void currencyConverterConverts() throws Exception {
        cityOpen();
        // cityOpen ignores the container returned by its fill, so a fresh fill is set on AppData
        // here before the map is built and reads it.
        AppData.getInstance().setContainer(JsonRequestHelper.fillAppDataContainer(null, true, false));
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class).setup().get();
        map.findViewById(R.id.bottom_toolbar_services_LL).performClick();
        RecyclerView panel = map.serviceListFragment.servicesList;
        // The panel's adapter appears only after the services load, so the cached service list is
        // read only once the adapter is set.
        HotelEntryTest.waitFor(() -> panel.getAdapter() != null);
        List<String> slugs = new ArrayList<>();
        for (ServiceData s : CommonServicesListFragment.cachedServices) slugs.add(s.getSlug());
        // The row order matters, because each later tap finds its row with slugs.indexOf.
        assertEquals(List.of("currencyconverter", "translator", "travellog", "userplanning", "nearpharmacies", "neartoilets", "neardrinkingwater",
                "neargasolinestation", "nearatm", "neardefibrillators", "emergency", "weather"), slugs);
        // Measuring and laying the list out in a 1000 by 10000 area gives all twelve rows view
        // holders; findViewHolderForAdapterPosition returns null for rows that are not laid out,
        // and tap would then fail.
        panel.measure(0, 0);
        panel.layout(0, 0, 1000, 10000);
        tap(panel, slugs.indexOf("currencyconverter"));
        // The converter is built from the intent that the tap produced, so it receives whatever
        // extras the panel passed.
        CurrencyConverterActivity converter = Robolectric.buildActivity(CurrencyConverterActivity.class, HotelEntryTest.nextActivity()).setup().get();
        converter.amountInput.setText("10");
        // Typing 10 yields 9.26, so the served rate works out to about 0.926 per dollar.
        assertEquals("9.26", converter.resultView.getText().toString());
        tap(panel, slugs.indexOf("travellog"));
        assertEquals(HotelInfoPOIGridActivity.class.getName(), HotelEntryTest.nextActivity().getComponent().getClassName());
        tap(panel, slugs.indexOf("nearpharmacies"));
        // Idling lets the near-by search post its markers before they are read.
        MapScreensTest.idle();
        assertEquals(List.of("Bridge Pharmacy"), MapScreensTest.markers(map));
        tap(panel, slugs.indexOf("userplanning"));
        assertTrue(AppData.getInstance().isFavoritesMode());
        map.openService("usernotes", map); // as a "service:usernotes" link: the panel lists only the slugs it knows
        assertEquals(HotelInfoPlanningHelpActivity.class.getName(), HotelEntryTest.nextActivity().getComponent().getClassName());
    }

    /**
     * Clicks the row's main layout and then drains the main looper, so that work posted by the
     * click, such as starting an activity, has run when the caller checks it. The row must already
     * be laid out.
     */
    static void tap(RecyclerView list, int row) {
        ((ServiceListAdapter.ServiceViewHolder) list.findViewHolderForAdapterPosition(row)).mainLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticking a setting stores it in the shared preferences. */
    @Test
    public void settingsStoreAChange() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference mute = (CheckBoxPreference) activity.findPreference("mute");
        // Flipping the current value makes the check hold whatever the default is.
        mute.setChecked(!mute.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("mute", false) == mute.isChecked());
        mute.setChecked(true); // the reset, confirmed, restores the defaults and closes the screen
        ((DialogPreference) activity.findPreference("reset")).onClick(null, DialogInterface.BUTTON_POSITIVE);
        // A default of true shows that the key holds a stored false after the reset, not that the
        // key is absent.
        assertFalse(AppPreferences.instance.preferences.getBoolean("mute", true));
        assertTrue(activity.isFinishing());
    }

    /** ManageData sends the test database to the server and clones the user from it. */
    @Test
    public void manageDataUploadsTheDatabaseAndClonesTheUser() throws Exception {
        // The returned user id also names the backend folder that the upload lands in.
        String user = register();
        File db = RuntimeEnvironment.getApplication().getDatabasePath("TGDB_test.db");
        db.getParentFile().mkdirs();
        // Only the file's name and existence matter; its 1234 bytes are all zero.
        Files.write(db.toPath(), new byte[1234]);
        ManageData a = Robolectric.buildActivity(ManageData.class).setup().get();
        a.findViewById(R.id.dmj_bt_sqldbsend).performClick();
        a.findViewById(R.id.dmj_bt_clone).performClick();
        RequestManager.service.executor.submit(() -> { }).get(); // both jobs done
        // The check on sent[0] needs at least one uploaded file in the user's folder; the upload
        // is identified by the database name appearing in its content.
        File[] sent = new File("stubs/backend/run/files/bindata/" + user).listFiles();
        assertTrue(new String(Files.readAllBytes(sent[0].toPath())).contains("TGDB_test.db"));
        assertEquals(user, ObjectDbHelper.instance.getUser().getId());
    }

    /** The intro's first circle opens the personal guide; a notification opens its page. */
    @Test
    public void introOpensTheGuideAndNotificationItsPage() throws Exception {
        cityOpen();
        AnimatedIntroActivity intro = Robolectric.buildActivity(AnimatedIntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the circles slide in
        ((View) intro.mainCircle1.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The guide is opened through an intent whose "key_url" extra carries the page address.
        assertEquals("https://guide.example/en/", HotelEntryTest.nextActivity().getStringExtra("key_url"));
        NodeDoc doc = new NodeDoc();
        doc.name = "Spa opens";
        // The notification is stored as Gson JSON of a NodeDocWrapper around a doc that has only a
        // name set.
        AppPreferences.instance.addNotification(new Gson().toJson(new NodeDocWrapper(doc)));
        Robolectric.buildActivity(NotificationActivity.class).setup();
        Intent page = HotelEntryTest.nextActivity();
        assertEquals(HotelInfoInformationActivity.class.getName(), page.getComponent().getClassName());
        // The page intent must carry button code 2.
        assertEquals(2, page.getIntExtra("button_code", 0));
        // Building the page with that intent is the step that removes the notification checked
        // next.
        Robolectric.buildActivity(HotelInfoInformationActivity.class, page).setup();
        assertTrue(AppPreferences.instance.getNotificationsSet().isEmpty()); // shown, so taken off the list
    }

    /**
     * The admin page polls the download history; no store answers here, so the
     * test's own store offers an update and the server's status for this version is logged.
     */
    @Test
    public void adminPagePollsHistoryAndUpdateCheckIsLogged() throws Exception {
        register();
        // The first partner's data is stored locally; the second exists only on the server, so
        // only the admin page's polling can raise the count to 2.
        AGActionBarActivity.updatePartnersData(enter(HotelEntryTest.HOTEL));
        enter("5f0000000000000000h0a002"); // a second partner entered on the admin page
        Robolectric.buildActivity(WebActivity2.class, new Intent().putExtra("key_url", "https://admin.portal.example/")).setup();
        // Advances 31 seconds of looper time so that the page's delayed polling gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        HotelEntryTest.waitFor(() -> AppPreferences.instance.getJsonMap("partnersData").size() == 2);
        File log = new File("stubs/backend/run/anylog.txt");
        long before = log.length();
        // Built without setup, so no lifecycle method runs; the update check is invoked by hand.
        HotelInfoHotelAndCityEnterActivity home = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class).get();
        home.checkAppNewVersion(); // the served app-update library: no store on this host
        // A fake manager that reports an update with version code 99 replaces the real one, and
        // its info is handed straight to handleUpdateInfo.
        FakeAppUpdateManager store = new FakeAppUpdateManager(home);
        store.setUpdateAvailable(99);
        home.appUpdateManager = store;
        store.getAppUpdateInfo().addOnSuccessListener(info -> HotelInfoHotelAndCityEnterActivity.handleUpdateInfo(home, info));
        shadowOf(Looper.getMainLooper()).idle();
        HotelEntryTest.waitFor(() -> log.length() > before);
        // Only the part of the log after the earlier length is searched.
        assertTrue(new String(Files.readAllBytes(log.toPath())).substring((int) before).contains("\"appupdatestatus\":\"1\"")); // this version's row
    }

    /** A new anonymous user is signed in; returns its id. */
    static String register() throws Exception {
        cityOpen();
        // System.nanoTime makes each device id new, so every call registers a different anonymous
        // user.
        TokenHolder t = HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/registerAnonym",
                new DeviceForm("shell-" + System.nanoTime()), TokenHolder.class).getResponse();
        // The token is kept both in preferences and in HttpRequestHelper, so later requests in the
        // same test are sent signed in.
        HotelInfoPreferences.storeToken(t.getToken());
        HttpRequestHelper.setToken(t.getToken());
        HotelInfoPreferences.storeUserId(t.getUserId());
        return t.getUserId();
    }

    /**
     * Sends the hotel id to the QR validation endpoint and returns the parsed response; the admin
     * test uses it to register partners.
     */
    static QRResponseDataHolder enter(String hotel) throws Exception {
        return HttpRequestHelper.sendHttpRequest("https://tours.example/rest/qrresolver/validateWithConfirmation",
                new HashMap<>(Map.of("hotelId", hotel)), QRResponseDataHolder.class).getResponse();
    }

    /** Each side menu item opens its screen; a new language reloads the city in it. */
    @Test
    public void sideMenuOpensScreensAndLanguageReloadsCity() throws Exception {
        HotelInfoStartPageActivity a = startPage();
        HotelInfoPreferences.storeToken(HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/registerAnonym",
                new DeviceForm("shell-device"), TokenHolder.class).getResponse().getToken());
        // Maps menu item ids to the screens they must open. Each clicked item is removed, so an
        // unexpected id makes remove return null and fail, and any entry left over was never
        // opened.
        Map<Integer, Class<?>> opens = new HashMap<>(Map.of(8, FastMapActivity.class, 19, HotelInfoQRScanPreliminaryActivity.class,
                10, HotelInfoLoginActivity.class, 23, HotelInfoIntroFromMenuActivity.class, 20, BrowserActivity.class));
        // The side menu is toggled open before its items are clicked.
        a.menuToggle(a.menuButton);
        for (MenuItem2 item : a.mainMenu.items.toArray(new MenuItem2[0])) {
            if (item.itemId == 15) continue;
            a.mainMenu.itemClickListener.onItemClick2(item, a.menuButton);
            assertEquals(item.label, opens.remove(item.itemId).getName(), HotelEntryTest.nextActivity().getComponent().getClassName());
        }
        // The map is printed on failure so the missed items show.
        assertTrue(opens.toString(), opens.isEmpty());
        a.mainMenu.itemClickListener.onItemClick2(item(a.mainMenu, "Change language (EN)"), a.menuButton);
        // Choosing Deutsch brings up a confirmation dialog; answering yes starts the multi-city
        // loader that is built next.
        a.languageMenu.itemClickListener.onItemClick2(item(a.languageMenu, "Deutsch"), a.menuButton);
        HotelEntryTest.click(ShadowDialog.getLatestDialog(), a.getString(R.string.answer_yes));
        Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, HotelEntryTest.nextActivity()).setup();
        // The loader hands over to the hotel-and-city entry screen.
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), HotelEntryTest.nextActivity().getComponent().getClassName());
        HotelEntryTest.waitFor(() -> AppData.getInstance().getContainer() != null); // refilled in the new language
        // The German name shows that the container was refilled in the newly chosen language.
        assertEquals("Flussstadt", AppData.getInstance().getContainer().destinationInfoDoc.name);
    }

    /** After the start, the green launch page lists the cities, opens its web page, downloads and shows the certificate. */
    @Test
    public void greenCertificateIsDownloadedAndShown() throws Exception {
        startPage();
        // The start page caches its pictures under RESTImageCache in the app's storage path.
        HotelEntryTest.waitFor(() -> new File(AppState.getStoragePath(), "RESTImageCache").exists()); // its pictures cached
        GreenLaunchPageActivity home = Robolectric.buildActivity(GreenLaunchPageActivity.class).setup().get();
        // One child in the cities row means one city is listed.
        HotelEntryTest.waitFor(() -> ((ViewGroup) home.findViewById(R.id.greenCitiesLL)).getChildCount() == 1);
        home.findViewById(R.id.greenWebButton).performClick();
        GreenWebActivity web = Robolectric.buildActivity(GreenWebActivity.class, HotelEntryTest.nextActivity()).setup().get();
        assertEquals("https://app.example/rest/site/greencert", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // Going home must lead back to the green launch page.
        web.goHome(null);
        assertEquals(GreenLaunchPageActivity.class.getName(), HotelEntryTest.nextActivity().getComponent().getClassName());
        AppPreferences.instance.preferences.edit().putString("mobile_green_certificate_url", "/certificates/shell.pdf").commit();
        home.openCertificate(null);
        GreenCertificateActivity pdf = Robolectric.buildActivity(GreenCertificateActivity.class, HotelEntryTest.nextActivity()).setup().get();
        // The save-and-share row becomes visible only once the download is done, so the file is
        // checked after it appears.
        HotelEntryTest.waitFor(() -> pdf.saveAndShare_LL.getVisibility() == View.VISIBLE);
        assertTrue(new File(AppState.getStoragePath(), "RESTImageCache/shell.pdf").length() > 0);
    }

    /** About leads to the terms as the server words them; a typed address opens in the in-app browser. */
    @Test
    public void aboutTermsAndWebPagesShowTheirTexts() throws Exception {
        cityOpen();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.termsView.performClick();
        BrowserActivity terms = Robolectric.buildActivity(BrowserActivity.class, HotelEntryTest.nextActivity()).setup().get();
        HotelEntryTest.waitFor(() -> shadowOf(terms.webView).getLastLoadData() != null); // read off the UI thread
        String shown = shadowOf(terms.webView).getLastLoadData().data;
        // The shown text doubles as the failure message, so a mismatch prints what the page
        // received.
        assertTrue(shown, shown.contains("<b>Terms of use</b><p><p>This guide is provided as is."));
        GoToUrlActivity go = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        go.mUrlInput.setText("https://guide.example/en/");
        go.goToUrl(null);
        // The typed address is passed on in the intent that opens WebActivity2.
        WebActivity2 page = Robolectric.buildActivity(WebActivity2.class, HotelEntryTest.nextActivity()).setup().get();
        assertEquals("https://guide.example/en/", shadowOf(page.webView).getLastLoadedUrl());
    }

    /** A permission asked through the wrapper reaches its listener once the user answers. */
    @Test
    public void permissionWrapperHandsTheAnswerToItsListener() throws Exception {
        cityOpen();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A one-element array lets the anonymous listener record the outcome.
        boolean[] granted = {false};
        new PermissionWrapper(a, new String[]{Manifest.permission.CAMERA}).request(new PermissionRequestListener() {
            @Override public void onPermissionsGranted() { granted[0] = true; }
        });
        // Robolectric records the request without answering it, so the test replies with the same
        // code and permissions and a granted result.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted[0]);
    }

    /** The city is open, as after the start page. */
    static void cityOpen() throws Exception {
        // The backend is started before any request is made; the destination id and language are
        // set before the fill that loads the content.
        Backend.start();
        AppPreferences.instance.setDestinationId(CITY);
        AppPreferences.instance.setDestinationLanguage("en");
        JsonRequestHelper.fillAppDataContainer(null, true, false);
    }

    /** The start page opened from the menu, the permission notice already seen. */
    static HotelInfoStartPageActivity startPage() throws Exception {
        cityOpen();
        // Marking the GPS notice as shown and the vital permissions as asked keeps both prompts
        // from opening over the start page.
        AppPreferences.instance.preferences.edit().putString("gps_popup_shown", "yes").commit();
        AppData.getInstance().setAskedForVitalPermissions(true);
        // a content load left running by an earlier step resets the ads while the page resumes
        synchronized (JsonRequestHelper.class) {
            // The "isFromMenu" extra opens the start page as if it were reached from the menu.
            return Robolectric.buildActivity(HotelInfoStartPageActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), HotelInfoStartPageActivity.class).putExtra("isFromMenu", true)).setup().get();
        }
    }

    static MenuItem2 item(HotelPopupMenu menu, String label) {
        // Returns the first item whose label equals the given text; get() throws
        // NoSuchElementException when no item matches.
        return menu.items.stream().filter(i -> label.equals(i.label)).findFirst().get();
    }
}
