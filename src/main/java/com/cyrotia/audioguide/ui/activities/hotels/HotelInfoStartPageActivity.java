/*
 * Drives the app's landing page, with most setup done in the onInitComplete override rather than
 * in onCreate. That method takes one of three paths: it resolves an incoming link, reopens the
 * stored destination, or builds the page, showing cached cities first and asking for fresh ones
 * when AppState reports a connection. onCitiesLoaded turns the city list into the country groups
 * behind the RecyclerView, and taps on countries, cities and partners lead to the loader screens.
 * A flexible store update is also offered, and its listener is released in onDestroy.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.PermissionInitActivity;
import com.cyrotia.audioguide.url.UrlResolver;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.guide.ui.CityImageListAdapter;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.transport.CountryInfo;
import dialogs.AlertDialogBuilder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;

/**
 * The landing page. It lists the countries with their cities (datapub/mobdestinations, cached in
 * placesCache.json) and the partners already loaded, and offers the partner search and the QR
 * scanner. An app link in the intent is resolved first; a stored destination is reopened unless
 * the page was opened from the menu.
 */
public class HotelInfoStartPageActivity extends PermissionInitActivity<Object, Void, Object> {

    /**
     * Static, so that other code can tell whether a landing page exists: true from the start of
     * onCreate until onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * When true, the stored destination is not reopened on start; onInitComplete resets it after
     * building the page, but not on the link path, which returns before the reset.
     */
    public static boolean openMapOnStart = false;

    public LinkedHashMap<String, CountryInfo> citiesMap;
    /**
     * Set each time onCitiesLoaded builds a new adapter.
     */
    public final AtomicBoolean citiesBindingPending = new AtomicBoolean(false);
    /**
     * True unless the page was opened from the menu.
     */
    public boolean highlightDisabled = false;
    public boolean isDbLoading = false;
    public boolean spinnerShown = false;
    public boolean isFromMenu = false;
    public RecyclerView recyclerView;
    public CityImageListAdapter citiesAdapter;
    /**
     * The stored destination: reopened on start, and its country is shown open in the list.
     */
    public String destinationId;
    /**
     * The city last tapped; handleResult opens it again when a database arrives.
     */
    public String selectedDestinationId;
    public AppUpdateManager updateManager;
    /**
     * Kept so that onDestroy can unregister exactly the listener that was registered.
     */
    private InstallStateUpdatedListener updateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the base class's creation
        // runs.
        isRunning = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Unregistering stops the update manager from calling into a destroyed page; the null
        // check covers pages that never asked for an update.
        if (updateManager != null && updateListener != null) {
            updateManager.unregisterListener(updateListener);
            updateListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onInitComplete(Bundle savedInstanceState) {
        showHomeButton = false;
        setContentView(R.layout.activity_hotel_info_start_page);
        setupToolbar(getString(R.string.app_name));
        recyclerView = findViewById(R.id.citiesRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFromMenu = extras.getBoolean("isFromMenu", false);
        }
        highlightDisabled = !isFromMenu;
        destinationId = AppPreferences.instance.getDestinationId();
        Uri data = getIntent().getData();
        // A link in the intent takes precedence: nothing else on the page is loaded, and the
        // version check at the end is skipped.
        if (data != null) {
            UrlResolver.resolveUrl(this, data.toString(), new UrlResolvedListener(this));
            return;
        }
        // When opened from the menu, or with openMapOnStart set, the page is built instead of
        // jumping to the stored city.
        if (!isFromMenu && destinationId != null && !openMapOnStart) {
            openDestination(destinationId);
            return;
        }
        showPartners();
        showSpinner();
        // Cached cities are parsed on this thread, so the list appears before the network answer.
        loadCachedCities();
        if (AppState.isMobileDataConnected()) {
            if (AppData.getInstance().getContainer() != null) {
                // The app data refresh runs only when a container is already loaded.
                new Thread(new AppDataRefreshTask(this)).start();
            }
            // The cities unlocked by a scan are asked for by id, as the city loader does.
            StringBuilder body = new StringBuilder("{\"withDestinationIds\": [");
            for (String id : AppPreferences.instance.getJsonMap("scannedCities").keySet()) {
                // A comma goes before every id except the first: ids a and b give ["a","b"], and
                // no ids give [].
                body.append(body.charAt(body.length() - 1) == '[' ? "" : ",").append('"').append(id).append('"');
            }
            body.append("], \"getActive\":\"true\"}");
            Observable.fromCallable(new CitiesRequestCallable(AppPreferences.instance.getCurrentLanguage(), body))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PlacesCacheObserver(this));
        } else if (citiesMap == null) {
            // Without a connection, the failure path runs only if the cache gave nothing;
            // otherwise the cached list stays.
            onCitiesLoadFailed();
        }
        openMapOnStart = false;
        checkAppNewVersion();
    }

