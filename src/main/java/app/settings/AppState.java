package app.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.prefs.AppPreferences;
import app.media.GeneralUtils;
import app.media.LanguageUtils;
import app.speech.TextToSpeechHelper;
import app.speech.TtsManager;

import app.bus.RouteController;

import location.LocationManager2;
import logging.Logger2;

import app.events.ConnectionEvent;

import app.core.DownloadCompleteEvent;

/**
 * This class contains non-static fields and methods that may be used to obtain
 * information about the state of the application.
 * <p>
 */
public class AppState implements HeadsetListener, ScreenListener, Application
        .ActivityLifecycleCallbacks {

    /**
     * Base directory for saving application data
     */
    public final static String appDataDir = File.separator + "Android" + File.separator + "data" +
            File.separatorChar;
    /**
     * Receives headset plug and unplug events
     */
    public HeadsetReceiver headsetReceiver = new HeadsetReceiver();
    public ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    public ScreenReceiver screenReceiver = new ScreenReceiver();
    public PackageReceiver packageReceiver = new PackageReceiver();
    public ArrayList<Object> observers;
    /**
     * Headset listeners
     */
    public ArrayList<HeadsetListener> headsetListeners;
    /**
     * Screen state listeners
     */
    public ArrayList<ScreenListener> screenListeners;
    public ArrayList<VisibilityListener> visibilityListeners;
    /**
     * Number of currently resumed activities. Zero means no activity of the app is in the
     * foreground.
     */
    public int activityCount = 0;
    public Context context;
    public boolean firstLaunch = true;
    public boolean started = false;
    public ArrayList<String> paths = null;
    public LatLng lastLocation;
    public float lastAccuracy;
    public DisplayMetrics displayMetrics;
    public boolean pendingLocation;
    public PowerManager powerManager;
    public LocationManager locationManager;
    public PackageManager packageManager;
    public DownloadManager downloadManager;
    /**
     * A tour is being tracked, so locations are asked for more often.
     */
    public boolean trackTourRunning;
    public boolean restartPending;
    /**
     * The map's rotation in degrees.
     */
    public float bearing;
    public boolean leftMap;
    /**
     * Locales the speech engine offers, and the speech packages that lack voices.
     */
    public List<String> supportedLocales;
    public ArrayList<String> excludedPackages;

    public static volatile AppState instance = null;

    public AppState(Context context) {
        this.context = context;
        this.context.registerReceiver(new DownloadReceiver(),
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AudioManager audio = (AudioManager) this.context.getSystemService(Context
                .AUDIO_SERVICE);
        powerManager = (PowerManager) this.context.getSystemService(Context
                .POWER_SERVICE);
        locationManager = (LocationManager) this.context.getSystemService(Context
                .LOCATION_SERVICE);
        packageManager = this.context.getPackageManager();
        this.context.getPackageName();
        downloadManager = (DownloadManager) this.context.getSystemService(Context
                .DOWNLOAD_SERVICE);
        // This is always true on entry, so the stored launch flag is read on every construction.
        if (firstLaunch) {
            SharedPreferences pref = this.context.getSharedPreferences
                    ("AppLaunchPrefsFile",
                            Context.MODE_PRIVATE);
            // A missing flag reads as true. Storing false right after means only a run that finds
            // the flag missing sees a first launch.
            firstLaunch = pref.getBoolean("app_first_launch", true);
            if (firstLaunch) {
                pref.edit().putBoolean("app_first_launch", false).apply();
            }
        }
    }
    @Override
    public void onScreenOn() {
        if (screenListeners != null) {
            for (ScreenListener listener : screenListeners) {
                listener.onScreenOn();
            }
        }
    }

    @Override
    public void onHeadsetUnplugged() {
        if (headsetListeners != null) {
            for (HeadsetListener listener : headsetListeners) {
                listener.onHeadsetUnplugged();
            }
        }
    }

    @Override
    public void onHeadsetPlugged() {
        if (headsetListeners != null) {
            for (HeadsetListener listener : headsetListeners) {
                listener.onHeadsetPlugged();
            }
        }
    }

    /**
     * Registers the headset, screen, package and connectivity receivers.
     */
    public void registerReceivers() {
        /* Register receiver to be notified on headset plug/unplug */
        IntentFilter plugIntent = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, plugIntent);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, screenFilter);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter matches them only with this data
        // scheme added.
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageFilter);
        IntentFilter connectivity = new IntentFilter();
        connectivity.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        connectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, connectivity);
    }

    @Override
    public void onScreenOff() {
        if (screenListeners != null) {
            for (ScreenListener listener : screenListeners) {
                listener.onScreenOff();
            }
        }
    }

    /**
     * Gets the storage path, falling back to the internal files directory
     *
     * @return the storage path
     */
    public static String getStoragePath() {
        String path = null;
        SharedPreferences preferences = AppPreferences.instance.preferences;
        // Defaults to true. Once it is set to false below it stays false, and every later call
        // goes straight to the internal files directory.
        boolean useOldPath = preferences.getBoolean("use_old_path", true);
        if (useOldPath) {
            String packageName = AGApplication.instance.getPackageName();
            try {
                path = Environment.getExternalStorageDirectory().toString()
                        + appDataDir + packageName;
                File test = new File(path);

                // A missing external app directory turns off the old path for good. Commit writes
                // synchronously here, while the catch below uses apply.
                if (!test.exists()) {
                    path = null;
                    AppPreferences.instance.preferences.edit().putBoolean
                            ("use_old_path", false).commit();
                }
            } catch (Exception e) {
                Logger2.error("AppState", "getExternalStoragePath: Dir name not found" +
                        " (APP_DATA_DIR=" + appDataDir + " packageName=" + packageName + ")", e);
                path = null;
                AppPreferences.instance.preferences.edit()
                        .putBoolean("use_old_path", false).apply();
            }
        }
        // Reached when the old path is turned off, missing or failed. The app's internal files
        // directory is the fallback.
        if (path == null) {
            path = AGApplication.instance.getFilesDir().getAbsolutePath();
        }
        return path;
    }
    /**
     * The folder of the downloaded content databases, media and caches.
     */
    public static String getDataDir() {
        return getStoragePath();
    }

    public static String getDataPath() {
        return getStoragePath();
    }

    public static String getMediaPath() {
        return getStoragePath();
    }

    /**
     * Online when WiFi or allowed mobile data is connected.
     */
    public static boolean isOnline() {
        return isMobileDataConnected();
    }

    public static boolean isNetworkAvailable() {
        return instance.isNetworkConnected();
    }

    /**
     * The list of common services is fetched from the server, so it is offered while online.
     */
    public static boolean isServiceListEnabled() {
        return isMobileDataConnected();
    }

    /**
     * Gets the external storage path
     *
     * @return the external storage path
     */
    public static String getExternalStoragePath() {
        String packageName = AGApplication.instance.getPackageName();
        try {
            // Yields, for example, /storage/emulated/0 + /Android/data/ + the package name. Unlike
            // getStoragePath, no existence check is made.
            packageName = Environment.getExternalStorageDirectory().toString()
                    + appDataDir + packageName;
        } catch (Exception e) {
            Logger2.error("AppState","getExternalStoragePath: Dir name not found" +
                    " (APP_DATA_DIR=" + appDataDir + " packageName=" + packageName + ")", e);
            // On failure null is returned, so callers must handle a null path.
            packageName = null;
        }
        return packageName;
    }

    /**
     * Determine if mobile data is connected and allowed, or WiFi is connected
     *
     * @return {@code true} if there is an allowed mobile data connection or a
     * WiFi connection, {@code false} otherwise
     */
    public static boolean isMobileDataConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AGApplication.instance
                    .getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Mobile data counts only while the mobile_connection_allowed preference (default
            // true) permits it. A WiFi connection is enough on its own.
            return (ni != null && ni.isConnected() && AppPreferences.instance.preferences
                    .getBoolean("mobile_connection_allowed", true)) || isWifiConnected();
        } catch (Exception e) {
            // Any failure, including a null connectivity service, reports not connected.
            Logger2.error("AppState","Exception!!!", e);
            return false;
        }
    }

    /**
     * Determine if WiFi is connected
     *
     * @return {@code true} if there is a WiFi connection, {@code false}
     * otherwise
     */
    public static boolean isWifiConnected() {
        // Unlike isMobileDataConnected, exceptions here are not caught.
        ConnectivityManager cm = (ConnectivityManager) AGApplication.instance.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni != null && ni.isConnected()) {
            WifiManager wifiManager = (WifiManager) AGApplication.instance
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A connected WiFi network also needs a link speed of at least 1 Mbps. An unknown
            // speed is reported as -1 and fails this check.
            if (wifiInfo != null && wifiInfo.getLinkSpeed() >= 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get a unique device ID based on the Android ID
     *
     * @return a unique device ID based on the Android ID
     */
    public String getAndroidId() {
        return Settings.Secure.getString(AGApplication.instance.getContentResolver(), Settings
                .Secure.ANDROID_ID);
    }

    /**
     * Gets last known location
     *
     * @return last known location, null if not determined
     */
    @SuppressLint("MissingPermission")
    public LatLng getLastKnownLocation() {
        try {
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            // Walks the enabled providers from last to first and takes the first non-null fix.
            // Accuracy and age are not compared.
            for (int i = providers.size() - 1; i >= 0; i--) {
                Location l = locationManager.getLastKnownLocation(providers.get(i));
                if (l != null) {
                    bestLocation = l;
                    break;
                }
            }
            LatLng latLng = null;
            if (bestLocation != null) {
                latLng = new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
                Objects.toString(latLng);
            }
            GeneralUtils.formatDate(System.currentTimeMillis(), null);
            return latLng;
        } catch (Exception e) {
            // Any failure, such as a missing location permission, yields null, just like having no
            // fix.
            return null;
        }
    }

    /**
     * Returns the shared instance of the application state
     *
     * @return the shared instance of the application state
     */
    public static AppState getInstance() {
        return instance;
    }

    /**
     * Retrieve the latest known location the phone, null if not determined
     *
     * @return the latest known location, null if not determined
     */
    public LatLng getLastLocation() {
        LatLng ll = lastLocation;
        if (ll == null) {
            ll = null;
        }
        Objects.toString(ll);
        return lastLocation;
    }

    /**
     * Takes the last known fix when none has been received yet, and (re)starts the location
     * updates that bring the map's layer and the tour (RouteController) the next fixes.
     */
    public void refreshLocationLayer() {
        if (lastLocation == null) {
            lastLocation = getLastKnownLocation();
        }
        LocationManager2.instance.startUpdates(5000L);
    }

    /**
     * Determine if package is installed on this device
     *
     * @param packagename The package name to check (e.g. "com.facebook.katana")
     * @return {@code true} if package is is installed, {@code false} otherwise
     */
    public boolean isPackageInstalled(final String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = !false;
        try {
            // Only NameNotFoundException marks the package as absent. Other exceptions propagate
            // to the caller.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Determine if the device supports camera
     *
     * @return {@code true} if the device supports camera, {@code false}
     * otherwise
     */
    public boolean hasCamera() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Determine if location is enabled
     *
     * @return {@code true} if location is enabled, {@code false} otherwise
     */
    public boolean isLocationEnabled() {
        try {
            // True if either GPS or the network provider is enabled. An IllegalArgumentException
            // from either check gives false.
            boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            enabled = enabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return enabled;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each newly created activity overwrites the shared metrics, so they reflect the display
        // of the most recently created one.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = activity.getWindowManager();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        this.displayMetrics = displayMetrics;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Android pauses the old activity before resuming the next, so switching activities fires
        // false then true as the count passes through zero.
        activityCount--;
        if (activityCount == 0) {
            notifyVisibilityChanged(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the transition from 0 to 1 reports visible. Further resumes just raise the count.
        activityCount++;
        if (activityCount == 1) {
            notifyVisibilityChanged(true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    public final void notifyVisibilityChanged(boolean visible) {
        // With a null listener list this does nothing.
        if (visibilityListeners != null) {
            for (VisibilityListener listener : visibilityListeners) {
                listener.onVisibilityChanged(visible);
            }
        }
    }

    /**
     * Any connected active network counts here, without the mobile data preference that
     * isMobileDataConnected applies.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public boolean isScreenOn() {
        return powerManager.isScreenOn();
    }

    public class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent i) {
            String action = i.getAction();
            // Any package install re-initialises text-to-speech and reapplies the destination's
            // language. Removals are ignored.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // Without a current destination there is no language to reapply, so nothing is
                // done.
                if (AppData.getInstance().getDestination() != null) {
                    TextToSpeechHelper.initialize(c);
                    Locale locale = LanguageUtils.getLocaleOrDefault(AppData.getInstance()
                            .getDestination().getLanguage());
                    TtsManager.getInstance().setLanguage(locale);
                }
            }
        }
    }

    /**
     * Listens to screen on and off events
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            if (i.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff();
            } else if (i.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                onScreenOn();
            }
        }
    }

    /**
     * When the headset is plugged or unplugged this receives an intent and
     * notifies the headset listeners.
     */
    public class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // State 0 means unplugged and 1 means plugged. A missing extra reads as -1 and is
                // ignored.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        onHeadsetUnplugged();
                        break;
                    case 1:
                        onHeadsetPlugged();
                        break;
                }
            }
        }
    }

    /**
     * When the network connectivity changes this receiver receives an intent and
     * notifies the event dispatcher.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Counts WiFi or allowed mobile data. When true, the action bar activity is told a
            // connection exists, for either broadcast.
            boolean isMobileDataConnected = AppState.isMobileDataConnected();
            if (isMobileDataConnected) {
                AGActionBarActivity.checkAppDataUpdate();
            }
            // Only this broadcast flushes stored footprint and question data and resumes the
            // current city download on reconnection.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isMobileDataConnected) {
                    RouteController.getInstance().dispatchEvent(new ConnectionEvent
                            (ConnectionEvent.ConnectionState.CONNECTED));
                    FootprintHelper.sendVisitInfoToServer();
                    QuestionsHelper.sendQuestionsToServer();
                    QuestionsHelper.sendNodesQuestionsToServer();
                    AppData.getInstance().resumeCurrentCityDownloadIfLoading();
                } else {
                    RouteController.getInstance().dispatchEvent(new ConnectionEvent
                            (ConnectionEvent.ConnectionState.NOT_CONNECTED));
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // This branch checks WiFi alone, so it can dispatch NOT_CONNECTED while allowed
                // mobile data is still up.
                if (AppState.isWifiConnected()) {
                    RouteController.getInstance().dispatchEvent(new ConnectionEvent
                            (ConnectionEvent
                            .ConnectionState.CONNECTED));
                } else {
                    RouteController.getInstance().dispatchEvent(new ConnectionEvent
                            (ConnectionEvent
                            .ConnectionState.NOT_CONNECTED));
                }
            }
        }
    }

    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // A missing download ID extra reads as -1, and the event is still dispatched with
                // it.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                RouteController.getInstance().dispatchEvent(new
                        DownloadCompleteEvent(downloadId));
            }
        }
    }

}
