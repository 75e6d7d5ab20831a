/*
 * Shows a list of common services for the current destination. It is backed by a JSON cache file
 * and by a static in-memory list shared by all instances. onCreateView checks whether the cache
 * file can be used as it is: the file must exist, be non-empty and have been written for the
 * current language. If not, or if it is older than two hours, fetchServices requests the list over
 * HTTP in the background and saves it with saveServicesCache. loadCachedServices parses, filters
 * and sorts the file into cachedServices and binds it to the RecyclerView, and onServiceClicked
 * hands a chosen service to the host activity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.nuremberg.R;

import app.guide.ui.ServiceListAdapter;
import app.ui.handlers.LinkHandlerActivity;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.hotels.tasks.ServletHolder2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;


public class CommonServicesListFragment extends Fragment {
    /**
     * Holds the current language code from the moment the cache file was last saved. It is set
     * only after a save in fetchServices returns a file, and onCreateView compares it with the
     * current language. Being static, it outlives any single fragment instance.
     */
    public static String cachedSiteId = null;
    /**
     * Filtered, sorted services parsed from the cache file, shared by every instance. A null or
     * empty value means loadCachedServices must parse the file again.
     */
    public static List<ServiceData> cachedServices = null;
    /**
     * Host used to post work to the UI thread and to open services. fetchServices reloads the list
     * only when this is set, and onServiceClicked casts it to LinkHandlerActivity.
     */
    public Activity activity = null;
    public GridLayoutManager layoutManager;
    public RecyclerView servicesList;
    public ScrollView helpScroll;
    /**
     * Location of the cache file. It is replaced by the result of saveServicesCache from the
     * network callback thread.
     */
    public File cacheFile = null;

    /**
     * Serializes the parsed service array to servicesCache.json with Gson and records the current
     * uptime as the load time. It returns null when the array is null or empty, leaving any
     * earlier file untouched. If writing throws, the error is logged, the load time is not
     * updated, and the File already built is still returned. The fragment argument is only
     * null-checked.
     */
    public static File saveServicesCache(CommonServicesListFragment commonServicesListFragment, ResponseHolder responseHolder) {
        Objects.requireNonNull(commonServicesListFragment);
        File file = null;
        ServiceData[] serviceDataArr = (ServiceData[]) responseHolder.getResponse();
        if (!(serviceDataArr == null || serviceDataArr.length <= 0)) {
            String json = new Gson().toJson(serviceDataArr);
            try {
                // Same path that onCreateView builds, so both agree on which file is the cache.
                file = new File(new StringBuilder().append(AppState.getStoragePath()).append(File.separator).append("servicesCache.json").toString());
                try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {
                    bufferedWriter.write(json);
                }
                // Uptime in milliseconds, which onCreateView compares against its two-hour refresh
                // limit.
                AppData.getInstance().setServicesLoaded(SystemClock.uptimeMillis());
            } catch (Exception e) {
                Logger2.error("CommonServicesListFragment", "Exception!!!", e);
            }
        }
        return file;
    }

    /**
     * Fills cachedServices from the file when it is null or empty, then binds it to servicesList.
     * It returns at once when the fragment is not attached, because requireActivity throws in that
     * case. Only FileNotFoundException is caught here.
     */
    public final void loadCachedServices(File file) {
         try {
            requireActivity();
        } catch (Exception e) {
            return;
        }
        try {
            // A non-empty list from an earlier call or another instance is reused and the file is
            // not read again. onCreateView clears the list to force a new parse.
            if (cachedServices == null || cachedServices.isEmpty()) {
                FileInputStream fileInputStream = new FileInputStream(file);
                ArrayList loadedServices;
                try {
                    loadedServices = new ArrayList(Arrays.asList(ResourceProvider.getInstance().parseJson(fileInputStream, ServiceData[].class)));
                } finally {
                    try {
                        fileInputStream.close();
                    } catch (IOException closeError) {
                        Logger2.error("CommonServicesListFragment", "Exception!!!", closeError);
                    }
                }
                // Sorting uses ServiceData's natural ordering and runs before filtering, so the
                // entries that remain keep that order.
                Collections.sort(loadedServices);
                // A null destination id turns off the destinationIds check below, so every entry
                // that passes the slug check is kept.
                String destinationId = AppPreferences.instance.getDestinationId();
                ListIterator<ServiceData> iterator = loadedServices.listIterator();
                while (iterator.hasNext()) {
                    try {
                        ServiceData serviceData = iterator.next();
                        // only these service slugs are supported
                        if (!"currencyconverter;translator;travellog;neartoilets;neargasolinestation;nearatm;nearpharmacies;neardrinkingwater;neardefibrillators;contacttracing;weather;userplanning;emergency".contains(serviceData.getSlug())) {
                            iterator.remove();
                        } else if (!serviceData.getSlug().equals("contacttracing")) {
                            if (serviceData.getData() != null) {
                                // drop services that are not offered for the current destination
                                for (Map.Entry<String, Object> entry : serviceData.getData().entrySet()) {
                                    String key = entry.getKey();
                                    Object value = entry.getValue();
                                    // Example: with destinationIds "12;34" and destination "34",
                                    // the scan breaks with found still true and the entry stays.
                                    // With destination "56", i reaches length, found becomes false
                                    // and the entry is removed. A non-String value makes the cast
                                    // throw, and the catch below keeps the entry.
                                    if (key.equals("destinationIds") && destinationId != null) {
                                        String[] ids = ((String) value).split(";");
                                        int length = ids.length;
                                        int i = 0;
                                        boolean found = true;
                                        while (true) {
                                            if (i >= length) {
                                                found = false;
                                                break;
                                            } else if (destinationId.equals(ids[i])) {
                                                break;
                                            } else {
                                                i++;
                                            }
                                        }
                                        if (!found) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            } else if (serviceData.getSlug().equals("userplanning")) {
                                continue;
                            } else if (serviceData.getSlug().equals("travellog")) {
                                continue;
                            }

                        } else {
                            BluetoothAdapter.getDefaultAdapter();
                            iterator.remove();
                        }
                    } catch (Exception e) {
                        // an entry that cannot be checked is kept
                    }
                }
                // The static list is assigned only once filtering is done.
                cachedServices = loadedServices;
            }
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int orientation = getResources().getConfiguration().orientation;

            int displayMode = AGActionBarActivity.screenSizeClass;
            int widthPixels = displayMetrics.widthPixels;
            int sideMargin = AGActionBarActivity.gridSpacingPx;
            // Span count 1 gives a single-column list. A new adapter is created on every call,
            // over the shared cachedServices list.
            layoutManager = new GridLayoutManager(getActivity(), 1);
            ServiceListAdapter serviceListAdapter = new ServiceListAdapter(cachedServices, getActivity(), this);
            this.servicesList.setAdapter(serviceListAdapter);
            // Half of gridSpacingPx is applied on each side; for example, a spacing of 16 px gives
            // 8 px left and right.
            this.servicesList.setPadding(AGActionBarActivity.gridSpacingPx / 2, 0, AGActionBarActivity.gridSpacingPx / 2, 0);
            this.servicesList.setLayoutManager(layoutManager);
        } catch (FileNotFoundException e) {
            Logger2.error("CommonServicesListFragment", "Exception!!!", e);
        }
    }

    /**
     * Downloads the service list for the current language asynchronously and stores it through
     * saveServicesCache. When refreshList is true, the list is also reloaded on the UI thread
     * after the save. onCreateView passes false when it has already shown a valid but old cache,
     * so the new file is used only on a later load.
     */
    public final void fetchServices(boolean refreshList) {
        // Lazily creates the shared ServletHolder2 with double-checked locking; its val field is
        // used as the OkHttpClient.
        ServletHolder2 holder = ServletHolder2.instance;
        if (holder == null) {
            synchronized (ServletHolder2.class) {
                holder = ServletHolder2.instance;
                if (holder == null) {
                    holder = new ServletHolder2(0);
                    ServletHolder2.instance = holder;
                }
            }
        }
        OkHttpClient client = (OkHttpClient) holder.val;
        Request.Builder builder;
        // The bearer header is added only when HotelInfoPreferences holds a non-empty token.
        if (HotelInfoPreferences.getToken().isEmpty()) {
            builder = new Request.Builder();
            builder.header("Content-Type", "application/json; charset=UTF-8");
        } else {
            builder = new Request.Builder();
            builder.header("Content-Type", "application/json; charset=UTF-8");
            builder.header("Authorization", "Bearer " + HotelInfoPreferences.getToken());
        }
        builder.url("https://services.example/rest/site/services/" + AppPreferences.instance.getCurrentLanguage());
        // enqueue runs the call on OkHttp worker threads, so both callbacks run off the main
        // thread. A failure is only logged and leaves the cache as it was.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.error("CommonServicesListFragment", "Exception!!!", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    StringBuilder sb = new StringBuilder("Exception!!! ");
                    sb.append(response.code());
                    Logger2.warn("CommonServicesListFragment", sb.toString());
                    // A non-2xx response is closed without reading its body, which releases the
                    // connection.
                    response.close();
                    return;
                }
                InputStream inputStream = null;
                ResponseBody body = response.body();
                if (body != null) {
                    try {
                        inputStream = body.byteStream();
                        ResponseHolder responseHolder = new ResponseHolder(ResourceProvider.getInstance().parseJson(inputStream, ServiceData[].class));
                        CommonServicesListFragment commonServicesListFragment = CommonServicesListFragment.this;
                        cacheFile = CommonServicesListFragment.saveServicesCache(commonServicesListFragment, responseHolder);
                        // The language is recorded only when a file was saved. onCreateView
                        // compares it with the current language to decide whether the file still
                        // applies.
                        if (cacheFile != null) {
                            CommonServicesListFragment.cachedSiteId = AppPreferences.instance.getCurrentLanguage();
                        }
                        if (refreshList && activity != null) {
                            try {
                                // The RecyclerView is touched only on the UI thread. The file is
                                // checked again there because cacheFile is null when the response
                                // array was empty.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (cacheFile != null && cacheFile.exists() && cacheFile.length() > 0) {
                                            loadCachedServices(cacheFile);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Logger2.error("CommonServicesListFragment", "Exception!!!", e);
                            }
                        }
                        // The stream is closed on every path: here on success, in the Exception
                        // catch, and before any other Throwable is rethrown.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                                return;
                            } catch (IOException e) {
                                Logger2.error("CommonServicesListFragment", "Exception!!!", e);
                                return;
                            }

                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        Logger2.error("CommonServicesListFragment", "Exception!!!", e);
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException closeError) {
                                Logger2.error("CommonServicesListFragment", "Exception!!!", closeError);
                            }
                        }
                    } catch (Throwable th) {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException closeError) {
                                Logger2.error("CommonServicesListFragment", "Exception!!!", closeError);
                            }
                        }
                        throw th;
                    }
                }
            }
        });
    }

    /**
     * Example: a valid cache saved 3 hours ago (elapsed 10,800,000 > 7,200,000 ms), with
     * connectivity, is shown at once and refetched with refreshList false; one saved 1 hour ago is
     * only shown. An invalid cache with connectivity is fetched with refreshList true. Without
     * connectivity, an existing non-empty file is still shown; with no file, a network_unavailable
     * toast appears and the list stays empty.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.fragment_common_services_list, null);
        servicesList = root.findViewById(R.id.recyclerView);
        helpScroll = root.findViewById(R.id.helpLayout);
        TextView helpTitle = root.findViewById(R.id.helpTitle);
        TextView helpText = root.findViewById(R.id.helpText);
        ImageView helpImage = root.findViewById(R.id.helpImage);
        CardView goToServiceButton = root.findViewById(R.id.goToServiceButton);
        TextView backButton = root.findViewById(R.id.backButton);
        ((LinearLayout) root.findViewById(R.id.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String siteId = cachedSiteId;
                // Closing is delegated to the host, which must be an AGActionBarActivity.
                if (getActivity() != null) {
                    ((AGActionBarActivity) getActivity()).hideServiceList();
                }
            }
        });
        Long now = SystemClock.uptimeMillis();
        Long servicesLoaded = AppData.getInstance().getServicesLoaded();
        boolean refreshList = true;
        // Both values come from SystemClock.uptimeMillis, so elapsed is the uptime since the last
        // recorded save.
        long elapsed = now - servicesLoaded;
        if (cacheFile == null) {
            cacheFile = new File(new StringBuilder().append(AppState.getStoragePath()).append(File.separator).append("servicesCache.json").toString());
        }
        // The cache counts as valid only if the file exists, is non-empty and cachedSiteId equals
        // the current language, so any language change forces a refetch.
        if (!cacheFile.exists() || cacheFile.length() <= 0 || cachedSiteId == null || !AppPreferences.instance.getCurrentLanguage().equals(cachedSiteId)) {
            // Clearing the static list makes loadCachedServices parse the file again instead of
            // reusing entries loaded for another language.
            cachedServices = null;
            // Without a connection, a file that failed the check above is still loaded if it has
            // content, for example one written for another language.
            if (!AppState.isMobileDataConnected()) {
                if (!cacheFile.exists() || cacheFile.length() <= 0) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
                    return root;
                }
                loadCachedServices(cacheFile);
                return root;
            }
        } else {
            loadCachedServices(cacheFile);
            // the cached list is refreshed in the background after two hours
            if (elapsed <= 7200000 || !AppState.isMobileDataConnected()) {
                return root;
            }
            // The list just bound stays on screen; clearing the static list only makes the next
            // load parse the refreshed file.
            cachedServices = null;
            // false stops the fetch callback from reloading the list that is already shown.
            refreshList = false;
        }
        this.fetchServices(refreshList);
        return root;
    }

    /**
     * Asks the host, cast to LinkHandlerActivity, to open the service by its slug. A false result
     * shows the no_objects_found toast.
     */
    public void onServiceClicked(ServiceData serviceData) {
        boolean openService = ((LinkHandlerActivity) activity).openService(serviceData.getSlug(), activity);
        if (!openService) {
            Activity activity = this.activity;
            AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_objects_found));
        }
    }

    /**
     * Needs helpScroll, which onCreateView sets, so call it only after the view has been created.
     */
    public void hideHelp() {
        helpScroll.setVisibility(View.GONE);
    }
}