    public final void showSpinner() {
        View spinner = findViewById(R.id.spinnerRL);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
            spinnerShown = true;
        }
    }

    public final void hideSpinner() {
        View spinner = findViewById(R.id.spinnerRL);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        // spinnerShown is cleared even when the spinner view is missing, whereas showSpinner sets
        // it only when the view exists.
        spinnerShown = false;
    }

    /**
     * Shows the cities of the last answer while the new one is on its way.
     */
    public final void loadCachedCities() {
        File file = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
        if (!file.exists()) {
            return;
        }
        // The lock on AppData.CITIES_MONITOR covers both reading and parsing, so this does not
        // interleave with other code holding the same monitor.
        synchronized (AppData.CITIES_MONITOR) {
            try (InputStream stream = new FileInputStream(file)) {
                CitiesContainer container = ResourceProvider.getInstance().parseJson(stream, CitiesContainer.class);
                // An empty or unreadable cache leaves the spinner up for the network answer; parse
                // errors are only logged.
                if (container != null && container.getList() != null) {
                    onCitiesLoaded(container);
                }
            } catch (Exception e) {
                Logger2.error("HotelInfoStartPageActivity", "Exception!!!", e);
            }
        }
    }

    /**
     * Groups the cities by country in the order given. The country of the current destination,
     * or else the first one, is shown open.
     */
    public void onCitiesLoaded(CitiesContainer container) {
        hideSpinner();
        AppData.getInstance().setCitiesInfo(container);
        // Cities A (de), B (at) and C (de) give de: [A, C] then at: [B], in order of first
        // appearance; if C is the destination, de opens.
        LinkedHashMap<String, CountryInfo> countries = new LinkedHashMap<>();
        for (City city : container.getList()) {
            CountryInfo country = countries.get(city.getCountryId());
            if (country == null) {
                country = new CountryInfo();
                country.code = city.getCountryId();
                country.countryName = city.getCountryName();
                country.cities = new ArrayList<>();
                countries.put(country.code, country);
            }
            country.cities.add(city);
            // New CountryInfo objects are built on every call, so earlier open or closed states
            // are not kept.
            if (city.getId().equals(destinationId)) {
                country.active = true;
            }
        }
        boolean anyActive = false;
        for (CountryInfo country : countries.values()) {
            anyActive |= country.active;
        }
        // With no destination match the first country opens; an empty list opens none.
        if (!anyActive && !countries.isEmpty()) {
            countries.values().iterator().next().active = true;
        }
        citiesMap = countries;
        citiesBindingPending.set(true);
        citiesAdapter = new CityImageListAdapter(this, citiesMap, R.layout.item_country_cities, screenSizeClass);
        recyclerView.setAdapter(citiesAdapter);
        findViewById(R.id.noCitiesTV).setVisibility(View.GONE);
    }

    public void onCitiesLoadFailed() {
        hideSpinner();
        // The message appears only when no cities are shown; a list already on screen stays.
        if (citiesMap == null || citiesMap.isEmpty()) {
            findViewById(R.id.noCitiesTV).setVisibility(View.VISIBLE);
            showToast(getString(R.string.network_unavailable));
        }
    }

    /**
     * Opens or closes the country of the tapped header; the tag is "position_code".
     */
    public void onCountryClick(View view, String tag) {
        // The first underscore splits the tag: "3_de" gives position 3 and code "de", and a code
        // containing further underscores stays whole.
        String code = tag.substring(tag.indexOf('_') + 1);
        CountryInfo country = citiesMap.get(code);
        if (country != null) {
            // Only the toggled row is rebound, at the position taken from the tag.
            country.active = !country.active;
            citiesAdapter.notifyItemChanged(Integer.parseInt(tag.substring(0, tag.indexOf('_'))));
        }
    }

    public void goToCity(View view) {
        // The city's view carries its id as a String tag; the id is kept for handleResult.
        selectedDestinationId = (String) view.getTag();
        openDestination(selectedDestinationId);
    }

    public void setCityLogo(String logo) {
        ImageView logoView = findViewById(R.id.cityLogoIV);
        // A missing view or a null logo leaves the current image in place.
        if (logoView != null && logo != null) {
            logoView.setImageDrawable(AppData.getInstance().getBackgroundImageByName(logo, null, logoView, true, true, false));
        }
    }

    /**
     * Width and text size of a city tile as CityImageListAdapter lays it out: {text size, width}.
     */
    public int[] getThumbnailSize() {
        float[] sizes = CityImageListAdapter.computeTileSizes(citiesAdapter);
        // Both values are truncated, so 14.7 becomes 14.
        return new int[]{(int) sizes[0], (int) sizes[1]};
    }

    public void openDestination(String cityId) {
        // Null or empty ids are ignored, which covers handleResult being called before any city is
        // tapped.
        if (cityId == null || cityId.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, HotelInfoStartPageLoadMultiCityActivity.class);
        intent.putExtra("cityId", cityId);
        // All of this page's extras are copied after cityId is set, so a "cityId" among them takes
        // precedence over the argument.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
    }

    /**
     * A partner other than the current one is loaded as one from a web link.
     */
    public void openHotel(String cityId, String hotelId) {
        // hotelId must not be null; the current partner skips the partner loader and opens its
        // city directly.
        if (hotelId.equals(AppPreferences.instance.getHotelId())) {
            openDestination(cityId);
            return;
        }
        Intent intent = new Intent(this, HotelInfoStartPageLoadPartnerActivity.class);
        intent.putExtra("destinationIdFromWebLink", cityId);
        intent.putExtra("partnerIdFromWebLink", hotelId);
        startActivity(intent);
    }

    /**
     * A lite database has arrived: the chosen city opens.
     */
    public void handleResult(String result) {
        // The result text itself is not used.
        isDbLoading = false;
        openDestination(selectedDestinationId);
    }

    public void showContent(String title) {
        setToolbarTitle(title);
        if (citiesAdapter != null) {
            citiesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The partners already loaded, from the "@@" records of partnersData (field 0 the name, 3 the
     * image). A tap opens the partners history, where one is chosen.
     */
    public final void showPartners() {
        LinearLayout partnersLayout = findViewById(R.id.partnersLL);
        // The layout is cleared first, so calling this again does not duplicate partners.
        partnersLayout.removeAllViews();
        for (Map.Entry<String, String> entry : AppPreferences.instance.getJsonMap("partnersData").entrySet()) {
            // Each record needs at least four "@@" fields, since field 3 is read; the map keys are
            // not shown.
            String[] fields = entry.getValue().split("@@");
            View item = getLayoutInflater().inflate(R.layout.item_start_page_partner, partnersLayout, false);
            ((TextView) item.findViewById(R.id.partnerNameTV)).setText(fields[0]);
            ImageView image = item.findViewById(R.id.partnerIV);
            image.setImageDrawable(AppData.getInstance().getBackgroundImageByName(fields[3], null, image, true, true, false));
            item.setOnClickListener(this::goToPartnersHistoryActivity);
            partnersLayout.addView(item);
        }
    }

    public void findPartner(View view) {
        startActivity(new Intent(this, HotelInfoStartPageLoadPartnerActivity.class));
    }

    public void scanQr(View view) {
        startActivity(new Intent(this, HotelInfoQRScanPreliminaryActivity.class));
    }

    /**
     * The store's flexible update; once it is downloaded the user is asked to restart.
     */
    public void checkForNewVersion() {
        updateManager = AppUpdateManagerFactory.create(getApplicationContext());
        HotelInfoStartPageActivity activity = this;
        // The listener is registered before the update info is requested, so a download that
        // finishes at any point after the flow starts reaches it.
        updateListener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(activity, null,
                        getString(R.string.update_just_download), getString(R.string.restart),
                        new CompleteUpdateDialogListener(activity)).show();
            }
        };
        updateManager.registerListener(updateListener);
        updateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            // Only an available update that allows the flexible type starts the flow; 1001 is the
            // request code the result comes back with.
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    updateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, 1001);
                } catch (android.content.IntentSender.SendIntentException e) {
                    Logger2.error("HotelInfoStartPageActivity", "Exception!!!", e);
                }
            }
        });
    }
}
