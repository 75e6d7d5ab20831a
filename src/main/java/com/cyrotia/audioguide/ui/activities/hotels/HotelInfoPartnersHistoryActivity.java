/*
 * Shows the user's history of previously loaded hotel partners as a searchable grid, and lets the
 * user reopen a partner, drop it from the history or delete its offline content. onCreate attaches
 * the services list fragment and makes sure city data is available, from memory, from
 * placesCache.json or through a FetchPlacesTask. setupPartnersList may first run
 * UpdateDeviceCodeTask; otherwise it builds the grid from the "partnersData" preference map, whose
 * values are "@@"-joined partner records. Async results come back through onPostExecute, keyed by
 * a request type string, which either rebuilds the list or applies pending removals. Taps arrive
 * in onValueChosen, which opens a confirmation dialog or picks between switchToHotel,
 * resolveQrWithCredentials and a change-city dialog.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.download.DMDownloadManager;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.chat.ChatSync;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import app.guide.ui.PartnerHistoryAdapter;
import chat.IdentifiedItem;
import dialogs.AlertDialogBuilder;
import logging.Logger2;
import app.prefs.AppPreferences;
import ads.AdvertisementManager;
import app.settings.AppState;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

public class HotelInfoPartnersHistoryActivity extends HotelInfoParentForLoadPartnerActivity implements ViewTextCallback {

    /**
     * Created in setupPartnersList over the partners list; the dialog handlers change partners and
     * then notify it by position.
     */
    public PartnerHistoryAdapter adapter;

    /**
     * Created once in setupPartnersList and runs a UiTimeoutTask right away and then every 2000
     * ms; onDestroy cancels it and sets it back to null.
     */
    public Timer refreshTimer;
    /**
     * Column count taken from getGridMetrics; the span lookup reads it so that header rows can
     * span the whole row.
     */
    public int gridSpanCount;
    /**
     * Refilled in place by buildPartnersList. Index 0 is always the header row (view type 1), and
     * index 1 may hold the last viewed partner (view type 2).
     */
    public List<PartnerHistoryData> partners;

    /**
     * Set in onStart and cleared just before leaving for another partner; onDestroy records this
     * screen as the last page only while it is true.
     */
    public boolean started;
    /**
     * Uptime in milliseconds of the most recent edit to the search box; running or clearing a
     * search sets it back to 0.
     */
    public long lastSearchTypedTime;
    public Activity currentActivity;
    public boolean isHomeScreen;
    public boolean isChatScreen;
    public boolean isMapScreen;

    public static final int DEFAULT_VIEW_TYPE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        isHomeScreen = false;
        isChatScreen = false;
        isMapScreen = false;
        currentActivity = this;

        setContentView(R.layout.activity_hotel_info_partners_list);

        // Only a fresh create adds the services fragment. After a recreation the retained instance
        // is looked up again under the tag "777" and pointed at this activity.
        if (savedInstanceState == null){
            File f = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
            // The fragment is added only when the services cache file exists and is non-empty, or
            // when a data connection is up; otherwise the services button flag is turned off.
            if ((f.exists() && f.length() != 0) || AppState.isMobileDataConnected()){
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                // Retaining the fragment across configuration changes is what lets the restore
                // branch below find it again by tag.
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = f;

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.serviceListContainer, serviceListFragment, "777");
                ft.commit();
            } else {
                showServicesButton = false;
            }

        } else {
            // If no fragment carries the tag, the lookup yields null and the field write that
            // follows throws; the empty catch absorbs that, and serviceListFragment stays null.
            try{
                serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                serviceListFragment.activity = this;
            } catch(Exception ex){
            }
        }

        setupToolbar(getResources().getString(R.string.coop_partners));

        File cache = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
        // The list can be built right away when cities are already in memory or the places cache
        // file exists, because buildPartnersList reloads that cache whenever a city lookup fails.
        if ((AppData.getInstance().getCitiesInfo() != null && !AppData.getInstance().getCitiesInfo().isEmpty()) || cache.exists()){
            setupPartnersList();
        } else if (AppState.isMobileDataConnected()){
            // Builds the request body from the scanned city ids. For example, ids a and b give
            // {"withDestinationIds": ["a","b"], "getActive":"true"}, and an empty map gives an
            // empty array. The reply comes back as "placesRequest", which stores the cities and
            // builds the list.
            int i = 0;
            StringBuilder b = new StringBuilder("{\"withDestinationIds\": [");
            Map<String, String> cities = AppPreferences.instance.getJsonMap("scannedCities");
            for (String id : cities.keySet()) {
                if (i > 0){
                    b.append(",");
                }
                b.append("\"").append(id).append("\"");
                i++;
            }
            b.append("], \"getActive\":\"true\"}");

            startTaskChecked(new FetchPlacesTask(), b.toString(), "placesRequest", true);
        } else {
            // With no cities, no cache file and no network, the partner list is never built on
            // this screen.
            showToast(getResources().getString(R.string.network_unavailable));
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        started = true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (started){
            // The string written here is the identifier of this screen, stored as the last page.
            AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoPartnersHistoryActivity");
        }
        if (refreshTimer != null){
            // Cancelling the timer stops the periodic UI task from running against a destroyed
            // activity.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onPostExecute(Object response, String requestType) {
        // A holder with any response code counts as a failure and ends handling. Only holders with
        // a null code and a non-null payload reach the switch. Every branch casts response to
        // ResponseHolder.
        if (response != null && ((ResponseHolder) response).getResponseCode() != null){
            showMessageToUIThread(getString(R.string.wrong_response) + ", " + ((ResponseHolder) response).getResponseCode());
            return;
        }

        if (response != null && ((ResponseHolder)response).getResponse() != null){
            Objects.requireNonNull(requestType);
            switch(requestType){
                // After the device code update, the partner data is refreshed and
                // setupPartnersList runs again. It builds the grid this time only if
                // "partners_list_updated" has become true, the credentials or network check fails,
                // or getAndroidId returns null; otherwise it resends the request.
                case "getLoadDates":
                    updatePartnersData((QRResponseDataHolder) ((ResponseHolder)response).getResponse());
                    setupPartnersList();
                break;
                case "scan":
                    applyResponseHolder((QRResponseDataHolder) ((ResponseHolder)response).getResponse());
                break;
                case "placesRequest":
                    AppData.getInstance().setCitiesInfo((CitiesContainer) ((ResponseHolder)response).getResponse());
                    setupPartnersList();
                break;
                // Runs once the server has answered the removal request. Pending removals are
                // applied to partnersData, and the removedPartners map is emptied so they are not
                // sent again. Any request type not listed here is ignored.
                case "partnersRemove":
                    removeHiddenPartners();
                    AppPreferences.instance.putJsonMap(new HashMap<String, String>(), "removedPartners");
                break;
            }
        } else {
            showToast(getString(R.string.wrong_response));
        }
    }

    @Override
    public GridMetrics getGridMetrics(){
        displayMetrics = getResources().getDisplayMetrics();
        GridMetrics gridMetrics = new GridMetrics();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // Size classes 0 and 1 get one column in portrait and two in landscape; every other
            // class gets two and three.
            gridMetrics.columnCount = (screenSizeClass == 0 || screenSizeClass == 1) ? 1 : 2;
        } else {
            gridMetrics.columnCount = (screenSizeClass == 0 || screenSizeClass == 1) ? 2 : 3;
        }
        float screenWidth = displayMetrics.widthPixels;
        int margin = gridSpacingPx;
        // The margin sits between and around the cells. For example, a width of 1080 px, a margin
        // of 24 and 2 columns give (1080 - 24) / 2 - 24 = 504 px per cell.
        gridMetrics.cellWidth = (screenWidth - margin) / gridMetrics.columnCount - margin;
        return gridMetrics;
    }

    public final void setupPartnersList(){

        // Получить список сохраненных партнеров и их дат загрузок
        if (!AppPreferences.instance.preferences.getBoolean("partners_list_updated", false) &&
                !HotelInfoPreferences.getToken().isEmpty() &&
                !HotelInfoPreferences.getUserId().isEmpty() &&
                AppState.isMobileDataConnected()
            ){
            // This branch runs only while "partners_list_updated" is false and a token, a user id
            // and a network connection are all present. It sends the device code and returns
            // without building the grid; the build happens later from onPostExecute under
            // "getLoadDates". A null android id skips the request and builds the grid right away.
            String deviceCode = getAndroidId();
            if (deviceCode != null){
                StringBuilder b = new StringBuilder("{")
                        .append("\"deviceCode\"").append(":").append("\"").append(deviceCode).append("\"")
                        .append("}");

                startTaskChecked(new UpdateDeviceCodeTask(), b.toString(), "getLoadDates", true);

                return;
            }
        }

        RecyclerView recyclerView = findViewById(R.id.partnersRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);

        // The grid is filled with the search word saved in AppData, so a filter typed earlier is
        // still applied after a rebuild.
        buildPartnersList(AppData.getInstance().getPartnersHistorySearchWord());

        // The column count is computed once and stored in gridSpanCount, which the span lookup
        // below reads.
        int ccc = getGridMetrics().columnCount;
        gridSpanCount = ccc;
        GridLayoutManager gridlayoutManager = new GridLayoutManager(this, ccc);
        gridlayoutManager.setSmoothScrollbarEnabled(true);
        // Заголовок (тип 1) занимает всю ширину строки
        gridlayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header (type 1) spans all columns, and every other row takes one. Positions
                // beyond the end of the list also get 1, which keeps the lookup from indexing past
                // the list.
                if (position < partners.size()){
                    return partners.get(position).getGuiViewType() == 1 ? gridSpanCount : 1;
                } else {
                    return 1;
                }
            }
        });

        // This second call is made only for the cell width; its column count is overwritten with
        // the stored span count, which is the same value.
        GridMetrics gridMetrics = getGridMetrics();
        gridMetrics.columnCount = gridSpanCount;

        adapter = new PartnerHistoryAdapter(this, partners, R.layout.item_history_partner, gridMetrics, screenSizeClass);
        recyclerView.setLayoutManager(gridlayoutManager);
        recyclerView.setAdapter(adapter);

        // Настроить строку поиска
        RelativeLayout searchPanel = findViewById(R.id.simpleSearchViewRL);
        searchPanel.setVisibility(View.VISIBLE);

        final EditText searchView = findViewById(R.id.simpleSearchView);
        // The watcher does not filter anything. It only shows or hides the clear icon and stamps
        // the time of the edit; filtering runs on the IME Done action or through clearSearch.
        searchView.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s){
                ImageView clearIcon = findViewById(R.id.clear_icon);
                clearIcon.setVisibility(searchView.getText().length() == 0 ? View.GONE : View.VISIBLE);
                clearIcon.invalidate();
                lastSearchTypedTime = SystemClock.uptimeMillis();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
        // Restoring the saved word goes through setText, which fires afterTextChanged, so the
        // clear icon matches the restored text.
        searchView.setText(AppData.getInstance().getPartnersHistorySearchWord() != null ? AppData.getInstance().getPartnersHistorySearchWord() : "");
        searchView.invalidate();
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    searchPartners(v);
                    return true;
                }
                return false;
            }
        });

        // The null check keeps a second call to setupPartnersList, such as the one after
        // "getLoadDates", from scheduling a second timer.
        if (refreshTimer == null){
            refreshTimer = new Timer();
            refreshTimer.schedule(new UiTimeoutTask(this), 0, 2000);
        }
    }

    public final synchronized void filterPartners(String searchWord){
        String s = AppData.getInstance().getPartnersHistorySearchWord();
        // A null word is ignored, and so is an empty word when nothing is stored, since there is
        // no filter to clear. An unchanged word also returns early. For example, a stored "ab"
        // followed by "" rebuilds the full, unfiltered list.
        if (searchWord != null && (s != null || !searchWord.isEmpty())){
            if (searchWord.equals(s)){
                return;
            }

            AppData.getInstance().setPartnersHistorySearchWord(searchWord);
            buildPartnersList(searchWord);
            adapter.notifyDataSetChanged();

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.partnersRecyclerView);
            recyclerView.invalidate();
        }
    }

    public final synchronized void buildPartnersList(String searchWord){
        // The existing list object is cleared rather than replaced, so the list handed to the
        // adapter keeps receiving the new rows.
        if (partners != null){
            partners.clear();
        } else {
            partners = new ArrayList<>();
        }
        // Pending removals are applied to the stored partnersData before it is read, so hidden
        // partners never show up in the grid.
        removeHiddenPartners();
        PartnerHistoryData d = new PartnerHistoryData();
        // тип 1 - заголовок списка
        d.setGuiViewType(1);
        // The header gets a load date one minute ahead of now, which is later than any load date
        // written up to now by switchToHotel.
        d.setHotelLoadDate(System.currentTimeMillis() + 60000);
        partners.add(d);

        String currentId = AppPreferences.instance.getFirstDownloadPartner();

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
        Map<String, String> hotelsLoadMap = AppPreferences.instance.getJsonMap("hotelsLoad");
        Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");

        PartnerHistoryData lastViewed = null;
        // Each record is split on "@@". Index 0 is the name, 1 the language, 2 the password, 3 the
        // image, 4 the load time in milliseconds, 5 the city id, and 7 and 8 the start page view
        // type and image size. A record with fewer fields throws on indexing, and the catch below
        // skips it.
        for (String id : partnersData.keySet()){
            String data = partnersData.get(id);
            if (data == null){
                continue;
            }
            String[] splitted = data.split("@@");
            try {
                // splitted[0] - name
                if (splitted[0] == null || splitted[0].isEmpty()){
                    continue;
                }
                // splitted[3] - image
                // splitted[4] - load date

                if (searchWord != null && !searchWord.isEmpty() && !splitted[0].toLowerCase().contains(searchWord.toLowerCase())){
                    continue;
                }

                String hotelCityId = splitted[5];
                City cityName = AppData.getInstance().getCityInfoById(hotelCityId);
                // When a city lookup fails, the cities are reloaded from placesCache.json while
                // holding CITIES_MONITOR. FetchPlacesTask holds the same lock while writing that
                // file, so the read never overlaps a write.
                if (cityName == null){ // Возможно первычная загружка городов не произошла, нужно попробовать сейчас
                    synchronized (AppData.CITIES_MONITOR) {
                        File cache = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
                        if (cache.exists()){
                            try {
                                FileInputStream in = new FileInputStream(cache);
                                CitiesContainer cc = ResourceProvider.getInstance().parseJson(in, CitiesContainer.class);
                                AppData.getInstance().setCitiesInfo(cc);

                                cityName = AppData.getInstance().getCityInfoById(hotelCityId);
                            } catch (Exception ex) {
                                Logger2.error("HotelInfoPartnersHistoryActivity", "Exception!!!", ex);
                            }
                        }
                    }
                }
                // Entries with the fixed city id "6013cb190c0ab3a3829adfdc" are listed without a
                // country, with their load date (dd.MM.yyyy) in place of a city name, and they are
                // never taken as the last viewed entry. Entries whose city still cannot be found
                // are dropped.
                if (cityName == null || hotelCityId.equals("6013cb190c0ab3a3829adfdc")){
                    if (hotelCityId.equals("6013cb190c0ab3a3829adfdc")){
                        PartnerHistoryData partner = new PartnerHistoryData();

                        long hotelLoadDate = Long.parseLong(splitted[4]);
                        Date hotelDate = new Date(hotelLoadDate);

                        partner.setId(id);
                        partner.setTitle(splitted[0]);
                        partner.setHotelImage(splitted[3]);
                        partner.setHotelLoadDate(hotelLoadDate);
                        partner.setCityName(format.format(hotelDate));
                        partner.setCityId("6013cb190c0ab3a3829adfdc");

                        String loadPercentage = hotelsLoadMap.get(id);
                        if (loadPercentage != null && loadPercentage.equals("100")){
                            partner.setLoaded(true);
                        }
                        partner.setHotelStartpageViewType(splitted[7]);
                        partner.setHotelStartpageImageSize(splitted[8]);

                        partners.add(partner);
                    }
                    continue;
                }
                // Only the entry whose id matches getFirstDownloadPartner goes to lastViewed; if
                // several records share that id, the last one read wins.
                if (!id.equals(currentId)){ // добавляем только партнеров, отличных от последней загрузки
                    PartnerHistoryData partner = new PartnerHistoryData();

                    long hotelLoadDate = Long.parseLong(splitted[4]);
                    Date hotelDate = new Date(hotelLoadDate);

                    partner.setId(id);
                    partner.setTitle(splitted[0]);
                    partner.setHotelImage(splitted[3]);
                    partner.setCountryName(cityName.getCountryName());
                    // The city label combines the city name and the load date, in the form
                    // "CityName (dd.MM.yyyy)".
                    partner.setCityName(cityName.getName() + " (" + format.format(hotelDate) + ")");
                    partner.setHotelLoadDate(hotelLoadDate);
                    partner.setCityId(cityName.getId());

                    // A partner is marked as loaded only when hotelsLoad holds exactly "100" for
                    // its id.
                    String loadPercentage = hotelsLoadMap.get(id);
                    if (loadPercentage != null && loadPercentage.equals("100")){
                        partner.setLoaded(true);
                    }
                    partner.setHotelStartpageViewType(splitted[7]);
                    partner.setHotelStartpageImageSize(splitted[8]);

                    partners.add(partner);
                } else {
                    lastViewed = new PartnerHistoryData();

                    long hotelLoadDate = Long.parseLong(splitted[4]);

                    lastViewed.setId(id);
                    lastViewed.setTitle(splitted[0]);
                    lastViewed.setHotelImage(splitted[3]);
                    lastViewed.setCountryName(cityName.getCountryName());
                    lastViewed.setCityName(cityName.getName());
                    lastViewed.setHotelLoadDate(hotelLoadDate);
                    lastViewed.setCityId(cityName.getId());

                    String loadPercentage = hotelsLoadMap.get(id);
                    if (loadPercentage != null && loadPercentage.equals("100")){
                        lastViewed.setLoaded(true);
                    }
                    // тип 2 - последний просмотренный партнер
                    lastViewed.setGuiViewType(2);
                    lastViewed.setHotelStartpageViewType(splitted[7]);
                    lastViewed.setHotelStartpageImageSize(splitted[8]);
                }
            } catch(Exception ex){
                Logger2.error("HotelInfoPartnersHistoryActivity", "Exception!!!", ex);
            }
        }
        // The list is sorted with the comparator and then reversed, and lastViewed is inserted at
        // index 1 afterwards, so it always sits right after whatever row the sort leaves first.
        Collections.sort(partners, PartnerHistoryComparator.INSTANCE);
        Collections.reverse(partners);

        if (lastViewed != null){
            partners.add(1, lastViewed);
        }

    }

    public final void removeHiddenPartners(){
        // The keys of removedPartners are partner ids. An empty map causes no write at all.
        Map<String, String> mRemovedPartnersData = AppPreferences.instance.getJsonMap("removedPartners");
        if (!mRemovedPartnersData.isEmpty()){
            Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");

            for (String id : mRemovedPartnersData.keySet()){
                // The removedPartners map itself is left as it is; only the "partnersRemove"
                // branch in onPostExecute empties it.
                partnersData.remove(id);
            }
            AppPreferences.instance.putJsonMap(partnersData, "partnersData");
        }

    }

    public final void switchToHotel(String partnerId){
        Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");
        String data = partnersData.get(partnerId);
        // With no stored record for this id, the user sees an error toast and nothing changes.
        if (data == null){
            showToast(getResources().getString(R.string.something_went_wrong));
            return;
        }
        String[] splitted = data.split("@@");
        String hotelLanguage;
        String hotelPassword;
        String hotelName;
        String hotelImage;
        String hotelCityId;
        try {
            // The fields are read by index. If the record has fewer than nine fields, the
            // exception jumps to the catch before anything is saved. Otherwise the record is
            // rewritten with index 4 set to now and index 6 copied through unchanged.
            hotelLanguage = splitted[1];
            hotelPassword = splitted[2];
            hotelName = splitted[0];
            hotelImage = splitted[3];
            hotelCityId = splitted[5];

            // обновить дату загрузки партнера
            partnersData.put(partnerId, splitted[0] + "@@" + splitted[1] + "@@" + splitted[2] + "@@" + splitted[3]
                    + "@@" + System.currentTimeMillis() + "@@" + splitted[5] + "@@" + splitted[6]
                    + "@@" + splitted[7] + "@@" + splitted[8]);

            // Switching to a partner also takes it off the pending removal list, so
            // removeHiddenPartners no longer deletes its record.
            Map<String, String> partnersRemovedData = AppPreferences.instance.getJsonMap("removedPartners");
            partnersRemovedData.remove(partnerId);
            AppPreferences.instance.putJsonMap(partnersRemovedData, "removedPartners");
            AppPreferences.instance.putJsonMap(partnersData, "partnersData");
        } catch (Exception ex) {
            Logger2.error("HotelInfoPartnersHistoryActivity", "Exception!", ex);
            showToast(getResources().getString(R.string.something_went_wrong));
            return;
        }

        if (!AppState.isMobileDataConnected()){
            // без сети переключаемся только на партнера с загруженными файлами
            String filePrefix = "hotel_" + partnerId + "_" + hotelLanguage;
            boolean hasOfflineFiles = false;
            try {
                File[] files = new File(AppState.getStoragePath()).listFiles();
                if (files != null){
                    for (File file : files){
                        String fileName = file.getName();
                        if (fileName.endsWith(".sqlite") && fileName.contains(filePrefix)){
                            hasOfflineFiles = true;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger2.error("HotelInfoPartnersHistoryActivity", "Exception!", ex);
            }
            if (!hasOfflineFiles){
                showToast(getResources().getString(R.string.network_unavailable));
                return;
            }
            String loadPercentage = AppPreferences.instance.getJsonMap("hotelsLoad").get(partnerId);
            if (loadPercentage == null || !loadPercentage.equals("100")){
                showToast(getResources().getString(R.string.network_unavailable));
                return;
            }
        }

        // The previous partner's in-memory data, filters and ads state are cleared before the new
        // partner's preferences are written.
        AppData.getInstance().stopAppDataUpdate();
        AppData.getInstance().setContainer(null);
        AppData.getInstance().setDestination(null);
        AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
        AppData.getInstance().setMapOfNodeFilters(null);
        AppData.getInstance().setMapFilter(null);
        AppData.getInstance().clearAppDataUpdateHandler();
        AdvertisementManager.reset();

        AppPreferences.instance.setHotelId(partnerId);
        try {
            // Any failure while cancelling the system message worker is ignored, so the switch
            // continues.
            FirebaseService.cancelWork(SubscribeWorkerHotelSystemMessages.class);
        } catch (Exception ex) {
            ex.toString();
        }
        AppPreferences.instance.setHotelLanguage(hotelLanguage);
        AppPreferences.instance.setHotelPassword(hotelPassword);
        AppPreferences.instance.setHotelName(hotelName);
        AppPreferences.instance.setHotelImage(hotelImage);
        AppPreferences.instance.setDestinationId(hotelCityId);
        AppData.getInstance().setWasContainerUpdated(false);

        // Chat sync and filling the container run on a separate HandlerThread, and the finally
        // block quits that thread whether the work succeeds or fails.
        final HandlerThread thread = new HandlerThread(HotelInfoParentForLoadPartnerActivity.generateRandomName());
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // With chat version below 2, messages are fetched whenever a token and a
                    // network are present. With version 2 or above, they are fetched only when the
                    // new hotel id is missing from the allowed hotels stored in ChatDB.
                    if (AppPreferences.instance.getChatVersion() < 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && !HotelInfoPreferences.getToken().isEmpty() && AppState.isMobileDataConnected()){
                        try {
                            new ChatSync.FetchMessagesTask().call();
                        } catch (Exception ex) {
                            Logger2.error("HotelInfoPartnersHistoryActivity", "Exception!!!", ex);
                        }
                    } else if (AppPreferences.instance.getChatVersion() >= 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && !HotelInfoPreferences.getToken().isEmpty() && AppState.isMobileDataConnected()
                            && AppPreferences.instance.getHotelId() != null){
                        try {
                            boolean notAllowed = true;
                            for (IdentifiedItem hotel : ChatDB.getInstance().getAllAllowedHotels()){
                                if (AppPreferences.instance.getHotelId().equals(hotel.id)){
                                    notAllowed = false;
                                    break;
                                }
                            }
                            if (notAllowed){
                                new ChatSync.FetchMessagesTask().call();
                            }
                        } catch (Exception ex) {
                            Logger2.error("HotelInfoPartnersHistoryActivity", "Exception!!!", ex);
                        }
                    }
                    JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), false, false);
                } catch (Exception ex) {
                    Logger2.error("HotelInfoPartnersHistoryActivity", "Exception!!!", ex);
                } finally {
                    thread.quitSafely();
                }
            }
        });

        // The Firebase subscription state is set to 1 and a resubscribe is triggered for the new
        // partner, and the time of the change is recorded.
        FirebaseService.subscriptionState.set(1);
        FirebaseService.resubscribe();
        AppPreferences.instance.setLastPartnerChangeTime(System.currentTimeMillis());
        // Clearing started stops onDestroy from recording this screen as the last page once the
        // app has moved to the new partner.
        started = false;

        Intent intent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
        // The entry activity starts as a new task that clears the old one, so no screen of the
        // previous partner stays on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("startGetFullCouchJson", true);
        intent.putExtra("setLastIdToNull", true);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    public void searchPartners(final View view){
        try{
            EditText searchView = (EditText) findViewById(R.id.simpleSearchView);
            // The query is trimmed, so a query made only of spaces acts like an empty search.
            String searchText = searchView.getText().toString().trim();

            // The keyboard is hidden only when a view triggered the search, because its window
            // token is needed for that.
            if (view != null){
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                searchView.clearFocus();
            }
            lastSearchTypedTime = 0;

            filterPartners(searchText);
        } catch(Exception ex){
            Logger2.error("HotelInfoPartnersHistoryActivity", "Exception!!!", ex);
        }
    }

    public void clearSearch(View view){
        EditText searchView = (EditText) findViewById(R.id.simpleSearchView);
        // setText("") fires the text watcher, which stamps lastSearchTypedTime; the next step sets
        // it back to 0.
        searchView.setText("");
        searchView.invalidate();
        lastSearchTypedTime = 0;
        filterPartners("");
    }

    @Override
    public void onBackPressed(){
        FrameLayout f = findViewById(R.id.serviceListContainer);
        // While the services list is visible, Back hides it instead of leaving the screen.
        if (serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && f != null){
            hideServiceList();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    @Override
    public void onValueChosen(View view, String value){
        // The action is chosen by searching view.toString(), whose text includes the view's id
        // name. Each branch either sets up the shared confirmation dialog at the end or handles
        // the tap and returns.
        if (view != null && value != null && !value.isEmpty()){

            AppData.getInstance().setSkipAskingAfterScan(false);

            DialogInterface.OnClickListener successListener;
            DialogInterface.OnClickListener negativeListener;

            String title;
            String message;
            String positiveText;
            String negativeText;

            if (view.toString().contains("deleteOfflineStuffLL")){
                // Deletion is offered only when AppData reports offline content for this partner;
                // otherwise the tap does nothing.
                if (!AppData.isHotelAvaliableOffline(value)){
                    return;
                }

                message = getString(R.string.delete_content);
                title = getString(R.string.delete_offline_content);
                positiveText = getString(R.string.going_on);
                negativeText = getString(android.R.string.cancel);

                successListener = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        // The download check timer is cancelled, progress is dropped, the load is
                        // flagged as interrupted, the hotelsLoad entry is removed and the
                        // partner's ".sqlite" files are cleaned up. After that, the first matching
                        // grid item is marked as not loaded.
                        Timer t = AppData.getInstance().getCheckDlsTimerForHotel2().get(value);
                        if (t != null){
                            t.cancel();
                            AppData.getInstance().getCheckDlsTimerForHotel2().remove(value);
                        }

                        AppData.getInstance().getHotelsPercents().remove(value);
                        AppData.getInstance().isInterruptLoading.put(value, true);

                        Map<String, String> hotelsLoadMap = AppPreferences.instance.getJsonMap("hotelsLoad");
                        hotelsLoadMap.remove(value);
                        AppPreferences.instance.putJsonMap(hotelsLoadMap, "hotelsLoad");

                        ArrayList<String> partnersIds = new ArrayList<>();
                        partnersIds.add(value);
                        DMDownloadManager.getInstance().cleanSystemDM(partnersIds, ".sqlite");

                        int i = 0;
                        for (PartnerHistoryData d : partners){
                            if (d.getId() != null && value.equals(d.getId())){
                                d.setLoaded(false);
                                adapter.notifyItemChanged(i);
                                break;
                            }
                            i++;
                        }

                        showMessageToUIThread(getResources().getString(R.string.delete_content_success));
                    }
                };
                negativeListener = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                    }
                };
            } else if (view.toString().contains("removePartnerFromHistoryLL")){
                title = getString(R.string.remove_from_history);
                message = getString(R.string.remove_from_history_confirm);
                positiveText = getString(R.string.going_on);
                negativeText = getString(android.R.string.cancel);

                successListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The first matching row is removed from partners and the grid. Its id
                            // is recorded in removedPartners with its title, and its record is
                            // deleted from partnersData. Without a network the id stays in
                            // removedPartners, and removeHiddenPartners keeps deleting it from
                            // partnersData on each rebuild.
                            Map<String, String> partnersRemovedData = AppPreferences.instance.getJsonMap("removedPartners");
                            Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");
                            int i = 0;
                            for (PartnerHistoryData d : partners) {
                                if (d.getId() != null && value.equals(d.getId())) {
                                    partners.remove(i);
                                    adapter.notifyItemRemoved(i);
                                    partnersRemovedData.put(d.getId(), d.getTitle());
                                    partnersData.remove(d.getId());
                                    break;
                                }
                                i++;
                            }
                            AppPreferences.instance.putJsonMap(partnersRemovedData, "removedPartners");
                            AppPreferences.instance.putJsonMap(partnersData, "partnersData");

                            if (AppState.isMobileDataConnected()) {
                                startTaskChecked(new RemoveHistoryTask(), "", "partnersRemove", true);
                            }
                        } catch (Exception e) {
                            Logger2.error("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
                            showMessageToUIThread(getResources().getString(R.string.something_went_wrong));
                        }
                    }
                };
                negativeListener = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                    }
                };
            } else {

                // Whether offline files exist is judged from the loaded flag of the matching grid
                // rows.
                boolean hasOfflineFiles = false;
                for (PartnerHistoryData p : partners) {
                    if (value.equals(p.getId())) {
                        if (p.isLoaded()) {
                            hasOfflineFiles = true;
                        }
                    }
                }
                // Offline, a partner can be opened only if it is loaded and a destination id is
                // already stored.
                if (!AppState.isMobileDataConnected() && (!hasOfflineFiles || AppPreferences.instance.getDestinationIdOrEmpty().isEmpty())) {
                    showToast(getResources().getString(R.string.network_unavailable));
                    return;
                }

                String currentPartnerId = AppPreferences.instance.getHotelId();
                Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");
                String data = partnersData.get(value);
                String hotelCityId = null;
                if (data != null) {
                    try {
                        String[] splitted = data.split("@@");
                        hotelCityId = splitted[5];
                    } catch (Exception ex) {
                        Logger2.error("AGActionBarActivity", "Exception!", ex);
                    }
                }

                // Tapping the current partner in the current city just goes home, with no switch.
                if (currentPartnerId != null && currentPartnerId.equals(value) && hotelCityId != null && hotelCityId.equals(AppPreferences.instance.getDestinationIdOrEmpty())) {
                    goHome(null);
                    return;
                }
                started = false;

                if (hotelCityId == null) {
                    showToast(getString(R.string.partner_not_found));
                } else {
                    String currentCityId = AppPreferences.instance.getDestinationId();

                    // With no current city, the partner is resolved through
                    // resolveQrWithCredentials; when it is in the current city, switchToHotel is
                    // called directly.
                    if (currentCityId == null || currentCityId.isEmpty() || hotelCityId.equals(currentCityId)) {
                        if (currentCityId != null && !currentCityId.isEmpty()) {
                            switchToHotel(value);
                        } else {
                            resolveQrWithCredentials(hotelCityId, value);
                        }
                    } else {
                        // попытка выбрать город или отель вне текущего города
                        if (currentCityId.equals("6013cb190c0ab3a3829adfdc") || hotelCityId.equals("6013cb190c0ab3a3829adfdc")) {
                            // When either city is the fixed id, no dialog is shown. Leaving that
                            // city goes through resolveQrWithCredentials, and moving into it goes
                            // through switchToHotel.
                            if (currentCityId.equals("6013cb190c0ab3a3829adfdc")) {
                                resolveQrWithCredentials(hotelCityId, value);
                            } else {
                                switchToHotel(value);
                            }
                        } else {
                            title = "";
                            City c = AppData.getInstance().getCityInfoById(hotelCityId);
                            String city = c != null ? c.getName() : null;

                            // The city name is inserted as " <to> <city>" when it is known, and
                            // left out otherwise.
                            message = getString(R.string.change_city_dialog_text, (city != null ? " " + getString(R.string.to) + " " + city : ""));
                            positiveText = getString(R.string.answer_yes);
                            negativeText = getString(R.string.answer_no);

                            // A change between two ordinary cities needs the user to confirm, and
                            // the decision is handed to the two dialog listeners.
                            Dialog d = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, title, message, positiveText, negativeText,
                                    new PartnerPairDialogListener(this, hotelCityId, value),
                                    new PartnerActionDialogListener(this, value),
                                    R.layout.alert_dialog_3);
                            d.setCanceledOnTouchOutside(false);
                            d.show();

                            return;
                        }
                    }
                }
                // Opening a partner never reaches the shared dialog below, which serves only the
                // delete and remove actions.
                return;
            }
            Dialog d = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, title, message, positiveText, negativeText,
                    successListener,
                    negativeListener,
                    R.layout.alert_dialog_3);
            // Touching outside the dialog does not dismiss it, so the user has to pick a button.
            d.setCanceledOnTouchOutside(false);
            d.show();
        }
    }

    /**
     * Writes the fetched cities to placesCache.json under CITIES_MONITOR. A write failure is
     * logged and the partial file is removed, and the result is returned regardless.
     */
    /**
     * Shows the message as a toast from any thread.
     */
    public final void showMessageToUIThread(final String message) {
        // Posting through runOnUiThread lets the dialog callbacks and other background code show a
        // toast.
        runOnUiThread(() -> AGActionBarActivity.showToast(message));
    }

    public static class FetchPlacesTask extends AGAsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            // The current language is appended to the destinations endpoint, and params[0] is the
            // JSON body built in onCreate.
            ResponseHolder<CitiesContainer> result = HttpRequestHelper.sendHttpRequestForCities(
                        "https://tour-server.example/rest/datapub/mobdestinations/" + AppPreferences.instance.getCurrentLanguage(), (String) params[0]
                    );
            if (result != null && result.getResponse() != null){
                CitiesContainer response = result.getResponse();

                // The cache is written while holding CITIES_MONITOR. If the write fails, the
                // partial file is deleted so later reads do not parse broken JSON. The result is
                // returned either way, and onPostExecute stores the cities in memory.
                synchronized (AppData.CITIES_MONITOR){
                    Gson gson = new Gson();
                    String jsonData = gson.toJson(response);
                    String filename = AppState.getStoragePath() + File.separator + "placesCache.json";
                    File destinationFile = new File(filename);
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter(destinationFile));
                        writer.write(jsonData);
                        writer.close();
                    } catch (IOException e) {
                        Logger2.error("HotelInfoPartnersHistoryActivity", "Exception!!!", e);
                        if (writer != null){
                            try {
                                writer.close();
                            } catch (IOException ignored) {
                            }
                        }
                        destinationFile.delete();
                    }
                }
            }
            return result;
        }
    }

    public static class UpdateDeviceCodeTask extends AGAsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            // The stored token is set on the helper before sending. params[0] is the deviceCode
            // JSON from setupPartnersList, and the reply is parsed as a QRResponseDataHolder and
            // handled as "getLoadDates".
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            Object result = HttpRequestHelper.sendHttpRequest(
                    "https://tour-server.example/rest/auth/updateDeviceCode", params[0], QRResponseDataHolder.class
            );
            return result;
        }
    }

    public static class RemoveHistoryTask extends AGAsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            // params is not used. The ids are read from removedPartners when the task runs, so all
            // pending removals, including ones made earlier while offline, are sent as {"ids":
            // [...]}.
            Map<String, String> partnersRemovedData = AppPreferences.instance.getJsonMap("removedPartners");
            HashMap<String, Object> ids = new HashMap<>();
            ids.put("ids", new ArrayList<>(partnersRemovedData.keySet()));

            Object result = HttpRequestHelper.sendHttpRequest(
                    "https://tour-server.example/rest/qrresolver/removehistory/", ids, Object.class
            );
            return result;
        }
    }
}
