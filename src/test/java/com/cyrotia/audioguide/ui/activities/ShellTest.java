package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.green.*;
import com.cyrotia.audioguide.ui.activities.hotels.*;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.testing.Backend;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.filter.HotelPopupMenu;
import app.filter.MenuItem2;
import app.prefs.AppPreferences;
import app.settings.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    static final String CITY = "5f0000000000000000c1a001";

    /** Job 34: an amount typed in is converted with the rates the screen was opened with. */
    @Test
    public void currencyConverterConverts() throws Exception {
        cityOpen();
        AppData.getInstance().setSelectedCurrencyFrom("EUR");
        HashMap<String, HashMap<String, String>> rates = new HashMap<>();
        rates.put("EUR", new HashMap<>(Map.of("rate", "1")));
        rates.put("USD", new HashMap<>(Map.of("rate", "2")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrencyConverterActivity.class)
                .putExtra("currencies", rates).putExtra("defaultCurrencyTo", "USD");
        CurrencyConverterActivity activity = Robolectric.buildActivity(CurrencyConverterActivity.class, intent).setup().get();
        activity.amountInput.setText("10");
        assertEquals("20.00", activity.resultView.getText().toString());
    }

    /** Job 36: ticking a setting stores it in the shared preferences. */
    @Test
    public void settingsStoreAChange() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference mute = (CheckBoxPreference) activity.findPreference("mute");
        mute.setChecked(!mute.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("mute", false) == mute.isChecked());
    }

    /** Jobs 2 and 3: each side menu item opens its screen; a new language reloads the city in it. */
    @Test
    public void sideMenuOpensScreensAndLanguageReloadsCity() throws Exception {
        HotelInfoStartPageActivity a = startPage();
        HotelInfoPreferences.storeToken(HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/registerAnonym",
                new DeviceForm("shell-device"), TokenHolder.class).getResponse().getToken());
        Map<Integer, Class<?>> opens = new HashMap<>(Map.of(8, FastMapActivity.class, 19, HotelInfoQRScanPreliminaryActivity.class,
                10, HotelInfoLoginActivity.class, 23, HotelInfoIntroFromMenuActivity.class, 20, BrowserActivity.class));
        a.menuToggle(a.menuButton);
        for (MenuItem2 item : a.mainMenu.items.toArray(new MenuItem2[0])) {
            if (item.itemId == 15) continue;
            a.mainMenu.itemClickListener.onItemClick2(item, a.menuButton);
            assertEquals(item.label, opens.remove(item.itemId).getName(), HotelEntryTest.nextActivity().getComponent().getClassName());
        }
        assertTrue(opens.toString(), opens.isEmpty());
        a.mainMenu.itemClickListener.onItemClick2(item(a.mainMenu, "Change language (EN)"), a.menuButton);
        a.languageMenu.itemClickListener.onItemClick2(item(a.languageMenu, "Deutsch"), a.menuButton);
        HotelEntryTest.click(ShadowDialog.getLatestDialog(), a.getString(R.string.answer_yes));
        Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, HotelEntryTest.nextActivity()).setup();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), HotelEntryTest.nextActivity().getComponent().getClassName());
        HotelEntryTest.waitFor(() -> AppData.getInstance().getContainer() != null); // refilled in the new language
        assertEquals("Flussstadt", AppData.getInstance().getContainer().destinationInfoDoc.name);
    }

    /** Job 29: after the start, the green launch page lists the cities, opens its web page, downloads and shows the certificate. */
    @Test
    public void greenCertificateIsDownloadedAndShown() throws Exception {
        startPage();
        HotelEntryTest.waitFor(() -> new File(AppState.getStoragePath(), "RESTImageCache").exists()); // its pictures cached
        GreenLaunchPageActivity home = Robolectric.buildActivity(GreenLaunchPageActivity.class).setup().get();
        HotelEntryTest.waitFor(() -> ((ViewGroup) home.findViewById(R.id.greenCitiesLL)).getChildCount() == 1);
        home.findViewById(R.id.greenWebButton).performClick();
        GreenWebActivity web = Robolectric.buildActivity(GreenWebActivity.class, HotelEntryTest.nextActivity()).setup().get();
        assertEquals("https://app.example/rest/site/greencert", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.goHome(null);
        assertEquals(GreenLaunchPageActivity.class.getName(), HotelEntryTest.nextActivity().getComponent().getClassName());
        AppPreferences.instance.preferences.edit().putString("mobile_green_certificate_url", "/certificates/shell.pdf").commit();
        home.openCertificate(null);
        GreenCertificateActivity pdf = Robolectric.buildActivity(GreenCertificateActivity.class, HotelEntryTest.nextActivity()).setup().get();
        HotelEntryTest.waitFor(() -> pdf.saveAndShare_LL.getVisibility() == View.VISIBLE);
        assertTrue(new File(AppState.getStoragePath(), "RESTImageCache/shell.pdf").length() > 0);
    }

    /** Job 35: About leads to the terms as the server words them; a typed address opens in the in-app browser. */
    @Test
    public void aboutTermsAndWebPagesShowTheirTexts() throws Exception {
        cityOpen();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.termsView.performClick();
        BrowserActivity terms = Robolectric.buildActivity(BrowserActivity.class, HotelEntryTest.nextActivity()).setup().get();
        String shown = shadowOf(terms.webView).getLastLoadData().data;
        assertTrue(shown, shown.contains("<b>Terms of use</b><p><p>This guide is provided as is."));
        GoToUrlActivity go = Robolectric.buildActivity(GoToUrlActivity.class).setup().get();
        go.mUrlInput.setText("https://guide.example/en/");
        go.goToUrl(null);
        WebActivity2 page = Robolectric.buildActivity(WebActivity2.class, HotelEntryTest.nextActivity()).setup().get();
        assertEquals("https://guide.example/en/", shadowOf(page.webView).getLastLoadedUrl());
    }

    /** The city is open, as after the start page. */
    static void cityOpen() throws Exception {
        Backend.start();
        AppPreferences.instance.setDestinationId(CITY);
        AppPreferences.instance.setDestinationLanguage("en");
        JsonRequestHelper.fillAppDataContainer(null, true, false);
    }

    /** The start page opened from the menu, the permission notice already seen. */
    static HotelInfoStartPageActivity startPage() throws Exception {
        cityOpen();
        AppPreferences.instance.preferences.edit().putString("gps_popup_shown", "yes").commit();
        AppData.getInstance().setAskedForVitalPermissions(true);
        return Robolectric.buildActivity(HotelInfoStartPageActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), HotelInfoStartPageActivity.class).putExtra("isFromMenu", true)).setup().get();
    }

    static MenuItem2 item(HotelPopupMenu menu, String label) {
        return menu.items.stream().filter(i -> label.equals(i.label)).findFirst().get();
    }
}
