/*
 * Lets the user pick a city from a server-loaded list, search that city's partners by name and
 * confirm loading one; when opened from a web link it resolves the linked partner code directly,
 * registering the device anonymously first if no token is stored. onCreate reads the intent
 * extras, wires the views and starts one background task. Every task result comes back through
 * onPostExecute, keyed by a task identifier string, and updates shared fields such as cities,
 * partners, selectedCityId and pageState. pageState 0 shows the city list and 1 shows the partner
 * search form; onBackPressed returns from 1 to 0. The AppData skip-asking-after-scan flag is reset
 * on most result paths and is set only when a scan result is re-validated against the current
 * destination.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.PartnerDataHolder;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import app.guide.ui.CityListAdapter;
import dialogs.AlertDialogBuilder;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class HotelInfoStartPageLoadPartnerActivity extends HotelInfoParentForLoadPartnerActivity implements ViewTextCallback {

    /**
     * Built in the "placesRequest" branch of onPostExecute, so it is null until the city list has
     * arrived; expandOrCollapseCountry notifies it about toggled rows.
     */
    public CityListAdapter citiesAdapter;
    /**
     * Replaced by a new adapter on each successful partner search; the other handlers null-check
     * it before notifying.
     */
    public PartnerAdapter partnersAdapter;

    /**
     * Span count of the cities grid, used when the "placesRequest" result builds its
     * GridLayoutManager.
     */
    public int columnCount = 1;
    /**
     * Read from the "isFromMenu" extra; when true the services list container is prepared, the
     * back arrow and blue line are hidden, and choosing the current destination city hides the
     * load-city link.
     */
    public boolean fromMenu = false;
    /**
     * 0 means the city list is showing, 1 means the partner search form for selectedCityId is
     * showing; onValueChosen sets 1 and onBackPressed resets it to 0.
     */
    public int pageState;
    public boolean servicesListOpened;
    public boolean cityListOpened;
    public boolean hotelInfoOpened;

    public static final int DEFAULT_VALUE = 0;

    public RecyclerView citiesRecyclerView;

    public LinearLayout searchForm;
    public ImageView searchGlass;
    public EditText partnerNameEditText;
    public LinearLayout notFoundLayout;
    public TextView loadCityLink;

    /**
     * Backing list of citiesAdapter: position 0 holds a placeholder City and the fetched cities
     * follow, so list index and adapter position match. Null until the city list result arrives.
     */
    public List<City> cities;
    /**
     * Set in onValueChosen and cleared on back; the partner search and the load-city link both
     * send it, and the anonymous registration result falls back to it.
     */
    public String selectedCityId;
    /**
     * Set when a partner card is tapped, before the confirmation dialog opens; it is reset to null
     * whenever a city is chosen or the page goes back.
     */
    public String selectedPartnerId;
    /**
     * The three link IDs come from intent extras; a destination and partner pair is sent as
     * "destination|partner", while a unified ID is sent on its own.
     */
    public String destinationIdFromLink;
    public String partnerIdFromLink;
    public String unifiedIdFromLink;

    /**
     * Time of the last country expand or collapse click, from SystemClock.elapsedRealtime; 0 means
     * no click yet, so the first click is never ignored.
     */
    public long lastClickTime = 0;

    /**
     * Rebuilt from each partner search result and cleared before a new search and on back.
     */
    public List<PartnerItem> partners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        servicesListOpened = false;
        cityListOpened = false;
        hotelInfoOpened = false;
        Bundle extras;
        // Without extras every link ID stays null and fromMenu stays false, which leads to the
        // plain city list path below.
        if ((extras = getIntent().getExtras()) != null) {
            fromMenu = extras.getBoolean("isFromMenu", false);
            destinationIdFromLink = extras.getString("destinationIdFromWebLink", null);
            partnerIdFromLink = extras.getString("partnerIdFromWebLink", null);
            unifiedIdFromLink = extras.getString("unifiedIdFromWebLink", null);
        }
        setContentView(R.layout.activity_hotel_info_load_partner);

        searchForm = findViewById(R.id.searchFormLL);
        searchGlass = findViewById(R.id.searchGlass);
        notFoundLayout = findViewById(R.id.notFoundPartnerLL);
        loadCityLink = findViewById(R.id.linkLoadCityTV);
        LinearLayout backLayout = findViewById(R.id.backArrowLL);
        ImageView blueLine = findViewById(R.id.blue_gap_IV);

        // A complete link (both destination and partner IDs, or a unified ID) hides the back
        // arrow.
        if ((destinationIdFromLink != null && partnerIdFromLink != null) || unifiedIdFromLink != null)
            backLayout.setVisibility(View.GONE);

        // Only the city list is visible at first; onValueChosen and the task results reveal the
        // search form, the not-found notice and the load-city link.
        loadCityLink.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.GONE);
        searchForm.setVisibility(View.GONE);

        partnerNameEditText = findViewById(R.id.partnerNameET);
        // Switches the search icon between blue and grey depending on whether the field holds any
        // characters; spaces count here, although the search itself trims them.
        partnerNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // nothing to do
            }

            @Override
            public void afterTextChanged(Editable e) {
                if (partnerNameEditText.getText().length() > 0) {
                    searchGlass.setImageResource(R.drawable.search_blue);
                }
                else {
                    searchGlass.setImageResource(R.drawable.search_grey);
                }
            }
        });

        // Pressing the keyboard's search key hides the keyboard and then runs the same search as
        // tapping the glass icon; any other action returns false so the default handling
        // continues.
        partnerNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A failure while hiding the keyboard is logged and does not stop the search.
                    try {
                        partnerNameEditText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(partnerNameEditText.getWindowToken(), 0);
                    } catch (Exception e) {
                        Logger2.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!!", e);
                    }
                    onClickSearchGlass(null);
                    result = true;
                }
                return result;
            }
        });

        LinearLayout supportLayout = findViewById(R.id.support_layout);

        // With && binding tighter than ||, the services fragment is added when a non-empty
        // servicesCache.json exists or a data connection is up; otherwise showServicesButton is
        // turned off.
        if (fromMenu) {
            String title = getString(R.string.find_partner);
            // On first creation a new retained fragment is added under tag "777"; after recreation
            // the retained instance is looked up by that tag and its activity field is pointed at
            // this new activity.
            if (savedInstanceState == null) {
                File f = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
                if ( f.exists() && (f.length() != 0) || AppState.isMobileDataConnected()) {
                    serviceListFragment = new CommonServicesListFragment();
                    serviceListFragment.activity = this;
                    serviceListFragment.setRetainInstance(true);
                    serviceListFragment.cacheFile = f;

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                    transaction.commit();
                } else {
                    showServicesButton = false;
                }
            } else {
                // If no fragment carries the tag, the lookup yields null and the assignment
                // throws; the exception is caught and logged, and serviceListFragment stays null.
                try {
                    serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                    serviceListFragment.activity = this;
                } catch (Exception e) {
                    Logger2.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!!", e);
                }
            }

            setToolbarTitle(title);
            backLayout.setVisibility(View.GONE);
            blueLine.setVisibility(View.GONE);
        } else {
            supportLayout.setVisibility(View.GONE);
        }

        pageState = 0;

        citiesRecyclerView = findViewById(R.id.startPageCitiesRecyclerView);
        citiesRecyclerView.setNestedScrollingEnabled(false);
        citiesRecyclerView.setFocusable(false);
        citiesRecyclerView.setVisibility(View.VISIBLE);

        columnCount = 1;

        // Every load path needs a connection; offline, only a toast is shown and the city list
        // stays empty.
        if (AppState.isMobileDataConnected()) {
            RelativeLayout spinnerLayout = findViewById(R.id.spinnerRL);
            if (null != spinnerLayout) {
                spinnerLayout.setVisibility(View.VISIBLE);
            }
            // Three launch paths: a destination and partner pair from a link, a unified ID from a
            // link, or the plain city list.
            if (destinationIdFromLink != null && partnerIdFromLink != null) {
                //Token was not stored
                if (HotelInfoPreferences.getToken().isEmpty() || HotelInfoPreferences.getUserId().isEmpty()) {
                    // The code travels through the registration task so the "R_A" result can
                    // resolve it; for destination "d1" and partner "p7" it is "d1|p7".
                    String deviceId = getAndroidId();
                    if (deviceId != null) {
                        DeviceForm form = new DeviceForm(deviceId);
                        String codeStr = destinationIdFromLink + "|" + partnerIdFromLink;
                        startTask(new RegisterAnonymousTask(), new Object[]{form, codeStr}, "R_A");
                    } else {
                        AGActionBarActivity.showToast("" + this.getString(R.string.something_went_wrong));
                    }
                } else {
                    // A token and user ID are already stored, so the pair is resolved without
                    // registering.
                    resolveQrWithCredentials(destinationIdFromLink, partnerIdFromLink);
                }
            } else if (unifiedIdFromLink != null) {                          //if token is not saved then need to register user before validating token
                if (HotelInfoPreferences.getToken().isEmpty() || HotelInfoPreferences.getUserId().isEmpty()) {
                    String deviceId = getAndroidId();
                    if (deviceId != null) {
                        DeviceForm form = new DeviceForm(deviceId);
                        // The unified ID is carried as the task's second parameter and handled
                        // when the "R_A_2" result arrives.
                        startTask(new RegisterAnonymousTask(), new Object[]{form, unifiedIdFromLink}, "R_A_2");
                    } else {
                        AGActionBarActivity.showToast("" + this.getString(R.string.something_went_wrong));
                    }
                } else  {                                                    //if token is saved then use default method to validate token
                    resolveQrCode(unifiedIdFromLink);
                }
            } else {
                // Builds the request body from the keys of the "scannedCities" preference map;
                // keys "a" and "b" give {"withDestinationIds": ["a","b"], "getActive":"true"}.
                // Keys are inserted without JSON escaping.
                StringBuilder params = new StringBuilder();
                params.append("{\"withDestinationIds\": [");
                // Counts the keys already written, so a comma goes before every key except the
                // first.
                int i = 0;
                HashMap scannedCitiesMap = (HashMap) AppPreferences.instance.getJsonMap("scannedCities");
                for (Object key : scannedCitiesMap.keySet()) {
                    if (i > 0)
                        params.append(",");

                    params.append("\"").append(key).append("\"");

                    i++;
                }
                params.append("], \"getActive\":\"true\"}");
                // The result comes back to onPostExecute under the identifier "placesRequest".
                startTaskChecked(new CitiesLoadTask(), params.toString(), "placesRequest", true);
            }
        } else {
            AGActionBarActivity.showToast(getString(R.string.network_unavailable));
        }
    }

    /**
     * Posts the JSON body to the destinations endpoint for the current language and, when the
     * response carries a body, writes it as JSON to placesCache.json before returning the holder
     * to onPostExecute.
     */
    public static class CitiesLoadTask extends AGAsyncTask {

        @Override
        public Object doInBackground(Object[] parameters) {
            String url = "http://guide-service.example/rest/datapub/mobdestinations/" + AppPreferences.instance.getCurrentLanguage();
            ResponseHolder<CitiesContainer> r = HttpRequestHelper.sendHttpRequestForCities(url, (String)parameters[0]);
            if (r != null && r.getResponse() != null) {
                CitiesContainer container = r.getResponse();
                // The cache write holds AppData.CITIES_MONITOR, so other code locking the same
                // monitor does not see a half-written file.
                synchronized(AppData.CITIES_MONITOR) {
                    Gson gson = new Gson();
                    String json = gson.toJson(container);
                    String filePathString = AppState.getStoragePath() + File.separator + "placesCache.json";
                    File file = new File(filePathString);
                    FileWriter fileWriter = null;
                    BufferedWriter bufferedWriter = null;
                    // Write failures are ignored and the holder is still returned, so the screen
                    // gets its cities even without a cache. Closing the BufferedWriter also closes
                    // the FileWriter it wraps, so the finally block closes only the outermost
                    // stream that was created; closing an already closed BufferedWriter has no
                    // effect.
                    try {
                        fileWriter = new FileWriter(file);
                        bufferedWriter = new BufferedWriter(fileWriter);
                        bufferedWriter.write(json);
                        bufferedWriter.close();
                    } catch (IOException e) {
                        // failures writing the cache are ignored
                    } finally {
                        try {
                            if (bufferedWriter != null) {
                                bufferedWriter.close();
                            } else if (fileWriter != null) {
                                fileWriter.close();
                            }
                        } catch (IOException e) {
                            // failures writing the cache are ignored
                        }
                    }
                }
            }
            // Null when the request failed; onPostExecute then shows the generic wrong_response
            // toast.
            return r;
        }
    }

    /**
     * Handles the result of every task started here, chosen by taskIdentifier. A response code is
     * checked before the body, so an error code wins even when a body is present and produces a
     * toast with that code; a body runs the matching branch; a holder with neither, or a null
     * result, produces the generic toast.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onPostExecute(Object result, String taskIdentifier) {
        ResponseHolder rh = (ResponseHolder)result;
        if (rh != null) {
            if (rh.getResponseCode() != null) {
                String message = null;
                AppData.getInstance().setSkipAskingAfterScan(false);

                message = getString(R.string.wrong_response) + ", " + rh.getResponseCode();
                AGActionBarActivity.showToast(message);
            } else if (rh.getResponse() != null) {

                switch (taskIdentifier) {
                    // Anonymous registration for a destination and partner link: store the token
                    // and user ID, queue the user-message subscription worker, then resolve the
                    // code returned as auxiliary data.
                    case "R_A": {
                        HotelInfoPreferences.storeToken(((TokenHolder)rh.getResponse()).getToken());
                        HotelInfoPreferences.storeUserId((((TokenHolder)rh.getResponse()).getUserId()));
                        // A failure to queue the worker is swallowed so the code is still
                        // resolved.
                        try {
                            FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);
                        } catch (Exception e) {
                            e.toString();
                        }
                        String codeFromResponse = (String) ((TokenHolder)rh.getResponse()).getAuxiliaryData();
                        //the code from the response is a pair of two IDs, without it the selected city and partner are used
                        try {
                            if (codeFromResponse != null) {
                                // split takes a regex, so the pipe is escaped; "d1|p7" gives
                                // ["d1","p7"]. A code without a pipe makes ids[1] throw, which
                                // lands in the catch and uses the selected city and partner
                                // instead.
                                String[] ids = codeFromResponse.split("\\|");
                                resolveQrWithCredentials(ids[0], ids[1]);
                            } else {
                                resolveQrWithCredentials(selectedCityId, selectedPartnerId);
                            }
                        } catch (Exception e) {
                            Logger2.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!! ", e);
                            //fall back to the selected city and partner
                            resolveQrWithCredentials(selectedCityId, selectedPartnerId);
                        }
                        AppData.getInstance().setSkipAskingAfterScan(false);
                        break;
                    }
                    // Anonymous registration for a unified-ID link; same storing and worker steps
                    // as above, then the unified ID from the response, or from the link when the
                    // response has none, is resolved.
                    case "R_A_2": {
                    HotelInfoPreferences.storeToken(((TokenHolder)rh.getResponse()).getToken());
                    HotelInfoPreferences.storeUserId((((TokenHolder)rh.getResponse()).getUserId()));
                    try {
                        FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);
                    } catch (Exception e) {
                        e.toString();
                    }
                    String unifIdFromResponse = (String) ((TokenHolder)rh.getResponse()).getAuxiliaryData();
                    //if there is no data from response then take code from an intent
                    if (unifIdFromResponse == null) {
                        unifIdFromResponse = unifiedIdFromLink;
                    }
                    try {
                        resolveQrCode(unifIdFromResponse);
                    } catch (Exception e) {
                        Logger2.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!! ", e);
                        //fall back to the unified ID read from the link
                        resolveQrCode(unifiedIdFromLink);
                    }
                    AppData.getInstance().setSkipAskingAfterScan(false);
                    break;
                }
                    // Partner search result. Old results are cleared and the load-city link shown
                    // first, so an empty or failed search leaves only the not-found notice and
                    // that link.
                    case "G_P" : {
                        PartnerDataHolder[] partnersArray = (PartnerDataHolder[])rh.getResponse();

                        if (this.partners != null)
                            this.partners.clear();
                        if (this.partnersAdapter != null)
                            this.partnersAdapter.notifyDataSetChanged();

                        this.loadCityLink.setVisibility(View.VISIBLE);

                        // An empty array or a null first element counts as no match.
                        if ((partnersArray == null) || (partnersArray.length < 1) || (partnersArray[0] == null)) {
                            this.notFoundLayout.setVisibility(View.VISIBLE);
                            AppData.getInstance().setSkipAskingAfterScan(false);
                            break;
                        }

                        try {
                            this.notFoundLayout.setVisibility(View.GONE);

                            this.partners = new ArrayList<>();
                            for (PartnerDataHolder partner : partnersArray) {
                                // An entry that throws, such as a null entry after the first, is
                                // logged and skipped while the rest are still listed.
                                try {
                                    PartnerItem item = new PartnerItem();
                                    item.id = partner.getId();
                                    item.title = partner.getTitle();
                                    item.imageUrl = partner.getImageUrl();
                                    this.partners.add(item);
                                } catch (Exception e) {
                                    Logger2.error("HotelInfoStartPageLoadPartnerActivity", "Exception!", e);
                                }
                            }

                            this.loadCityLink.setVisibility(View.GONE);

                            // A fresh adapter and a single-column grid are attached to the partner
                            // RecyclerView on every successful search.
                            this.partnersAdapter = new PartnerAdapter(this, this.partners);
                            GridLayoutManager lmg = new GridLayoutManager(this, 1);
                            lmg.setSmoothScrollbarEnabled(false);
                            RecyclerView recycler = findViewById(R.id.recyclerView);
                            recycler.setNestedScrollingEnabled(false);
                            recycler.setLayoutManager(lmg);
                            recycler.setAdapter(this.partnersAdapter);
                        } catch (Exception e) {
                            // If building the list fails, the not-found notice is shown instead.
                            Logger2.error("HotelInfoStartPageLoadPartnerActivity", "Exception!", e);
                            this.notFoundLayout.setVisibility(View.VISIBLE);
                        }

                        AppData.getInstance().setSkipAskingAfterScan(false);
                        break;
                    }
                    // City list result: hide the spinner, store the cities in AppData, then
                    // rebuild the list from AppData.
                    case "placesRequest": {
                        RelativeLayout spinnerLayout = findViewById(R.id.spinnerRL);
                        if (null != spinnerLayout) {
                            spinnerLayout.setVisibility(View.GONE);
                        }
                        CitiesContainer citiesContainer = (CitiesContainer)rh.getResponse();
                        AppData.getInstance().setCitiesInfo(citiesContainer);

                       // Groups city names into a set per country ID; a country key already mapped
                       // to null is skipped.
                       HashMap<String, Set<String>> citiesByCountries = new HashMap<>();
                       final List<City> citiesList = AppData.getInstance().getCitiesInfo();
                       for (City city : citiesList) {
                          String countryId = city.getCountryId();
                          Set<String> value;
                          if (citiesByCountries.containsKey(countryId)) {
                              value = citiesByCountries.get(countryId);
                              if (null ==value) {
                                  continue;
                              }
                              value.add(city.getName());
                          }
                          else {
                              value = new HashSet<>();
                              value.add(city.getName());
                          }
                          citiesByCountries.put(city.getCountryId(), value);
                       }
                        // A placeholder City with GUI view type 1 fills position 0, so real city n
                        // sits at position n+1 in both the list and the adapter.
                        cities = new ArrayList<>();
                        City dummyCity = new City();
                        dummyCity.setGuiViewType(1);
                        cities.add(dummyCity);
                        cities.addAll(AppData.getInstance().getCitiesInfo());
                        citiesAdapter = new CityListAdapter(this, cities,
                                R.layout.item_city_load_partner, fromMenu);
                        GridLayoutManager lmg = new GridLayoutManager(this, columnCount);
                        lmg.setSmoothScrollbarEnabled(false);
                        citiesRecyclerView.setLayoutManager(lmg);
                        // Change animations are turned off so the notifyItemChanged calls from
                        // expandOrCollapseCountry redraw rows without a cross-fade.
                        RecyclerView.ItemAnimator itemAnimator = citiesRecyclerView
                                .getItemAnimator();
                        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
                        citiesRecyclerView.setAdapter(citiesAdapter);
                        citiesRecyclerView.setVisibility(View.VISIBLE);

                        AppData.getInstance().setSkipAskingAfterScan(false);
                        break;
                    }
                    // QR validation result. A missing hotel destination ID is replaced by the
                    // fixed destination ID before any comparison.
                    case "scan":
                        QRResponseDataHolder qrData = (QRResponseDataHolder)rh.getResponse();
                        String hotelDestId = qrData.getHotelDestinationId();
                        if ((hotelDestId == null) || (hotelDestId.isEmpty())) {
                            hotelDestId = "6013cb190c0ab3a3829adfdc";
                            qrData.setHotelDestinationId(hotelDestId);
                        }
                        String currentDestinationId = AppPreferences.instance.getDestinationIdOrEmpty();
                        // Applied at once when the skip flag is set, no destination is current, or
                        // the hotel is in the current destination.
                        if (AppData.getInstance().isSkipAskingAfterScan() ||
                                currentDestinationId == null || currentDestinationId.isEmpty()
                                || hotelDestId.equals(currentDestinationId)) {
                            AppData.getInstance().setSkipAskingAfterScan(false);
                            applyResponseHolder(qrData);
                        } else if (currentDestinationId.equals("6013cb190c0ab3a3829adfdc") ||
                                hotelDestId.equals("6013cb190c0ab3a3829adfdc")) {
                            // True exactly when the current destination is not the fixed ID, which
                            // in this branch means the hotel side carries it.
                            boolean missingDestMessage = !currentDestinationId.equals("6013cb190c0ab3a3829adfdc");
                            if (missingDestMessage) {
                                QRData data = new QRData(currentDestinationId, qrData.hotelId);
                                AppData.getInstance().setSkipAskingAfterScan(true);
                                startTask(new ValidateQrTask(), data, "scan");
                            } else {
                                AppData.getInstance().setSkipAskingAfterScan(false);
                                applyResponseHolder(qrData);
                            }
                        } else {
                            // The destination name, when known, is inserted after the "to" string,
                            // for example " to Rome"; Yes goes to QrDialogClickListener with the
                            // scanned data, No goes to ScanConfirmListener with the current
                            // destination.
                            String changeTo = qrData.getDestinationName();
                            String changeTxt = changeTo != null ?
                                    " " + getString(R.string.to) + " " + changeTo : "";
                            String dialogText = getString(R.string.change_city_dialog_text,
                                    changeTxt);
                            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.
                                    createDialogWithTwoButtons(this, "", dialogText,
                                            getString(R.string.answer_yes),
                                            getString(R.string.answer_no),
                                            new QrDialogClickListener(this, qrData, 1),
                                            new ScanConfirmListener(this, currentDestinationId, qrData),
                                            R.layout.alert_dialog_3);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            return;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                AppData.getInstance().setSkipAskingAfterScan(false);
                String message = null;
                message = getString(R.string.wrong_response);
                AGActionBarActivity.showToast(message);
            }
        } else {
            AppData.getInstance().setSkipAskingAfterScan(false);
            String message = null;
            message = getString(R.string.wrong_response);
            AGActionBarActivity.showToast(message);
        }
    }

    /**
     * Called with the tapped city's ID as the tag. The first city whose non-null ID matches
     * switches the page to the partner search form for that city and clears any selected partner;
     * if nothing matches, nothing changes.
     */
    @Override
    public void onValueChosen(View view, String tag) {
        for (City city : cities) {
            String id = city.getId();
            if ((id != null) && id.equals(tag)) {
                this.loadCityLink.setVisibility(View.VISIBLE);

                String name = city.getName();
                // The link text names the chosen city; it is hidden again when opened from the
                // menu and the city is already the current destination.
                String warning = String.format(getString(R.string.download_no_partner), name);
                this.loadCityLink.setText(warning);
                if (this.fromMenu && tag.equals(AppPreferences.instance.getDestinationIdOrEmpty())) {
                    this.loadCityLink.setVisibility(View.GONE);
                }

                citiesRecyclerView.setVisibility(View.GONE);
                searchForm.setVisibility(View.VISIBLE);
                pageState = 1;
                selectedCityId = tag;
                selectedPartnerId = null;
                break;
            }
        }
    }

    /**
     * The view's tag holds a country ID. Toggles the expanded flag of the first run of adjacent
     * cities with that country and stops at the first city after that run, so a country's cities
     * must sit together; for [placeholder, DE1, DE2, FR1] and tag DE, positions 1 and 2 toggle and
     * the loop stops at 3.
     */
    public void expandOrCollapseCountry(View view) {
        if (null == view) {
            return;
        }
        //ignore repeated clicks within a second
        if (0 != lastClickTime && (SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        String countryId = (String)view.getTag();
        if (countryId == null) {
            return;
        }
        boolean needCollapse = false;
        for (int i = 0; i < cities.size(); i++) {
            City city = cities.get(i);
            String thisCountryId = city.getCountryId();
            if ((thisCountryId != null) && (thisCountryId.equals(countryId))) {
                needCollapse = true;
            } else {
                if (needCollapse) {
                    break;
                }
                continue;
            }
            if (city.isExpanded()) {
                city.setExpanded(false);
            } else {
                city.setExpanded(true);
            }
            this.citiesAdapter.notifyItemChanged(i);
        }
    }

    /**
     * selectedCityId must be non-null here or the equals call throws. When opened from the menu
     * and the chosen city is already the current destination, the app goes home; otherwise the
     * multi-city loading screen opens with the city ID as "cityId".
     */
    public void onClickLoadCity(View view) {
        if (AppState.isMobileDataConnected()) {
            if (fromMenu && selectedCityId.equals(AppPreferences.instance.getDestinationIdOrEmpty())) {
                if (fromMenu && selectedCityId.equals(AppPreferences.instance.getDestinationIdOrEmpty())) {
                    goHome(null);
                }
            } else {
                Intent intent = new Intent(this, HotelInfoStartPageLoadMultiCityActivity.class);
                Bundle extras = new Bundle();
                extras.putString("cityId", selectedCityId);
                intent.putExtras(extras);
                startActivity(intent);
            }
        } else {
            AGActionBarActivity.showToast(getString(R.string.network_unavailable));
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Order matters: a visible services list is closed first; next, the search page goes back to
     * the city list with the search text, results, notices and selections cleared; only on the
     * city list does the default back run.
     */
    @Override
    public void onBackPressed() {
        FrameLayout frameLayout = findViewById(R.id.serviceListContainer);
        if (serviceListFragment != null &&
                (serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE) &&
                (frameLayout != null)) {
            hideServiceList();
            return;
        }

        if (this.pageState == 1) {
            citiesRecyclerView.setVisibility(View.VISIBLE);

            searchForm.setVisibility(View.GONE);

            if (this.partners != null)
                this.partners.clear();
            if (this.partnersAdapter != null)
                this.partnersAdapter.notifyDataSetChanged();

            if (this.partnerNameEditText != null) {
                this.partnerNameEditText.setText("");
            }

            this.notFoundLayout.setVisibility(View.GONE);
            this.loadCityLink.setVisibility(View.GONE);

            this.selectedCityId = null;
            this.selectedPartnerId = null;
            pageState = 0;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Old results and the not-found notice are cleared and the load-city link shown before
     * searching. After trimming, 1 to 3 characters give a "too small" toast, an empty field does
     * nothing, and 4 or more send a request.
     */
    public void onClickSearchGlass(View view) {
        if (this.partners != null) {
            this.partners.clear();
        }
        if (this.partnersAdapter != null) {
            this.partnersAdapter.notifyDataSetChanged();
        }

        if (this.notFoundLayout != null) {
            this.notFoundLayout.setVisibility(View.GONE);
        }

        if (this.loadCityLink != null) {
            this.loadCityLink.setVisibility(View.VISIBLE);
        }

        if (AppState.isMobileDataConnected()) {
            try {
                String searchParam = this.partnerNameEditText.getText().toString().trim();
                int paramLen = searchParam.length();
                if ((paramLen > 0) && (paramLen < 4)) {
                    AGActionBarActivity.showToast(getString(R.string.word_too_small));
                } else if (paramLen >= 4) {
                    try {
                        String params = "{";
                        params += "\"destinationId\":\"" + selectedCityId + "\"";
                        // JSONObject.quote escapes quotes and backslashes in the typed name; the
                        // city ID and language are inserted without escaping.
                        params += ",\"partnerName\":" + JSONObject.quote(searchParam);
                        params += ",\"language\":\"" + AppPreferences.instance.
                                getCurrentLanguage() + "\"}";

                        // The result comes back to onPostExecute under the identifier "G_P".
                        startTaskChecked(new PartnerSearchTask(), params, "G_P", true);
                    } catch (Exception e) {
                        AGActionBarActivity.showToast(getString(R.string.no_response));
                    }
                }
            } catch (Exception e) {
                Logger2.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!!", e);
            }
        } else {
            AGActionBarActivity.showToast(getString(R.string.network_unavailable));
        }
    }

    public void noAction(View view) {
        // do nothing
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Plain holder filled from each PartnerDataHolder in the search result.
     */
    public static class PartnerItem {
        public String id;
        public String title;
        public String imageUrl;
    }

    /**
     * Inner class so its view holders can set selectedPartnerId and read selectedCityId on the
     * activity. Card height is computed once in the constructor from the screen width.
     */
    public class PartnerAdapter extends RecyclerView.Adapter {

        public final List<PartnerItem> items;
        public final float cardHeight;
        public final DisplayMetrics displayMetrics;
        /**
         * Shared by all view holders of this adapter, so the two-second lockout covers taps on any
         * card.
         */
        public long lastClickTime;

        public class PartnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public CardView card;
            public ImageView image;
            public TextView title;
            public PartnerItem item;

            public PartnerViewHolder(View view) {
                super(view);
                card = view.findViewById(R.id.partnerCV);
                image = view.findViewById(R.id.image);
                title = view.findViewById(R.id.title);
                // The title strip is a third of the card height divided by 1.2 more: a 648 px card
                // gives a 202 px strip after the int cast drops 202.5's fraction.
                this.card.getLayoutParams().height = (int)cardHeight;
                this.title.getLayoutParams().height = (int)(cardHeight / 3.2f);

                card.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Wall-clock lockout: taps less than 2000 ms after the last accepted tap are
                // ignored.
                long cT = System.currentTimeMillis();
                if (cT - lastClickTime < 2000)
                    return;
                lastClickTime = cT;
                if (!AppState.isMobileDataConnected()) {
                    AGActionBarActivity.showToast(getString(R.string.network_unavailable));
                    return;
                }

                // Recorded before the dialog opens; Yes goes to PartnerLoadClickListener with the
                // city and partner IDs, No goes to CancelListener.
                selectedPartnerId = this.item.id;
                String partnerTitle = this.item.title;
                if (AppState.isMobileDataConnected()) {
                    Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.
                            createDialogWithTwoButtons(HotelInfoStartPageLoadPartnerActivity.this, null,
                                    getString(R.string.coop_partners_you_want_load, partnerTitle),
                                    getString(R.string.answer_yes),
                                    getString(R.string.answer_no),
                                    new PartnerLoadClickListener(HotelInfoStartPageLoadPartnerActivity.this,
                                            selectedCityId, selectedPartnerId),
                                    new CancelListener(HotelInfoStartPageLoadPartnerActivity.this),
                                    R.layout.alert_dialog_3);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    AGActionBarActivity.showToast(getString(R.string.network_unavailable));
                }
            }
        }

        /**
         * Card width is the screen width in dp minus a side allowance (36 dp by default, 56 for
         * size class 1, 68 for class 2), converted back to pixels; the height follows from it. At
         * 1080 px and density 3: 360 dp minus 36 gives 324 dp, 972 px wide, about 648 px high.
         */
        public PartnerAdapter(Activity context, List<PartnerItem> items) {
            this.items = items;
            this.displayMetrics = context.getResources().getDisplayMetrics();
            int width = this.displayMetrics.widthPixels;
            float density = this.displayMetrics.density;
            float widthDp = width / density;
            float cardWidth = (widthDp - 36) * density;
            int type = AGActionBarActivity.screenSizeClass;
            if (type == 2) {
                cardWidth = (widthDp - 68) * density;
            } else if (type == 1) {
                cardWidth = (widthDp - 56) * density;
            }
            // the card is two thirds as high as it is wide
            this.cardHeight = cardWidth * 0.667f;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Every partner uses the single view type 0; a null item throws here.
         */
        @Override
        public int getItemViewType(int position) {
            PartnerItem pi = this.items.get(position);
            Objects.requireNonNull(pi);
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            view = LayoutInflater.from(
                    parent.getContext()).
                    inflate(R.layout.grid_item_load_partner, parent, false);
            return new PartnerViewHolder(view);
        }

        /**
         * Bottom margin is 18 dp by default, 28 for size class 1 and 34 for class 2, converted to
         * pixels; only margin-capable layout params get it.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {
            PartnerViewHolder pvh = (PartnerViewHolder)holder;
            try {
                pvh.item = this.items.get(position);

                int type = AGActionBarActivity.screenSizeClass;
                float margin = type == 1 ? 28 : 18;
                if (type == 2) {
                    margin = 34;
                }

                ViewGroup.LayoutParams params = pvh.card.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams =
                            (ViewGroup.MarginLayoutParams)params;
                    marginLayoutParams.bottomMargin = (int)(margin * this.displayMetrics.density);
                    pvh.card.requestLayout();
                }

                // The image is cleared three ways before loading so a recycled holder does not
                // keep showing the previous partner's picture; the drawable from AppData is set
                // only when it is non-null.
                pvh.image.setImageResource(0);
                pvh.image.setImageDrawable(null);
                pvh.image.setImageURI(null);
                Drawable drawable = AppData.getInstance().getImageByName(pvh.item.imageUrl, pvh.image);
                if (drawable != null) {
                    pvh.image.setImageDrawable(drawable);
                }

                String cityTitle = pvh.item.title;
                pvh.title.setText(cityTitle);
                // setTextSize(float) treats the value as sp. Default 18, or 14 above 26
                // characters; size class 2 uses 36 above 30 characters, else 40; class 1 uses 28
                // above 26, else 34. A 28-character title on class 1 gets 28.
                float pixSize = 18;
                int len = cityTitle.length();
                if (len > 26)
                    pixSize = 14;
                switch (AGActionBarActivity.screenSizeClass) {
                    case 2:
                        if (len > 30)
                            pixSize = 36;
                        else
                            pixSize = 40;
                        break;
                    case 1:
                        if (len > 26)
                            pixSize = 28;
                        else
                            pixSize = 34;
                        break;
                }

                pvh.title.setTextSize(pixSize);
            } catch (Exception e) {
                Logger2.error("HotelInfoStartPageLoadPartnerActivity", "Exception!!!", e);
            }
        }
    }

    /**
     * Posts the search body to the partner search endpoint and parses the reply as a
     * PartnerDataHolder array; onPostExecute receives it under "G_P".
     */
    public static class PartnerSearchTask extends AGAsyncTask {

        @Override
        public Object doInBackground(Object[] parameters) {
            Object response = HttpRequestHelper.sendHttpRequest("http://guide-service.example/rest/datapub/searchpartners",
                    parameters[0], PartnerDataHolder[].class, true);
            return response;
        }
    }
}
