package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ContentFrameLayout;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.goterl.lazysodium.interfaces.Box;
import com.graphhopper.util.Helper;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.HotelInfoDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.BeaconSearchService;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroFromMenuActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoLoginActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoProfileActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoQRScanPreliminaryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSearchTypeSelectActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadMultiCityActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.audioguide.ui.activities.hotels.MyVisitorsActivity;
import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.misc.DownloadPartnerInfo;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;

import recording.AudioRecorder;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelsSystemMessages;
import app.guide.PoiItem;
import app.ui.handlers.ActivityResultHandler;
import app.ui.handlers.IconProvider;
import app.ui.handlers.BeaconVisibilityTask;
import app.ui.handlers.DefaultClickListener;
import app.ui.handlers.DialogDismissTask;
import app.ui.handlers.FilterHost;
import app.ui.handlers.MediaChoiceListener;
import app.ui.handlers.PermissionCallback;
import app.ui.handlers.LanguageChoiceListener;
import app.ui.handlers.PhotoResultCallback;
import app.ui.handlers.ServiceCommandListener;
import app.ui.handlers.ShowOnMapListener;
import app.ui.handlers.VideoResultCallback;
import app.ui.handlers.ViewCleanupActivity;
import app.task.BusHolder;
import app.task.TaskClosePopup;
import app.task.TaskResult;
import app.filter.HotelPopupMenu;
import app.filter.MenuItem2;
import app.prefs.AppPreferences;
import app.bus.RouteController;
import app.bus.EngineHolder;
import logging.Logger2;
import dialogs.AlertDialogBuilder;
import beacons.BeaconListener;
import beacons.BeaconManager2;
import app.settings.AppState;
import app.media.GeneralUtils;
import events.MusicEvent;
import events.Subscribe;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AGActionBarActivity extends ViewCleanupActivity {
    public static Box.Native nativeBox;
    /**
     * Grid spacing in dp: 6 by default, raised in onCreate to 10 on size class 1 and 12 on size
     * class 2, then turned into gridSpacingPx.
     */
    public static int gridSpacingDp;
    /**
     * gridSpacingDp in pixels for the current density, used for grid cell widths and for the
     * show-on-map card margins.
     */
    public static int gridSpacingPx;
    public static float defaultPercent;
    /**
     * Fade animation loaded in onCreate; click handlers play it by hand only on older API levels,
     * where the ripple backgrounds set in setupToolbar are not applied.
     */
    public static Animation clickAnimation;
    /**
     * Screen size class shared by all screens: 0 for small screens, 1 when both sides are over 500
     * dp, 2 when both are at least 800 dp. It picks text sizes, paddings, icon sizes and grid
     * column counts.
     */
    public static int screenSizeClass;
    /**
     * Cached display metrics, refreshed in onCreate, onResume and getGridMetrics, and filled by
     * setupToolbar if still null, so the dp-to-px steps elsewhere can read it without a Resources
     * call.
     */
    public static DisplayMetrics displayMetrics;
    /**
     * True from the start of a comment capture until it finishes, is cancelled, fails or is
     * denied; the comment buttons return early while it is set, which stops a second capture from
     * starting. It is volatile because it is cleared from callbacks as well as from click
     * handlers.
     */
    public static volatile boolean mediaCaptureInProgress;
    public static boolean gridDataValid;
    public static Application application;
    /**
     * Fine and coarse location, requested together by the GPS permission dialog.
     */
    public static final String[] LOCATION_PERMISSIONS;
    public ImageView menuButton;
    public Activity hostActivity;
    /**
     * Toolbar look: 0 is the default style, while 1 and 2 select light icons on
     * HotelInfoInformationActivity and the alternate play and pause icons.
     */
    public int toolbarStyle;
    public boolean hasFilter;
    /**
     * MediaStore row created by takePhoto before the camera is launched; the camera writes the
     * picture into it.
     */
    public Uri photoUri;
    public boolean showRoute;
    /**
     * MediaStore row created by recordVideo before the recorder is launched; the recorder writes
     * the video into it.
     */
    public Uri videoUri;
    public boolean hasShowOnMap;
    /**
     * Context of a capture that was held back by the GPS-off dialog; showGpsOffDialog stores it
     * together with pendingMediaType.
     */
    public Context pendingMediaContext;
    public String pendingMediaType;
    public boolean hasMapItem;
    public boolean hasProfileItem;
    public boolean showMenuButton;
    public boolean showHomeButton;
    /**
     * Id of the node whose background and gallery colours this screen uses, read from the launch
     * extras and handed on to child nodes by prepareNodeParams.
     */
    public String backgroundNodeId;
    /**
     * Current node; updateBottomBar hides the emergency button when its slug contains "emergency",
     * and menu item 24 passes it to the search screen unless this is an offers node.
     */
    public String nodeId;
    /**
     * Rebuilt on each menuToggle and dismissed in onStop together with languageMenu.
     */
    public HotelPopupMenu mainMenu;
    public HotelPopupMenu languageMenu;
    /**
     * Menu icon edge in dp, set in menuToggle to 50 + 10 × screenSizeClass, so 50, 60 or 70.
     */
    public int menuIconSize;
    /**
     * View the main menu was opened from; the language menu is centred on it.
     */
    public View menuAnchor;
    /**
     * Two-second poll of download progress created by startLoadProgress; at most one runs, and it
     * is cancelled once loading is complete, when going offline, or in onDestroy.
     */
    public Timer progressTimer;
    public boolean isOffersNode;
    /**
     * City progress text updated by the poll in startLoadProgress; while it is null the city line
     * is skipped.
     */
    public TextView cityProgressText;
    public ImageView cityProgressIcon;
    public LinearLayout cityProgressLayout;
    /**
     * Hotel progress views updated by the same poll; at 100 percent the layout is hidden, or the
     * icon is swapped if there is no layout.
     */
    public TextView hotelProgressText;
    public ImageView hotelProgressIcon;
    public LinearLayout hotelProgressLayout;
    public boolean isSearchItem;
    /**
     * Card of the audio recorder overlay; non-null while the overlay is open, and
     * showSoundRecorder returns early while it is set.
     */
    public CardView recorderCard;
    public Chronometer recorderChronometer;
    public ImageButton recordIndicator;
    /**
     * Recorder behind the overlay; its filePath is set in onStarted and read in onFinished.
     */
    public AudioRecorder audioRecorder;
    /**
     * Service list panel shown and hidden by toggleServiceList and hideServiceList.
     */
    public CommonServicesListFragment serviceListFragment;
    public TextView toolbarTitle;
    public LinearLayout toolbarContainer;
    /**
     * Toolbar button edge in dp: 45 on small screens and 80 on size classes 1 and 2; onStart also
     * derives the toolbar height from it.
     */
    public float toolbarButtonSize;
    /**
     * Button padding in dp: 5 on small screens and 26 on larger ones; setupToolbar subtracts it
     * when working out the title width.
     */
    public float toolbarButtonPadding;
    /**
     * Beacon shortcut in the toolbar, looked up again by hideBeaconButton because that may run
     * before setupToolbar.
     */
    public View beaconButton;
    public LinearLayout menuButtonLayout;
    /**
     * Service that AppData asked to reopen; onCreate takes it and clears it in AppData, so only
     * one screen receives it.
     */
    public String lastOpenedService;
    public long lastClickTime = 0L;
    public boolean openedPartnerMap = false;
    public boolean toolbarEnabled = true;
    public boolean hasLanguageItem = true;
    public boolean hasJournalItem = false;
    public boolean hasTermsItem = true;
    /**
     * Set once applyBackground has placed the IconProvider image, so later onStart calls skip it.
     */
    public boolean backgroundApplied = false;
    public boolean notLoggedIn = true;
    public boolean hasSearch = false;
    /**
     * Pending permission callbacks keyed by the 16-bit request code built in requestPermissions;
     * each entry is removed once its result is delivered.
     */
    public final Map<Integer, PermissionRequestListener> permissionListeners = new HashMap<>();
    /**
     * The flags below are set when the menu is tapped before the city screen's data is ready;
     * pendingMenuView keeps the tapped view.
     */
    public boolean menuOpenRequested = false;
    public boolean servicesOpenRequested = false;
    public boolean menuWaitingForLoad = false;
    public View pendingMenuView = null;
    public boolean layoutAdjusted = false;
    /**
     * Whether the recorder start and stop icons have been set on the current overlay; the recorder
     * callbacks reset it.
     */
    public boolean recorderIconsSet = false;
    /**
     * When false, updateBottomBar hides the services button and may show the show-on-map button
     * instead.
     */
    public boolean showServicesButton = true;
    public boolean showPlayButton = false;
    public boolean hasQuestionsItem = false;
    /**
     * Beacon changes may arrive off the main thread, so only onBeaconsUpdated does work, and it
     * hops to the UI thread before touching the toolbar.
     */
    public BeaconListener beaconListener = new BeaconListener() {
        @Override
        public void onBeaconEntered(String beaconId) {}

        @Override
        public void onBeaconExited(String beaconId) {}

        @Override
        public void onBeaconsUpdated() {
            AGActionBarActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AGActionBarActivity.this.updateBeaconButton();
                }
            });
        }

        @Override
        public void onDistanceUpdated(String beaconId, double distance) {}
    };
    /**
     * The three launchers are registered while the activity is constructed, because AndroidX
     * refuses registerForActivityResult once the activity has reached STARTED.
     */
    public ActivityResultLauncher<Intent> photoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PhotoResultCallback(this));
    public ActivityResultLauncher<Intent> videoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new VideoResultCallback(this));
    /**
     * Returns from the system location settings opened by the GPS-off dialog.
     */
    public ActivityResultLauncher<Intent> locationSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this));

    static {
        // Lets vector drawables be loaded from resources by the compat layer on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        gridSpacingDp = 6;
        gridSpacingPx = 0;
        defaultPercent = 100.0F;
        clickAnimation = null;
        screenSizeClass = 0;
        displayMetrics = null;
        mediaCaptureInProgress = false;
        // Both location permissions are requested together, so the user can grant either
        // precision.
        LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    }

    /**
     * Stores the partners from the download history as "@@"-separated records and
     * subscribes to push and system messages when possible.
     */
    public static Map<String, String> updatePartnersData(QRResponseDataHolder holder) {
        // A null holder leaves the stored preferences untouched and yields an empty map.
        if (holder == null) {
            return new HashMap<>();
        }
        List<DownloadPartnerInfo> downloadPartnerHistory = holder.getDownloadPartnerHistory();
        // With no download history nothing is stored and an empty map is returned; otherwise the
        // stored partner map is rebuilt from scratch.
        if (downloadPartnerHistory != null && !downloadPartnerHistory.isEmpty()) {
            Map<String, String> map = AppPreferences.instance.getJsonMap("partnersData");
            // Clearing first means partners missing from the new history lose their records.
            map.clear();
            for (DownloadPartnerInfo info : downloadPartnerHistory) {
                String hotelId = info.getHotelId();
                if (hotelId != null) {
                    String hotelName = info.getHotelName();
                    String hotelImage = info.getHotelImage();
                    String hotelDestinationId = info.getHotelDestinationId();
                    String hotelStartpageViewType = info.getHotelStartpageViewType();
                    String hotelStartpageImageSize = info.getHotelStartpageImageSize();
                    long hotelLoadDate = info.getHotelLoadDate();
                    // A record is written only with a non-zero load date, a non-empty name, image
                    // and destination id, and a language; a partner that fails this check is still
                    // considered for push below.
                    if (hotelLoadDate != 0L && hotelName != null && !hotelName.isEmpty() && hotelImage != null
                            && !hotelImage.isEmpty() && info.getHotelLanguage() != null && hotelDestinationId != null
                            && !hotelDestinationId.isEmpty()) {
                        // Record fields by index: 0 name, 1 partner language, 2 a fixed constant,
                        // 3 image, 4 load date, 5 destination id, 6 the app language at save time,
                        // 7 start-page view type, 8 image size. activateDoc2 and activateDoc3 read
                        // fields 1, 2, 4, 5 and 6; setupToolbar reads field 0.
                        StringBuilder builder = new StringBuilder(hotelName).append("@@");
                        builder.append(info.getHotelLanguage().toString());
                        builder.append("@@");
                        builder.append("0123456789");
                        builder.append("@@");
                        builder.append(hotelImage);
                        builder.append("@@");
                        builder.append(hotelLoadDate);
                        builder.append("@@");
                        builder.append(hotelDestinationId);
                        builder.append("@@");
                        map.put(hotelId,
                                builder.append(AppPreferences.instance.getCurrentLanguage()).append("@@")
                                .append(hotelStartpageViewType).append("@@").append(hotelStartpageImageSize)
                                .toString());
                    }
                    // A partner that allows push is added to must_be_push_owners only if it
                    // appears in none of the enabled, disabled or pending owner sets, so no id is
                    // queued twice.
                    if (info.isPushAllowed() && !AppPreferences.instance.getEnPushOwners().contains(hotelId)
                            && !AppPreferences.instance.getDisPushOwners().contains(hotelId)
                            && !AppPreferences.instance.getMustBePushOwners().contains(hotelId)) {
                        AppPreferences prefs = AppPreferences.instance;
                        // The set returned by getStringSet must not be modified, so a copy is
                        // edited and written back.
                        Set<String> stringSet = new HashSet<>(
                                prefs.preferences.getStringSet("must_be_push_owners", new HashSet<>()));
                        stringSet.add(hotelId);
                        // commit writes synchronously, so the subscribe check below sees the new
                        // set.
                        prefs.preferences.edit().putStringSet("must_be_push_owners", stringSet).commit();
                    }
                }
            }
            AppPreferences.instance.putJsonMap(map, "partnersData");
            AppPreferences.instance.preferences.edit().putBoolean("partners_list_updated", true).commit();
            // Subscribing needs the network, the push token and the app's notification channel,
            // checked below.
            boolean connected = AppState.isMobileDataConnected();
            Application application = AGApplication.instance;
            boolean channelEnabled = isNotificationChannelEnabled(application,
                    application.getString(R.string.app_name_any));
            boolean empty = AppPreferences.instance.getMustBePushOwners().isEmpty();
            // A batch subscription runs only when the pending-owner set is non-empty and the
            // channel named by app_name_any is not blocked.
            if (connected && !empty && !HotelInfoPreferences.getToken().isEmpty() && channelEnabled) {
                FirebaseService.subscribeBatch();
            }
            // System-message subscription does not depend on the notification channel, only on the
            // network, the token and at least one stored partner.
            if (connected && !map.isEmpty() && !HotelInfoPreferences.getToken().isEmpty()) {
                Map<String, String> subscribed = AppPreferences.instance.getJsonMap("partnersSubscribedOnSystemMessages");
                // Scans the partner ids. If every one is already in
                // partnersSubscribedOnSystemMessages, the method returns without a call. At the
                // first id missing from that map, scanning stops and the system-messages worker is queued once.
                Iterator<String> iterator = map.keySet().iterator();
                do {
                    if (!iterator.hasNext()) {
                        return map;
                    }
                } while (subscribed.containsKey(iterator.next()));
                FirebaseService.enqueueWorker(SubscribeWorkerHotelsSystemMessages.class);
            }
            return map;
        }
        return new HashMap<>();
    }

    /**
     * The toast text is enlarged to suit the screen: 1.3 times on size class 1, 1.7 times on size
     * class 2, and unchanged on small screens.
     */
    public static void showToast(String message) {
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        int sizeClass = screenSizeClass;
        float scale = sizeClass == 1 ? 1.3F : sizeClass == 2 ? 1.7F : 1.0F;
        // The span covers the whole message, from 0 to its length.
        builder.setSpan(new RelativeSizeSpan(scale), 0, message.length(), 0);
        try {
            // The application context is used, so this works from static code and background
            // callbacks without an activity.
            Toast toast = Toast.makeText(AGApplication.instance, builder, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Logger2.error("AGActionBarActivity", "Exception!!!", e);
        }
    }

    /**
     * Switches the current partner from "state_3" back to "state_0": activateDoc3 makes the third
     * document active, the new state is saved, and the main activity is restarted on top with this
     * one finished. Any other state, or no hotel id, does nothing.
     */
    public static void applyPendingMainMode(AGActionBarActivity activity) {
        if (AppPreferences.instance.getHotelId() != null) {
            try {
                // The read of partnersInAlterMode, the switch and the write all happen under
                // FirebaseService.syncLock. Another writer holding the same lock therefore cannot slip
                // in between reading the state and storing the new one.
                synchronized (FirebaseService.syncLock) {
                    Map<String, String> map = AppPreferences.instance.getJsonMap("partnersInAlterMode");
                    String state = map.get(AppPreferences.instance.getHotelId());
                    // The state and the preference write only change when activateDoc3 reports
                    // true.
                    if (state != null && state.equals("state_3") && activateDoc3()) {
                        map.put(AppPreferences.instance.getHotelId(), "state_0");
                        AppPreferences.instance.putJsonMap(map, "partnersInAlterMode");
                        Intent intent = new Intent(activity, AGApplication.mainActivityClass);
                        // The transition override runs both before and after startActivity so
                        // neither side animates. finish() drops this activity, leaving the
                        // restarted main screen on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.overridePendingTransition(0, 0);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                        // Resets the shared partner context flag in FirebaseService after the
                        // restart is launched.
                        FirebaseService.partnerContextState.set(0);
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                Logger2.error("AGActionBarActivity", "Exception!!!", e);
            }
        }
    }

    /**
     * Counterpart of applyPendingMainMode: a stored "state_1" becomes "state_2" once activateDoc2
     * succeeds, and the main activity is restarted the same way.
     */
    public static void applyPendingAlterMode(AGActionBarActivity activity) {
        if (AppPreferences.instance.getHotelId() != null) {
            try {
                synchronized (FirebaseService.syncLock) {
                    Map<String, String> map = AppPreferences.instance.getJsonMap("partnersInAlterMode");
                    String state = map.get(AppPreferences.instance.getHotelId());
                    // The state check and the map write happen under the same lock as in
                    // applyPendingMainMode.
                    if (state != null && state.equals("state_1") && activateDoc2()) {
                        map.put(AppPreferences.instance.getHotelId(), "state_2");
                        AppPreferences.instance.putJsonMap(map, "partnersInAlterMode");
                        Intent intent = new Intent(activity, AGApplication.mainActivityClass);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.overridePendingTransition(0, 0);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                        FirebaseService.partnerContextState.set(0);
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                Logger2.error("AGActionBarActivity", "Exception!!!", e);
            }
        }
    }

    /**
     * Puts the partner into alternate mode: the second document becomes container.hotelInfoDoc,
     * the partner image and name are copied to the preferences, the partner's record is rebuilt,
     * and the partner is removed from removedPartners. Returns false only when an exception
     * escapes the outer block; a missing container or document skips the work and still returns
     * true.
     */
    public static boolean activateDoc2() {
        try {
            AppDataContainer container = AppData.getInstance().getContainer();
            if (container != null && container.hotelInfo != null && container.hotelInfoDoc2 != null
                    && AppPreferences.instance.getHotelId() != null) {
                // The wrapper flag and the container flag are both set, so readers of either see
                // alternate mode.
                HotelInfoDocWrapper.setAlterModeForPartner(true);
                container.isAlterModeForPartner = true;
                container.hotelInfoDoc = container.hotelInfoDoc2;
                if (container.hotelInfo.getHotelImage() != null) {
                    container.hotelImage = container.hotelInfo.getHotelImage();
                    AppPreferences.instance.setHotelImage(container.hotelInfo.getHotelImage());
                }
                if (container.hotelInfo.getName() != null) {
                    AppPreferences.instance.setHotelName(container.hotelInfo.getName());
                }
                Map<String, String> map = AppPreferences.instance.getJsonMap("partnersData");
                String data = map.get(AppPreferences.instance.getHotelId());
                if (data != null) {
                    try {
                        // Fields 1, 2, 4, 5 and 6 are kept, and the name, image, view type and
                        // size are refreshed. A record with fewer than seven fields throws an
                        // index error here, which the inner catch logs, leaving the stored map
                        // unchanged.
                        String[] fields = data.split("@@");
                        String hotelName = AppPreferences.instance.getHotelName();
                        String language = fields[1];
                        String marker = fields[2];
                        String hotelImage = AppPreferences.instance.getHotelImage();
                        String loadDate = fields[4];
                        String destinationId = fields[5];
                        String currentLanguage = fields[6];
                        // View type and image size come from the document that was just made
                        // active, not from the old record.
                        String startpageViewType = container.hotelInfoDoc.startpageViewType;
                        String startpageImageSize = container.hotelInfoDoc.startpageImageSize;
                        map.put(AppPreferences.instance.getHotelId(),
                                hotelName + "@@" + language + "@@" + marker + "@@" + hotelImage + "@@" + loadDate + "@@"
                                + destinationId + "@@" + currentLanguage + "@@" + startpageViewType + "@@"
                                + startpageImageSize);
                        // A partner being activated is no longer counted as removed.
                        Map<String, String> removedPartners = AppPreferences.instance.getJsonMap("removedPartners");
                        removedPartners.remove(AppPreferences.instance.getHotelId());
                        AppPreferences.instance.putJsonMap(removedPartners, "removedPartners");
                        AppPreferences.instance.putJsonMap(map, "partnersData");
                    } catch (Exception e) {
                        Logger2.error("AGActionBarActivity", "Exception!!!", e);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Logger2.error("AGActionBarActivity", "Exception!!!", e);
            return false;
        }
    }

    /**
     * Mirror of activateDoc2 that leaves alternate mode: the third document becomes active and the
     * same partner record and removedPartners updates follow.
     */
    public static boolean activateDoc3() {
        try {
            AppDataContainer container = AppData.getInstance().getContainer();
            if (container != null && container.hotelInfo != null && container.hotelInfoDoc3 != null
                    && AppPreferences.instance.getHotelId() != null) {
                // Both mode flags are cleared, the reverse of activateDoc2.
                HotelInfoDocWrapper.setAlterModeForPartner(false);
                container.isAlterModeForPartner = false;
                container.hotelInfoDoc = container.hotelInfoDoc3;
                if (container.hotelInfo.getHotelImage() != null) {
                    container.hotelImage = container.hotelInfo.getHotelImage();
                    AppPreferences.instance.setHotelImage(container.hotelInfo.getHotelImage());
                }
                if (container.hotelInfo.getName() != null) {
                    AppPreferences.instance.setHotelName(container.hotelInfo.getName());
                }
                Map<String, String> map = AppPreferences.instance.getJsonMap("partnersData");
                String data = map.get(AppPreferences.instance.getHotelId());
                if (data != null) {
                    try {
                        String[] fields = data.split("@@");
                        String hotelName = AppPreferences.instance.getHotelName();
                        String language = fields[1];
                        String marker = fields[2];
                        String hotelImage = AppPreferences.instance.getHotelImage();
                        String loadDate = fields[4];
                        String destinationId = fields[5];
                        String currentLanguage = fields[6];
                        String startpageViewType = container.hotelInfoDoc.startpageViewType;
                        String startpageImageSize = container.hotelInfoDoc.startpageImageSize;
                        map.put(AppPreferences.instance.getHotelId(),
                                hotelName + "@@" + language + "@@" + marker + "@@" + hotelImage + "@@" + loadDate + "@@"
                                + destinationId + "@@" + currentLanguage + "@@" + startpageViewType + "@@"
                                + startpageImageSize);
                        Map<String, String> removedPartners = AppPreferences.instance.getJsonMap("removedPartners");
                        removedPartners.remove(AppPreferences.instance.getHotelId());
                        AppPreferences.instance.putJsonMap(removedPartners, "removedPartners");
                        AppPreferences.instance.putJsonMap(map, "partnersData");
                    } catch (Exception e) {
                        Logger2.error("AGActionBarActivity", "Exception!!!", e);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Logger2.error("AGActionBarActivity", "Exception!!!", e);
            return false;
        }
    }

    /**
     * Shows the beacon button if any nearby beacon maps to at least one item, stopping at the
     * first match; otherwise it is hidden. Showing runs through BeaconVisibilityTask on the UI
     * thread, because beacon updates may arrive on another thread.
     */
    public void updateBeaconButton() {
        if (BeaconManager2.currentBeaconIds != null && !BeaconManager2.currentBeaconIds.isEmpty()) {
            for (String beaconId : BeaconManager2.currentBeaconIds) {
                List<String> itemIdsFromBeacon = AppData.getInstance().getItemIdsFromBeacon(beaconId);
                if (itemIdsFromBeacon != null && !itemIdsFromBeacon.isEmpty()) {
                    runOnUiThread(new BeaconVisibilityTask(this));
                    return;
                }
            }
        }
        hideBeaconButton();
    }

    /**
     * Runs an app update check at most once an hour (3,600,000 ms) and only online on API 21 and
     * above. The time stamp is saved before delegating, so even a failed check waits a full hour.
     * Only the three screen types below carry out a check; on any other screen only the stamp
     * moves.
     */
    public void checkAppNewVersion() {
        if (!AppState.isMobileDataConnected()) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - AppPreferences.instance.preferences.getLong("last_time_check_app_new_version", 0L) > 3600000L
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppPreferences.instance.preferences.edit().putLong("last_time_check_app_new_version", currentTimeMillis).commit();
            if (this instanceof HotelInfoHotelAndCityEnterActivity) {
                ((HotelInfoHotelAndCityEnterActivity) this).checkForAppUpdate();
            } else if (this instanceof HotelInfoServicesActivity) {
                ((HotelInfoServicesActivity) this).checkForAppUpdate();
            } else if (this instanceof HotelInfoStartPageActivity) {
                ((HotelInfoStartPageActivity) this).checkForNewVersion();
            }
        }
    }

    /**
     * Builds one thumbnail icon per tag of the POI, using the shared layout params. The thumbnail
     * name swaps "-mobile." for "-thumb.", so "museum-mobile.png" becomes "museum-thumb.png". Tags
     * without an image are skipped, and an error on one tag is logged without stopping the rest.
     */
    public List<ImageView> createTagImageViews(PoiItem poiItem, int position, LinearLayout.LayoutParams params) {
        ArrayList<ILabelledImage> fromCurrentDbByIds = GlobalSearchHelper.getFromCurrentDbByIds(poiItem.poi.getTags());
        List<ImageView> list = new ArrayList<>();
        for (ILabelledImage image : fromCurrentDbByIds) {
            try {
                String img = image.getImg();
                if (img == null) {
                    continue;
                }
                ImageView view = new ImageView(this);
                view.setImageDrawable(AppData.getInstance().getImageByName(img.replace("-mobile.", "-thumb."), view));
                // The tag name is kept on the view so the click handler can show it in a toast.
                view.setTag(image.getName());
                view.setLayoutParams(params);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        AGActionBarActivity.showToast(clicked.getTag().toString());
                    }
                });
                list.add(view);
            } catch (Exception e) {
                Logger2.error("AGActionBarActivity", "Exception!!!", e);
            }
        }
        return list;
    }

    /**
     * Opens the comments grid for the day on which the comment was made, titled with that day in
     * the current language. Whether it succeeds or fails, the just-made comment in AppData is
     * cleared in finally.
     */
    public void openCommentsForDate(Comment comment) {
        try {
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date(comment.getDate()));
            String deviceId = comment.getDeviceId();
            // The journal id is split on "_" and part 1 is taken as the destination id, so "j_abc"
            // gives "abc"; an id without "_" throws and is logged.
            String destinationId = comment.getJournalId().split("_")[1];
            // MONTH is zero-based (January is 0).
            // Both are passed as strings under the keys the grid activity reads, so these key
            // spellings must stay as they are.
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH);
            // The comment id must be a numeric time value; a non-numeric id throws here and the
            // grid is not opened.
            long dateInUTC = UserDb.getDateInUTC(Long.parseLong(comment.getId()));
            Locale locale = Helper.getLocale(AppPreferences.instance.getCurrentLanguage());
            // Pattern "d MMM yyyy, E" gives the day number, short month, year and short weekday
            // name in the current app language.
            String title = new SimpleDateFormat("d MMM yyyy, E", locale).format(new Date(dateInUTC));
            // The capture is over, so new capture taps are accepted again.
            mediaCaptureInProgress = false;
            Intent intent = new Intent(this, HotelInfoPOICommentsGridActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("activityTitle", title);
            bundle.putLong("userPoiDate", dateInUTC);
            bundle.putString("deviceId", deviceId);
            bundle.putString("destinationId", destinationId);
            bundle.putString("jurnal_year", "" + year);
            bundle.putString("journal_month", "" + month);
            bundle.putBoolean("scrollToEnd", true);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            Logger2.error("AGActionBarActivity", "Exception!!!", e);
        } finally {
            AppData.getInstance().setJustMadeComment(null);
        }
    }

    /**
     * Falls back to the Settings.Secure value when AppState is refused access with a
     * SecurityException.
     */
    public String getAndroidId() {
        String androidId;
        try {
            androidId = AppState.instance.getAndroidId();
        } catch (SecurityException e) {
            androidId = Settings.Secure.getString(getContentResolver(), "android_id");
        }
        return androidId;
    }

    /**
     * Returns the union of the destination's and the partner's language codes, or null when there
     * is no container, no destination id, no list, or the union is empty. Duplicates are merged by
     * the set: destination [en, de] and partner [de, fr] give {en, de, fr}. Menu item 15 is added
     * only when this is non-null.
     */
    public final Set<String> getAvailableLanguages() {
        AppDataContainer container = AppData.getInstance().getContainer();
        List<String> list;
        if (container != null) {
            String destinationId = AppPreferences.instance.getDestinationId();
            DestinationInfoDoc destinationInfoDoc;
            if (destinationId != null && (destinationInfoDoc = container.destinationInfoDoc) != null
                    && destinationInfoDoc.languages != null) {
                list = new ArrayList<>(container.destinationInfoDoc.languages);
            } else {
                list = null;
            }
            // Partner languages are added only while a destination id is set, just like the
            // destination languages.
            if (destinationId != null) {
                HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
                if (hotelInfoDoc != null) {
                    List<String> languages = hotelInfoDoc.languages;
                    if (languages != null) {
                        if (list == null) {
                            list = new ArrayList<>(container.hotelInfoDoc.languages);
                        } else {
                            list.addAll(languages);
                        }
                    }
                }
            }
        } else {
            list = null;
        }
        if (list != null && !list.isEmpty()) {
            return new HashSet<>(list);
        }
        return null;
    }

    /**
     * Sends a chosen capture to its handler. If a location permission is granted but location is
     * switched off, and the user has not asked to hide the warning, the GPS-off dialog is shown
     * first, and its buttons continue the same capture.
     */
    public final void handleMediaChoice(String mediaType, Context context) {
        if (hasPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
                && !AppState.instance.isLocationEnabled()
                && AppPreferences.instance.preferences.getString("hideGPSDialog", null) == null) {
            showGpsOffDialog(mediaType, context);
            return;
        }
        if ("photo".equals(mediaType)) {
            takePhoto();
            return;
        }
        if ("video".equals(mediaType)) {
            recordVideo();
            return;
        }
        // Unknown types do nothing.
        if (!"audio".equals(mediaType)) {
            return;
        }
        showSoundRecorder(context);
    }

    /**
     * Reports whether a chosen destination lacks loaded data. With no destination id this is
     * false, since nothing is expected. Otherwise it is true if the container, the destination, a
     * non-empty cityMediaUrls, the POI tag index, or (when a partner is chosen) the partner info
     * is absent. The navigation entry points combine it with the 6-minute fill timeout.
     */
    public boolean isDestinationMissing() {
        boolean empty = AppPreferences.instance.getDestinationIdOrEmpty().isEmpty();
        if (empty) {
            return false;
        }
        return AppData.getInstance() == null || AppData.getInstance().getContainer() == null
                || AppData.getInstance().getContainer().destination == null
                || AppData.getInstance().getContainer().cityMediaUrls == null
                || AppData.getInstance().getContainer().cityMediaUrls.isEmpty()
                || AppData.getInstance().getContainer().poiTagIndexDoc == null
                || AppPreferences.instance.getHotelId() != null && AppData.getInstance().getContainer().hotelInfo == null;
    }

    /**
     * Starts a photo capture: an empty JPEG row is added to MediaStore, its URI is given to the
     * camera as the output, and photoLauncher delivers the result to PhotoResultCallback.
     */
    public final void takePhoto() {
        try {
            // Set before anything can fail, so a second tap is refused while the camera opens.
            mediaCaptureInProgress = true;
            AppData.getInstance().setJustMadeComment(null);
            ContentValues values = new ContentValues(1);
            values.put("mime_type", "image/jpeg");
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The read and write URI grants let the camera app write to the MediaStore URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("output", photoUri);
            photoLauncher.launch(intent, null);
        } catch (Exception e) {
            // On failure the flag is cleared and a comment with id "error" is left in AppData as a
            // failure marker for readers of the just-made comment.
            mediaCaptureInProgress = false;
            Comment comment = new Comment();
            comment.setId("error");
            AppData.getInstance().setJustMadeComment(comment);
            Logger2.error("AGActionBarActivity", "Exception!!!", e);
        }
    }

    /**
     * Same sequence as takePhoto for an MP4 video, with the result going to VideoResultCallback.
     */
    public final void recordVideo() {
        try {
            mediaCaptureInProgress = true;
            AppData.getInstance().setJustMadeComment(null);
            ContentValues values = new ContentValues(1);
            values.put("mime_type", "video/mp4");
            videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("output", videoUri);
            videoLauncher.launch(intent, null);
        } catch (Exception e) {
            mediaCaptureInProgress = false;
            Comment comment = new Comment();
            comment.setId("error");
            AppData.getInstance().setJustMadeComment(comment);
            Logger2.error("AGActionBarActivity", "Exception!!!", e);
        }
    }

    /**
     * Lays out the toolbar: chooses the title view, wires the beacon button, shows or hides
     * search, home, play, menu and the external-booking button, resizes the buttons on large
     * screens, gives the title the width the visible buttons leave, picks the shown text, and
     * shrinks it if it is too wide. Every layout value here depends on screenSizeClass and the
     * toolbar sizes set in onCreate.
     */
    public void setupToolbar(String title) {
        String shownTitle = title;
        Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");
        if (displayMetrics == null) {
            displayMetrics = getResources().getDisplayMetrics();
        }
        DisplayMetrics metrics = displayMetrics;
        // Screen width in dp, from which the title width is derived.
        float screenWidthDp = metrics.widthPixels / metrics.density;
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_toolbarLL);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP && backLayout != null) {
            backLayout.setBackgroundResource(R.drawable.ripple_effect_bar);
        }
        ImageView backButton = (ImageView) findViewById(R.id.back_toolbar);
        // Left margin of the title in dp: 10, 14 or 18 by size class.
        float titleMargin = 10.0F;
        if (screenSizeClass == 1) {
            titleMargin = 14.0F;
        } else if (screenSizeClass == 2) {
            titleMargin = 18.0F;
        }
        String firstPartnerId = AppPreferences.instance.getFirstDownloadPartner();
        String hotelId = AppPreferences.instance.getHotelId();
        // Only the city-enter screen hides the back button and may use the partner title layout.
        boolean isCityEnter = this instanceof HotelInfoHotelAndCityEnterActivity;
        LinearLayout partnerTitleLayout;
        if (isCityEnter) {
            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams layoutParams;
            // The partner title with its arrow is used when a first-download partner is set, is
            // not the "noFDPForever" value, and differs from the current partner; otherwise the
            // plain title is used.
            if (firstPartnerId != null && !firstPartnerId.equals("noFDPForever")
                    && (hotelId == null || !hotelId.equals(firstPartnerId))) {
                ((TextView) findViewById(R.id.toolbar_title)).setVisibility(View.GONE);
                partnerTitleLayout = (LinearLayout) findViewById(R.id.toolbar_title_FDP_LL);
                toolbarTitle = (TextView) findViewById(R.id.toolbar_title_FDP_TV);
                partnerTitleLayout.setVisibility(View.VISIBLE);
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    partnerTitleLayout.setBackgroundResource(R.drawable.ripple_effect_bar);
                }
                layoutParams = partnerTitleLayout.getLayoutParams();
            } else {
                toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
                layoutParams = toolbarTitle.getLayoutParams();
                partnerTitleLayout = null;
            }
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) (displayMetrics.density * titleMargin);
        } else {
            toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
            partnerTitleLayout = null;
        }
        // The beacon button opens the only item directly when exactly one beacon with exactly one
        // item is in range, and otherwise opens the beacon grid; on the beacon grid screen it acts
        // as back. Errors in the handler are swallowed.
        View beaconLayout = findViewById(R.id.beaconLL);
        beaconButton = beaconLayout;
        if (beaconLayout != null) {
            beaconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AGActionBarActivity activity = AGActionBarActivity.this;
                        if (!(activity instanceof HotelInfoBeaconItemsGridActivity)) {
                            List<String> beacons = BeaconManager2.currentBeaconIds;
                            if (beacons != null && beacons.size() == 1
                                    && AppData.getInstance().getItemIdsFromBeacon(BeaconManager2.currentBeaconIds.get(0)) != null
                                    && AppData.getInstance().getItemIdsFromBeacon(BeaconManager2.currentBeaconIds.get(0)).size() == 1) {
                                BeaconSearchService.launchBeaconActivity(BeaconManager2.currentBeaconIds.get(0));
                            } else {
                                BeaconSearchService.launchBeaconItemsGrid();
                            }
                        } else {
                            activity.onBackPressed();
                        }
                    } catch (Exception e) {}
                }
            });
        }
        // Visibility is only computed while beacon scanning runs; otherwise the layout's own state
        // stands.
        if (BeaconManager2.isRunning()) {
            updateBeaconButton();
        }
        // Search is shown only when the screen set hasSearch.
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLL);
        if (searchLayout != null) {
            if (hasSearch) {
                searchLayout.setVisibility(View.VISIBLE);
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    searchLayout.setBackgroundResource(R.drawable.ripple_effect_bar);
                }
            } else {
                searchLayout.setVisibility(View.GONE);
            }
        }
        ImageView searchButton = (ImageView) findViewById(R.id.search);
        LinearLayout homeLayout = (LinearLayout) findViewById(R.id.homeLL);
        if (showHomeButton) {
            homeLayout.setVisibility(View.VISIBLE);
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                homeLayout.setBackgroundResource(R.drawable.ripple_effect_bar);
            }
        } else {
            homeLayout.setVisibility(View.GONE);
        }
        // The external-booking button can appear only when the active partner document carries
        // params.
        AppDataContainer container = AppData.getInstance().getContainer();
        if (container != null) {
            HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
            if (hotelInfoDoc != null && hotelInfoDoc.params != null) {
                showBnbButton(container);
            }
        }
        LinearLayout playLayout = (LinearLayout) findViewById(R.id.playLL);
        if (showPlayButton && playLayout != null) {
            playLayout.setVisibility(View.VISIBLE);
        }
        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.buttonsMenuLL);
        this.menuButtonLayout = menuLayout;
        // The menu layout must exist when showMenuButton is set, as it is used without a null
        // check.
        if (showMenuButton) {
            menuLayout.setVisibility(View.VISIBLE);
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                this.menuButtonLayout.setBackgroundResource(R.drawable.ripple_effect_bar);
            }
        } else {
            menuLayout.setVisibility(View.GONE);
        }
        menuButton = (ImageView) findViewById(R.id.buttonsMenu);
        // Only on larger screens (button size 80) with the default style: each button becomes a
        // square of toolbarButtonSize dp. At density 2 that is 160 px with 52 px padding, 46 px
        // for home, booking and play (0.9×), and 41 px for search (0.8×).
        if (this.toolbarButtonSize > 45.0F && toolbarStyle == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (toolbarButtonSize * displayMetrics.density), (int) (toolbarButtonSize * displayMetrics.density));
            int padding = (int) (toolbarButtonPadding * displayMetrics.density);
            menuButton.setLayoutParams(params);
            menuButton.setPadding(padding, padding, padding, padding);
            if (backButton != null) {
                backButton.setLayoutParams(params);
                // Back gets slightly less vertical padding than horizontal.
                int verticalPadding = (int) (padding * 0.9F);
                backButton.setPadding(padding, verticalPadding, padding, verticalPadding);
            }
            ImageView homeButton = (ImageView) findViewById(com.stfalcon.chatkit.R.id.home);
            homeButton.setLayoutParams(params);
            float paddingF = padding;
            int smallPadding = (int) (0.9F * paddingF);
            homeButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            ImageView bnbButton = (ImageView) findViewById(R.id.bnb_toolbar);
            if (bnbButton != null) {
                bnbButton.setLayoutParams(params);
                bnbButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            }
            ImageView playButton = (ImageView) findViewById(R.id.play);
            if (playButton != null) {
                playButton.setLayoutParams(params);
                playButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            }
            if (searchButton != null) {
                searchButton.setLayoutParams(params);
                int searchPadding = (int) (0.8F * paddingF);
                searchButton.setPadding(searchPadding, searchPadding, searchPadding, searchPadding);
            }
            // The partner title layout takes the toolbar height, the title margin, the button
            // padding on its sides, and an arrow margin of twice the padding.
            if (partnerTitleLayout != null) {
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        (int) (this.toolbarButtonSize * displayMetrics.density));
                titleParams.leftMargin = (int) (displayMetrics.density * titleMargin);
                partnerTitleLayout.setLayoutParams(titleParams);
                int horizontalPadding = (int) paddingF;
                partnerTitleLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                ((ViewGroup.MarginLayoutParams) ((ImageView) findViewById(R.id.arrow)).getLayoutParams()).leftMargin =
                        (int) (paddingF * 2.0F);
            }
        }
        // Adds up the widths of the visible buttons in dp: back (not on the city-enter screen),
        // home, menu, search, play and, below, the booking button.
        float buttonSize = this.toolbarButtonSize;
        float buttonsWidth;
        if (!isCityEnter && backButton != null) {
            buttonsWidth = buttonSize;
        } else {
            buttonsWidth = 0.0F;
        }
        if (showHomeButton) {
            buttonsWidth += buttonSize;
        }
        if (showMenuButton) {
            buttonsWidth += buttonSize;
        }
        if (hasSearch && searchButton != null) {
            buttonsWidth += buttonSize;
        }
        if (showPlayButton) {
            buttonsWidth += buttonSize;
        }
        LinearLayout bnbLayout = (LinearLayout) findViewById(R.id.bnb_toolbarLL);
        float totalButtonsWidth = bnbLayout != null && bnbLayout.getVisibility() == View.VISIBLE
                ? buttonsWidth + this.toolbarButtonSize : buttonsWidth;
        // The text is cleared before the width is set, so a stale title is not measured.
        this.toolbarTitle.setText("");
        // Example for a 360 dp wide screen with back, home and menu at 45 dp: 135 dp for buttons
        // leaves 225 dp, and the title gets 225 − 2×5 − 10 = 205 dp.
        float freeWidth = screenWidthDp - totalButtonsWidth;
        float titleWidth = freeWidth - toolbarButtonPadding * 2.0F - titleMargin;
        ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) this.toolbarTitle.getLayoutParams();
        int maxTitleWidth;
        // For the partner title the padding is not subtracted from the layout width; instead the
        // text limit in px also leaves out the arrow and four paddings.
        if (partnerTitleLayout != null) {
            titleLayoutParams = (ViewGroup.MarginLayoutParams) partnerTitleLayout.getLayoutParams();
            titleWidth = freeWidth - titleMargin;
            ImageView arrow = (ImageView) findViewById(R.id.arrow);
            maxTitleWidth = (int) (displayMetrics.density * titleWidth - arrow.getLayoutParams().width
                    - toolbarButtonPadding * 4.0F * displayMetrics.density);
            this.toolbarTitle.setMaxWidth(maxTitleWidth);
        } else {
            maxTitleWidth = 0;
        }
        // The width is set in px, scaled from the dp value above.
        titleLayoutParams.width = (int) (titleWidth * displayMetrics.density);
        // Base text sizes: 28 on size class 2, 24 on class 1, the layout default on class 0, each
        // raised (to 32, 28, 20) for the plain title on the city-enter screen.
        if (screenSizeClass == 2) {
            this.toolbarTitle.setTextSize(28.0F);
            if (isCityEnter && partnerTitleLayout == null) {
                this.toolbarTitle.setTextSize(32.0F);
            }
        } else if (screenSizeClass == 1) {
            this.toolbarTitle.setTextSize(24.0F);
            if (isCityEnter && partnerTitleLayout == null) {
                this.toolbarTitle.setTextSize(28.0F);
            }
        } else if (isCityEnter && partnerTitleLayout == null) {
            this.toolbarTitle.setTextSize(20.0F);
        }
        if (title != null && !title.isEmpty()) {
            // A title equal to the second fixed brand title is shown as the first one.
            if (!title.equals("brand-one.example") && title.equals("brand-two.example")) {
                shownTitle = "brand-one.example";
            }
            // Either brand title is then replaced by the first-download partner's stored name,
            // field 0 of its record, when the partner title layout is in use or the current
            // partner is that partner; if the record cannot be split the brand title stays.
            if (shownTitle.equals("brand-one.example") || shownTitle.equals("brand-two.example")) {
                if (partnerTitleLayout != null) {
                    String partnerData = partnersData.get(firstPartnerId);
                    if (partnerData != null) {
                        try {
                            shownTitle = partnerData.split("@@")[0];
                        } catch (Exception e) {
                            Logger2.error("AGActionBarActivity", "Exception!!!", e);
                        }
                    }
                } else if (firstPartnerId != null && !firstPartnerId.equals("noFDPForever") && hotelId != null
                        && hotelId.equals(firstPartnerId)) {
                    String partnerData = partnersData.get(firstPartnerId);
                    if (partnerData != null) {
                        try {
                            shownTitle = partnerData.split("@@")[0];
                        } catch (Exception e) {
                            Logger2.error("AGActionBarActivity", "Exception!!!", e);
                        }
                    }
                }
            }
            this.toolbarTitle.setText(shownTitle);
        } else {
            // With no title given, the stored partner name is shown; without it the title stays
            // empty.
            String hotelName = AppPreferences.instance.getHotelName();
            if (hotelName != null && !hotelName.isEmpty()) {
                this.toolbarTitle.setText(hotelName);
            }
        }
        // On the city-enter screen, unless the current partner is the first-download partner, only
        // the partner title is shrunk here, measured against maxTitleWidth; every other case goes
        // through adjustTitleSize.
        if (isCityEnter && (firstPartnerId == null || firstPartnerId.equals("noFDPForever") || hotelId == null
                || !hotelId.equals(firstPartnerId))) {
            if (partnerTitleLayout != null && maxTitleWidth != 0) {
                // Small screens start at 16 and drop to 14 if the text plus 5 px exceeds the
                // limit; larger classes keep their size and allow two lines at 19 or 24 when too
                // wide.
                if (screenSizeClass == 0 && !this.toolbarTitle.getText().toString().isEmpty()) {
                    this.toolbarTitle.setTextSize(16.0F);
                    Paint paint = new Paint();
                    paint.setTextSize(this.toolbarTitle.getTextSize());
                    if (maxTitleWidth < paint.measureText(this.toolbarTitle.getText().toString()) + 5.0F) {
                        this.toolbarTitle.setTextSize(14.0F);
                    }
                } else if (!this.toolbarTitle.getText().toString().isEmpty()) {
                    if (screenSizeClass == 1) {
                        Paint paint = new Paint();
                        paint.setTextSize(this.toolbarTitle.getTextSize());
                        if (maxTitleWidth < paint.measureText(this.toolbarTitle.getText().toString()) + 5.0F) {
                            this.toolbarTitle.setTextSize(19.0F);
                            this.toolbarTitle.setMaxLines(2);
                        }
                    } else if (screenSizeClass == 2) {
                        Paint paint = new Paint();
                        paint.setTextSize(this.toolbarTitle.getTextSize());
                        if (maxTitleWidth < paint.measureText(this.toolbarTitle.getText().toString()) + 5.0F) {
                            this.toolbarTitle.setTextSize(24.0F);
                            this.toolbarTitle.setMaxLines(2);
                        }
                    }
                }
            }
        } else {
            adjustTitleSize();
        }
    }

    /**
     * Opens the audio recorder overlay on top of the window. onStarted picks a new file and starts
     * the timer, onFinished saves the recording as an audio comment and moves to its comments, and
     * onCancelled closes the overlay. Each early exit or failure clears mediaCaptureInProgress, so
     * the comment buttons work again.
     */
    public final void showSoundRecorder(Context context) {
        // An overlay is already open; only the flag set by the audio button is cleared.
        if (this.recorderCard != null) {
            mediaCaptureInProgress = false;
            return;
        }
        // The overlay is added to the decor view, so it floats above whatever layout the screen
        // uses.
        View decorView = getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) decorView;
            try {
                View view = LayoutInflater.from(this).inflate(R.layout.sound_recorder_layout, null);
                if (view != null) {
                    this.recorderCard = (CardView) view.findViewById(R.id.recorderCardView);
                    if (this.recorderCard != null) {
                        view.bringToFront();
                        group.addView(view);
                        ViewGroup.MarginLayoutParams params;
                        // The layout params must match the decor view's class. Both branches
                        // centre the card.
                        if (decorView instanceof RelativeLayout) {
                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params = relativeParams;
                            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        } else {
                            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params = frameParams;
                            frameParams.gravity = Gravity.CENTER;
                        }
                        this.recorderCard.setLayoutParams(params);
                        ImageView startImage = (ImageView) view.findViewById(R.id.recordStartImage);
                        ImageView stopImage = (ImageView) view.findViewById(R.id.recordStopImage);
                        recorderChronometer = (Chronometer) view.findViewById(R.id.recordProgress);
                        recordIndicator = (ImageButton) view.findViewById(R.id.recordIndicator);
                        // The recording indicator stays disabled until onStarted enables it.
                        recordIndicator.setEnabled(false);
                        ImageView closeImage = (ImageView) view.findViewById(R.id.closeSoundRecorder);
                        closeImage.setImageResource(R.drawable.ic_cancel_white);
                        // The start and stop icons are set only once per overlay; the callbacks
                        // reset the flag when the overlay closes.
                        if (!recorderIconsSet) {
                            startImage.setImageResource(R.drawable.ic_record_start);
                            stopImage.setImageResource(R.drawable.ic_record_stop);
                            recorderIconsSet = true;
                        }
                        AudioRecorder recorder = new AudioRecorder(this, startImage, stopImage, null);
                        audioRecorder = recorder;
                        // The callback is attached before prepare, so every recorder event reaches
                        // it.
                        recorder.callback = new AudioRecorder.RecordingCallback() {
                            // Cancel hides the card, resets the timer text and drops the card
                            // reference, so the next showSoundRecorder inflates a new overlay.
                            @Override
                            public void onCancelled() {
                                AGActionBarActivity.this.recorderChronometer.stop();
                                AGActionBarActivity.this.recordIndicator.setEnabled(false);
                                AGActionBarActivity.this.recorderCard.setVisibility(View.GONE);
                                AGActionBarActivity.this.recorderChronometer.setText("00:00");
                                AGActionBarActivity activity = AGActionBarActivity.this;
                                activity.recorderIconsSet = false;
                                activity.recorderCard = null;
                                AGActionBarActivity.mediaCaptureInProgress = false;
                            }

                            // On finish the overlay closes as on cancel, and then the recording is
                            // saved as a comment.
                            @Override
                            public void onFinished() {
                                AGActionBarActivity.mediaCaptureInProgress = false;
                                AGActionBarActivity.this.recorderChronometer.stop();
                                AGActionBarActivity.this.recordIndicator.setEnabled(false);
                                AGActionBarActivity.this.recorderCard.setVisibility(View.GONE);
                                AGActionBarActivity.this.recorderCard = null;
                                AGActionBarActivity.this.recorderChronometer.setText("00:00");
                                // filePath is set only in onStarted; if recording never started,
                                // nothing is saved.
                                String filePath = AGActionBarActivity.this.audioRecorder.filePath;
                                if (filePath != null) {
                                    File file = new File(filePath);
                                    Comment comment = new Comment();
                                    comment.setFileName(file.getAbsolutePath());
                                    comment.setDate(new Date().getTime());
                                    // The last known location is attached when there is one, so
                                    // the comment can be placed on the map.
                                    LatLng lastLocation = AppState.instance.getLastLocation();
                                    if (lastLocation != null) {
                                        comment.setLocation(new LatLng(lastLocation.getLat(), lastLocation.getLng()));
                                    }
                                    AGActionBarActivity.this.recorderIconsSet = false;
                                    comment.setMimeType(Comment.CommentMimeType.AUDIO);
                                    // A null result means the save failed: a toast is shown and no
                                    // POI is added.
                                    Comment savedComment = UserDb.getInstance(null).saveComment(comment);
                                    if (savedComment == null) {
                                        AGActionBarActivity.showToast(AGActionBarActivity.this.getResources()
                                                .getString(R.string.save_comment_failed));
                                        return;
                                    }
                                    AGActionBarActivity.showToast(AGActionBarActivity.this.getResources()
                                            .getString(R.string.audio_saved));
                                    // The saved comment is turned into a POI and added to the
                                    // user's POI list, so it appears without a reload.
                                    Poi poi = CommentHelper.convertToPoi(savedComment);
                                    if (poi == null) {
                                        return;
                                    }
                                    PoiItem poiItem = new PoiItem(poi);
                                    AppData.getInstance().getUserPOIsPlusTemporal().add(poiItem);
                                    // From the POI grid the comment's day is opened. On the
                                    // comments grid another day is opened if the grid shows a day
                                    // other than today; otherwise the grid reloads and scrolls to
                                    // the end.
                                    if (context instanceof HotelInfoPOIGridActivity) {
                                        AGActionBarActivity.this.openCommentsForDate(savedComment);
                                    }
                                    if (context instanceof HotelInfoPOICommentsGridActivity) {
                                        if (!UserDb.isDayToday(UserDb.getDateInUTC(((HotelInfoPOICommentsGridActivity) context).userPoiDate))) {
                                            AGActionBarActivity.this.openCommentsForDate(savedComment);
                                        } else {
                                            HotelInfoPOICommentsGridActivity activity = (HotelInfoPOICommentsGridActivity) context;
                                            activity.scrollToEnd = true;
                                            activity.loadComments();
                                        }
                                    }
                                }
                            }

                            // Each recording gets a new file named by the current time in ms, for
                            // example <storage>/comments/<ms>.mp4; the folder is created if
                            // missing.
                            @Override
                            public void onStarted() {
                                long time = new Date().getTime();
                                StringBuilder builder = new StringBuilder().append(AppState.getStoragePath());
                                String separator = File.separator;
                                String commentsDir = builder.append(separator).append("comments").toString();
                                new File(commentsDir).mkdirs();
                                String filePath = commentsDir + separator + time + ".mp4";
                                AGActionBarActivity activity = AGActionBarActivity.this;
                                activity.audioRecorder.filePath = filePath;
                                // Setting the base to now makes the timer count from 00:00.
                                activity.recorderChronometer.setBase(SystemClock.elapsedRealtime());
                                AGActionBarActivity.this.recorderChronometer.start();
                                AGActionBarActivity.this.recordIndicator.setEnabled(true);
                            }
                        };
                        recorder.prepare();
                        // The close button stops with true, which is handled here like a cancel.
                        closeImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clicked) {
                                AudioRecorder current = AGActionBarActivity.this.audioRecorder;
                                if (current != null) {
                                    current.stop(true);
                                }
                            }
                        });
                    }
                    if (this.recorderCard != null) {
                        this.recorderCard.setVisibility(View.VISIBLE);
                    }
                } else {
                    mediaCaptureInProgress = false;
                }
            } catch (Exception e) {
                mediaCaptureInProgress = false;
                Logger2.error("AGActionBarActivity", "Exception!!!", e);
            }
        } else {
            mediaCaptureInProgress = false;
        }
    }

    /**
     * Explains the download state in a dialog. City and partner percentages come from
     * citiesViewMode and hotelsLoad; a missing or non-numeric value, such as "online", counts as
     * -1. Nothing is shown when both are -1. Example: city "45" and partner "100" show both lines
     * with 45% and 100%.
     */
    public void explainLoad(View view) {
        String destinationId;
        int cityPercent;
        try {
            destinationId = AppPreferences.instance.getDestinationId();
            cityPercent = -1;
            try {
                String value = AppPreferences.instance.getJsonMap("citiesViewMode").get(destinationId);
                Objects.requireNonNull(value);
                // A failed parse leaves -1.
                cityPercent = Integer.parseInt(value);
            } catch (Exception e) {}
        } catch (Exception e) {
            Logger2.error("AGActionBarActivity", "Exception!!", e);
            return;
        }
        int hotelPercent = -1;
        try {
            try {
                String value = AppPreferences.instance.getJsonMap("hotelsLoad").get(AppPreferences.instance.getHotelId());
                Objects.requireNonNull(value);
                hotelPercent = Integer.parseInt(value);
            } catch (Exception e) {}
            if (cityPercent == -1 && hotelPercent == -1) {
                return;
            }
            String explanation = String.format(getLocalizedString(R.string.loaded_explanation));
            String cityText = String.format(getLocalizedString(R.string.loaded_percent_city), "" + cityPercent);
            String hotelText = String.format(getLocalizedString(R.string.loaded_percent_hotel), "" + hotelPercent);
            Dialog dialog;
            // For the fixed destination id only the partner line is shown, even when a city
            // percentage exists.
            if (cityPercent > -1 && hotelPercent > -1) {
                if (!destinationId.equals("6013cb190c0ab3a3829adfdc")) {
                    dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createInfoDialog(view.getContext(), cityText + "%",
                            hotelText + "%", explanation, "", null);
                } else {
                    dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createInfoDialog(view.getContext(), hotelText + "%", null,
                            explanation, "", null);
                }
            } else if (cityPercent > -1) {
                dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createInfoDialog(view.getContext(), cityText + "%", null,
                        explanation, "", null);
            } else {
                dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createInfoDialog(view.getContext(), hotelText + "%", null,
                        explanation, "", null);
            }
            dialog.show();
        } catch (Exception e) {
            Logger2.error("AGActionBarActivity", "Exception!!", e);
        }
    }

    /**
     * Requests the permissions and calls back the listener. If all are already granted the
     * listener is called at once, before this returns. Two listeners that fold to the same code
     * share an entry, and the later one replaces the earlier.
     */
    public void requestPermissions(String[] permissions, PermissionRequestListener listener) {
        int logLevel = GeneralUtils.DEFAULT_INDEX;
        if (permissions != null && permissions.length != 0) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
            }
        }
        int hashCode = listener.hashCode();
        // Folds the listener's hash into 16 bits, the range FragmentActivity accepts for request
        // codes: hash 0x12345678 gives (0x12345678 ^ 0x1234) & 0xffff = 0x444C.
        int requestCode = (hashCode ^ hashCode >> 16) & 0xffff;
        // Stored before the request, so onRequestPermissionsResult can find the listener.
        permissionListeners.put(requestCode, listener);
        if (!hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            listener.onPermissionsGranted();
        }
    }

    /**
     * Goes to the start page if no destination is chosen, otherwise to the main activity, clearing
     * the screens above it and finishing this one.
     */
    public void goHome(View view) {
        if (view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.startAnimation(clickAnimation);
        }
        Intent intent;
        // Shared guard, also in menuToggle, toggleServiceList, onBackPressed and onCreate: if data
        // is missing and the fill started over 360,000 ms (6 minutes) ago, the start page is
        // reopened instead. A zero start time never triggers it.
        if (!(this instanceof HotelInfoStartPageActivity) && !(this instanceof HotelInfoIntroActivity) && isDestinationMissing()) {
            long currentTimeMillis = System.currentTimeMillis();
            if (AppPreferences.instance.getLastTimeStartFillAppContainer() > 0L
                    && currentTimeMillis - AppPreferences.instance.getLastTimeStartFillAppContainer() > 360000L) {
                intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        if (AppPreferences.instance.getDestinationId() == null) {
            intent = new Intent(this, HotelInfoStartPageActivity.class);
        } else {
            intent = new Intent(this, AGApplication.mainActivityClass);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Switches the app language. Nothing happens if the current configuration already uses it. The
     * code is saved, then the resources configuration and the JVM default locale are updated;
     * recreate rebuilds the screen so existing views pick it up.
     */
    public void changeLanguage(String language, boolean recreate) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (configuration.locale.getLanguage().equals(language)) {
            return;
        }
        Locale locale = new Locale(language);
        // commit writes synchronously, so a recreate right after reads the new language.
        AppPreferences.instance.preferences.edit().putString("current_language", language).commit();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
        Locale.setDefault(locale);
        if (recreate) {
            recreate();
        }
    }

    /**
     * Explains why location is wanted. Continuing requests both location permissions, and the
     * listener carries on with mediaType. Cancelling goes to MediaChoiceListener. The shown
     * flag is stored once the dialog is on screen.
     */
    public final void showGpsPermissionDialog(String mediaType, Context context) {
        AGActionBarActivity activity = this;
        Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, "GPS",
                getString(R.string.permissions_request_gps_comments),
                getString(R.string.going_on), getString(android.R.string.cancel),
                (dialogInterface, which) -> activity.requestPermissions(LOCATION_PERMISSIONS,
                        new PermissionCallback(activity, mediaType, context)),
                new MediaChoiceListener(this, mediaType, context), R.layout.alert_dialog_3);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Saved once the dialog is shown, whichever button is chosen later.
        AppPreferences.instance.preferences.edit().putString("gps_popup_shown", "yes").commit();
    }

    /**
     * Opens the map for the chosen destination. Offline this is allowed only when the city is
     * fully downloaded, meaning citiesViewMode holds "100"; otherwise a toast is shown. Without a
     * destination, an online tap sends the start page to open its map and an offline tap shows a
     * toast.
     */
    public void openMap() {
        String destinationId = AppPreferences.instance.getDestinationId();
        if (destinationId != null) {
            if (!AppState.isMobileDataConnected()) {
                Map<String, String> map = AppPreferences.instance.getJsonMap("citiesViewMode");
                if (map.get(destinationId) == null) {
                    showToast(getResources().getString(R.string.network_unavailable));
                    return;
                }
                String mode = map.get(destinationId);
                Objects.requireNonNull(mode);
                if (!mode.equals("100")) {
                    showToast(getResources().getString(R.string.network_unavailable));
                    return;
                }
            }
            // Route 0 and node "mobile_guide" open the general map.
            Intent intent = new Intent(this, FastMapActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("key_route_id", 0);
            bundle.putString("nodeId", "mobile_guide");
            intent.putExtras(bundle);
            startActivity(intent);
            // Sends a music event with false to the route controller when the map opens.
            RouteController.getInstance().dispatch(new MusicEvent(false));
            return;
        }
        if (AppState.isMobileDataConnected()) {
            HotelInfoStartPageActivity.openMapOnStart = true;
            Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }
        showToast(getResources().getString(R.string.network_unavailable));
    }

    /**
     * Builds and shows the main menu. Items depend on the screen's flags, its type, the network
     * and login state; each item id maps to a case in the click listener. A new menu is built on
     * every tap, so changes in state show up the next time it opens.
     */
    public void menuToggle(View view) {
        if (!(this instanceof HotelInfoStartPageActivity) && !(this instanceof HotelInfoIntroActivity) && isDestinationMissing()) {
            long currentTimeMillis = System.currentTimeMillis();
            if (AppPreferences.instance.getLastTimeStartFillAppContainer() > 0L
                    && currentTimeMillis - AppPreferences.instance.getLastTimeStartFillAppContainer() > 360000L) {
                Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        boolean ready;
        // The city-enter screen's data is still loading: the tapped view is kept and
        // menuWaitingForLoad is set, and only a "wait for load" toast is shown.
        if (this instanceof HotelInfoHotelAndCityEnterActivity && !HotelInfoHotelAndCityEnterActivity.dataReady) {
            menuOpenRequested = false;
            servicesOpenRequested = false;
            menuWaitingForLoad = true;
            this.pendingMenuView = view;
            showToast(getResources().getString(R.string.wait_for_load));
            ready = false;
        } else {
            ready = true;
        }
        if (!ready) {
            return;
        }
        // The menu opens now, so all pending-open flags are cleared.
        menuWaitingForLoad = false;
        servicesOpenRequested = false;
        menuOpenRequested = false;
        this.pendingMenuView = null;
        AppData.getInstance().cacheSights();
        boolean connected = AppState.isMobileDataConnected();
        menuAnchor = view;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.startAnimation(clickAnimation);
        }
        HotelInfo hotelInfo = AppData.getInstance().getHotelInfo();
        if (hotelInfo != null && hotelInfo.getUserProfileQuestions() != null
                && !hotelInfo.getUserProfileQuestions().isEmpty() && !(this instanceof QuestionsActivity)) {
            hasQuestionsItem = true;
        }
        AppData.getInstance().getAllBeaconItemIds().isEmpty();
        ImageView button = menuButton;
        // The menu icon swaps to the close icon only while its tag reads "menu_icon"; the new tag
        // is spelled "menue_close_icon".
        if (button != null && button.getTag() != null && String.valueOf(menuButton.getTag()).equals("menu_icon")) {
            menuButton.setTag("menue_close_icon");
            int closeIcon = R.drawable.menu_close_icon;
            if (this instanceof HotelInfoInformationActivity && (toolbarStyle == 1 || toolbarStyle == 2)) {
                closeIcon = R.drawable.menu_close_white_p;
            }
            menuButton.setImageResource(closeIcon);
        }
        // The menu is anchored on menuButton and scaled by screenSizeClass.
        HotelPopupMenu menu = mainMenu = new HotelPopupMenu(this, screenSizeClass, true,
                R.layout.layout_toolbar_grey_popup_menu, menuButton);
        // 50, 60 or 70 dp for size classes 0, 1 and 2.
        menuIconSize = screenSizeClass * 10 + 50;
        if (this instanceof HotelInfoInformationActivity) {
            if (toolbarStyle == 1 || toolbarStyle == 2) {
                menu.setUseDarkIcon(false);
            }
        }
        // The filter item's icon shows whether a filter is active.
        if (hasFilter && this instanceof FilterHost) {
            if (((FilterHost) this).hasActiveFilter()) {
                mainMenu.addIconResItem(1, ResourceProvider.getStringForCurrentLocale(R.string.open_filter),
                        R.drawable.filter_128_grey_complete, menuIconSize, menuIconSize, 0);
            } else {
                mainMenu.addIconResItem(1, ResourceProvider.getStringForCurrentLocale(R.string.open_filter),
                        R.drawable.filter_128_grey_empty, menuIconSize, menuIconSize, 0);
            }
        }
        if (hasMapItem) {
            String destinationId = AppPreferences.instance.getDestinationId();
            // The fixed destination id never gets the map item.
            if (destinationId != null && !destinationId.equals("6013cb190c0ab3a3829adfdc")) {
                mainMenu.addIconResItem(8, ResourceProvider.getStringForCurrentLocale(R.string.map),
                        R.drawable.map_128_grey, menuIconSize, menuIconSize, 0);
            }
        }
        // QR scanning needs the network and is not offered on the QR and partner-loading screens.
        if (connected && !(this instanceof HotelInfoQRScanPreliminaryActivity)
                && !(this instanceof HotelInfoStartPageLoadPartnerActivity)) {
            mainMenu.addIconResItem(19, ResourceProvider.getStringForCurrentLocale(R.string.scan_qr_code_2),
                    R.drawable.qr_code_64, menuIconSize, menuIconSize, 0);
        }
        // Show-on-map is left out on the comment grids and for the fixed destination.
        if (hasShowOnMap && !(this instanceof HotelInfoPOICommentsGridActivity) && !(this instanceof HotelInfoPOIGridActivity)) {
            String destinationId = AppPreferences.instance.getDestinationId();
            if (destinationId != null && !destinationId.equals("6013cb190c0ab3a3829adfdc")) {
                mainMenu.addIconResItem(3, ResourceProvider.getStringForCurrentLocale(R.string.show_on_map),
                        R.drawable.map_128_grey, menuIconSize, menuIconSize, 0);
            }
        }
        // The label ends with the current code in capitals, for example "(DE)", and the item
        // appears only online when languages are known.
        if (connected && hasLanguageItem && getAvailableLanguages() != null) {
            String label = ResourceProvider.getStringForCurrentLocale(R.string.change_language)
                    + " (" + AppPreferences.instance.getCurrentLanguage().toUpperCase() + ")";
            mainMenu.addIconResItem(15, label, R.drawable.earth_globe_grey, menuIconSize, menuIconSize, 0);
        }
        if (hasJournalItem) {
            mainMenu.addIconResItem(16, ResourceProvider.getStringForCurrentLocale(R.string.about_journal),
                    R.drawable.journal_round_128, menuIconSize, menuIconSize, 0);
        }
        if (hasProfileItem) {
            // Without a stored login the user is offered login (id 10); with one, the profile (id
            // 12).
            if (HotelInfoPreferences.getLogin().isEmpty()) {
                mainMenu.addIconResItem(10, ResourceProvider.getStringForCurrentLocale(R.string.hotel_info_login_caption_3),
                        R.drawable.user_silhouette, menuIconSize, menuIconSize, 0);
            } else {
                mainMenu.addIconResItem(12, ResourceProvider.getStringForCurrentLocale(R.string.my_profile),
                        R.drawable.user_silhouette, menuIconSize, menuIconSize, 0);
            }
        }
        if (hasQuestionsItem) {
            mainMenu.addIconResItem(25, getString(R.string.questions_title_2), R.drawable.question_mark_grey,
                    menuIconSize, menuIconSize, 0);
        }
        if (!(this instanceof HotelInfoIntroFromMenuActivity)) {
            mainMenu.addIconResItem(23, ResourceProvider.getStringForCurrentLocale(R.string.how_it_works_3),
                    R.drawable.question_mark_grey, menuIconSize, menuIconSize, 0);
        }
        if (hasTermsItem && !(this instanceof BrowserActivity)) {
            mainMenu.addStringItem(20, R.string.hotel_info_terms_2, R.drawable.ic_terms_wrapper, menuIconSize,
                    menuIconSize, 0);
        }
        // Most cases tint the item light grey, refresh the adapter and set it on the grid again so
        // the tint shows, then start the target screen. Every case returns true, so the menu
        // treats each tap as handled.
        mainMenu.setItemClickListener(new HotelPopupMenu.ItemClickListener() {
            @Override
            public boolean onItemClick2(MenuItem2 item, View itemView) {
                AGActionBarActivity activity = AGActionBarActivity.this;
                Intent intent;
                switch (item.itemId) {
                    case 1:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        if (activity instanceof FilterHost) {
                            ((FilterHost) activity).openFilter();
                        }
                        return true;
                    // Toggles the item tint and presses the TTS button on a POI screen.
                    case 2:
                        if (item.backgroundRes == R.color.color_gray) {
                            item.backgroundRes = R.color.color_very_light_gray;
                        } else {
                            item.backgroundRes = R.color.color_white_true;
                        }
                        if (activity instanceof HotelInfoPOIActivity) {
                            ((HotelInfoPOIActivity) activity).getPoiHolder().toggleTtsButton.performClick();
                        }
                        return true;
                    case 3:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        activity.openedPartnerMap = false;
                        if (activity instanceof ShowOnMapListener) {
                            ((ShowOnMapListener) activity).showOnMap(itemView);
                        }
                        return true;
                    case 7:
                        item.backgroundRes = R.color.color_very_light_gray;
                        AGActionBarActivity.mediaCaptureInProgress = false;
                        activity.startActivity(new Intent(activity, HotelInfoPOIGridActivity.class));
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        return true;
                    case 8:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.openMap();
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        return true;
                    case 9:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        activity.startActivity(new Intent(activity, SettingsActivity.class));
                        return true;
                    case 10:
                        item.backgroundRes = R.color.color_very_light_gray;
                        // Offline, a toast is shown and the tint is reset to white, so the item
                        // does not look selected.
                        if (AppState.isMobileDataConnected()) {
                            activity.mainMenu.adapter.notifyDataSetChanged();
                            activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                            AppData.getInstance().setRegisterMode(false);
                            activity.startActivity(new Intent(activity, HotelInfoLoginActivity.class));
                            return true;
                        }
                        AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));
                        item.backgroundRes = R.color.color_white_true;
                        return true;
                    case 12:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        activity.startActivity(new Intent(activity, HotelInfoProfileActivity.class));
                        return true;
                    case 14:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        return true;
                    // Builds the language menu from supported_languages_array, keeping only codes
                    // in the available set. Indices run 0, 1, 2 in step with the codes list, so
                    // LanguageChoiceListener maps an item index back to its code. Each label is
                    // the language's own name, for example "Deutsch" for "de".
                    case 15: {
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        View anchor = activity.menuAnchor;
                        Set<String> languages = activity.getAvailableLanguages();
                        // No known languages: the tap does nothing more.
                        if (languages == null) {
                            return true;
                        }
                        activity.languageMenu = new HotelPopupMenu(activity, AGActionBarActivity.screenSizeClass, true,
                                R.layout.layout_toolbar_grey_popup_menu, null);
                        List<CharSequence> supported = Arrays.asList(activity.getResources()
                                .getTextArray(R.array.supported_languages_array));
                        ArrayList<CharSequence> codes = new ArrayList<>();
                        List<String> names = new ArrayList<>();
                        int index = 0;
                        for (int i = 0; i < supported.size(); i++) {
                            CharSequence code = supported.get(i);
                            if (languages.isEmpty() || languages.contains(code.toString())) {
                                Locale locale = new Locale(code.toString());
                                names.add(locale.getDisplayLanguage(locale));
                                HotelPopupMenu languageMenu = activity.languageMenu;
                                String name = names.get(index);
                                String label = code.toString().toUpperCase();
                                // Language code drawn over a round icon
                                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                                        R.drawable.circle_round_128_white).copy(Bitmap.Config.ARGB_8888, true);
                                Paint paint = new Paint();
                                paint.setStyle(Paint.Style.FILL);
                                paint.setColor(activity.getResources().getColor(R.color.color_light_gray));
                                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                                // The code is drawn at menuIconSize × 1.4 dp, so 70 dp (140 px at
                                // density 2) for a 50 dp icon.
                                paint.setTextSize(activity.dpToPx((int) (activity.menuIconSize * 1.4F)));
                                Rect rect = new Rect();
                                // The text bounds set the position: x is half the bitmap width
                                // minus half the text width plus 12 px, and y puts the baseline
                                // half the text height below the centre.
                                paint.getTextBounds(label, 0, label.length(), rect);
                                int height = rect.height();
                                int width = rect.width() + 12;
                                // Canvas needs a mutable bitmap, which is why the decoded icon is
                                // copied as ARGB_8888 with mutable set.
                                new Canvas(bitmap).drawText(label, bitmap.getWidth() / 2.0F - width / 2.0F,
                                        height / 2.0F + bitmap.getHeight() / 2.0F, paint);
                                BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                                int size = activity.menuIconSize;
                                languageMenu.addItemWithTint(index, name, drawable, size, size,
                                        R.color.color_white_true, -1);
                                codes.add(code);
                                index++;
                            }
                        }
                        activity.languageMenu.setItemClickListener(new LanguageChoiceListener(activity, codes));
                        activity.languageMenu.showCentered(anchor, AGActionBarActivity.screenSizeClass,
                                activity.getResources().getConfiguration().orientation, R.color.color_white_true);
                        // The main menu is closed by a task, after the language menu has been
                        // shown.
                        new TaskClosePopup(activity.mainMenu).execute(new HotelPopupMenu[0]);
                        return true;
                    }
                    case 16: {
                        item.backgroundRes = R.color.color_very_light_gray;
                        AGActionBarActivity.mediaCaptureInProgress = false;
                        intent = new Intent(activity, HotelInfoPOIGridActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("jurnal_info", true);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        return true;
                    }
                    case 17:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.startActivity(new Intent(activity, WifiActivity.class));
                        return true;
                    case 18:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.startActivity(new Intent(activity, ManageData.class));
                        return true;
                    case 19:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        activity.startActivity(new Intent(activity, HotelInfoQRScanPreliminaryActivity.class));
                        return true;
                    case 20:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        activity.onTermsPressed(itemView);
                        return true;
                    case 23:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        activity.startActivity(new Intent(activity, HotelInfoIntroFromMenuActivity.class));
                        return true;
                    case 24: {
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        intent = new Intent(activity, HotelInfoSearchTypeSelectActivity.class);
                        Bundle bundle = new Bundle();
                        if (!activity.isOffersNode) {
                            bundle.putString("nodeId", activity.nodeId);
                        }
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        return true;
                    }
                    case 25:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        activity.startActivity(new Intent(activity, QuestionsActivity.class));
                        return true;
                    // Toggles beacon scanning. Stopping hides the button and leaves the beacon
                    // grid. Starting first asks whether alerts open a window or only show an icon,
                    // and stores "window" or "icon" before starting.
                    case 26: {
                        if (BeaconManager2.isRunning()) {
                            BeaconManager2.stop();
                            activity.hideBeaconButton();
                            if (activity instanceof HotelInfoBeaconItemsGridActivity) {
                                activity.onBackPressed();
                            }
                        } else {
                            AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(activity, "",
                                    activity.getString(R.string.enable_beacon_service),
                                    activity.getString(R.string.beacon_open_window),
                                    activity.getString(R.string.beacon_open_manually),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            AppPreferences.instance.preferences.edit()
                                                    .putString("beacon_notification_type", "window").commit();
                                            BeaconManager2.start();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            AppPreferences.instance.preferences.edit()
                                                    .putString("beacon_notification_type", "icon").commit();
                                            BeaconManager2.start();
                                        }
                                    }, R.layout.alert_dialog_vertical_2).show();
                        }
                        // The main menu is dismissed after either path.
                        item.backgroundRes = R.color.color_very_light_gray;
                        HotelPopupMenu menu = activity.mainMenu;
                        if (menu != null && menu.popupWindow != null) {
                            menu.popupWindow.dismiss();
                        }
                        return true;
                    }
                    case 27: {
                        if (!BeaconManager2.isRunning()) {
                            BeaconManager2.start();
                            // Starts scanning with maintenance on and opens the beacon grid; if
                            // scanning already runs, only the menu closes.
                            AppData.getInstance().setBeaconMaintenanceEnabled(true);
                            BeaconSearchService.launchBeaconItemsGrid();
                        }
                        item.backgroundRes = R.color.color_very_light_gray;
                        HotelPopupMenu menu = activity.mainMenu;
                        if (menu != null && menu.popupWindow != null) {
                            menu.popupWindow.dismiss();
                        }
                        return true;
                    }
                    case 28: {
                        activity.openActivity(".GoToUrlActivity", null);
                        item.backgroundRes = R.color.color_very_light_gray;
                        HotelPopupMenu menu = activity.mainMenu;
                        if (menu != null && menu.popupWindow != null) {
                            menu.popupWindow.dismiss();
                        }
                        return true;
                    }
                    case 50:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        activity.otherCity(null);
                        return true;
                    // Opens a web page for the logged-in user, with the user id as a query
                    // parameter, the toolbar hidden and zoom off.
                    case 51: {
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        String language = Locale.getDefault().getLanguage();
                        if (!"ru".equals(language)) {
                            "de".equals(language);
                        }
                        String userId = HotelInfoPreferences.getUserId();
                        Map<String, Object> map = new HashMap<>();
                        map.put("key_url", "admin.brand-two.example/v2/#/mob?u=" + userId);
                        map.put("title", activity.getString(R.string.intro_i_have_my_app));
                        map.put("hideToolbar", "true");
                        map.put("key_no_zoom", Boolean.TRUE);
                        map.put("key_hide_toolbar", Boolean.TRUE);
                        activity.openActivity(".WebActivity2", map);
                        return true;
                    }
                    case 55:
                        item.backgroundRes = R.color.color_very_light_gray;
                        activity.mainMenu.adapter.notifyDataSetChanged();
                        activity.mainMenu.gridView.setAdapter(activity.mainMenu.adapter);
                        activity.startActivity(new Intent(activity, ChatStartActivity.class));
                        return true;
                    default:
                        return true;
                }
            }
        });
        // The menu is centred using the current orientation.
        mainMenu.showCentered(view, screenSizeClass, getResources().getConfiguration().orientation,
                R.color.color_white_true);
    }

    /**
     * Shows or hides the service list panel after the same data and readiness guards as
     * menuToggle. When shown, its width is capped at the shorter side of the physical display, so
     * 1080 × 1920 px caps it at 1080 px. A missing panel or container shows an error toast.
     */
    public void toggleServiceList() {
        if (!(this instanceof HotelInfoStartPageActivity) && !(this instanceof HotelInfoIntroActivity) && isDestinationMissing()) {
            long currentTimeMillis = System.currentTimeMillis();
            if (AppPreferences.instance.getLastTimeStartFillAppContainer() > 0L
                    && currentTimeMillis - AppPreferences.instance.getLastTimeStartFillAppContainer() > 360000L) {
                Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        boolean ready = true;
        if (this instanceof HotelInfoHotelAndCityEnterActivity && !HotelInfoHotelAndCityEnterActivity.dataReady) {
            showToast(getResources().getString(R.string.wait_for_load));
            ready = false;
        }
        if (!ready) {
            return;
        }
        FrameLayout container = (FrameLayout) findViewById(R.id.serviceListContainer);
        Fragment fragment = this.serviceListFragment;
        if (fragment != null && fragment.getView() != null && container != null) {
            if (this.serviceListFragment.getView().getVisibility() == View.GONE) {
                this.serviceListFragment.getView().setVisibility(View.VISIBLE);
                int min = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels,
                        Resources.getSystem().getDisplayMetrics().heightPixels);
                if (this.serviceListFragment.getView().getLayoutParams().width > min) {
                    this.serviceListFragment.getView().getLayoutParams().width = min;
                }
            } else {
                this.serviceListFragment.getView().setVisibility(View.GONE);
                // hideHelp is called only when hiding through this toggle. hideServiceList
                // hides the view without calling it.
                this.serviceListFragment.hideHelp();
            }
        } else {
            showToast(getResources().getString(R.string.wrong_response));
        }
    }

    /**
     * Shows a message that a tap outside closes. With a positive delay a Timer closes it after
     * that many ms through DialogDismissTask; zero or less keeps it open.
     */
    public void showInfoDialog(long dismissDelay, String message) {
        Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createInfoDialog(this, null, null, message, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        if (dismissDelay > 0L) {
            new Timer().schedule(new DialogDismissTask(this, dialog), dismissDelay);
        }
    }

    /**
     * Hides the soft keyboard of the focused view, if any.
     */
    public void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Back runs the same missing-data guard before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (!(this instanceof HotelInfoStartPageActivity) && !(this instanceof HotelInfoIntroActivity) && isDestinationMissing()) {
            long currentTimeMillis = System.currentTimeMillis();
            if (AppPreferences.instance.getLastTimeStartFillAppContainer() > 0L
                    && currentTimeMillis - AppPreferences.instance.getLastTimeStartFillAppContainer() > 360000L) {
                Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Starts a photo comment once storage and camera permissions are granted; takePhoto sets the
     * capture flag. Without a camera, or while a capture is running, only a toast is shown or
     * nothing happens.
     */
    public void onClickCommentsPhotoButton(View view) {
        if (mediaCaptureInProgress) {
            return;
        }
        if (AppState.instance.hasCamera()) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"}, new PermissionRequestListener() {
                @Override
                public void onPermissionsGranted() {
                    AGActionBarActivity.this.handleMediaChoice("photo", AGActionBarActivity.this);
                }

                @Override
                public void onPermissionsDenied() {
                    AGActionBarActivity.showToast(AGActionBarActivity.this.getResources()
                            .getString(R.string.permissions_files_access_denied));
                }
            });
        } else {
            showToast(getResources().getString(R.string.camera_unavaliable));
        }
    }

    /**
     * Same as the photo button, ending in a video capture.
     */
    public void onClickCommentsVideoButton(View view) {
        if (mediaCaptureInProgress) {
            return;
        }
        if (AppState.instance.hasCamera()) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"}, new PermissionRequestListener() {
                @Override
                public void onPermissionsGranted() {
                    AGActionBarActivity.this.handleMediaChoice("video", AGActionBarActivity.this);
                }

                @Override
                public void onPermissionsDenied() {
                    AGActionBarActivity.showToast(AGActionBarActivity.this.getResources()
                            .getString(R.string.permissions_files_access_denied));
                }
            });
        } else {
            showToast(getResources().getString(R.string.camera_unavaliable));
        }
    }

    /**
     * Sets up each screen in order: registers the beacon listener, takes the pending service,
     * applies the missing-data guard, restarts the app if it was not started normally, applies the
     * language, loads metrics and the click animation, reads extras, resets the menu flags, sets
     * the size class and toolbar sizes, registers with the event bus and updates the beacon
     * button.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Removed again in onDestroy, so a destroyed screen gets no beacon callbacks.
        BeaconManager2.addListener(beaconListener);
        String lastOpened = AppData.getInstance().getLastOpenedService();
        if (lastOpened != null) {
            lastOpenedService = lastOpened;
            AppData.getInstance().setLastOpenedService(null);
        } else {
            lastOpenedService = null;
        }
        // Only the city-enter and start pages keep the main-page splash flag.
        if (!(this instanceof HotelInfoHotelAndCityEnterActivity) && !(this instanceof HotelInfoStartPageActivity)) {
            AppData.getInstance().setSplashForMainPage(false);
        }
        // The multi-city loading screen is also exempt from the missing-data guard here.
        if (!(this instanceof HotelInfoStartPageActivity) && !(this instanceof HotelInfoIntroActivity)
                && !(this instanceof HotelInfoStartPageLoadMultiCityActivity) && isDestinationMissing()) {
            long currentTimeMillis = System.currentTimeMillis();
            if (AppPreferences.instance.getLastTimeStartFillAppContainer() > 0L
                    && currentTimeMillis - AppPreferences.instance.getLastTimeStartFillAppContainer() > 360000L) {
                Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        // If AppData is missing or the app did not start normally, the launch intent is started
        // and the process exits, so the app comes back from the launcher screen; the permission
        // and information screens are exempt. The return stops the rest of onCreate.
        if (!(this instanceof PermissionInitActivity)
                && !(this instanceof HotelInfoInformationActivity)
                && (AppData.getInstance() == null || !AppData.getInstance().isNormalStart())) {
            try {
                startActivity(getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()));
            } catch (Exception e) {}
            System.exit(0);
            return;
        }
        getClass().toString();
        // Applied without recreating, so views inflated after this use the chosen language.
        changeLanguage(AppPreferences.instance.getCurrentLanguage(), false);
        displayMetrics = getResources().getDisplayMetrics();
        clickAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        notLoggedIn = HotelInfoPreferences.getLogin().isEmpty();
        // Screens opened from a node pass its background id and the offers and search flags.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            backgroundNodeId = extras.getString("backgroundNodeId");
            isOffersNode = extras.getBoolean("isOffersNode");
            isSearchItem = extras.getBoolean("search_item");
        }
        // Menu and toolbar flags are reset on every creation; a screen that needs other values
        // must set them after super.onCreate.
        hasFilter = false;
        showRoute = false;
        hasShowOnMap = false;
        AppPreferences.instance.checkState();
        AppPreferences.instance.checkState();
        showMenuButton = true;
        showHomeButton = true;
        hasMapItem = true;
        hasProfileItem = true;
        hasQuestionsItem = false;
        // Size class from the screen in dp: 411 × 731 stays class 0 (45 dp buttons, 6 dp spacing),
        // 600 × 960 becomes class 1, and 800 × 1280 becomes class 2, both with 80 dp buttons.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float widthPixels = metrics.widthPixels;
        float density = metrics.density;
        float widthDp = widthPixels / density;
        float heightDp = metrics.heightPixels / density;
        toolbarButtonSize = 45.0F;
        toolbarButtonPadding = 5.0F;
        AppData.getInstance().setSmallDevice(true);
        if (widthDp >= 800.0F && heightDp >= 800.0F) {
            toolbarButtonSize = 80.0F;
            toolbarButtonPadding = 26.0F;
            screenSizeClass = 2;
            AppData.getInstance().setSmallDevice(false);
            gridSpacingDp = 12;
        } else if (widthDp > 500.0F && heightDp > 500.0F) {
            toolbarButtonSize = 80.0F;
            toolbarButtonPadding = 26.0F;
            screenSizeClass = 1;
            gridSpacingDp = 10;
        }
        // At density 3, 6 dp spacing gives 18 px.
        gridSpacingPx = (int) (gridSpacingDp * metrics.density);
        // The same condition decides the unregister in onDestroy, so registration and
        // unregistration stay paired.
        if (!(this instanceof HotelInfoInformationActivity) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BusHolder.getBus().register(this);
        }
        updateBeaconButton();
    }

    /**
     * Undoes onCreate's registrations and stops the progress poll before the views go away.
     */
    @Override
    public void onDestroy() {
        if (!(this instanceof HotelInfoInformationActivity) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BusHolder.getBus().unregister(this);
        }
        // Every screen but the start page clears the stored last page id.
        if (!(this instanceof HotelInfoStartPageActivity)) {
            AppPreferences.instance.setLastPageIdValue(null);
        }
        BeaconManager2.removeListener(beaconListener);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        AppData.getInstance().setSingleBeaconActivityRunning(false);
        super.onDestroy();
    }

    /**
     * Checks for a data refresh, applies the background once, sets the toolbar height (button size
     * on small screens, 1.4 times it on others, so 80 dp gives 112 dp), refreshes the play button
     * and bottom bar, and points the command engine at this activity.
     */
    @Override
    public void onStart() {
        checkAppDataUpdate();
        super.onStart();
        applyBackground();
        LinearLayout container = toolbarContainer;
        if (container != null) {
            LinearLayout.LayoutParams params;
            if (screenSizeClass == 0) {
                int height = dpToPx((int) toolbarButtonSize);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            } else {
                double buttonSize = toolbarButtonSize;
                int height = dpToPx((int) (buttonSize * 1.4));
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            }
            container.setLayoutParams(params);
        }
        updatePlayButton();
        updateBottomBar(null);
        EngineHolder commandCenter = EngineHolder.getInstance();
        if (commandCenter != null) {
            // The engine is cleared before the new listener is set, so commands reach only the
            // screen now in front.
            commandCenter.setEngine(null);
            try {
                commandCenter.setEngine(new ServiceCommandListener(this));
            } catch (Exception e) {
                Logger2.error("AGActionBarActivity", "Exception!!!", e);
            }
        }
    }

    /**
     * Shows the download spinner and polls every 2 s while content is incomplete. The spinner
     * shows only online and when the city total is below 100 (not for the fixed destination id) or
     * the partner's load is below 100. An unparsable partner value counts as incomplete; a missing
     * one as complete.
     */
    public final void startLoadProgress() {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.spinning_wheel_image);
        final String destinationId = AppPreferences.instance.getDestinationId();
        if (progressBar != null) {
            try {
                progressBar.setIndeterminate(true);
                Integer cityTotal = AppData.getInstance().getCitiesTotalPercents().get(destinationId);
                boolean hotelIncomplete;
                if (AppPreferences.instance.getHotelId() != null) {
                    Map<String, String> map = AppPreferences.instance.getJsonMap("hotelsLoad");
                    if (map.get(AppPreferences.instance.getHotelId()) != null) {
                        try {
                            String value = map.get(AppPreferences.instance.getHotelId());
                            Objects.requireNonNull(value);
                            hotelIncomplete = Integer.parseInt(value) < 100;
                        } catch (Exception e) {
                            hotelIncomplete = true;
                        }
                    } else {
                        hotelIncomplete = false;
                    }
                } else {
                    hotelIncomplete = false;
                }
                if (AppState.isMobileDataConnected() && ((cityTotal == null || cityTotal.intValue() < 100)
                        && !destinationId.equals("6013cb190c0ab3a3829adfdc") || hotelIncomplete)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Larger spinner on bigger screens: 81 dp with 8 dp margins on class 1, 104 dp
                    // with 10 dp margins on class 2.
                    if (screenSizeClass == 1) {
                        progressBar.getLayoutParams().height = (int) (displayMetrics.density * 81.0F);
                        progressBar.getLayoutParams().width = (int) (displayMetrics.density * 81.0F);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
                        float density = displayMetrics.density;
                        layoutParams.rightMargin = (int) (density * 8.0F);
                        layoutParams.topMargin = (int) (density * 8.0F);
                    } else if (screenSizeClass == 2) {
                        progressBar.getLayoutParams().height = (int) (displayMetrics.density * 104.0F);
                        progressBar.getLayoutParams().width = (int) (displayMetrics.density * 104.0F);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
                        float density = displayMetrics.density;
                        layoutParams.rightMargin = (int) (density * 10.0F);
                        layoutParams.topMargin = (int) (density * 10.0F);
                    }
                    // Only one poll runs; a second call while it is running just leaves it going.
                    if (progressTimer == null) {
                        progressTimer = new Timer();
                        // First run at once, then every 2000 ms; each run hops to the UI thread
                        // before touching views.
                        progressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                AGActionBarActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, String> citiesViewMode = AppPreferences.instance.getJsonMap("citiesViewMode");
                                        int cityPercent = 0;
                                        boolean hasCityPercent = false;
                                        if (citiesViewMode.get(destinationId) != null) {
                                            String mode = citiesViewMode.get(destinationId);
                                            Objects.requireNonNull(mode);
                                            // Mode "online" has no percentage, so the city does
                                            // not count toward stopping.
                                            if (!mode.equals("online")) {
                                                boolean parsed;
                                                try {
                                                    String value = citiesViewMode.get(destinationId);
                                                    Objects.requireNonNull(value);
                                                    cityPercent = Integer.parseInt(value);
                                                    parsed = true;
                                                } catch (Exception e) {
                                                    parsed = false;
                                                }
                                                if (parsed) {
                                                    try {
                                                        AGActionBarActivity activity = AGActionBarActivity.this;
                                                        if (activity.cityProgressText != null) {
                                                            String text = String.format(activity.getString(R.string.loaded_percent),
                                                                    "" + cityPercent);
                                                            // At 100 the finished text is shown without a
                                                            // percent sign, the icon changes, and sights are
                                                            // cached; below 100, for example 45, it shows the
                                                            // loading text with "45%".
                                                            if (cityPercent >= 100) {
                                                                text = String.format(AGActionBarActivity.this.getString(R.string.loaded_percent_2),
                                                                        "");
                                                            }
                                                            String withPercent = text + "%";
                                                            String shown = cityPercent < 100 ? withPercent : text;
                                                            AGActionBarActivity.this.cityProgressText.setText(shown);
                                                            AGActionBarActivity.this.cityProgressText.invalidate();
                                                            if (cityPercent >= 100) {
                                                                ImageView icon = AGActionBarActivity.this.cityProgressIcon;
                                                                if (icon != null) {
                                                                    icon.setImageResource(R.drawable.delete2);
                                                                    AppData.getInstance().cacheSights();
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {}
                                                    hasCityPercent = true;
                                                } else {
                                                    cityPercent = 0;
                                                }
                                            }
                                        }
                                        String hotelId = AppPreferences.instance.getHotelId();
                                        int hotelPercent = 0;
                                        boolean hasHotelPercent = false;
                                        if (hotelId != null) {
                                            Map<String, String> hotelsLoad = AppPreferences.instance.getJsonMap("hotelsLoad");
                                            if (hotelsLoad.get(hotelId) != null) {
                                                boolean parsed;
                                                try {
                                                    String value = hotelsLoad.get(hotelId);
                                                    Objects.requireNonNull(value);
                                                    hotelPercent = Integer.parseInt(value);
                                                    parsed = true;
                                                } catch (Exception e) {
                                                    parsed = false;
                                                }
                                                if (parsed) {
                                                    try {
                                                        AGActionBarActivity activity = AGActionBarActivity.this;
                                                        if (activity.hotelProgressText != null) {
                                                            // The partner text always ends with "%", also at
                                                            // 100.
                                                            String text = String.format(activity.getString(R.string.loaded_percent),
                                                                    "" + hotelPercent);
                                                            String shown = (hotelPercent >= 100
                                                                    ? String.format(AGActionBarActivity.this.getString(R.string.loaded_percent_2),
                                                                    "" + hotelPercent) : text) + "%";
                                                            AGActionBarActivity.this.hotelProgressText.setText(shown);
                                                            AGActionBarActivity.this.hotelProgressText.invalidate();
                                                            // A finished partner hides its progress layout, or
                                                            // swaps its icon when there is no layout.
                                                            if (hotelPercent >= 100) {
                                                                AGActionBarActivity current = AGActionBarActivity.this;
                                                                LinearLayout layout = current.hotelProgressLayout;
                                                                if (layout != null) {
                                                                    layout.setVisibility(View.GONE);
                                                                    AGActionBarActivity.this.hotelProgressLayout.invalidate();
                                                                } else {
                                                                    ImageView icon = current.hotelProgressIcon;
                                                                    if (icon != null) {
                                                                        icon.setImageResource(R.drawable.delete2);
                                                                        AGActionBarActivity.this.hotelProgressIcon.invalidate();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {}
                                                    hasHotelPercent = true;
                                                }
                                            }
                                        }
                                        // Polling goes on while any known value is below 100; the
                                        // city is ignored for the fixed destination. Example: city
                                        // 100 and partner 80 keep polling. If neither value is
                                        // known, the spinner is hidden and the poll stops at once.
                                        if (hasCityPercent && hasHotelPercent) {
                                            if (cityPercent < 100 && !destinationId.equals("6013cb190c0ab3a3829adfdc") || hotelPercent < 100) {
                                                return;
                                            }
                                        } else if (hasCityPercent) {
                                            if (cityPercent < 100 && !destinationId.equals("6013cb190c0ab3a3829adfdc")) {
                                                return;
                                            }
                                        } else if (hasHotelPercent) {
                                            if (hotelPercent < 100) {
                                                return;
                                            }
                                        }
                                        progressBar.setVisibility(View.GONE);
                                        Timer timer = AGActionBarActivity.this.progressTimer;
                                        if (timer == null) {
                                            return;
                                        }
                                        timer.cancel();
                                        AGActionBarActivity.this.progressTimer = null;
                                    }
                                });
                            }
                        }, 0L, 2000L);
                    }
                } else {
                    // Nothing to load or no network: the spinner is hidden and any poll is
                    // stopped.
                    progressBar.setVisibility(View.GONE);
                    Timer timer = progressTimer;
                    if (timer != null) {
                        timer.cancel();
                        progressTimer = null;
                    }
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Updates download progress, only on the city-enter screen. Offline, any poll stops and the
     * spinner hides. Online, progress starts when the city is stored offline with a percentage
     * from 0 to 99 (not for the fixed destination) or the partner is incomplete; otherwise any
     * poll stops.
     */
    public void updateLoadProgress() {
        if (AppState.instance != null && this instanceof HotelInfoHotelAndCityEnterActivity) {
            if (!AppState.isMobileDataConnected()) {
                Timer timer = progressTimer;
                if (timer != null) {
                    timer.cancel();
                    progressTimer = null;
                    ProgressBar bar = (ProgressBar) findViewById(R.id.spinning_wheel_image);
                    if (bar != null) {
                        bar.setVisibility(View.GONE);
                    }
                }
                return;
            }
            String destinationId = AppPreferences.instance.getDestinationId();
            Map<String, String> map = AppPreferences.instance.getJsonMap("citiesViewMode");
            // Starts as true, so a chosen partner with no value, or an unparsable one, counts as
            // incomplete; only exactly 100 marks it complete.
            boolean hotelIncomplete = true;
            int cityPercent;
            boolean cityOffline;
            if (map.get(destinationId) != null) {
                String mode = map.get(destinationId);
                Objects.requireNonNull(mode);
                // A numeric mode such as "60" marks the city as offline at 60%; an unparsable
                // value leaves -1, which does not start progress.
                if (!mode.equals("online")) {
                    cityPercent = -1;
                    try {
                        String value = map.get(destinationId);
                        Objects.requireNonNull(value);
                        cityPercent = Integer.parseInt(value);
                    } catch (Exception e) {}
                    cityOffline = true;
                } else {
                    cityPercent = -1;
                    cityOffline = false;
                }
            } else {
                cityPercent = -1;
                cityOffline = false;
            }
            String hotelId = AppPreferences.instance.getHotelId();
            if (hotelId != null) {
                Map<String, String> hotelsLoad = AppPreferences.instance.getJsonMap("hotelsLoad");
                if (hotelsLoad.get(hotelId) != null) {
                    try {
                        String value = hotelsLoad.get(hotelId);
                        Objects.requireNonNull(value);
                        if (Integer.parseInt(value) == 100) {
                            hotelIncomplete = false;
                        }
                    } catch (Exception e) {}
                }
            } else {
                hotelIncomplete = false;
            }
            if (cityOffline && cityPercent < 100 && cityPercent > -1 && !destinationId.equals("6013cb190c0ab3a3829adfdc")
                    || hotelIncomplete) {
                // If the spinner layout already exists progress starts directly; otherwise
                // addSpinner inserts it and then starts progress.
                if ((LinearLayout) findViewById(R.id.spinnerLL) != null) {
                    startLoadProgress();
                } else {
                    addSpinner(getWindow().getDecorView());
                }
            } else {
                Timer timer = progressTimer;
                if (timer != null) {
                    timer.cancel();
                    progressTimer = null;
                    ProgressBar bar = (ProgressBar) findViewById(R.id.spinning_wheel_image);
                    if (bar != null) {
                        bar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Shows the current partner on a map. For the fixed destination id an external maps app opens
     * at its coordinates. In the partner's own city the in-app map is used unless the partner lies
     * outside the city map. For another city, the user confirms switching cities.
     */
    public void showPartnerOnMap(View view) {
        if (AppPreferences.instance.getHotelId() != null && AppPreferences.instance.getHotelCityId() != null) {
            String destinationId = AppPreferences.instance.getDestinationId();
            String partnerDestinationId = AppPreferences.instance.getHotelCityId();
            if (partnerDestinationId.equals("6013cb190c0ab3a3829adfdc")) {
                try {
                    LatLng location = AppData.getInstance().getHotelPoi().latLng;
                    // A geo URI with the point both as location and as query, for example
                    // "geo:48.1,11.5?q=48.1,11.5", so a pin is dropped there.
                    Uri uri = Uri.parse("geo:" + location.getLat() + "," + location.getLng() + "?q=" + location.getLat()
                            + "," + location.getLng());
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    // The intent targets the maps app package; if nothing can handle it, a toast
                    // is shown instead.
                    intent.setPackage("com.google.android.apps.maps");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        showToast("Google Maps not found");
                    }
                } catch (Exception e) {
                    Logger2.error("AGActionBarActivity", "Exception!!!", e);
                    showToast(getResources().getString(R.string.something_went_wrong));
                }
                return;
            }
            if (destinationId.equals(partnerDestinationId)) {
                if (AppData.getInstance().getDestination() != null) {
                    List<MapArea> maps = AppData.getInstance().getDestination().getMaps();
                    // Only the first city map's bounding box is checked.
                    if (maps != null && maps.size() > 0 && maps.get(0) != null) {
                        LatLng location = AppData.getInstance().getHotelPoi().latLng;
                        double lat = location.getLat();
                        double lng = location.getLng();
                        BoundingBox boundingBox = maps.get(0).getBoundingBox();
                        // The bounds are strict, so a point exactly on an edge counts as outside
                        // and opens the external map.
                        if (!(lng < boundingBox.getEast()) || !(lng > boundingBox.getWest())
                                || !(lat < boundingBox.getNorth()) || !(lat > boundingBox.getSouth())) {
                            try {
                                Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng);
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                intent.setPackage("com.google.android.apps.maps");
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    showToast("Google Maps not found");
                                }
                            } catch (Exception e) {
                                Logger2.error("AGActionBarActivity", "Exception!!!", e);
                                showToast(getResources().getString(R.string.something_went_wrong));
                            }
                            return;
                        }
                    }
                }
                // Offline, the in-app map needs the city fully downloaded ("100"), as in openMap.
                if (!AppState.isMobileDataConnected()) {
                    Map<String, String> map = AppPreferences.instance.getJsonMap("citiesViewMode");
                    if (map.get(destinationId) == null) {
                        showToast(getResources().getString(R.string.network_unavailable));
                        return;
                    }
                    String mode = map.get(destinationId);
                    Objects.requireNonNull(mode);
                    if (!mode.equals("100")) {
                        showToast(getResources().getString(R.string.network_unavailable));
                        return;
                    }
                }
                // The map zooms to the partner's POI; openedPartnerMap records that it was opened
                // for the partner.
                Map<String, Object> map = new HashMap<>();
                map.put("zoomToPoi", Boolean.TRUE);
                map.put("poiId", AppData.getInstance().getHotelPoi().getId());
                map.put("key_route_id", 0);
                openedPartnerMap = true;
                openActivity(".FastMapActivity", map);
            } else {
                String cityName = "";
                // If the city is unknown, the city list is loaded from placesCache.json under
                // CITIES_MONITOR, so no other loader replaces it at the same time.
                City cityInfoById = AppData.getInstance().getCityInfoById(partnerDestinationId);
                if (cityInfoById == null) {
                    synchronized (AppData.CITIES_MONITOR) {
                        File file = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
                        if (file.exists()) {
                            try {
                                FileInputStream stream = new FileInputStream(file);
                                AppData.getInstance()
                                        .setCitiesInfo(ResourceProvider.getInstance()
                                        .parseJson(stream, CitiesContainer.class));
                                cityInfoById = AppData.getInstance().getCityInfoById(partnerDestinationId);
                            } catch (Exception e) {
                                Logger2.error("AGActionBarActivity", "Exception!!!", e);
                            }
                        }
                    }
                }
                // An unknown city gives an empty name in the message.
                String shownCityName = cityInfoById != null ? cityInfoById.getName() : cityName;
                AGActionBarActivity activity = this;
                Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, null,
                        getString(R.string.city_will_be_changed, shownCityName),
                        getString(R.string.going_on),
                        getString(R.string.cancel), (dialogInterface, which) -> {
                    AppData.getInstance().setSplashForMainPage(true);
                    Intent intent = new Intent(activity, HotelInfoStartPageActivity.class);
                    // The start page receives a deep link naming the partner's destination and
                    // asking for the partner location.
                    intent.setData(GeneralUtils.parseUri("mobileapp?destination_" + partnerDestinationId + "_poi_hotel_location"));
                    activity.startActivity(intent);
                }, DefaultClickListener.firstInstance, R.layout.alert_dialog_3);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Sets the bottom bar buttons and spaces them to fit the count shown. It is synchronized so
     * two calls cannot interleave their visibility and padding changes. If the bar is absent
     * nothing happens, and all six buttons must be found for anything to change.
     */
    public synchronized void updateBottomBar(Map<String, String> partnersData) {
        if (findViewById(R.id.bottom_toolbar) == null) {
            return;
        }
        LinearLayout servicesLayout = (LinearLayout) findViewById(R.id.bottom_services_LL);
        LinearLayout emergencyLayout = (LinearLayout) findViewById(R.id.bottom_emergency_LL);
        LinearLayout showOnMapLayout = (LinearLayout) findViewById(R.id.show_cp_on_map_LL);
        LinearLayout citiesLayout = (LinearLayout) findViewById(R.id.bottom_cities_list_LL);
        LinearLayout partnersLayout = (LinearLayout) findViewById(R.id.bottom_loaded_partners_LL);
        LinearLayout chatLayout = (LinearLayout) findViewById(R.id.bottom_chat_LL);
        Activity activity = hostActivity;
        // Buttons missing from this activity are looked up in hostActivity, for screens whose bar
        // lives in another activity.
        if (activity != null && (chatLayout == null || emergencyLayout == null || showOnMapLayout == null
                || servicesLayout == null || citiesLayout == null || partnersLayout == null)) {
            servicesLayout = (LinearLayout) activity.findViewById(R.id.bottom_services_LL);
            emergencyLayout = (LinearLayout) hostActivity.findViewById(R.id.bottom_emergency_LL);
            showOnMapLayout = (LinearLayout) hostActivity.findViewById(R.id.show_cp_on_map_LL);
            citiesLayout = (LinearLayout) hostActivity.findViewById(R.id.bottom_cities_list_LL);
            partnersLayout = (LinearLayout) hostActivity.findViewById(R.id.bottom_loaded_partners_LL);
            chatLayout = (LinearLayout) hostActivity.findViewById(R.id.bottom_chat_LL);
        }
        if (chatLayout != null && emergencyLayout != null && showOnMapLayout != null && servicesLayout != null
                && citiesLayout != null && partnersLayout != null) {
            // A caller may pass fresh partner data; otherwise the stored map is read.
            Map<String, String> data = partnersData != null ? partnersData : AppPreferences.instance.getJsonMap("partnersData");
            int visibleCount;
            // Cities is shown everywhere but on the start page, and starts the visible count.
            if (!(this instanceof HotelInfoStartPageActivity)) {
                citiesLayout.setVisibility(View.VISIBLE);
                citiesLayout.invalidate();
                visibleCount = 1;
            } else {
                visibleCount = 0;
            }
            Node nodeById;
            // The emergency button is hidden on an emergency node, since the user is already
            // there.
            if (nodeId != null && (nodeById = AppData.getInstance().getNodeById(nodeId)) != null && nodeById.getSlug() != null
                    && nodeById.getSlug().contains("emergency")) {
                emergencyLayout.setVisibility(View.GONE);
            } else {
                emergencyLayout.setVisibility(View.VISIBLE);
                visibleCount++;
            }
            emergencyLayout.invalidate();
            // Partners needs at least one stored partner and is hidden on the history screen.
            if (this instanceof HotelInfoPartnersHistoryActivity || data.isEmpty()) {
                partnersLayout.setVisibility(View.GONE);
            } else {
                partnersLayout.setVisibility(View.VISIBLE);
                visibleCount++;
            }
            partnersLayout.invalidate();
            showOnMapLayout.setVisibility(View.GONE);
            // With services hidden, show-on-map is offered on partner service or information
            // screens that have a usable partner location.
            if (!showServicesButton) {
                servicesLayout.setVisibility(View.GONE);
                if (this instanceof HotelInfoServicesActivity && ((HotelInfoServicesActivity) this).isHotelMode()
                        || this instanceof HotelInfoInformationActivity && ((HotelInfoInformationActivity) this).isHotelNode()) {
                    boolean hasLocation;
                    try {
                        LatLng location = AppData.getInstance().getHotelPoi().latLng;
                        if (location != null) {
                            double lat = location.getLat();
                            double lng = location.getLng();
                            // A location counts only if at least one coordinate is not within
                            // 0.0001 of zero: (0, 0) has none, (0, 11.5) has one.
                            hasLocation = !(Math.abs(lat - 0.0) < 0.0001) || !(Math.abs(lng - 0.0) < 0.0001);
                        } else {
                            hasLocation = false;
                        }
                    } catch (Exception e) {
                        hasLocation = false;
                    }
                    if (hasLocation) {
                        showOnMapLayout.setVisibility(View.VISIBLE);
                        visibleCount++;
                    }
                }
            } else {
                servicesLayout.setVisibility(View.VISIBLE);
                visibleCount++;
            }
            // Chat is always hidden here; it still gets padding below.
            chatLayout.setVisibility(View.GONE);
            // The base padding is already in px.
            int basePadding = (int) getResources().getDimension(R.dimen.btb_left_right_pad);
            int orientation = getResources().getConfiguration().orientation;
            // Side padding is btb_left_right_pad times a factor set by size class, orientation
            // and visible count. Example: a small portrait screen with 3 buttons uses
            // 2.0, and with 4 it uses 1.4. With 1 button, or 5 or more, it stays 1.0. Small
            // landscape uses 2.6.
            float factor = 1.0F;
            if (screenSizeClass == 0) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (visibleCount == 4) {
                        factor = 1.4F;
                    } else if (visibleCount == 3) {
                        factor = 2.0F;
                    } else if (visibleCount == 2) {
                        factor = 2.4F;
                    }
                    AppPreferences.instance.getCurrentLanguage().toLowerCase().equals("ru");
                } else {
                    factor = 2.6F;
                }
            } else if (screenSizeClass != 1) {
                if (screenSizeClass == 2) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (visibleCount < 5) {
                            factor = 1.6F;
                        }
                    } else {
                        factor = 2.1F;
                    }
                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (visibleCount < 5) {
                    factor = 1.7F;
                }
            } else {
                factor = 2.6F;
            }
            // 3 dp top padding on every button but chat.
            int topPadding = (int) (displayMetrics.density * 3.0F);
            int sidePadding = (int) (basePadding * factor);
            servicesLayout.setPadding(sidePadding, topPadding, sidePadding, 0);
            emergencyLayout.setPadding(sidePadding, topPadding, sidePadding, 0);
            showOnMapLayout.setPadding(sidePadding, topPadding, sidePadding, 0);
            citiesLayout.setPadding(sidePadding, topPadding, sidePadding, 0);
            partnersLayout.setPadding(sidePadding, topPadding, sidePadding, 0);
            chatLayout.setPadding(sidePadding, 0, sidePadding, 0);
        }
    }

    /**
     * Loads the destination logo from the downloaded city files, or null if it cannot be found,
     * read or decoded. The name is taken from the first destination logo, or the stored
     * destination image, with "mobile" swapped for "tablet" and only the part after the last slash
     * kept: "img/logo-mobile.png" becomes "logo-tablet.png" in city_<id>.
     */
    public Drawable loadDestinationLogo() {
        try {
            String logoUrl;
            if (AppData.getInstance().getDestination() != null
                    && AppData.getInstance().getDestination().getLogo() != null) {
                String[] logo = AppData.getInstance().getDestination().getLogo();
                if (logo != null && logo.length > 0) {
                    logoUrl = logo[0];
                } else {
                    logoUrl = null;
                }
            } else {
                logoUrl = AppPreferences.instance.getDestinationImage();
            }
            if (logoUrl != null && !logoUrl.isEmpty()) {
                String storagePath = AppState.getStoragePath();
                String separator = File.separator;
                String cityDir = storagePath + separator + "city_" + AppPreferences.instance.getDestinationId();
                // Without the city's folder nothing has been downloaded, so there is no file to
                // read.
                if (!new File(cityDir).exists()) {
                    return null;
                }
                // replace changes every "mobile" in the string, including those in folder names,
                // before the path is cut.
                String fileName = logoUrl.replace("mobile", "tablet");
                int slashIndex = fileName.lastIndexOf("/");
                // A slash at index 0 is not cut, so "/logo.png" keeps its slash.
                if (slashIndex > 0) {
                    slashIndex++;
                    fileName = fileName.substring(slashIndex);
                }
                File file = new File(cityDir + separator + fileName);
                if (file.exists() && !file.isDirectory() && file.canRead()) {
                    Drawable drawable = GeneralUtils.decodeDrawableScaled("", new FileInputStream(file), 0, 0);
                    if (drawable != null) {
                        return drawable;
                    }
                }
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Posts the map as a flat JSON object to the remote log endpoint.
     */
    public static void sendAnylog(Map<String, String> map) {
        // An empty map sends nothing.
        if (map.isEmpty()) {
            return;
        }
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            boolean first = true;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!first) {
                    builder.append(",");
                }
                first = false;
                // JSONObject.quote escapes and quotes each key and value, so a map {a=1} becomes
                // {"a":"1"}.
                builder.append(JSONObject.quote(entry.getKey()));
                builder.append(":");
                builder.append(JSONObject.quote(entry.getValue()));
            }
            String body = builder.append("}").toString();
            OutputStream stream = null;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                URL url = new URL("https://brand-one.example/rest/site/anylog");
                // Lifts StrictMode checks for the calling thread, so the request is not rejected
                // when this runs on the main thread.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.addRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                stream = connection.getOutputStream();
                stream.write(body.getBytes());
                stream.flush();
                // Getting the response stream waits for the server's reply; an error status throws
                // and is logged.
                inputStream = connection.getInputStream();
            } catch (Exception e) {
                Logger2.error("AGActionBarActivity", "Exception!!!", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {}
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
        } catch (Exception e) {
            Logger2.error("AGActionBarActivity", "Exception!!!", e);
        }
    }

    /**
     * Restarts or runs the data update when it has stalled. It acts only when updates are on, the
     * last database timestamp check was over 420,000 ms (7 minutes) ago, and the last call over
     * 30,000 ms ago. Example: last check 8 minutes ago and last call 40 s ago go ahead.
     */
    public static void checkAppDataUpdate() {
        if (!AppData.getInstance().getAppDataUpdate()) {
            return;
        }
        try {
            long timeOfLastCheckOfDbTimestamp = AppData.getInstance().getTimeOfLastCheckOfDbTimestamp();
            long currentTimeMillis = System.currentTimeMillis();
            if (timeOfLastCheckOfDbTimestamp > 0L && currentTimeMillis - timeOfLastCheckOfDbTimestamp > 420000L
                    && currentTimeMillis - AppData.getInstance().getTimeOfLastCall() > 30000L) {
                AppData.getInstance().setTimeOfLastCall(currentTimeMillis);
                // If the last update cycle is also over 7 minutes old, the cycle is cleared,
                // stopped and started again; otherwise an online device runs one update at once.
                if (currentTimeMillis - AppData.getInstance().getTimeOfLastCycle() > 420000L) {
                    AppData.getInstance().clearAppDataUpdateHandler();
                    AppData.getInstance().stopAppDataUpdate();
                    AppData.getInstance().startAppDataUpdate();
                } else if (AppState.isMobileDataConnected()) {
                    AppData.getInstance().synchronizedAppDataUpdate();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Whether notifications on a channel can show. False when the app's notifications are off. On
     * Android O and above, a missing channel counts as enabled and importance 0, IMPORTANCE_NONE,
     * as blocked; below O only the app setting counts.
     */
    public static boolean isNotificationChannelEnabled(Context context, String channelId) {
        boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (notificationsEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = ((NotificationManager) context.getSystemService("notification"))
                        .getNotificationChannel(channelId);
                if (notificationChannel == null) {
                    return true;
                }
                return notificationChannel.getImportance() != 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets the title and shrinks it if it no longer fits; nothing happens before setupToolbar has
     * found the title view.
     */
    public void setToolbarTitle(String title) {
        TextView titleView = this.toolbarTitle;
        if (titleView != null) {
            titleView.setText(title);
            adjustTitleSize();
        }
    }

    /**
     * True when the node has at least one landscape background image.
     */
    public boolean hasHorizontalBackground(Node node) {
        if (node == null) {
            return false;
        }
        return node.getBgHorizontal() != null && node.getBgHorizontal().length > 0;
    }

    /**
     * Shows pause while background music plays and play otherwise, using the inverted icons for
     * style 0 and the alternate set for other styles.
     */
    public void updatePlayButton() {
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view == null) {
            return;
        }
        view.setImageResource(toolbarStyle == 0
                ? AppData.getInstance().isBackroundMusicPlaying()
                ? R.drawable.ic_pause_invert_wrapper
                : R.drawable.ic_play_invert_wrapper
                : AppData.getInstance().isBackroundMusicPlaying()
                ? R.drawable.media_pause_trans
                : R.drawable.play_circle_white_shadow);
    }

    /**
     * True when the node has at least one portrait background image.
     */
    public boolean hasVerticalBackground(Node node) {
        if (node == null) {
            return false;
        }
        return node.getBgVertical() != null && node.getBgVertical().length > 0;
    }

    public String formatDate(Long time) {
        return null;
    }

    /**
     * The three gallery colour getters read the background node; each returns null when there is
     * no node id or the node is unknown.
     */
    public String getGalleryBgColor() {
        if (backgroundNodeId != null) {
            Node nodeById = AppData.getInstance().getNodeById(backgroundNodeId);
            if (nodeById != null) {
                return nodeById.getGalleryBGColor();
            }
        }
        return null;
    }

    public String getGalleryFontColor() {
        if (backgroundNodeId != null) {
            Node nodeById = AppData.getInstance().getNodeById(backgroundNodeId);
            if (nodeById != null) {
                return nodeById.getGalleryFontColor();
            }
        }
        return null;
    }

    public String getGalleryGradientColor() {
        if (backgroundNodeId != null) {
            Node nodeById = AppData.getInstance().getNodeById(backgroundNodeId);
            if (nodeById != null) {
                return nodeById.getGalleryGradientBGColor();
            }
        }
        return null;
    }

    /**
     * Rounds to the nearest pixel: 45 dp at density 2.625 is 118.125 + 0.5, truncated to 118.
     */
    public int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Grid layout for the current orientation: portrait has 1 column on small screens and 2
     * otherwise; landscape has 2 on small screens and 3 otherwise.
     */
    public GridMetrics getGridMetrics() {
        displayMetrics = getResources().getDisplayMetrics();
        GridMetrics metrics = new GridMetrics();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenSizeClass == 0) {
                metrics.columnCount = 1;
            } else {
                metrics.columnCount = 2;
            }
        } else if (screenSizeClass != 0) {
            metrics.columnCount = 3;
        } else {
            metrics.columnCount = 2;
        }
        float width = displayMetrics.widthPixels;
        int spacing = gridSpacingPx;
        // Cell width in px leaves spacing around cells: 1080 px with 18 px spacing and 2 columns
        // gives (1080 − 18) / 2 − 18 = 513.
        metrics.cellWidth = (width - spacing) / metrics.columnCount - spacing;
        return metrics;
    }

    /**
     * Resolves the string in the app's chosen language rather than the system one.
     */
    public final String getLocalizedString(int resId) {
        return ResourceProvider.getInstance().getPackageLocaleResource(getApplicationContext(), resId);
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    /** The loaded partner's own background picture; null without a partner or picture. */
    public Drawable getCustomBackground() {
        String[] background = AppData.getInstance().getHotelInfo() != null ? AppData.getInstance().getHotelInfo().getBackground() : null;
        return background != null && background.length > 0 ? AppData.getInstance().getImageByName(background[0]) : null;
    }

    /**
     * Opens the offers root node with isOffersNode set in its params, so screens below it know
     * they are offers. Returns false when no offers root is known or its node is missing.
     */
    public boolean openOffers(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && view != null) {
            view.startAnimation(clickAnimation);
        }
        String offersRootNodeId = AppData.getInstance().getOffersRootNodeId();
        if (offersRootNodeId != null && !offersRootNodeId.isEmpty()) {
            Node nodeById = AppData.getInstance().getNodeById(offersRootNodeId);
            if (nodeById != null) {
                if (nodeById.getParams() == null) {
                    nodeById.setParams(new HashMap<>());
                }
                nodeById.getParams().put("isOffersNode", Boolean.TRUE);
                openNode(nodeById);
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the beacon button on the UI thread, so it may be called from a beacon callback; the
     * view is looked up again in case setupToolbar has not run yet.
     */
    public final void hideBeaconButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AGActionBarActivity activity = AGActionBarActivity.this;
                activity.beaconButton = activity.findViewById(R.id.beaconLL);
                View button = AGActionBarActivity.this.beaconButton;
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides the service list without calling hideHelp, unlike toggleServiceList.
     */
    public void hideServiceList() {
        FrameLayout container = (FrameLayout) findViewById(R.id.serviceListContainer);
        Fragment fragment = this.serviceListFragment;
        if (fragment != null && fragment.getView() != null && container != null) {
            this.serviceListFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Opens the visitors list read-only.
     */
    public void openMyVisitors() {
        Intent intent = new Intent(this, MyVisitorsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("edit_mode_key", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Writes into the node's params the background node a child screen should use, and the offers
     * flag. The node's own id is used when it has background images or gallery colours; otherwise
     * this screen's backgroundNodeId is passed on. Params are created if missing.
     */
    public void prepareNodeParams(Node node) {
        String background = backgroundNodeId;
        if (hasHorizontalBackground(node) || hasVerticalBackground(node)) {
            background = node.getId();
        }
        if (node.getGalleryBGColor() != null || node.getGalleryFontColor() != null
                || node.getGalleryGradientBGColor() != null) {
            background = node.getId();
        }
        if (node.getParams() == null) {
            node.setParams(new HashMap<>());
        }
        node.getParams().put("backgroundNodeId", background);
        // The offers flag is passed on from this screen, or set when the node is the offers root.
        if (isOffersNode || node.getId().equals(AppData.getInstance().getOffersRootNodeId())) {
            node.getParams().put("isOffersNode", Boolean.TRUE);
        }
    }

    /**
     * Flips the music state, tells the route controller, and redraws the play button.
     */
    public void toggleBackgroundMusic() {
        AppData.getInstance().setBackroundMusicPlaying(!AppData.getInstance().isBackroundMusicPlaying());
        RouteController.getInstance().dispatch(new MusicEvent(true, "poi"));
        updatePlayButton();
    }

    /**
     * Shows the booking button only for a partner document whose external reference type matches
     * one fixed value; a missing type becomes the string "null" and never matches.
     */
    public void showBnbButton(AppDataContainer container) {
        HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
        if (hotelInfoDoc != null && hotelInfoDoc.params != null
                && ("" + container.hotelInfoDoc.params.get("externalRefType")).equals("airbnb")) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.bnb_toolbarLL);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapts the show-on-map card to larger screens: 60 dp height, grid-spacing margins on the top
     * and sides, and larger text (26 on class 2, 24 on class 1). Small screens only lose the
     * bottom margin; the start page is left alone.
     */
    public void setupShowOnMapButton() {
        if (!(this instanceof HotelInfoStartPageActivity)) {
            CardView view = (CardView) findViewById(R.id.buttonShowOnMapCV);
            if (view != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    view.setRadius(0.0F);
                }
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (screenSizeClass > 0) {
                    view.getLayoutParams().height = (int) (displayMetrics.density * 60.0F);
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                        int spacing = gridSpacingPx;
                        params.leftMargin = spacing;
                        params.topMargin = spacing;
                        params.rightMargin = spacing;
                        params.bottomMargin = 0;
                        view.requestLayout();
                    }
                    TextView text = (TextView) findViewById(R.id.buttonShowOnMapTV);
                    text.setTextSize(26.0F);
                    if (screenSizeClass == 1) {
                        text.setTextSize(24.0F);
                    }
                } else if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                    view.requestLayout();
                }
            }
        }
    }

    /**
     * Shrinks the title when the text plus 5 px is wider than the title's layout width. Small
     * screens reset to 16 on one line and shrink to 13; classes 1 and 2 keep their size and shrink
     * to 19 or 24. Shrinking also allows two lines. Example: a 410 px title measuring 430 px
     * shrinks.
     */
    public void adjustTitleSize() {
        float textSize;
        if (screenSizeClass == 0 && !this.toolbarTitle.getText().toString().isEmpty()) {
            this.toolbarTitle.setTextSize(16.0F);
            this.toolbarTitle.setMaxLines(1);
            Paint paint = new Paint();
            paint.setTextSize(this.toolbarTitle.getTextSize());
            if (!(this.toolbarTitle.getLayoutParams().width < paint.measureText(this.toolbarTitle.getText().toString()) + 5.0F)) {
                return;
            }
            textSize = 13.0F;
        } else {
            if (this.toolbarTitle.getText().toString().isEmpty()) {
                return;
            }
            if (screenSizeClass == 1) {
                Paint paint = new Paint();
                paint.setTextSize(this.toolbarTitle.getTextSize());
                if (!(this.toolbarTitle.getLayoutParams().width < paint.measureText(this.toolbarTitle.getText().toString()) + 5.0F)) {
                    return;
                }
                textSize = 19.0F;
            } else {
                if (screenSizeClass != 2) {
                    return;
                }
                Paint paint = new Paint();
                paint.setTextSize(this.toolbarTitle.getTextSize());
                if (!(this.toolbarTitle.getLayoutParams().width < paint.measureText(this.toolbarTitle.getText().toString()) + 5.0F)) {
                    return;
                }
                textSize = 24.0F;
            }
        }
        this.toolbarTitle.setTextSize(textSize);
        this.toolbarTitle.setMaxLines(2);
    }

    public void goToChat(View view) {
        if (view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.startAnimation(clickAnimation);
        }
        startActivity(new Intent(this, ChatStartActivity.class));
    }

    /**
     * Opens the main activity with goal "hotel", clearing screens above it.
     */
    public void goToHotelServices(View view) {
        Intent intent = new Intent(this, AGApplication.mainActivityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("goal", "hotel");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void goToPartnersHistoryActivity(View view) {
        if (view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.startAnimation(clickAnimation);
        }
        startActivity(new Intent(this, HotelInfoPartnersHistoryActivity.class));
    }

    /**
     * Sets the screen background from its IconProvider icon once; a null icon leaves it unset, so
     * the next onStart tries again.
     */
    public void applyBackground() {
        ImageView view = (ImageView) findViewById(R.id.activityBackground);
        if (view != null && !backgroundApplied && this instanceof IconProvider) {
            Drawable drawable = ((IconProvider) this).getIcon();
            if (drawable != null) {
                view.setImageDrawable(drawable);
                backgroundApplied = true;
            }
        }
    }

    /**
     * Warns that location is off before a capture. Settings opens the system location settings
     * through locationSettingsLauncher; the other button goes on with the capture without
     * location. On dismiss, a ticked checkbox stores hideGPSDialog, so handleMediaChoice no longer
     * shows this warning.
     */
    public final void showGpsOffDialog(String mediaType, Context context) {
        // The pending capture is kept on the activity before the dialog shows.
        pendingMediaContext = context;
        pendingMediaType = mediaType;
        Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, "",
                getString(R.string.gps_off_notification_2),
                getString(R.string.menu_action_settings),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                AGActionBarActivity.this.locationSettingsLauncher.launch(intent, null);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if ("photo".equals(mediaType)) {
                    AGActionBarActivity.this.takePhoto();
                } else if ("video".equals(mediaType)) {
                    AGActionBarActivity.this.recordVideo();
                } else if ("audio".equals(mediaType)) {
                    AGActionBarActivity.this.showSoundRecorder(context);
                }
            }
        }, R.layout.alert_dialog_checkbox);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CheckBox box = (CheckBox) dialog.findViewById(R.id.dialog_check_box);
                if (box != null && box.isChecked()) {
                    AppPreferences.instance.preferences.edit().putString("hideGPSDialog", "true").commit();
                }
            }
        });
        dialog.show();
    }

    /**
     * Back from a toolbar button, with the click animation on older API levels.
     */
    public void levelUp(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.startAnimation(clickAnimation);
        }
        onBackPressed();
    }

    @Subscribe
    public void onAsyncTaskResult(TaskResult result) {}

    /**
     * Starts an audio comment. The flag is set before asking, so taps while the dialog is open are
     * ignored, and cancelling the dialog clears it. With the microphone already allowed the
     * recorder opens at once; otherwise the dialog's yes button asks through
     * AudioPermissionClickListener.
     */
    public void onClickCommentsAudioButton(View view) {
        if (mediaCaptureInProgress) {
            return;
        }
        mediaCaptureInProgress = true;
        if (hasPermissions(new String[]{"android.permission.RECORD_AUDIO"})) {
            handleMediaChoice("audio", this);
        } else {
            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithLayout(this, "", getString(R.string.microphone_access),
                    getString(android.R.string.yes), new AudioPermissionClickListener(this, this),
                    R.layout.alert_dialog_planning);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    mediaCaptureInProgress = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Finds the listener for the request code and reports all granted, all denied, or partly
     * granted with both lists, then forgets it. Codes from elsewhere are ignored. An empty result
     * array, as from an interrupted request, counts every permission as denied. Example: camera
     * granted and storage denied is a partial grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequestListener listener = permissionListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults.length > 0 && grantResults[i] == 0) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.size() == 0) {
            listener.onPermissionsGranted();
        } else if (granted.size() == 0) {
            listener.onPermissionsDenied();
        } else {
            listener.onPermissionsPartiallyGranted(denied, granted);
        }
        permissionListeners.remove(Integer.valueOf(requestCode));
    }

    /**
     * Metrics are refreshed before the subclass resume runs, so layout code then sees the current
     * rotation.
     */
    @Override
    public void onResume() {
        displayMetrics = getResources().getDisplayMetrics();
        super.onResume();
    }

    /**
     * Open menus are dismissed when the screen is hidden, so they are not left open over another
     * screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        HotelPopupMenu menu = mainMenu;
        if (menu != null) {
            menu.popupWindow.dismiss();
        }
        HotelPopupMenu languages = languageMenu;
        if (languages != null) {
            languages.popupWindow.dismiss();
        }
        AppData.getInstance().setSingleBeaconActivityRunning(false);
    }

    public void onTermsPressed(View view) {
        view.startAnimation(clickAnimation);
        Intent intent = new Intent(this, BrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showMenu", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the emergency service; if it cannot be opened, a "no objects found" toast is shown.
     */
    public void openEmergency(View view) {
        if (view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.startAnimation(clickAnimation);
        }
        if (!openService("emergency", this)) {
            showToast(getResources().getString(R.string.no_objects_found));
        }
    }

    public void openFilter(View view) {
        if (this instanceof FastMapActivity) {
            ((FastMapActivity) this).filterClicked(null);
        }
    }

    public void openServices(View view) {
        if (view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.startAnimation(clickAnimation);
        }
        toggleServiceList();
    }

    /**
     * Opens the start page marked as reached from the menu.
     */
    public void otherCity(View view) {
        if (view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.startAnimation(clickAnimation);
        }
        Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromMenu", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Records that the user stopped the music by hand when it was playing before this tap.
     */
    public void playPauseBackgroundMusic(View view) {
        AppData.getInstance().setStoppedByFinger(AppData.getInstance().isBackroundMusicPlaying());
        toggleBackgroundMusic();
    }

    /**
     * Shows a wait message; with a positive delay a Timer closes it after that many ms. The dialog
     * is returned so the caller can close it earlier.
     */
    public Dialog showWaitDialog(long dismissDelay, String message, boolean cancelable) {
        Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithLayout(this, null, message, null,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {}
        }, R.layout.transport_wait_dialog);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        if (dismissDelay > 0L) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (dialog == null) {
                        return;
                    }
                    dialog.dismiss();
                }
            }, dismissDelay);
        }
        return dialog;
    }

    /**
     * Opens the partner document's external reference URL, if it has one.
     */
    public void startBnb(View view) {
        if (view != null) {
            view.startAnimation(clickAnimation);
        }
        AppDataContainer container = AppData.getInstance().getContainer();
        if (container != null) {
            HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
            if (hotelInfoDoc != null) {
                Map<String, Object> params = hotelInfoDoc.params;
                if (params != null && params.get("externalRef") != null) {
                    openUrl((String) container.hotelInfoDoc.params.get("externalRef"));
                }
            }
        }
    }

    /**
     * Starts music only if it is not already playing, initialising the app's subsystems first if
     * needed, and records that play should be shown.
     */
    public void startBackgroundMusic() {
        if (AppData.getInstance().isBackroundMusicPlaying()) {
            return;
        }
        if (!AGApplication.initialized) {
            AGApplication.instance.initSubsystems();
        }
        toggleBackgroundMusic();
        AppData.getInstance().setShowPlay(true);
    }

    /**
     * Stops music if playing, records that play should be hidden, and hides the play button, which
     * must exist on this screen.
     */
    public void stopBackgroundMusic() {
        if (AppData.getInstance().isBackroundMusicPlaying()) {
            toggleBackgroundMusic();
        }
        if (!AGApplication.initialized) {
            AGApplication.instance.initSubsystems();
        }
        AppData.getInstance().setShowPlay(false);
        ((LinearLayout) findViewById(R.id.playLL)).setVisibility(View.GONE);
    }

    /**
     * An empty array counts as granted.
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * With search on, the title becomes the selected tags' dictionary node names joined with ", ",
     * such as "Museums, Parks".
     */
    public void updateSearchTitle() {
        if (hasSearch) {
            Iterator<PoiTagIndex> iterator = AppData.getInstance().getSelectedTags().iterator();
            String title = "";
            while (iterator.hasNext()) {
                PoiTagIndex index = iterator.next();
                if (title.isEmpty()) {
                    title = AppData.getInstance().getNodeById(index.getDictionaryNodeId()).getName();
                    continue;
                }
                title = new StringBuilder(title).append(", ").append(AppData.getInstance().getNodeById(index.getDictionaryNodeId()).getName())
                        .toString();
            }
            toolbarTitle.setText(title);
            adjustTitleSize();
        }
    }

    /**
     * Searches the view tree depth first for a RelativeLayout or FrameLayout with more than two
     * children whose parent is the ContentFrameLayout, adds the spinner at its bottom-start corner
     * and starts progress. A matching group's own children are not searched further.
     */
    public final void addSpinner(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if ((view instanceof RelativeLayout || view instanceof FrameLayout) && group.getChildCount() > 2
                    && group.getParent() != null && group.getParent() instanceof ContentFrameLayout) {
                try {
                    View spinnerView = LayoutInflater.from(this).inflate(R.layout.spinner_layout, null);
                    if (spinnerView != null) {
                        spinnerView.bringToFront();
                        group.addView(spinnerView);
                        LinearLayout layout = (LinearLayout) findViewById(R.id.spinnerLL);
                        if (layout != null) {
                            ViewGroup.MarginLayoutParams params;
                            if (view instanceof FrameLayout) {
                                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                params = frameParams;
                                // The RelativeLayout rules below give the same corner.
                                frameParams.gravity = Gravity.START | Gravity.BOTTOM;
                            } else {
                                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params = relativeParams;
                                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            }
                            layout.setLayoutParams(params);
                            startLoadProgress();
                        }
                    }
                } catch (Exception e) {}
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                addSpinner(group.getChildAt(i));
            }
        }
    }

    /**
     * Column count and cell width in px returned by getGridMetrics.
     */
    public static class GridMetrics {
        public float cellWidth;
        public int columnCount;
    }

    /**
     * Asks for the microphone permission and opens the sound recorder once it is granted.
     */
    public static class AudioPermissionClickListener implements DialogInterface.OnClickListener {
        private final AGActionBarActivity activity;
        private final Context context;

        public AudioPermissionClickListener(AGActionBarActivity activity, Context context) {
            this.activity = activity;
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Requests the microphone; once granted, the audio capture continues through
            // handleMediaChoice.
            activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionRequestListener() {
                @Override
                public void onPermissionsGranted() {
                    activity.handleMediaChoice("audio", context);
                }

                @Override
                public void onPermissionsDenied() {
                    // Denial clears the flag set by the audio button, so the buttons work again.
                    AGActionBarActivity.mediaCaptureInProgress = false;
                }
            });
        }
    }
}
