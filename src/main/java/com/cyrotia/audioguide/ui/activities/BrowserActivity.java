/*
 * Shows the terms of use in a WebView that is built in code and placed in the layout's container.
 * onCreate starts a background thread that fetches a title and body for the current language as a
 * JSON array and fills missing parts from the English feed. When the result is still empty or too
 * short, it uses bundled HTML assets instead. It then appends the agreement asset, with its
 * placeholder filled, and hands the page to loadHtml on the UI thread, which applies restricted
 * WebView settings and a font size chosen from the screen size. A services list fragment is
 * attached or reused, and the back key closes it before leaving.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.nuremberg.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

import app.prefs.AppPreferences;
import app.settings.AppState;

public class BrowserActivity extends AGActionBarActivity {

    public static final int DEFAULT_FLAG2 = 0;

    public static final int DEFAULT_FLAG = 0;
    public WebView webView;
    public FrameLayout webContainer;
    public RelativeLayout spinnerLayout;

    /**
     * Fills the placeholder in the given agreement HTML with the partner agreement asset for the
     * current language, or the English one if that is missing, and shows the result. If neither
     * asset can be read, nothing is loaded, but the spinner is still hidden.
     */
    public final void loadPartnerAgreement(byte[] agreement) {
        AppPreferences prefs = AppPreferences.instance;
        // The asset name is built from the language code, so "de" looks for
        // partner_agreement_de.htm.
        byte[] itemCloseRules = readAsset("partner_agreement_" + prefs.getCurrentLanguage() + ".htm");
        if (itemCloseRules == null)
            itemCloseRules = readAsset("partner_agreement_en.htm");

        if (itemCloseRules != null) {
            String tos = new String(agreement).replace("%replace_me_from_resources%", new String(itemCloseRules));
            loadHtml(tos);
        }

        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        toolbarEnabled = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // The WebView is created here and added to the container, so onDestroy can detach it from
        // the container before destroying it.
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        webView = new WebView(this);
        webContainer.addView(webView);

        spinnerLayout = findViewById(R.id.spinnerRL);

        showMenuButton = false;
        showMenuButton = false;
        // The optional boolean extra "showMenu" turns the menu button on; without it the button
        // stays off.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean menu = bundle.getBoolean("showMenu", false);
            if (menu) {
                showMenuButton = true;
                showMenuButton = true;
            }
        }

        // A fresh start builds the services fragment; a recreated activity picks up the retained
        // one by tag instead.
        if (savedInstanceState == null) {

            //init services list fragment
            File f = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            // A cache file counts only if it exists and is non-empty; a zero-length file is
            // treated as no local data.
            boolean isLocalData = f.exists() && f.length() != 0;

            if ((isLocalData) || AppState.isMobileDataConnected()) {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                // The fragment is retained across configuration changes, which is why the else
                // branch finds it by tag and re-points its activity field.
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = f;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // The tag "777" must match the one used in findFragmentByTag below, or recreation
                // will not find the fragment.
                ft.add(R.id.serviceListContainer, serviceListFragment, "777");
                ft.commit();
            } else {
                // With no cached services and no mobile data, the services button is hidden and no
                // fragment is attached.
                showServicesButton = false;
            }

        } else {
            //reuse fragment
            try {
                // If no fragment carries the tag, the field becomes null, the next line throws,
                // and the empty catch lets the activity carry on without the list.
                serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                this.serviceListFragment.activity = this;
            } catch (Exception e) {
            }
        }

        setupToolbar(getResources().getString(R.string.hotel_info_terms_2));

        // The agreement asset is read on the UI thread before the worker starts, and the lambda
        // captures it for the final page.
        byte[] agreement = readAsset("agreement.htm");

        AppState.isMobileDataConnected();
        // Slot 0 holds the title and slot 1 the body; both start empty, so any failed fetch ends
        // in the bundled fallback below.
        String[] tac = new String[]{"", ""};

        // The spinner stays visible until the worker finishes fetching.
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.VISIBLE);
        }

        // This policy permits all operations on the thread that applies it, which here is the UI
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();

        StrictMode.setThreadPolicy(policy);

        // The terms are read off the UI thread, so a slow network does not freeze the screen;
        // the page is shown on the UI thread once they are in.
        new Thread(() -> {
            StringBuilder total = new StringBuilder("");
            StringBuilder sb = new StringBuilder("");

            // The labeled block lets a failed connection jump straight to the fallback check with
            // tac still empty.
            loadTerms:
            {
                boolean defaultTitle = false;
                boolean defaultText = false;
                // stays set unless the terms in the current language were read completely
                boolean showEnTerms = true;

                try {
                    AppPreferences prefs = AppPreferences.instance;
                    String language = prefs.getCurrentLanguage();

                    String host = "http://legal.example/rest/site/ldl/" + language + "/:legal:agb:useragree";
                    URL urlM = new URL(host);
                    HttpURLConnection request;
                    try {
                        request = (HttpURLConnection) urlM.openConnection();
                    } catch (IOException e) {
                        // fall back to the English terms
                        urlM = new URL("http://legal.example/rest/site/ldl/en/:legal:agb:useragree");
                        try {
                            request = (HttpURLConnection) urlM.openConnection();
                        } catch (IOException e1) {
                            if (spinnerLayout != null) {
                                runOnUiThread(() -> spinnerLayout.setVisibility(View.GONE));
                            }
                            // Both connections failed, so the spinner is hidden here because the
                            // line at the end of the block is skipped.
                            break loadTerms;
                        }
                    }

                    request.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    request.setDoInput(true);

                    try {
                        request.connect();

                        InputStream responseBodyStream = request.getInputStream();
                        InputStreamReader tmp = new InputStreamReader(responseBodyStream);
                        BufferedReader reader = new BufferedReader(tmp);

                        String line;
                        // readLine strips line endings, so each line is re-terminated before the
                        // whole text is parsed as JSON.
                        while ((line = reader.readLine()) != null) {
                            total.append(line).append("\n");
                        }

                        reader.close();

                        String sResult = total.toString();

                        try {
                            JSONArray arr = new JSONArray(sResult);
                            // Each element overwrites tac, so with several entries the last one's
                            // name and description are used.
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject nodeObj = arr.getJSONObject(i);
                                String tmpStr = nodeObj.getString("name");
                                String tmpStr2 = nodeObj.getString("description");

                                // The literal text "null" is treated as a missing title and marks
                                // that part for replacement from the English feed.
                                if (tmpStr.equals("null")) {
                                    defaultTitle = true;
                                }

                                if (tmpStr2.equals("null")) {
                                    defaultText = true;
                                }

                                tac[0] = tmpStr;
                                tac[1] = tmpStr2;
                            }
                            // This is reached only when the whole array parsed, so showEnTerms
                            // stays true after any read or parse error.
                            showEnTerms = false;
                        } catch (Exception ex) {
                            Logger2.error("BrowserActivity", "ex1 on get TAC", ex);
                        }

                    } catch (Exception ex) {
                        Logger2.error("BrowserActivity", "ex2 on get TAC", ex);
                    } finally {
                        // The connection is released whether reading succeeded or not.
                        request.disconnect();
                    }

                } catch (Exception ex) {
                    Logger2.error("BrowserActivity", "ex3 on get TAC", ex);
                }

                //if some info from some terms is wrong - show EN variant of terms
                if (showEnTerms || defaultTitle || defaultText) {
                    try {
                        //try to read EN version of terms
                        URL urlM2 = new URL("http://legal.example/rest/site/ldl/en/:legal:agb:useragree");
                        HttpURLConnection request = (HttpURLConnection) urlM2.openConnection();
                        request.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        request.setDoInput(true);
                        request.connect();

                        InputStream responseBodyStream = request.getInputStream();
                        InputStreamReader tmp = new InputStreamReader(responseBodyStream);
                        BufferedReader reader = new BufferedReader(tmp);

                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line).append("\n");
                        }

                        reader.close();

                        String sResult = sb.toString();

                        JSONArray arr = new JSONArray(sResult);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject nodeObj = arr.getJSONObject(i);
                            String tmpStr;

                            tmpStr = nodeObj.getString("name");
                            // Only the flagged parts are overwritten; for example, if only the
                            // description was "null", the localized title is kept and only the
                            // English body is taken.
                            if (showEnTerms || defaultTitle) {
                                tac[0] = tmpStr;
                            }

                            tmpStr = nodeObj.getString("description");

                            if (showEnTerms || defaultText) {
                                tac[1] = tmpStr;
                            }
                        }
                    } catch (Exception ex) {
                        // the terms read so far are kept
                    }
                }

                // The spinner is hidden here on every path except the early break, which hides it
                // itself.
                if (spinnerLayout != null) {
                    runOnUiThread(() -> spinnerLayout.setVisibility(View.GONE));
                }
            }

            // This checks the final title and body; a body such as "Terms" (5 characters) is under
            // the 10-character minimum, so both parts are replaced with bundled content.
            if ((tac.length < 2) || (tac[0] == null) || (tac[0].isEmpty()) || (tac[1] == null) || (tac[1].length() < 10)) { // failsafe for small text
                AppPreferences prefs = AppPreferences.instance;
                String language = prefs.getCurrentLanguage();
                byte[] terms = readAsset("terms_" + language + ".html");

                // in case no translation is provided fall back to en
                if (terms == null && !language.equalsIgnoreCase("en")) {
                    terms = readAsset("terms_en.html");
                }

                String agreement_terms_title = ResourceProvider.getStringForCurrentLocale(R.string.agreement_terms_title);
                // If the localized title string is blank, the English resource string is used
                // instead.
                if (agreement_terms_title.trim().isEmpty()) {
                    // try to load title from English resources
                    agreement_terms_title =
                            ResourceProvider.getInstance().getAnotherLocaleResource(AGApplication.instance, R.string.agreement_terms_title, Locale.ENGLISH);
                }

                tac[0] = agreement_terms_title;
                tac[1] = new String(terms);
            }

            // If the resource lookup throws, the placeholder is replaced with an empty string.
            String replacement = "";

            try {
                replacement = ResourceProvider.getStringForCurrentLocale(R.string.replacement_string_for_agreement_html);
            } catch (Exception e) {
                Logger2.error("BrowserActivity", "Exception!!!", e);
            }
            String tos = new String(agreement).replace("%replace_me_from_resources%", replacement);

            // The page is the bold title, then the body paragraph, then the agreement with its
            // placeholder filled.
            String html = "<b>" + tac[0] + "</b><p>" + tac[1] + "</p><p>"
                    + tos +
                    "</p>";

            // The WebView may only be touched on the UI thread, so the finished page is posted
            // there.
            runOnUiThread(() -> loadHtml(html));
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before destroy(), since it was added to the
        // container in onCreate.
        if (webContainer != null && webView != null) {
            webContainer.removeAllViews();
            webView.destroy();
        }
        // Records this screen and its menu-button state as the last page.
        AppPreferences.instance.setLastPageIdValue("class:.BrowserActivity:showMenuButton:" + showMenuButton);
    }

    public final void loadHtml(String html) {
        // A null or empty page leaves whatever the WebView already shows.
        if (html == null || html.isEmpty()) return;

        WebSettings settings = webView.getSettings();

        // Caching, storage, geolocation, form saving and JavaScript are all turned off for this
        // static HTML.
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setGeolocationEnabled(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        float dpHeight = metrics.heightPixels / metrics.density;
        // Tablet means both sides exceed 500 dp; for example, 1080×1920 px at density 2.625 gives
        // about 411×731 dp, which counts as a phone and gets 16.
        boolean isTablet = (dpWidth > 500) && (dpHeight > 500);
        int defaultFontSize = isTablet ? 20 : 16;
        settings.setDefaultFontSize(defaultFontSize);

        // The fragment is wrapped in a full document with a white background; percent signs are
        // escaped before hash signs so that the "%23" inserted for "#" is not escaped again to
        // "%2523".
        String data = "<html><body style=\"background-color:white;\">" + html + "</body></html>";

        // Non-base64 data is read as a URL, so its own percent and hash signs are escaped.
        webView.loadData(data.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", "utf-8");
    }

    /**
     * Reads a whole bundled asset into a byte array, or returns null when it cannot be opened, so
     * every caller checks for null before using the result.
     */
    public byte[] readAsset(String fileName) {
        byte[] data = null;
        try (InputStream is = getAssets().open(fileName)) {
            {
                // The buffer is sized from available() and filled with a single read call.
                int size = is.available();
                data = new byte[size];
                is.read(data);
            }
        } catch (IOException e) {
            Logger2.error("BrowserActivity", "getFileFromAssetsAsByteArray: ", e);
        }
        return data;
    }

    @Override
    public void onBackPressed() {

        FrameLayout serviceList = (FrameLayout) findViewById(R.id.serviceListContainer);
        // When the services list is showing, back hides it; otherwise back leaves the activity as
        // usual.
        if (serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && serviceList != null)
            hideServiceList();
        else {
            super.onBackPressed();
        }
    }
}
