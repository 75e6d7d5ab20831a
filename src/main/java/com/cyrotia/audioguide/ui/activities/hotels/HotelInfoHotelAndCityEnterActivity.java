/*
 * Serves as the entry screen for the chosen destination and, when one is stored, the chosen hotel
 * partner, and drives downloads, prompts and image rotation from it. onCreate picks one of two
 * layouts from the "@@"-separated partner record stored under "partnersData". While the shared
 * AppData container is still being filled, onCreate clears the static dataReady flag and starts a
 * poll timer, and buttons tapped in that time only record a pending flag. finishContainerLoad then
 * replays deep links or the recorded tap, starts the slideshows, and runs the prompt chain of
 * download offer, notification question and app update check, stopping at the first step that
 * shows a dialog. onStart redraws images, titles and offline labels from preferences on every
 * return. Three main-looper handlers rotate the hotel images, the city node images and the banner
 * while their running flags are set; onPause and onStop clear those flags.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.ResourceType;
import com.cyrotia.audioguide.data.download.DMDownloadManager;
import com.cyrotia.audioguide.data.download.IDownload;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.data.sqllite.HotelDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.NotificationActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.trncic.library.DottedProgressBar;

import ads.AdvertisementManager;
import androidx.core.content.res.ResourcesCompat;
import dialogs.AlertDialogBuilder;
import app.guide.PoiItem;
import app.ui.handlers.ActivityResultHandler;
import app.ui.handlers.DestinationLogos;
import com.cyrotia.audioguide.ui.activities.hotels.FlagDialogListener;
import com.cyrotia.audioguide.ui.activities.hotels.NoOpDialogListener;
import app.ui.handlers.ShowOnMapListener;
import location.LocationManager2;
import logging.Logger2;
import app.media.GeneralUtils;
import app.prefs.AppPreferences;
import app.settings.AppState;
import images.EmptyInputStream;
import app.transport.BooleanHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

public class HotelInfoHotelAndCityEnterActivity extends TaskHostActivity
        implements ViewSwitcher.ViewFactory, ShowOnMapListener {

    private static final String LOG_TAG = "HotelInfoHotelAndCityEnterActivity";

    /**
     * Static, so its value outlives this instance and a new activity starts with whatever the last
     * one left. onCreate sets it to false only when a container fill is still running, and to true
     * only when extras arrive without the fill request; without extras it is left as it was. While
     * false, the service buttons record a pending flag and show a wait toast instead of
     * navigating.
     */
    public static boolean dataReady = true;
    /**
     * Title card over the hotel slideshow; it is hidden on creation and whenever the hotel image
     * itself is shown, and applyPartnerColors may recolor its background.
     */
    public CardView imageTitleCard;
    public TextView imageTitleView;
    public TextView cityNodesTitle;
    /**
     * From the "autoReturnToCitiesList" extra; finishContainerLoad sends the user to the start
     * page when this is set and no last page id is stored.
     */
    public boolean autoReturnToCities;
    /**
     * Set once by finishContainerLoad so the hotel slideshow, or the click handler used instead of
     * it, is wired a single time; onResume checks it but does not set it.
     */
    public boolean hotelButtonInitialized;
    /**
     * Re-entry guard for setupCityNodes; onPause and onStop clear it, so the city node panel is
     * built again on the next resume.
     */
    public boolean cityNodesLoading;
    /**
     * Set by startBanner and by onResume so the banner start runs once per visible period; onPause
     * and onStop clear it.
     */
    public boolean bannerStarted;
    public RelativeLayout cityNodesSwitchLayout;
    /**
     * Width of the city node panel in dp, computed in setupCityNodes; the title fitting multiplies
     * it by density to get pixels and subtracts a padding.
     */
    public float cityNodesWidth;
    public CardView cityLayoutCard;
    public CardView hotelLayoutCard;
    /**
     * 1 selects activity_hotel_city_enter, 2 the full-page activity_hotel_city_enter_2; layout 2
     * is chosen for the fixed destination id or when the partner record's eighth field is
     * "fullpage".
     */
    public int layoutMode;
    public RelativeLayout smallContainer;
    public CardView citySmallLogoCard;
    public CardView hotelSmallLogoCard;
    public CardView citiesSwitchCard;
    public ImageView hotelSmallLogo;
    public ImageView citySmallLogo;
    /**
     * "hotel" or "city" from the "goal" extra; onResume consumes it and opens that services
     * screen, and while it is set onCreate leaves isReady false.
     */
    public String pendingGoal;
    public TextView hotelSmallTitle;
    public LinearLayout bottomSmallContainer;
    public TextView hotelTitleView;
    public ImageSwitcher mainImageSwitcher;
    public ImageSwitcher cityNodesSwitcher;
    public ImageSwitcher specialBannerSwitcher;
    public ImageView cityLogo;
    public AppUpdateManager appUpdateManager;
    public FrameLayout splashFrame;
    public InstallStateUpdatedListener installStateListener;
    public Timer loadTimer;
    public boolean partnersDataError;
    /**
     * Moment the partner record was read in onCreate; stays null when there is no record, and
     * Calendar.after returns false for a null argument, so onStart then skips its layout re-check.
     */
    public Calendar createdAt;
    /**
     * True when the stored destination id equals one fixed id; that destination always uses layout
     * 2 and skips the city logo, city title and download prompt steps.
     */
    public boolean isSpecialCity;
    public boolean showCityInUpperContainer;
    /**
     * True when the hotel's own city id equals the same fixed id used for isSpecialCity.
     */
    public boolean isSpecialPartner;
    public GestureDetector imageGestureDetector;
    /**
     * True when the partner record's ninth field is "contain"; onCreate then shows a separate
     * background picture and a different view factory for the main image switcher.
     */
    public boolean isContainMode;
    public GestureDetector cityNodesGestureDetector;
    public Animation nextInAnimation;
    public Animation nextOutAnimation;
    public Animation prevInAnimation;
    public Animation prevOutAnimation;
    /**
     * Nodes rotated by the main (hotel) slideshow, built by startMainSlideshow with the hotel's
     * root node first when it is known; the show*MainImage methods index into it.
     */
    public ArrayList<Node> cityNodes;
    /**
     * One entry per city node image for the smaller switcher, filled by setupCityNodes from the
     * destination info document.
     */
    public ArrayList<CityNodeImage> cityNodeImages;
    public boolean backgroundSet = false;
    public boolean servicesOpening = false;
    public boolean backPressHandled = false;
    public boolean startCityInstall = false;
    /**
     * Positions inside cityNodes and cityNodeImages of the image on screen; both wrap around at
     * either end.
     */
    public int mainSlideIndex = 0;
    public int cityNodeIndex = 0;
    /**
     * Delays in milliseconds between automatic steps; -1 until the slideshow or panel setup
     * computes them.
     */
    public int mainSlideInterval = -1;
    public int cityNodeInterval = -1;
    public int bannerInterval = -1;
    /**
     * While true, the matching runnable keeps re-posting itself; once false, its next tick removes
     * pending callbacks and the chain ends.
     */
    public boolean mainSlideRunning = false;
    public boolean cityNodesRunning = false;
    public boolean bannerRunning = false;
    /**
     * When set, the main slideshow skips one automatic step and clears the flag.
     */
    public boolean mainSlidePaused = false;
    /**
     * Set by nextSlide and prevSlide so the next city node tick does not advance again right after
     * a manual step.
     */
    public boolean slideManual = false;
    /**
     * Time of the last successful color application; applyPartnerColors ignores calls within 3000
     * ms of it.
     */
    public long lastColorUpdate = 0L;
    /**
     * From the "wasSelfProtectionWarningArrived" extra; finishContainerLoad opens the reminders
     * screen once and clears it.
     */
    public boolean selfProtectionWarning = false;
    /**
     * Set when onCreate already wrote the city title; onStart then leaves the view alone but still
     * stores the name.
     */
    public boolean cityTitleSet = false;
    /**
     * City and hotel offline-download controls; onCreate also stores them in the inherited
     * progress fields, so both names refer to the same views.
     */
    public LinearLayout cityOfflineLayout;
    public TextView cityOfflineText;
    public ImageView cityOfflineImage;
    public LinearLayout partnerOfflineLayout;
    public TextView partnerOfflineText;
    public ImageView partnerOfflineImage;
    /**
     * What was asked while the container was loading; finishContainerLoad opens it.
     */
    public boolean pendingMenu;
    /**
     * Only one of these is replayed by finishContainerLoad, in the order city, hotel, banner,
     * menu; each open method clears the others when it records its own.
     */
    public boolean pendingCity;
    public boolean pendingHotel;
    public boolean pendingBanner;
    /**
     * False while a pendingGoal waits in onCreate; onResume always sets it.
     */
    public boolean isReady;
    public boolean menuOpened;
    public boolean servicesListShown;
    public boolean activityStarted;
    public Activity currentActivity;
    /**
     * Maps a few fixed hotel ids to the node their special banner opens; filled in onCreate only
     * when a hotel is stored, and also read by setupCityNodes to leave room for the banner.
     */
    public final HashMap<String, String> hotelNodeIds = new HashMap<>();
    /**
     * All three rotation handlers post to the main looper, so the runnables touch views on the UI
     * thread.
     */
    public final Handler mainSlideHandler = new Handler(Looper.getMainLooper());
    public final Runnable mainSlideRunnable = new Runnable() {
        @Override
        public void run() {
            HotelInfoHotelAndCityEnterActivity activity = HotelInfoHotelAndCityEnterActivity.this;
            // Each tick either advances or consumes the pause, then schedules the next tick
            // mainSlideInterval ms later.
            if (activity.mainSlideRunning) {
                // A manual swipe skips one automatic step
                if (activity.mainSlidePaused) {
                    activity.mainSlidePaused = false;
                } else {
                    showNextMainImage(activity);
                }
                // Removing first keeps at most one pending tick, even if the slideshow was started
                // again while a tick was queued.
                activity.mainSlideHandler.removeCallbacks(activity.mainSlideRunnable);
                activity.mainSlideHandler.postDelayed(this, activity.mainSlideInterval);
                return;
            }
            // The flag is off, so no further tick is posted and the rotation stops until something
            // posts the runnable again.
            activity.mainSlideHandler.removeCallbacks(activity.mainSlideRunnable);
        }
    };
    /**
     * Same self-rescheduling pattern for the city node panel, spaced by cityNodeInterval.
     */
    public final Handler cityNodesHandler = new Handler(Looper.getMainLooper());
    public final Runnable cityNodesRunnable = new Runnable() {
        @Override
        public void run() {
            HotelInfoHotelAndCityEnterActivity activity = HotelInfoHotelAndCityEnterActivity.this;
            // A manual step just taken counts as this tick's advance.
            if (activity.cityNodesRunning) {
                if (activity.slideManual) {
                    activity.slideManual = false;
                } else {
                    activity.showNextCityNode();
                }
                activity.cityNodesHandler.removeCallbacks(activity.cityNodesRunnable);
                activity.cityNodesHandler.postDelayed(this, activity.cityNodeInterval);
                return;
            }
            activity.cityNodesHandler.removeCallbacks(activity.cityNodesRunnable);
        }
    };
    /**
     * Same self-rescheduling pattern for the special banner, spaced by bannerInterval.
     */
    public final Handler bannerHandler = new Handler(Looper.getMainLooper());
    public final Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            HotelInfoHotelAndCityEnterActivity activity = HotelInfoHotelAndCityEnterActivity.this;
            if (activity.bannerRunning) {
                if (activity.specialBannerSwitcher != null) {
                    throw null;
                }
                activity.bannerHandler.removeCallbacks(activity.bannerRunnable);
                activity.bannerHandler.postDelayed(this, activity.bannerInterval);
                return;
            }
            activity.bannerHandler.removeCallbacks(activity.bannerRunnable);
        }
    };
    /**
     * 0 means no update flow, 1 a flexible update and 2 an immediate one; the install-state
     * listener reads it to decide between the restart dialog and completing the update.
     */
    public volatile int updateType = 0;
    /**
     * From the "refreshBasesImmediately" extra; finishContainerLoad then asks for an app data
     * update check when an update is already running.
     */
    public boolean refreshBasesNow = false;

    /**
     * Downloads the destination's bases and files in the destination language stored in
     * preferences; downloadCityOffline runs it on its own HandlerThread.
     */
    public static void downloadCityBases(String destinationId) {
        JsonRequestHelper.downloadCityBasesAndFiles(destinationId, AppPreferences.instance.getDestinationLanguage());
    }

    /**
     * Dismiss handler of the corrupt-data dialog: forgets the stored hotel and its local
     * databases, then returns to the start page.
     */
    public static void resetHotelSession(HotelInfoHotelAndCityEnterActivity activity, DialogInterface dialog) {
        // Local databases go first, and the city list is marked for reload so the next screen does
        // not reuse stale entries.
        JsonRequestHelper.removeAllLiteDbsForCityAndHotel();
        HotelInfoStartPageLoadMultiCityActivity.setCitiesReloadNeeded(true);
        // commit writes the removal synchronously, so the next activity already reads no hotel id.
        AppPreferences.instance.preferences.edit().remove("hotelId").commit();
        AppPreferences.instance.preferences.edit().remove("hotelCityId").commit();
        AppPreferences.instance.setHotelName(null);
        AppPreferences.instance.setHotelImage(null);
        AppPreferences.instance.setHotelPassword("");
        AppPreferences.instance.setHotelLanguage(Language.en.toString());
        // Resets the notifications update state that finishContainerLoad waits on.
        FirebaseService.notificationsUpdateState.set(0);
        // CLEAR_TOP drops the activities above an existing start page, and finish removes this one
        // as well.
        Intent intent = new Intent(activity, HotelInfoStartPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Success callback of the Play Core update-info request. When an update is available it asks a
     * status endpoint keyed by "<package>_<versionCode>" which kind of flow to start: status "1"
     * starts a flexible flow (request 1001) and "2" an immediate one (request 1002), each only if
     * Play allows that type. Any other status starts nothing. Every path sends an analytics map,
     * and any exception unregisters the install listener.
     */
    public static void handleUpdateInfo(HotelInfoHotelAndCityEnterActivity activity, AppUpdateInfo appUpdateInfo) {
        try {
            // versionCode is the deprecated int field of PackageInfo; it is only used to build the
            // status key and the analytics values.
            int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // For a package "a.b" at version code 57 the key is "a.b_57".
                String packageAndVersion = activity.getPackageName() + "_" + versionCode;
                ResponseData rd = HttpRequestHelper.sendGetRequest(
                        "https://updates.example/rest/site/androidUpdateStatus/" + packageAndVersion);
                // Only an HTTP 200 answer can start a flow; any other code only reaches the
                // analytics step below.
                if (rd.getCode() == 200) {
                    // A body without "appupdatestatus" makes get return null and equals throw,
                    // which lands in the outer catch.
                    if (rd.getBody().get("appupdatestatus").equals("1")) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            // updateType is set before the listener is registered so the first
                            // install-state callback already knows which flow runs.
                            activity.updateType = 1;
                            activity.appUpdateManager.registerListener(activity.installStateListener);
                            try {
                                activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE,
                                        activity, 1001);
                            } catch (Exception ex) {
                                // The flow could not start, so the listener is removed to avoid
                                // callbacks for an update that never began.
                                Logger2.error(LOG_TAG, "Exception!!!", ex);
                                activity.unregisterUpdateListener();
                            }
                        }
                    } else if (rd.getBody().get("appupdatestatus").equals("2")
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        // Immediate flow: onActivityResult closes the app if the user cancels
                        // request 1002.
                        activity.updateType = 2;
                        activity.appUpdateManager.registerListener(activity.installStateListener);
                        activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                                activity, 1002);
                    }
                }
                // Records what the update check saw, including the type finally chosen (0 when
                // none was started).
                Map<String, String> map = new HashMap<>();
                map.put("appUpdateInfo.updateAvailability()", String.valueOf(appUpdateInfo.updateAvailability()));
                map.put("versionCode", String.valueOf(versionCode));
                map.put("ResponseCode", String.valueOf(rd.getCode()));
                map.put("appupdatestatus", String.valueOf(rd.getBody().get("appupdatestatus")));
                map.put("updateType", String.valueOf(activity.updateType));
                AGActionBarActivity.sendAnylog(map);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("appUpdateInfo.updateAvailability()", String.valueOf(appUpdateInfo.updateAvailability()));
                map.put("versionCode", String.valueOf(versionCode));
                AGActionBarActivity.sendAnylog(map);
            }
        } catch (Exception ex) {
            // The message of any failure, including a failed status request, is logged under its
            // own key.
            Logger2.error(LOG_TAG, "Exception!!!", ex);
            activity.unregisterUpdateListener();
            Map<String, String> map = new HashMap<>();
            map.put("ExceptionOnSuccess:appUpdateInfo", ex.getMessage());
            AGActionBarActivity.sendAnylog(map);
        }
    }

    /**
     * Positive button of the hotel memory-check dialog: asks for the storage permission again and
     * hands the result to CityEnterPermissionListener.
     */
    public static void onStoragePermissionConfirmed(HotelInfoHotelAndCityEnterActivity activity, DialogInterface dialog,
            int which) {
        activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new CityEnterPermissionListener(activity));
    }

    /**
     * Shows the restart dialog when a flexible update finished downloading; failures while reading
     * the info are only logged.
     */
    public static void onResumeUpdateInfo(HotelInfoHotelAndCityEnterActivity activity, AppUpdateInfo appUpdateInfo) {
        try {
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                activity.showUpdateReadyDialog();
            }
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "Exception!!!", e);
        }
    }

    /**
     * Steps the main slideshow back one image, wrapping from 0 to the last node; with 3 nodes,
     * index 0 goes to 2. Position 0 shows the hotel image from preferences when the hotel has a
     * root node, any other position shows its node's image from the hotel media URLs.
     * mainSlideIndex is stored only after the image step ran without an exception, so a failure
     * keeps the old position.
     */
    public static void showPreviousMainImage(HotelInfoHotelAndCityEnterActivity mm) {
        if (mm.mainImageSwitcher != null) {
            // The wrap uses cityNodes, so this needs startMainSlideshow to have built the list.
            int index = mm.mainSlideIndex - 1;
            if (index < 0) {
                index = mm.cityNodes.size() - 1;
            }
            try {
                // The "left" animation pair is used backwards, the plain pair forwards in
                // showNextMainImage.
                mm.mainImageSwitcher.setInAnimation(mm.prevInAnimation);
                mm.mainImageSwitcher.setOutAnimation(mm.prevOutAnimation);
                Drawable d;
                // The first slide is always the hotel image itself
                if (AppData.getInstance().getHotelInfo() != null
                        && AppData.getInstance().getHotelInfo().getRootNodeId() != null && index == 0) {
                    // With an empty or missing hotel image nothing changes, yet the index still
                    // moves to 0.
                    String imageName = AppPreferences.instance.getHotelImage();
                    if (imageName != null && !imageName.isEmpty()) {
                        if (mm.imageTitleCard != null) {
                            mm.imageTitleCard.setVisibility(View.GONE);
                        }
                        // The stored name is rewritten to its tablet form, e.g. "x-mobile.jpg"
                        // becomes "x-tablet.jpg".
                        imageName = imageName.replace("mobile", "tablet");
                        d = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageName,
                                mm.mainImageSwitcher, 0, 0, mm, "", null, null, 0.0F);
                        if (d != null) {
                            mm.mainImageSwitcher.setImageDrawable(d);
                        }
                    }
                } else {
                    // Remains null when the container is missing or the image name has no media
                    // URL entry, and is passed on as null.
                    String imageUrl = null;
                    final AppDataContainer ac = AppData.getInstance().getContainer();
                    Node n = mm.cityNodes.get(index);
                    // Third element of the main images array when the node has one, else the third
                    // element of its first gallery image; the URL is the media base for that name
                    // followed by the name itself.
                    if (n.getMainImages() != null) {
                        if (ac != null) {
                            String imageName = n.getMainImages()[2];
                            if (ac.hotelMediaUrls != null && ac.hotelMediaUrls.containsKey(imageName)) {
                                imageUrl = ac.hotelMediaUrls.get(imageName) + imageName;
                            }
                        }
                    } else if (ac != null) {
                        String imageName = n.getImages().get(0)[2];
                        if (ac.hotelMediaUrls != null && ac.hotelMediaUrls.containsKey(imageName)) {
                            imageUrl = ac.hotelMediaUrls.get(imageName) + imageName;
                        }
                    }
                    d = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUrl,
                            mm.mainImageSwitcher, 0, 0, mm, "", null, null, 0.0F);
                    if (d != null) {
                        mm.mainImageSwitcher.setImageDrawable(d);
                    }
                }
                // Committed only after the image change, so an exception above leaves the position
                // unchanged.
                mm.mainSlideIndex = index;
            } catch (Exception e) {
                Logger2.error(LOG_TAG, "Exception!!!", e);
            }
        }
    }

    /**
     * Mirror of showPreviousMainImage going forward: past the last node it wraps to 0, so with 4
     * nodes index 3 goes to 0 and shows the hotel image again.
     */
    public static void showNextMainImage(HotelInfoHotelAndCityEnterActivity mm) {
        if (mm.mainImageSwitcher != null) {
            int index = mm.mainSlideIndex + 1;
            if (index > mm.cityNodes.size() - 1) {
                index = 0;
            }
            try {
                mm.mainImageSwitcher.setInAnimation(mm.nextInAnimation);
                mm.mainImageSwitcher.setOutAnimation(mm.nextOutAnimation);
                Drawable d;
                // Index 0 is the hotel image only when the hotel has a root node, which is the one
                // startMainSlideshow puts first.
                if (AppData.getInstance().getHotelInfo() != null
                        && AppData.getInstance().getHotelInfo().getRootNodeId() != null && index == 0) {
                    String imageName = AppPreferences.instance.getHotelImage();
                    if (imageName != null && !imageName.isEmpty()) {
                        if (mm.imageTitleCard != null) {
                            mm.imageTitleCard.setVisibility(View.GONE);
                        }
                        imageName = imageName.replace("mobile", "tablet");
                        d = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageName,
                                mm.mainImageSwitcher, 0, 0, mm, "", null, null, 0.0F);
                        if (d != null) {
                            mm.mainImageSwitcher.setImageDrawable(d);
                        }
                    }
                } else {
                    String imageUrl = null;
                    final AppDataContainer ac = AppData.getInstance().getContainer();
                    Node n = mm.cityNodes.get(index);
                    if (n.getMainImages() != null) {
                        if (ac != null) {
                            String imageName = n.getMainImages()[2];
                            if (ac.hotelMediaUrls != null && ac.hotelMediaUrls.containsKey(imageName)) {
                                imageUrl = ac.hotelMediaUrls.get(imageName) + imageName;
                            }
                        }
                    } else if (ac != null) {
                        String imageName = n.getImages().get(0)[2];
                        if (ac.hotelMediaUrls != null && ac.hotelMediaUrls.containsKey(imageName)) {
                            imageUrl = ac.hotelMediaUrls.get(imageName) + imageName;
                        }
                    }
                    d = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUrl,
                            mm.mainImageSwitcher, 0, 0, mm, "", null, null, 0.0F);
                    if (d != null) {
                        if (mm.mainImageSwitcher != null) {
                            mm.mainImageSwitcher.setImageDrawable(d);
                        }
                    }
                }
                // Stored after the image change, as in the backward method.
                mm.mainSlideIndex = index;
            } catch (Exception e) {
                Logger2.error(LOG_TAG, "Exception!!!", e);
            }
        }
    }

    /**
     * Restarts the stored hotel's download polling: it needs network, a hotel id and ready data,
     * then cancels the hotel's existing poll timer, drops its cached percent, shows the cancel
     * icon and lets startTimerForHotel begin a fresh timer. finishContainerLoad calls it when
     * "hotelsLoad" holds an unfinished percent.
     */
    public final void cancelHotelDownload() {
        if (!AppState.isNetworkAvailable()) {
            HotelInfoUtils.showStringToast(this, R.string.network_unavailable);
            return;
        }
        String hotelId = AppPreferences.instance.getHotelId();
        if (hotelId == null) {
            return;
        }
        if (!dataReady) {
            return;
        }
        // The timer is removed from the map as well as cancelled, so later lookups do not find a
        // dead timer.
        Timer t = AppData.getInstance().getCheckDlsTimerForHotel2().get(hotelId);
        if (t != null) {
            t.cancel();
            AppData.getInstance().getCheckDlsTimerForHotel2().remove(hotelId);
        }
        AppData.getInstance().getHotelsPercents().remove(hotelId);
        if (partnerOfflineImage != null) {
            partnerOfflineImage.setImageResource(R.drawable.cancel);
        }
        AppData.getInstance().startTimerForHotel();
        refreshDownloadLabels();
    }

    /**
     * Returns false only when it shows the notification question, telling callers to stop their
     * prompt chain; true means continue. The question is asked only for a hotel with push enabled,
     * online, whose id is in neither the enabled nor the disabled owner list. Hotels in the
     * must-be list are subscribed without asking.
     */
    public final boolean checkNotificationsEnabled() {
        if (AppPreferences.instance.getHotelId() != null && AppData.getInstance().getHotelInfo() != null
                && AppData.getInstance().getHotelInfo().isPushEnabled()) {
            String hotelId = AppPreferences.instance.getHotelId();
            if (!AppPreferences.instance.getEnPushOwners().contains(hotelId)
                    && !AppPreferences.instance.getDisPushOwners().contains(hotelId)
                    && AppState.isNetworkAvailable()) {
                // Subscribed silently, and true lets the chain go on to the update check.
                if (AppPreferences.instance.getMustBePushOwners().contains(hotelId)) {
                    FirebaseService.subscribe();
                    return true;
                }
                String notificationsQuestion = getString(R.string.receive_notifications_question) + " "
                        + AppPreferences.instance.getHotelName();
                // The two listeners handle yes and no; the question ends with the hotel name from
                // preferences.
                AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, "", notificationsQuestion,
                        getString(R.string.answer_yes), getString(R.string.answer_no),
                        new NotificationPermissionClickListener(this), new ClearSubscriptionListener(this),
                        R.layout.alert_dialog_3).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Reopens the page stored as the last page id, a colon-separated string whose first part
     * selects the kind: "poi", "node", "service", "poionmap" or "class". Returns true only when it
     * navigated, so finishContainerLoad stops there. An unknown kind, a missing target or any
     * exception, such as a missing second part, yields false.
     */
    public final boolean handleLinkAction() {
        try {
            // For example "poi:123" splits into ["poi", "123"] and "class:X:flag:true" into four
            // parts.
            final String[] k = AppPreferences.instance.getLastPageId().split(":");
            switch (k[0]) {
                case "poi": {
                    Bundle bundle = new Bundle();
                    PoiItem poi = AppData.getInstance().getPoiById(k[1]);
                    if (poi != null) {
                        Intent intent;
                        // Business POIs get their own screen; every other view type, or none, uses
                        // the plain POI screen.
                        PoiViewType poiViewType = poi.getViewType();
                        if (poiViewType != null && poiViewType.equals(PoiViewType.business)) {
                            intent = new Intent(this, HotelInfoPOIBusinessActivity.class);
                        } else {
                            intent = new Intent(this, HotelInfoPOIActivity.class);
                        }
                        bundle.putString("activityTitle", poi.getTitle());
                        bundle.putString("poiId", k[1]);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return true;
                    }
                    break;
                }
                case "node":
                    // This fixed node id stands for the generated offers list and is opened
                    // through openOffers instead of a node lookup.
                    if (k[1].equals("offers_generated_node")) {
                        if (openOffers(null)) {
                            return true;
                        }
                    } else {
                        Node node = AppData.getInstance().getNodeById(k[1]);
                        if (node != null) {
                            openNode(node);
                            return true;
                        }
                    }
                    break;
                case "service":
                    if (openService(k[1], this)) {
                        return true;
                    }
                    break;
                case "poionmap": {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("my_points_key", true);
                    // Only POIs saved as user favorites can be shown on the map from a link.
                    if (FavoritesHelper.isUserFavorite(k[1])) {
                        bundle.putString("poiId", k[1]);
                        bundle.putInt("key_route_id", 0);
                        Intent intent = new Intent(this, FastMapActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return true;
                    }
                    break;
                }
                case "class": {
                    Map<String, Object> params = new HashMap<>();
                    // Only exactly four parts add a parameter: "true" and "false" become Booleans,
                    // anything else stays a String. "class:X" alone opens X with an empty map and
                    // still returns true.
                    if (k.length == 4) {
                        if (k[3].equals("true")) {
                            params.put(k[2], Boolean.TRUE);
                        } else if (k[3].equals("false")) {
                            params.put(k[2], Boolean.FALSE);
                        } else {
                            params.put(k[2], k[3]);
                        }
                    }
                    openActivity(k[1], params);
                    return true;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "Exception!!!", e);
        }
        return false;
    }

    /**
     * Starts the city download after a memory check, for the "startCityAppInstall" extra. Free
     * space and the container's media size are both counted in whole MB, with 200 MB assumed if
     * the size can't be read, and at least 20 MB must remain: 500 MB free with 200 needed leaves
     * 300 and the download starts, 210 free leaves 10 and a dialog explains the shortage. On
     * success the city's mode entry is made numeric, the label shows the stored percent and
     * startTimerForCityMap begins polling.
     */
    public final void checkMemoryAndDownloadCity(String destinationId) {
        long maxMem = (int) (new File(AppState.getDataDir()).getFreeSpace() / 1048576.0F);
        long rm = 200L;
        try {
            rm = (int) (AppData.getInstance().getContainer().destination.getMediaSize() / 1048576.0F);
        } catch (Exception ignored) {
        }
        // rs below 0 means the content alone does not fit; 0 to 19 means it fits but leaves less
        // than the 20 MB margin.
        long rs = maxMem - rm;
        if (rs >= 20L) {
            Map<String, String> cvm = AppPreferences.instance.getJsonMap("citiesViewMode");
            // A missing or non-numeric entry (such as "online") is reset to "0" so the label below
            // always shows a number.
            if (cvm.get(destinationId) == null) {
                cvm.put(destinationId, "0");
            } else {
                try {
                    Integer.parseInt(cvm.get(destinationId));
                } catch (Exception ignored) {
                    cvm.put(destinationId, "0");
                }
            }
            AppPreferences.instance.putJsonMap(cvm, "citiesViewMode");
            String percent = cvm.get(destinationId);
            cityOfflineImage.setImageResource(R.drawable.cancel);
            String text = String.format(getString(R.string.loaded_percent), percent);
            // At "100" the label shows the finished text with a delete icon and no percent sign;
            // any other value shows "<n>%" with the cancel icon.
            if (percent.equals("100")) {
                text = String.format(getString(R.string.loaded_percent_2), "");
                cityOfflineImage.setImageResource(R.drawable.delete2);
            }
            cityOfflineText.setText(text + "%");
            if (percent.equals("100")) {
                cityOfflineText.setText(text);
            }
            cityOfflineText.invalidate();
            AppData.getInstance().startTimerForCityMap(destinationId, AppPreferences.instance.getDestinationLanguage());
            refreshDownloadLabels();
        } else {
            String text;
            DialogInterface.OnClickListener listener;
            if (rs >= 0L) {
                text = getString(R.string.memory_check_result_no_ok_1, Long.valueOf(rm), "" + maxMem);
                listener = FlagDialogListener.cancelInstance;
            } else {
                text = getString(R.string.memory_check_result_no_ok_2, Long.valueOf(rm), "" + maxMem);
                listener = FlagDialogListener.okInstance;
            }
            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(this,
                    getString(R.string.memory_check), text, getString(android.R.string.cancel), listener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Opens the services screen for the node mapped to the stored hotel in hotelNodeIds; hotels
     * without a mapping get false. If the destination is missing and the last container fill
     * started over 360000 ms (6 minutes) ago, it returns to the start page instead. While data
     * loads it records pendingBanner and clears the other pending flags, so only the banner is
     * replayed. servicesOpening blocks a second launch until onStart clears it.
     */
    public final boolean openSpecialBannerNode() {
        final String hotelId = AppPreferences.instance.getHotelId();
        if (hotelId != null && hotelNodeIds.get(hotelId) != null) {
            if (isDestinationMissing()) {
                long currentTime = System.currentTimeMillis();
                if (AppPreferences.instance.getLastTimeStartFillAppContainer() > 0L
                        && currentTime - AppPreferences.instance.getLastTimeStartFillAppContainer() > 360000L) {
                    Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return false;
                }
            }
            // Only the banner stays pending, so finishContainerLoad opens this and nothing else.
            if (!dataReady) {
                pendingMenu = false;
                pendingHotel = false;
                pendingCity = false;
                pendingBanner = true;
                HotelInfoUtils.showStringToast(this, R.string.wait_for_load);
                return false;
            }
            if (servicesOpening) {
                return false;
            }
            servicesOpening = true;
            pendingMenu = false;
            pendingHotel = false;
            pendingCity = false;
            // A queued menu toggle is dropped too, since a new screen is opening.
            pendingMenuView = null;
            Intent intent = new Intent(this, HotelInfoServicesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("nodeId", hotelNodeIds.get(hotelId));
            intent.putExtras(bundle);
            startActivity(intent);
            // Sights are cached after the launch call, which only queues the new activity.
            AppData.getInstance().cacheSights();
            return true;
        }
        return false;
    }

    /**
     * Drops the offline copy of a destination: marks its loading as interrupted, removes its mode
     * entry, resets the labels next to the tapped view, and removes its system download manager
     * entries and any in-flight downloads whose key or description contains the id. The sibling
     * views are found through their toString, which includes the view's id name.
     */
    public final void deleteCityOffline(View view, String destinationId, Map<String, String> cityViewModes) {
        AppData.getInstance().isInterruptLoading.put(destinationId, Boolean.TRUE);
        cityViewModes.remove(destinationId);
        AppPreferences.instance.putJsonMap(cityViewModes, "citiesViewMode");
        for (View v : collectChildViews((View) view.getParent())) {
            if (v instanceof TextView && v.toString().contains("cityOfflineText")) {
                ((TextView) v).setText(getString(R.string.load_for_offline_2));
                v.invalidate();
            } else if (v instanceof ImageView && v.toString().contains("cityOfflineImg")) {
                ((ImageView) v).setImageResource(R.drawable.download1);
                v.invalidate();
            }
        }
        List<String> cle = new ArrayList<>();
        cle.add(destinationId);
        // The id list and ".sqlite" are passed to cleanSystemDM for this one destination.
        DMDownloadManager.getInstance().cleanSystemDM(cle, ".sqlite");
        Iterator<Map.Entry<String, IDownload>> it = DMDownloadManager.getInstance().getDownloads().entrySet()
                .iterator();
        // Removing through the iterator lets entries be dropped while walking the map without a
        // ConcurrentModificationException.
        while (it.hasNext()) {
            Map.Entry<String, IDownload> item = it.next();
            if (item.getValue().toString().contains(destinationId) || item.getKey().contains(destinationId)) {
                it.remove();
            }
        }
        HotelInfoUtils.showStringToast(this, R.string.delete_content_success);
    }

    /**
     * Same removal as deleteCityOffline for the hotel, using the "hotelsLoad" map and the partner
     * label views.
     */
    public final void deleteHotelOffline(View view, String hotelId, Map<String, String> hl) {
        AppData.getInstance().isInterruptLoading.put(hotelId, Boolean.TRUE);
        hl.remove(hotelId);
        AppPreferences.instance.putJsonMap(hl, "hotelsLoad");
        for (View v : collectChildViews((View) view.getParent())) {
            if (v instanceof TextView && v.toString().contains("partnerOfflineText")) {
                ((TextView) v).setText(getString(R.string.load_for_offline_2));
                v.invalidate();
            } else if (v instanceof ImageView && v.toString().contains("partnerOfflineImg")) {
                ((ImageView) v).setImageResource(R.drawable.download1);
                v.invalidate();
            }
        }
        List<String> cle = new ArrayList<>();
        cle.add(hotelId);
        DMDownloadManager.getInstance().cleanSystemDM(cle, ".sqlite");
        Iterator<Map.Entry<String, IDownload>> it = DMDownloadManager.getInstance().getDownloads().entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<String, IDownload> item = it.next();
            if (item.getValue().toString().contains(hotelId) || item.getKey().contains(hotelId)) {
                it.remove();
            }
        }
        HotelInfoUtils.showStringToast(this, R.string.delete_content_success);
    }

    /**
     * Starts the destination download: ensures a numeric mode entry (missing or non-numeric
     * becomes "0"), marks the lite load as not completed and runs downloadCityBases on a new
     * background thread. The labels near the tapped view and the main city label then show the
     * cancel state at "0%".
     */
    public final void downloadCityOffline(String destinationId, View view) {
        Map<String, String> cityViewModes = AppPreferences.instance.getJsonMap("citiesViewMode");
        if (cityViewModes.get(destinationId) == null) {
            cityViewModes.put(destinationId, "0");
        } else {
            try {
                Integer.parseInt(cityViewModes.get(destinationId));
            } catch (Exception ignored) {
                cityViewModes.put(destinationId, "0");
            }
        }
        AppPreferences.instance.putJsonMap(cityViewModes, "citiesViewMode");
        JsonRequestHelper.isLoadLiteCompleted.put(destinationId, Boolean.FALSE);

        // City bases are downloaded on a separate thread
        final Runnable getFullCouch = () -> downloadCityBases(destinationId);
        // Each call starts its own HandlerThread with a random ten-letter name, and posts the
        // single download job to it.
        final HandlerThread fullCouchHandlerThread_2 = new HandlerThread(randomThreadName());
        fullCouchHandlerThread_2.start();
        new Handler(fullCouchHandlerThread_2.getLooper()).post(() -> {
            try {
                getFullCouch.run();
            } finally {
                fullCouchHandlerThread_2.quit();
            }
        });
        // The tapped view may be null when this is reached without a tap; then only the main city
        // label is updated.
        if (view != null) {
            for (View v : collectChildViews((View) view.getParent())) {
                if (v instanceof TextView && v.toString().contains("cityOfflineText")) {
                    ((TextView) v).setText(getString(R.string.text_button_cancel));
                } else if (v instanceof ImageView && v.toString().contains("cityOfflineImg")) {
                    ((ImageView) v).setImageResource(R.drawable.cancel);
                }
            }
        }
        if (cityOfflineText != null) {
            String loadedText = String.format(getString(R.string.loaded_percent), "0") + "%";
            cityOfflineText.setText(loadedText);
            cityOfflineText.invalidate();
            if (cityOfflineImage != null) {
                cityOfflineImage.setImageResource(R.drawable.cancel);
            }
        }
        refreshDownloadLabels();
    }

    /**
     * Starts the hotel slideshow and returns true only when rotation was scheduled; a false return
     * makes callers turn the whole hotel card into a button instead. The slide list comes from the
     * "poi_2" document in alter mode, else from "poi", and needs a positive interval in seconds
     * and image node ids. With interval 6 the delay is 6000 ms, and the first tick comes that long
     * after start.
     */
    public final boolean startMainSlideshow() {
        if (imageTitleCard != null) {
            imageTitleCard.setVisibility(View.GONE);
        }
        if (AppPreferences.instance.getHotelId() == null) {
            return false;
        }
        final AppDataContainer ac = AppData.getInstance().getContainer();
        PoiItem poi;
        if (ac != null && ac.isAlterModeForPartner) {
            poi = AppData.getInstance().getPoiById("poi_2");
        } else {
            poi = AppData.getInstance().getPoiById("poi");
        }
        if (poi != null) {
            Poi poiDoc = poi.poi;
            if (poiDoc instanceof PoiDocWrapper) {
                final PoiDocWrapper nd = (PoiDocWrapper) poiDoc;
                // A zero or negative interval turns the slideshow off for this hotel.
                if (nd.getImageInterval() <= 0) {
                    return false;
                }
                if (nd.getImageNodeIds() != null && !nd.getImageNodeIds().isEmpty()) {
                    mainSlideInterval = nd.getImageInterval() * 1000;
                    cityNodes = new ArrayList<>();
                    // The hotel node goes first
                    if (AppData.getInstance().getHotelInfo() != null
                            && AppData.getInstance().getHotelInfo().getRootNodeId() != null) {
                        // The hotel's root node takes position 0, which the show*MainImage methods
                        // render as the hotel image itself.
                        cityNodes.add(AppData.getInstance().getNodeById(AppData.getInstance().getHotelInfo().getRootNodeId()));
                    }
                    // Ids whose node cannot be found are skipped, so the list can be shorter than
                    // the map.
                    for (String v : nd.getImageNodeIds().values()) {
                        Node n = AppData.getInstance().getNodeById(v);
                        if (n != null) {
                            cityNodes.add(n);
                        }
                    }
                    // One entry is nothing to rotate, so the caller falls back to the click
                    // handler.
                    if (cityNodes.size() == 1) {
                        return false;
                    }
                    mainSlideRunning = true;
                    mainSlideIndex = 0;
                    mainSlideHandler.removeCallbacks(mainSlideRunnable);
                    mainSlideHandler.postDelayed(mainSlideRunnable, mainSlideInterval);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the services screen for the destination node. It shares the stale-fill check of
     * openSpecialBannerNode but does not finish this activity on that path. While data loads it
     * records pendingCity for finishContainerLoad to replay; without a destination id it returns
     * false. servicesOpening prevents a double launch until onStart resets it.
     */
    public final boolean openCityServices() {
        if (isDestinationMissing()) {
            long currentTime = System.currentTimeMillis();
            if (AppPreferences.instance.getLastTimeStartFillAppContainer() > 0L
                    && currentTime - AppPreferences.instance.getLastTimeStartFillAppContainer() > 360000L) {
                Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return false;
            }
        }
        if (!dataReady) {
            pendingMenu = false;
            pendingHotel = false;
            pendingCity = true;
            HotelInfoUtils.showStringToast(this, R.string.wait_for_load);
            return false;
        }
        if (AppPreferences.instance.getDestinationId() != null) {
            if (servicesOpening) {
                return false;
            }
            servicesOpening = true;
            pendingMenu = false;
            pendingHotel = false;
            pendingCity = false;
            pendingMenuView = null;
            // The node id passed is the destination id itself.
            Intent intent = new Intent(this, HotelInfoServicesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("nodeId", AppPreferences.instance.getDestinationIdOrEmpty());
            intent.putExtras(bundle);
            startActivity(intent);
            AppData.getInstance().cacheSights();
            return true;
        }
        return false;
    }

    /**
     * Opens the hotel services screen through openActivity with the hotel's root node id; a stale
     * fill returns to the start page and finishes. While data loads it records pendingHotel. If
     * the hotel info is missing, an info dialog is shown and the method returns false, with
     * servicesOpening left true until onStart resets it.
     */
    public final boolean openHotelServices() {
        if (isDestinationMissing()) {
            long currentTime = System.currentTimeMillis();
            if (AppPreferences.instance.getLastTimeStartFillAppContainer() > 0L
                    && currentTime - AppPreferences.instance.getLastTimeStartFillAppContainer() > 360000L) {
                Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return false;
            }
        }
        if (!dataReady) {
            pendingMenu = false;
            pendingCity = false;
            pendingHotel = true;
            HotelInfoUtils.showStringToast(this, R.string.wait_for_load);
            return false;
        }
        if (AppPreferences.instance.getHotelId() != null) {
            if (servicesOpening) {
                return false;
            }
            servicesOpening = true;
            pendingMenu = false;
            pendingHotel = false;
            pendingCity = false;
            pendingMenuView = null;
            if (AppData.getInstance().getHotelInfo() != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("nodeId", AppData.getInstance().getHotelInfo().getRootNodeId());
                // The class name is given relative to the activities package, with its root node
                // in the parameter map.
                openActivity(".hotels.HotelInfoServicesActivity", params);
                AppData.getInstance().cacheSights();
                return true;
            }
            AppData.getInstance().cacheSights();
            showInfoDialog(1000L, getResources().getString(R.string.no_hotel_info));
        }
        return false;
    }

    /**
     * Builds the city node panel and starts its rotation. It hides the panel, returns early in a
     * few screen cases, collects one entry per destination image, sizes the panel, shows the first
     * image with a fitted title and posts the rotation when there are at least two images. The
     * labelled break leaves the try with isAnimationActive still false, so the layout fallback
     * after it runs instead of the card setup.
     */
    public final void setupCityNodes() {
        if (cityNodesLoading) {
            return;
        }
        cityNodesLoading = true;
        boolean isAnimationActive = false;
        setup:
        try {
            // Layouts without the panel have nothing to set up.
            if (cityNodesSwitchLayout == null) {
                break setup;
            }
            cityNodesSwitchLayout.setVisibility(View.GONE);
            // Outside layout 2 a hotel with a special banner takes the room: on the smallest
            // screen class the panel is skipped in landscape or below 710 dp height, on class 1
            // only in landscape.
            if (layoutMode != 2) {
                String hid = AppPreferences.instance.getHotelId();
                int deviceType = AGActionBarActivity.screenSizeClass;
                if (screenSizeClass == 0) {
                    if (hid != null && hotelNodeIds.containsKey(hid)) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            break setup;
                        }
                        DisplayMetrics metrics = AGActionBarActivity.displayMetrics;
                        // A 1920 px tall screen at density 3 is 640 dp, below 710, so the panel is
                        // skipped.
                        if (metrics.heightPixels / metrics.density < 710.0F) {
                            break setup;
                        }
                    }
                } else if (screenSizeClass == 1 && hid != null && hotelNodeIds.containsKey(hid)
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    break setup;
                }
            }
            cityNodeImages = new ArrayList<>();
            final AppDataContainer ac = AppData.getInstance().getContainer();
            try {
                DestinationInfoDoc dioo = ac.destinationInfoDoc;
                Map<String, String> iro = dioo.imageNodeIds;
                Map<String, String> ito = dioo.imageNodeTitles;
                // Each entry maps an image key to the node id it opens; titles come from
                // imageNodeTitles under the same key.
                for (Map.Entry<String, String> entry : iro.entrySet()) {
                    String value = entry.getValue();
                    String key = entry.getKey();
                    String imageName;
                    String title;
                    try {
                        // Key "k" uses "k-tablet.jpg" when listed, else "k-tablet.png", else null;
                        // an entry without a listed image is still added but later finds no media
                        // URL.
                        if (ac.destinationInfoDoc.images.contains(key + "-tablet.jpg")) {
                            imageName = key + "-tablet.jpg";
                        } else if (ac.destinationInfoDoc.images.contains(key + "-tablet.png")) {
                            imageName = key + "-tablet.png";
                        } else {
                            imageName = null;
                        }
                        title = ito.get(key);
                    } catch (Exception ignored) {
                        continue;
                    }
                    cityNodeImages.add(new CityNodeImage(value, imageName, title));
                }
            } catch (Exception e) {
                Logger2.error(LOG_TAG, "Exception!!!", e);
            }
            // No images, or a failed read of the document, leaves the panel hidden.
            if (cityNodeImages == null || cityNodeImages.isEmpty()) {
                break setup;
            }
            DisplayMetrics metrics = AGActionBarActivity.displayMetrics;
            float screenHeightInDp = metrics.heightPixels / metrics.density;
            float screenWidthInDp = metrics.widthPixels / metrics.density;
            int orientation = getResources().getConfiguration().orientation;
            // Layout 2 uses half the screen width in portrait, or all of it for the fixed
            // destination; in landscape half the height, or 0.8 of it.
            if (layoutMode == 2) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    cityNodesWidth = screenWidthInDp / 2.0F;
                    if (isSpecialCity) {
                        cityNodesWidth = screenWidthInDp;
                    }
                } else {
                    cityNodesWidth = screenHeightInDp / 2.0F;
                    if (isSpecialCity) {
                        cityNodesWidth = screenHeightInDp * 0.8F;
                    }
                }
            } else {
                // Other layouts divide the shorter side by 2.2, 2.4 or 2.8 by screen class; a 360
                // dp wide portrait phone of class 0 gets about 163.6 dp.
                int deviceType = AGActionBarActivity.screenSizeClass;
                float divider;
                if (screenSizeClass == 0) {
                    divider = 2.2F;
                    cityNodesWidth = orientation != Configuration.ORIENTATION_PORTRAIT
                            ? screenHeightInDp / divider : screenWidthInDp / divider;
                } else if (screenSizeClass == 1) {
                    divider = 2.4F;
                    cityNodesWidth = orientation != Configuration.ORIENTATION_PORTRAIT
                            ? screenHeightInDp / divider : screenWidthInDp / divider;
                } else if (screenSizeClass == 2) {
                    divider = 2.8F;
                    cityNodesWidth = orientation != Configuration.ORIENTATION_PORTRAIT
                            ? screenHeightInDp / divider : screenWidthInDp / divider;
                }
            }
            // The document gives seconds; the result is at least 5000 ms, so 3 seconds gives 3000
            // and is raised to 5000, and a failed read keeps 5000.
            cityNodeInterval = 5000;
            try {
                cityNodeInterval = ac.destinationInfoDoc.imageInterval * 1000;
            } catch (Exception e) {
                Logger2.error(LOG_TAG, "Exception!!!", e);
            }
            if (cityNodeInterval < 5000) {
                cityNodeInterval = 5000;
            }
            // Only the first entry is shown here; the rotation shows the rest later.
            CityNodeImage cni = cityNodeImages.get(0);
            AppDataContainer container = AppData.getInstance().getContainer();
            if (container != null) {
                try {
                    if (container.cityMediaUrls != null && container.cityMediaUrls.containsKey(cni.imageName)) {
                        String imageUrl;
                        if (container.cityMediaUrls != null && container.cityMediaUrls.containsKey(cni.imageName)) {
                            imageUrl = container.cityMediaUrls.get(cni.imageName) + cni.imageName;
                        } else {
                            imageUrl = null;
                        }
                        if (imageUrl != null) {
                            // One word per line; the longest word decides the text size
                            String[] tsa = cni.title.trim().split(" ");
                            StringBuilder textBuilder = new StringBuilder();
                            int maxLength = 0;
                            int maxId = 0;
                            for (int s = 0; s < tsa.length; s++) {
                                if (s > 0) {
                                    textBuilder.append("\n");
                                }
                                textBuilder.append(tsa[s].trim());
                                if (tsa[s].trim().length() > maxLength) {
                                    maxLength = tsa[s].trim().length();
                                    maxId = s;
                                }
                            }
                            // screenSizeClass indexes these 3-element arrays, so it must be 0, 1 or 2.
                            float[] textSizes = {16.0F, 20.0F, 22.0F};
                            int deviceType = AGActionBarActivity.screenSizeClass;
                            float defaultSize = textSizes[screenSizeClass];
                            String title;
                            float textSize;
                            // Titles of up to three words shrink in 2 sp steps from the base size
                            // until the longest word fits the panel width minus a 32, 40 or 60 dp
                            // padding, or the minimum of 10, 12 or 14 sp is reached. Class 0 at
                            // density 2 with a 163 dp panel gives 326 - 64 = 262 px. Four or more
                            // words fall through to an empty title at the base size.
                            fit:
                            {
                                if (tsa.length < 4) {
                                    float density = AGActionBarActivity.displayMetrics.density;
                                    int[] paddings = {(int) (32.0F * density), (int) (40.0F * density),
                                            (int) (60.0F * density)};
                                    int availableWidth = (int) (cityNodesWidth * density) - paddings[screenSizeClass];
                                    float[] minSizes = {10.0F, 12.0F, 14.0F};
                                    Paint paint = new Paint();
                                    // Reaching the minimum always breaks, so at most four steps
                                    // run (16 to 10, 20 to 12, 22 to 14).
                                    for (int j = 0; j < 100; j++) {
                                        float currentSize = textSizes[AGActionBarActivity.screenSizeClass] - j * 2.0F;
                                        paint.setTextSize(AGActionBarActivity.displayMetrics.density * currentSize);
                                        if ((int) paint.measureText(tsa[maxId]) <= availableWidth
                                                || currentSize <= minSizes[AGActionBarActivity.screenSizeClass]) {
                                            title = textBuilder.toString();
                                            textSize = currentSize;
                                            break fit;
                                        }
                                    }
                                }
                                title = "";
                                textSize = defaultSize;
                            }
                            Drawable d = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUrl,
                                    cityNodesSwitcher, 0, 0, this, title, cityNodesTitle, cityNodesSwitchLayout,
                                    textSize);
                            // The image and the underlined title are set only when a drawable came
                            // back at once; the panel becomes visible at that point.
                            if (d != null) {
                                cityNodesSwitcher.setImageDrawable(d);
                                SpannableString content = new SpannableString(title);
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                cityNodesTitle.setText(content);
                                cityNodesTitle.setTextSize(textSize);
                                if (cityNodesSwitchLayout.getVisibility() == View.GONE) {
                                    cityNodesSwitchLayout.setVisibility(View.VISIBLE);
                                    cityNodesSwitchLayout.invalidate();
                                }
                            }
                            // Layout 2 splits the row with the small container: in portrait the
                            // fixed destination's panel takes full weight and the container is
                            // hidden, otherwise weights are 0.5 and 0.5.
                            if (layoutMode == 2) {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    if (isSpecialCity || isSpecialCity && !isSpecialPartner) {
                                        ((LinearLayout.LayoutParams) cityNodesSwitchLayout.getLayoutParams()).weight = 1.0F;
                                        ((LinearLayout.LayoutParams) smallContainer.getLayoutParams()).weight = 0.0F;
                                        smallContainer.setVisibility(View.GONE);
                                        int type = AGActionBarActivity.screenSizeClass;
                                        float imageMarginInDp = type == 1 ? 10.0F : 6.0F;
                                        if (type == 2) {
                                            imageMarginInDp = 14.0F;
                                        }
                                        ViewGroup.LayoutParams blParams = cityNodesSwitchLayout.getLayoutParams();
                                        if (blParams instanceof ViewGroup.MarginLayoutParams) {
                                            ((ViewGroup.MarginLayoutParams) blParams).leftMargin =
                                                    (int) (AGActionBarActivity.displayMetrics.density * imageMarginInDp);
                                            cityNodesSwitchLayout.requestLayout();
                                        }
                                    } else {
                                        ((LinearLayout.LayoutParams) cityNodesSwitchLayout.getLayoutParams()).weight = 0.5F;
                                        ((LinearLayout.LayoutParams) smallContainer.getLayoutParams()).weight = 0.5F;
                                    }
                                } else {
                                    // In landscape the fixed destination's panel takes its
                                    // computed width in pixels and the container none; otherwise
                                    // each gets half of heightPixels, e.g. 540 px each for 1080.
                                    if (isSpecialCity || isSpecialCity && !isSpecialPartner) {
                                        cityNodesSwitchLayout.getLayoutParams().width =
                                                (int) (cityNodesWidth * AGActionBarActivity.displayMetrics.density);
                                        smallContainer.getLayoutParams().width = 0;
                                        smallContainer.setVisibility(View.GONE);
                                    } else {
                                        cityNodesSwitchLayout.getLayoutParams().width =
                                                AGActionBarActivity.displayMetrics.heightPixels / 2;
                                        smallContainer.getLayoutParams().width =
                                                AGActionBarActivity.displayMetrics.heightPixels / 2;
                                    }
                                }
                                cityNodesSwitchLayout.invalidate();
                                smallContainer.invalidate();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.error(LOG_TAG, "Exception!!!", e);
                }
            }
            cityNodesTitle.setShadowLayer(10.0F, 5.0F, 5.0F, getResources().getColor(R.color.color_black));
            // The running flag is set even for a single image, but a tick is posted only when
            // there are at least two.
            cityNodesRunning = true;
            cityNodeIndex = 0;
            if (cityNodeImages.size() > 1) {
                cityNodesHandler.removeCallbacks(cityNodesRunnable);
                cityNodesHandler.postDelayed(cityNodesRunnable, cityNodeInterval);
            }
            isAnimationActive = true;
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "Exception!!!", e);
        }
        // Nothing was shown: layout 2 still reveals the bottom container for destinations other
        // than the fixed one.
        if (!isAnimationActive) {
            if (layoutMode == 2 && !isSpecialCity) {
                if (bottomSmallContainer != null) {
                    bottomSmallContainer.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        try {
            if (bottomSmallContainer != null) {
                bottomSmallContainer.setVisibility(View.VISIBLE);
            }
            CardView sv = findViewById(R.id.cityNodesSwitchCV);
            // Rounded corners are turned off below API 21, as for the other cards in onCreate.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                sv.setRadius(0.0F);
            }
            int deviceType = AGActionBarActivity.screenSizeClass;
            // Card margin is 6, 10 or 14 dp for screen classes 0, 1 and 2.
            float brend = screenSizeClass == 1 ? 10.0F : screenSizeClass == 2 ? 14.0F : 6.0F;
            float bl = cityNodesWidth * 0.7F;
            // Outside layout 2 the card sits in the bottom-end corner, cityNodesWidth wide and 0.7
            // times as tall.
            if (layoutMode != 2) {
                float density = AGActionBarActivity.displayMetrics.density;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (cityNodesWidth * density),
                        (int) (bl * density));
                params.gravity = Gravity.BOTTOM | Gravity.END;
                int margins = (int) (brend * AGActionBarActivity.displayMetrics.density);
                params.setMargins(margins, margins, margins, margins);
                cityNodesSwitchLayout.setLayoutParams(params);
            }
            cityNodesSwitchLayout.invalidate();
            // Arrows appear only when there is more than one image to step through.
            if (cityNodeImages.size() == 1) {
                return;
            }
            ImageView arrowImgL = findViewById(R.id.arrow_left);
            ImageView arrowImgR = findViewById(R.id.arrow_right);
            arrowImgL.setVisibility(View.VISIBLE);
            arrowImgR.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "Exception!!!", e);
        }
    }

    /**
     * Writes the hotel name into the big title and, in layout 2, the small one, then sizes it. A
     * container name that differs from a non-null stored name wins and is stored. With
     * skipIfNameSame, as finishContainerLoad passes, an equal name ends the call without
     * redrawing. With no stored name the first "@@" field of the partner record is used.
     */
    public final void updateHotelTitle(boolean skipIfNameSame) {
        if (AppPreferences.instance.getHotelId() == null) {
            return;
        }
        String text = AppPreferences.instance.getHotelName();
        // The container may hold a truer hotel name than the stored one
        AppDataContainer c = AppData.getInstance().getContainer();
        if (c != null) {
            HotelDAO hotelInfo = c.hotelInfo;
            if (hotelInfo != null) {
                String containerName = hotelInfo.getName();
                if (text != null && containerName != null && !containerName.equals(text)) {
                    AppPreferences.instance.setHotelName(containerName);
                    text = containerName;
                } else if (containerName != null && containerName.equals(text) && skipIfNameSame) {
                    return;
                }
            }
        }
        if (text == null) {
            String data = AppPreferences.instance.getJsonMap("partnersData").get(AppPreferences.instance.getHotelId());
            if (data != null) {
                try {
                    text = data.split("@@")[0];
                } catch (Exception ignored) {
                }
            }
        }
        if (text != null && !text.trim().isEmpty()) {
            String trimmed = text.trim();
            hotelTitleView.setText(trimmed);
            if (layoutMode == 2) {
                if (hotelSmallTitle != null) {
                    hotelSmallTitle.setText(trimmed);
                    hotelSmallTitle.setShadowLayer(10.0F, 5.0F, 5.0F, getResources().getColor(R.color.color_black));
                }
            }
            // Reference width is 204, 316 or 404 dp by screen class, in pixels.
            float density = AGActionBarActivity.displayMetrics.density;
            float screenWidthPx = 204.0F * density;
            int deviceType = AGActionBarActivity.screenSizeClass;
            if (screenSizeClass == 1) {
                screenWidthPx = 316.0F * density;
            } else if (screenSizeClass == 2) {
                screenWidthPx = 404.0F * density;
            }
            Paint paint = new Paint();
            // Base sizes are 20, 30 and 32 sp. Text wider than the reference drops 3 sp, wider
            // than 1.8 times drops 6: at class 0 and density 2 the reference is 408 px, 500 px of
            // text gives 17 sp and 800 px gives 14 sp.
            float[] textSizes = {20.0F, 30.0F, 32.0F};
            float baseTextSize = textSizes[AGActionBarActivity.screenSizeClass];
            paint.setTextSize(textSizes[AGActionBarActivity.screenSizeClass] * AGActionBarActivity.displayMetrics.density);
            float textWidth = paint.measureText(trimmed);
            float reducedSize = textWidth > 1.0F * screenWidthPx
                    ? textSizes[AGActionBarActivity.screenSizeClass] - 3.0F : baseTextSize;
            float finalSize = textWidth > screenWidthPx * 1.8F
                    ? textSizes[AGActionBarActivity.screenSizeClass] - 6.0F : reducedSize;
            hotelTitleView.setTextSize(finalSize);
            hotelTitleView.invalidate();
            if (layoutMode == 2) {
                if (hotelSmallTitle != null) {
                    hotelSmallTitle.invalidate();
                }
            }
        }
    }

    /**
     * Applies the hotel's gallery colors to the image title and stores them as destination color
     * overrides. Both override keys are cleared first, which a null putString does in
     * SharedPreferences. New values are set only when the hotel document asks to overwrite
     * destination colors and the hotel node exists. The 3000 ms throttle starts only after a
     * successful application, so failed attempts can retry at once.
     */
    public final synchronized void applyPartnerColors() {
        if (System.currentTimeMillis() - lastColorUpdate < 3000L) {
            return;
        }
        if (imageTitleView != null) {
            // White is the default title color whenever no hotel color applies.
            imageTitleView.setTextColor(Color.WHITE);
        }
        AppDataContainer container = AppData.getInstance().getContainer();
        AppPreferences.instance.preferences.edit().putString("overwrite_dest_color_text", null).commit();
        AppPreferences.instance.preferences.edit().putString("overwrite_dest_color", null).commit();
        if (container != null && AppPreferences.instance.getHotelId() != null) {
            HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
            if (hotelInfoDoc != null && hotelInfoDoc.overwriteDestinationColor) {
                Node node = AppData.getInstance().getNodeById(AppPreferences.instance.getHotelId());
                if (node != null) {
                    if (node.getGalleryFontColor() != null) {
                        AppPreferences.instance.preferences.edit()
                                .putString("overwrite_dest_color_text", node.getGalleryFontColor()).commit();
                        if (imageTitleView != null) {
                            imageTitleView.setTextColor(Color.parseColor(node.getGalleryFontColor()));
                        }
                    }
                    if (node.getGalleryGradientBGColor() != null) {
                        AppPreferences.instance.preferences.edit()
                                .putString("overwrite_dest_color", node.getGalleryGradientBGColor()).commit();
                        if (imageTitleCard != null) {
                            imageTitleCard.setCardBackgroundColor(Color.parseColor(node.getGalleryGradientBGColor()));
                        }
                    }
                    lastColorUpdate = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Toggles the destination's offline copy. Its poll timers and cached percent are always
     * cleared first. A numeric mode below 100 is deleted at once, e.g. "45"; exactly 100 asks for
     * confirmation first. "online", a missing entry or a non-numeric value starts a new download
     * after network, permission and memory checks.
     */
    public void loadOrRemoveCityOffline(View view) {
        if (isDestinationMissing()) {
            long currentTime = System.currentTimeMillis();
            if (AppPreferences.instance.getLastTimeStartFillAppContainer() > 0L
                    && currentTime - AppPreferences.instance.getLastTimeStartFillAppContainer() > 360000L) {
                Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        if (!dataReady) {
            HotelInfoUtils.showStringToast(this, R.string.wait_for_load);
            return;
        }
        final String destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
        // Both the map timer and the city timer are cancelled and removed, so the toggle starts
        // from a quiet state.
        Timer t = AppData.getInstance().getCheckDlsTimerForMap2().get(destinationId);
        if (t != null) {
            t.cancel();
            AppData.getInstance().getCheckDlsTimerForMap2().remove(destinationId);
        }
        Timer cityTimer = AppData.getInstance().getCheckDlsTimer2().get(destinationId);
        if (cityTimer != null) {
            cityTimer.cancel();
            AppData.getInstance().getCheckDlsTimer2().remove(destinationId);
        }
        AppData.getInstance().getCitiesTotalPercents().remove(destinationId);
        Map<String, String> cityViewModes = AppPreferences.instance.getJsonMap("citiesViewMode");
        int loadedPercent = -1;
        if (cityViewModes.get(destinationId) != null) {
            // "online" means no offline copy and counts as -1, like a missing entry.
            if (!cityViewModes.get(destinationId).equals("online")) {
                try {
                    loadedPercent = Integer.parseInt(cityViewModes.get(destinationId));
                } catch (Exception ignored) {
                    loadedPercent = -1;
                }
            }
        }
        if (loadedPercent > -1) {
            if (loadedPercent < 100) {
                deleteCityOffline(view, destinationId, cityViewModes);
            } else {
                Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this,
                        getString(R.string.delete_offline_content), getString(R.string.delete_content),
                        getString(R.string.going_on), getString(android.R.string.cancel),
                        new ConfirmDialogListener(this, view, destinationId, cityViewModes), DialogActionListener.NONE,
                        R.layout.alert_dialog_3);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else if (!AppState.isNetworkAvailable()) {
            HotelInfoUtils.showStringToast(this, R.string.network_unavailable);
        } else {
            // Once permission is granted, the destination's media size (200 MB if unknown) is
            // checked against free space with the same 20 MB margin, and ConfirmSelectionListener
            // starts the download from the confirm button.
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionRequestListener() {
                @Override
                public void onPermissionsGranted() {
                    HotelInfoHotelAndCityEnterActivity activity = HotelInfoHotelAndCityEnterActivity.this;
                    int maxMem = (int) (new File(AppState.getDataDir()).getFreeSpace() / 1048576.0F);
                    int rm = 200;
                    try {
                        rm = (int) (AppData.getInstance().getCityInfoById(destinationId).getMediaSize().intValue()
                                / 1048576.0F);
                    } catch (Exception ignored) {
                    }
                    // With 300 MB free and 200 needed, 100 remains and the confirm dialog appears;
                    // with 210 free only the shortage dialog does.
                    int rs = maxMem - rm;
                    Dialog dialog;
                    if (rs >= 20) {
                        String text = activity.getString(R.string.memory_check_result_ok, Integer.valueOf(rm),
                                "" + maxMem);
                        dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(activity,
                                activity.getString(R.string.memory_check), text, activity.getString(R.string.going_on),
                                activity.getString(android.R.string.cancel),
                                new ConfirmSelectionListener(activity, destinationId, view),
                                DialogActionListener.NONE, R.layout.alert_dialog_3);
                    } else {
                        String text;
                        DialogInterface.OnClickListener listener;
                        if (rs >= 0) {
                            text = activity.getString(R.string.memory_check_result_no_ok_1, Integer.valueOf(rm),
                                    "" + maxMem);
                            listener = FlagDialogListener.cancelInstance;
                        } else {
                            text = activity.getString(R.string.memory_check_result_no_ok_2, Integer.valueOf(rm),
                                    "" + maxMem);
                            listener = FlagDialogListener.cancelInstance;
                        }
                        dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(activity,
                                activity.getString(R.string.memory_check), text,
                                activity.getString(android.R.string.cancel), listener);
                    }
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }

                @Override
                public void onPermissionsDenied() {
                }
            });
        }
    }

    /**
     * Same toggle for the hotel's offline copy, using "hotelsLoad" and a 50 MB fallback size. It
     * returns early without a hotel. The confirm button of the memory dialog goes through
     * onStoragePermissionConfirmed.
     */
    public void loadOrRemovePartnerOffline(View view) {
        if (isDestinationMissing()) {
            long currentTime = System.currentTimeMillis();
            if (AppPreferences.instance.getLastTimeStartFillAppContainer() > 0L
                    && currentTime - AppPreferences.instance.getLastTimeStartFillAppContainer() > 360000L) {
                Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }
        String hotelId = AppPreferences.instance.getHotelId();
        if (hotelId == null) {
            return;
        }
        if (!dataReady) {
            HotelInfoUtils.showStringToast(this, R.string.wait_for_load);
            return;
        }
        Timer t = AppData.getInstance().getCheckDlsTimerForHotel2().get(hotelId);
        if (t != null) {
            t.cancel();
            AppData.getInstance().getCheckDlsTimerForHotel2().remove(hotelId);
        }
        AppData.getInstance().getHotelsPercents().remove(hotelId);
        Map<String, String> hl = AppPreferences.instance.getJsonMap("hotelsLoad");
        int loadedPercent = -1;
        if (hl.get(hotelId) != null) {
            try {
                loadedPercent = Integer.parseInt(hl.get(hotelId));
            } catch (Exception ignored) {
                loadedPercent = -1;
            }
        }
        if (loadedPercent > -1) {
            if (loadedPercent < 100) {
                deleteHotelOffline(view, hotelId, hl);
            } else {
                Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this,
                        getString(R.string.delete_offline_content), getString(R.string.delete_content),
                        getString(R.string.going_on), getString(android.R.string.cancel),
                        new HotelDialogConfirmListener(this, view, hotelId, hl), NoOpDialogListener.instance,
                        R.layout.alert_dialog_3);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else if (!AppState.isNetworkAvailable()) {
            HotelInfoUtils.showStringToast(this, R.string.network_unavailable);
        } else {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionRequestListener() {
                @Override
                public void onPermissionsGranted() {
                    HotelInfoHotelAndCityEnterActivity activity = HotelInfoHotelAndCityEnterActivity.this;
                    int maxMem = (int) (new File(AppState.getDataDir()).getFreeSpace() / 1048576.0F);
                    // 50 MB is assumed when the hotel's media size can't be read.
                    long rm = 50L;
                    try {
                        rm = (long) (AppData.getInstance().getContainer().hotelInfo.getMediaSize() / 1048576.0F);
                    } catch (Exception ignored) {
                    }
                    long rs = maxMem - rm;
                    Dialog dialog;
                    if (rs >= 20L) {
                        String text = activity.getString(R.string.memory_check_result_ok, Long.valueOf(rm),
                                "" + maxMem);
                        dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(activity,
                                activity.getString(R.string.memory_check), text, activity.getString(R.string.going_on),
                                activity.getString(android.R.string.cancel),
                                (dialog1, which) -> onStoragePermissionConfirmed(activity, dialog1, which),
                                NoOpDialogListener.instance, R.layout.alert_dialog_3);
                    } else {
                        String text;
                        if (rs >= 0L) {
                            text = activity.getString(R.string.memory_check_result_no_ok_1, Long.valueOf(rm),
                                    "" + maxMem);
                        } else {
                            text = activity.getString(R.string.memory_check_result_no_ok_2, Long.valueOf(rm),
                                    "" + maxMem);
                        }
                        dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(activity,
                                activity.getString(R.string.memory_check), text,
                                activity.getString(android.R.string.cancel), FlagDialogListener.cancelInstance);
                    }
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }

                @Override
                public void onPermissionsDenied() {
                }
            });
        }
    }

    /**
     * Offers to download the destination and/or hotel when either has no offline copy, and returns
     * true when the dialog was shown so the caller ends its prompt chain. A missing entry or
     * "online" counts as not downloaded. Nothing is shown after the user chose to hide the dialog,
     * or when either id is in the semicolon-joined never-ask list.
     */
    public final boolean showDownloadPrompt(Map<String, String> cvm, Map<String, String> hl) {
        if ("true".equals(AppPreferences.instance.preferences.getString("hideDownloadDialog", null))) {
            return false;
        }
        boolean isCityDown = false;
        if (cvm != null) {
            final String destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
            if (destinationId != null) {
                if (cvm.get(destinationId) != null) {
                    // A null map entry also counts as not downloaded.
                    isCityDown = cvm.get(destinationId).equals("online");
                } else {
                    isCityDown = true;
                }
            }
        }
        boolean isHotelDown = false;
        if (hl != null) {
            final String hid = AppPreferences.instance.getHotelId();
            if (hid != null) {
                final String perc = hl.get(hid);
                isHotelDown = perc == null || perc.equals("online");
            }
        }
        if (!isCityDown && !isHotelDown) {
            return false;
        }
        final String noMoreAskingForTheseIds = AppPreferences.instance.preferences.getString("noMoreAskingForTheseIds", null);
        if (noMoreAskingForTheseIds != null) {
            String destinationId = AppPreferences.instance.getDestinationId();
            String hotelId = AppPreferences.instance.getHotelId();
            // The test is a substring match on the stored list, e.g. "d1;h1;".
            if (destinationId != null && noMoreAskingForTheseIds.contains(destinationId)
                    || hotelId != null && noMoreAskingForTheseIds.contains(hotelId)) {
                return false;
            }
        }
        final boolean cityDown = isCityDown;
        final boolean hotelDown = isHotelDown;
        // Names are joined with ", " only when both are offered.
        String names = (cityDown ? AppPreferences.instance.getRealDestinationName() : "")
                + (cityDown && hotelDown ? ", " : "")
                + (hotelDown ? AppPreferences.instance.getHotelName() : "");
        final Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, "",
                getString(R.string.download_dialog_text, names),
                getString(R.string.answer_yes), getString(R.string.answer_no), (dialog1, which) -> {
                    // Yes: both missing leads to one permission request and a combined memory
                    // check, only the city goes to loadOrRemoveCityOffline, only the hotel gets
                    // its own check. A denied permission continues the prompt chain with the
                    // notification question.
                    if (cityDown && hotelDown) {
                        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                new PermissionRequestListener() {
                            @Override
                            public void onPermissionsDenied() {
                                if (checkNotificationsEnabled()) {
                                    checkAppNewVersion();
                                }
                            }

                            @Override
                            public void onPermissionsGranted() {
                                HotelInfoHotelAndCityEnterActivity activity = HotelInfoHotelAndCityEnterActivity.this;
                                String destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
                                int maxMem = (int) (new File(AppState.getDataDir()).getFreeSpace() / 1048576.0F);
                                int cm = 200;
                                try {
                                    cm = (int) (AppData.getInstance().getCityInfoById(destinationId).getMediaSize()
                                            .intValue() / 1048576.0F);
                                } catch (Exception ignored) {
                                }
                                int hm = 50;
                                try {
                                    hm = (int) ((int) AppData.getInstance().getContainer().hotelInfo.getMediaSize()
                                            / 1048576.0F);
                                } catch (Exception ignored) {
                                }
                                // The combined need adds city and hotel sizes: 200 + 50 = 250 MB;
                                // with 260 MB free only 10 remain, below 20, so the shortage
                                // dialog appears.
                                int em = cm + hm;
                                int rs = maxMem - em;
                                Dialog memoryDialog;
                                if (rs >= 20) {
                                    String text = activity.getString(R.string.memory_check_result_ok,
                                            Integer.valueOf(em), "" + maxMem);
                                    memoryDialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(activity,
                                            activity.getString(R.string.memory_check), text,
                                            activity.getString(R.string.going_on),
                                            activity.getString(android.R.string.cancel),
                                            new CancelHotelTimersListener(activity, destinationId),
                                            FlagDialogListener.cancelInstance, R.layout.alert_dialog_3);
                                } else {
                                    String text;
                                    DialogInterface.OnClickListener listener;
                                    if (rs >= 0) {
                                        text = activity.getString(R.string.memory_check_result_no_ok_1,
                                                Integer.valueOf(em), "" + maxMem);
                                        listener = FlagDialogListener.okInstance;
                                    } else {
                                        text = activity.getString(R.string.memory_check_result_no_ok_2,
                                                Integer.valueOf(em), "" + maxMem);
                                        listener = FlagDialogListener.cancelInstance;
                                    }
                                    memoryDialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(activity,
                                            activity.getString(R.string.memory_check), text,
                                            activity.getString(android.R.string.cancel), listener);
                                }
                                memoryDialog.setCanceledOnTouchOutside(false);
                                memoryDialog.show();
                            }
                        });
                    } else if (cityDown) {
                        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                new PermissionRequestListener() {
                            @Override
                            public void onPermissionsDenied() {
                                if (checkNotificationsEnabled()) {
                                    checkAppNewVersion();
                                }
                            }

                            @Override
                            public void onPermissionsGranted() {
                                loadOrRemoveCityOffline(cityOfflineLayout);
                            }
                        });
                    } else {
                        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                new PermissionRequestListener() {
                            @Override
                            public void onPermissionsDenied() {
                                if (checkNotificationsEnabled()) {
                                    checkAppNewVersion();
                                }
                            }

                            @Override
                            public void onPermissionsGranted() {
                                HotelInfoHotelAndCityEnterActivity activity = HotelInfoHotelAndCityEnterActivity.this;
                                int maxMem = (int) (new File(AppState.getDataDir()).getFreeSpace() / 1048576.0F);
                                int hm = 50;
                                try {
                                    hm = (int) ((int) AppData.getInstance().getContainer().hotelInfo.getMediaSize()
                                            / 1048576.0F);
                                } catch (Exception ignored) {
                                }
                                int rs = maxMem - hm;
                                Dialog memoryDialog;
                                if (rs >= 20) {
                                    String text = activity.getString(R.string.memory_check_result_ok,
                                            Integer.valueOf(hm), "" + maxMem);
                                    memoryDialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(activity,
                                            activity.getString(R.string.memory_check), text,
                                            activity.getString(R.string.going_on),
                                            activity.getString(android.R.string.cancel),
                                            new StopDlsTimerListener(activity),
                                            FlagDialogListener.cancelInstance, R.layout.alert_dialog_3);
                                } else {
                                    String text;
                                    DialogInterface.OnClickListener listener;
                                    if (rs >= 0) {
                                        text = activity.getString(R.string.memory_check_result_no_ok_1,
                                                Integer.valueOf(hm), "" + maxMem);
                                        listener = FlagDialogListener.cancelInstance;
                                    } else {
                                        text = activity.getString(R.string.memory_check_result_no_ok_2,
                                                Integer.valueOf(hm), "" + maxMem);
                                        listener = FlagDialogListener.okInstance;
                                    }
                                    memoryDialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(activity,
                                            activity.getString(R.string.memory_check), text,
                                            activity.getString(android.R.string.cancel), listener);
                                }
                                memoryDialog.setCanceledOnTouchOutside(false);
                                memoryDialog.show();
                            }
                        });
                    }
                }, (dialog1, which) -> {
                    // No: appends the current ids, each followed by ";", to the never-ask list and
                    // continues the chain.
                    String ndai = noMoreAskingForTheseIds;
                    if (ndai == null) {
                        ndai = "";
                    }
                    String destinationId = AppPreferences.instance.getDestinationId();
                    String hotelId = AppPreferences.instance.getHotelId();
                    if (destinationId != null) {
                        ndai = ndai + destinationId + ";";
                    }
                    if (hotelId != null) {
                        ndai = ndai + hotelId + ";";
                    }
                    AppPreferences.instance.preferences.edit().putString("noMoreAskingForTheseIds", ndai).commit();
                    if (checkNotificationsEnabled()) {
                        checkAppNewVersion();
                    }
                }, R.layout.alert_dialog_checkbox);
        // Ticking the box hides the dialog for good, whichever button closed it.
        dialog.setOnDismissListener(dialog1 -> {
            CheckBox cb = dialog.findViewById(R.id.dialog_check_box);
            if (cb != null && cb.isChecked()) {
                AppPreferences.instance.preferences.edit().putString("hideDownloadDialog", "true").commit();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Handles two request codes: 1666 stores the returned voice list as excluded packages in
     * AppState, and 1002 is the immediate update flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1666) {
            ArrayList<String> availableVoices = data.getStringArrayListExtra("availableVoices");
            AppState state = AppState.instance;
            GeneralUtils.listToString(availableVoices);
            state.excludedPackages = availableVoices;
        }
        // The user cancelled an immediate update
        if (requestCode == 1002 && resultCode == RESULT_CANCELED) {
            finishAffinity();
            System.exit(0);
        }
    }

    /**
     * A visible services list is closed first. Without a city to return to, location updates stop
     * and the activity finishes. Otherwise the multi-city loader opens for that city once per
     * start.
     */
    @Override
    public void onBackPressed() {
        FrameLayout slf = findViewById(R.id.serviceListContainer);
        Fragment fragment = serviceListFragment;
        if (fragment != null && fragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE
                && slf != null) {
            hideServiceList();
            return;
        }
        if (AppData.getInstance().getReturnToCityInfo() == null) {
            if (LocationManager2.instance != null) {
                LocationManager2.instance.stop();
            }
            finish();
        } else if (!backPressHandled) {
            if (AppState.isNetworkAvailable()) {
                // backPressHandled is set only online, so offline presses can repeat; onStart
                // clears it.
                backPressHandled = true;
            }
            AppData.getInstance().setSelectedCurrencyTo(null);
            Intent intent = new Intent(this, HotelInfoStartPageLoadMultiCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cityId", AppData.getInstance().getReturnToCityInfo().getId());
            bundle.putBoolean("autoReturnToCitiesList", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Sets up the screen once: chooses the layout from the partner record, binds views and sizes
     * the cards, then acts on the extras. "startGetFullCouchJson" either begins polling for the
     * container or finishes loading at once. Other extras mark data ready and check the app
     * version. No extras only asks about notifications.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuOpened = false;
        final int currentOrientation = getResources().getConfiguration().orientation;
        AGActionBarActivity.displayMetrics = getResources().getDisplayMetrics();
        Bundle extras = getIntent().getExtras();
        // Layout 1 is the default; only the checks below switch to 2.
        layoutMode = 1;
        isSpecialCity = AppPreferences.instance.getDestinationIdOrEmpty().equals("6013cb190c0ab3a3829adfdc");
        isSpecialPartner = "6013cb190c0ab3a3829adfdc".equals(AppPreferences.instance.getHotelCityId());
        isContainMode = false;
        if (AppPreferences.instance.getHotelId() != null) {
            // The partner record is "@@"-separated; field 8 (index 7) holds the page mode and
            // field 9 (index 8) the image mode.
            String data = AppPreferences.instance.getJsonMap("partnersData").get(AppPreferences.instance.getHotelId());
            if (data != null) {
                createdAt = Calendar.getInstance();
                partnersDataError = false;
                String[] chunks = data.split("@@");
                try {
                    // A record with too few fields marks partnersDataError, which makes onStart
                    // skip its layout comparison.
                    isContainMode = "contain".equals(chunks[8]);
                } catch (Exception e) {
                    Logger2.error(LOG_TAG, "Exception!!!", e);
                    partnersDataError = true;
                }
                if (isSpecialCity) {
                    layoutMode = 2;
                } else {
                    try {
                        if (chunks[7].equals("fullpage")) {
                            layoutMode = 2;
                        }
                    } catch (Exception e) {
                        Logger2.error(LOG_TAG, "Exception!!!", e);
                        partnersDataError = true;
                    }
                }
            }
        }
        // The layout must be set before any findViewById below.
        setContentView(layoutMode == 2 ? R.layout.activity_hotel_city_enter_2 : R.layout.activity_hotel_city_enter);
        // Return-to-city info pointing at the current destination is dropped, so back does not
        // reopen the same city.
        if (AppData.getInstance().getReturnToCityInfo() != null
                && AppData.getInstance().getReturnToCityInfo().getId() != null
                && AppData.getInstance().getReturnToCityInfo().getId().equals(AppPreferences.instance.getDestinationIdOrEmpty())) {
            AppData.getInstance().setReturnToCityInfo(null);
        }
        // Fresh start: the services list fragment is added when a non-empty cache file exists or
        // the network is up. On recreation the retained fragment is found again by its tag and
        // given this activity.
        if (savedInstanceState == null) {
            File servicesCacheFile = new File(AppState.getDataDir() + File.separator + "servicesCache.json");
            if (servicesCacheFile.exists() && servicesCacheFile.length() != 0L || AppState.isNetworkAvailable()) {
                CommonServicesListFragment fragment = new CommonServicesListFragment();
                serviceListFragment = fragment;
                fragment.activity = this;
                fragment.setRetainInstance(true);
                serviceListFragment.cacheFile = servicesCacheFile;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The tag "777" is the one looked up after recreation.
                transaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                transaction.commit();
            } else {
                servicesListShown = false;
            }
        } else {
            try {
                CommonServicesListFragment fragment = (CommonServicesListFragment) getSupportFragmentManager()
                        .findFragmentByTag("777");
                serviceListFragment = fragment;
                if (fragment != null) {
                    fragment.activity = this;
                }
            } catch (Exception ignored) {
            }
        }
        currentActivity = this;
        setupToolbar(getString(R.string.main_app_host));
        CardView partnerSpecialBannerCV = findViewById(R.id.specialBannerCV);
        cityLayoutCard = findViewById(R.id.cityLayoutCV);
        hotelLayoutCard = findViewById(R.id.hotelLayoutCV);
        hotelTitleView = findViewById(R.id.hotelTitle);
        hotelTitleView.setShadowLayer(10.0F, 5.0F, 5.0F, getResources().getColor(R.color.color_black));
        hotelSmallTitle = findViewById(R.id.hotelTitleSmall);
        cityLogo = findViewById(R.id.cityLogoImage);
        citySmallLogo = findViewById(R.id.cityLogoImageSmall);
        citySmallLogoCard = findViewById(R.id.cityLogoSmallCV);
        citiesSwitchCard = findViewById(R.id.citiesSwitchCV);
        hotelSmallLogoCard = findViewById(R.id.hotelLogoSmallCV);
        hotelSmallLogo = findViewById(R.id.hotelLogoImageSmall);
        bottomSmallContainer = findViewById(R.id.bottom_small_height_LL);
        smallContainer = findViewById(R.id.cityAndHotelContainerSmallRL);
        // Layout 2 starts with the hotel in the big card and the city as the small logo;
        // showCityInUpperView swaps them.
        if (layoutMode == 2) {
            if (bottomSmallContainer != null) {
                bottomSmallContainer.setVisibility(View.GONE);
            }
            citySmallLogoCard.setVisibility(View.VISIBLE);
            hotelSmallLogoCard.setVisibility(View.GONE);
            hotelLayoutCard.setVisibility(View.VISIBLE);
            cityLayoutCard.setVisibility(View.GONE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the small container is 0.8 of heightPixels wide.
                smallContainer.getLayoutParams().width = (int) (AGActionBarActivity.displayMetrics.heightPixels * 0.8F);
            }
        }
        mainImageSwitcher = findViewById(R.id.imageSwitcher);
        // Contain mode shows the hotel image as a background picture and swaps the switcher
        // factory.
        if (!isContainMode) {
            mainImageSwitcher.setFactory(this);
        } else {
            ImageView backImage = findViewById(R.id.backPictureIV);
            if (backImage != null) {
                try {
                    String imageName = AppPreferences.instance.getHotelImage();
                    if (imageName != null && !imageName.isEmpty()) {
                        // The background uses the "-bg" variant, e.g. "a-mobile.jpg" becomes
                        // "a-bg.jpg".
                        imageName = imageName.replace("-mobile", "-bg").replace("-tablet", "-bg");
                        InputStream imageStream = new RemoteUrlAccessProvider()
                                .getInputStreamFromImageCache(ResourceType.Media, imageName, new ImageView(this));
                        // An empty cache stream means the image is not cached yet, so it is
                        // fetched into the view with an empty placeholder.
                        if (imageStream instanceof EmptyInputStream) {
                            AppData.getInstance().getImageByName(imageName, backImage, this,
                                    getResources().getDrawable(R.drawable.empty), true);
                        } else {
                            backImage.setImageDrawable(GeneralUtils.decodeDrawableScaled("", imageStream, 0, 0));
                        }
                    }
                } catch (Exception e) {
                    Logger2.error(LOG_TAG, "Exception!!!", e);
                }
                backImage.setVisibility(View.VISIBLE);
            }
            LinearLayout backBlend = findViewById(R.id.backPictureShadowLL);
            if (backBlend != null) {
                backBlend.setVisibility(View.VISIBLE);
            }
            mainImageSwitcher.setFactory(new ImageViewFactory(this));
        }
        cityNodesSwitchLayout = findViewById(R.id.cityNodesSwitchRL);
        cityNodesTitle = findViewById(R.id.cityNodesSwitchTV);
        cityNodesSwitcher = findViewById(R.id.imageSwitcher2);
        if (cityNodesSwitcher != null) {
            cityNodesSwitcher.setFactory(this);
        }
        specialBannerSwitcher = findViewById(R.id.imageSwitcher3);
        if (specialBannerSwitcher != null) {
            specialBannerSwitcher.setFactory(this);
        }
        imageTitleCard = findViewById(R.id.imageTitleCV);
        if (imageTitleCard != null) {
            imageTitleCard.setVisibility(View.GONE);
            imageTitleCard.setCardBackgroundColor(getResources().getColor(R.color.color_city_enter_default));
            imageTitleView = findViewById(R.id.imageTitleText);
        }
        // The plain move animations step forward, the "_left" ones step backward.
        nextInAnimation = AnimationUtils.loadAnimation(this, R.anim.move_in);
        nextOutAnimation = AnimationUtils.loadAnimation(this, R.anim.move_out);
        prevInAnimation = AnimationUtils.loadAnimation(this, R.anim.move_in_left);
        prevOutAnimation = AnimationUtils.loadAnimation(this, R.anim.move_out_left);
        imageGestureDetector = new GestureDetector(this, new HotelGestureListener(this));
        mainImageSwitcher.setOnTouchListener(new ChatHostRef(this));
        if (cityNodesSwitcher != null) {
            cityNodesGestureDetector = new GestureDetector(this, new HotelInfoGestureListener(this));
            cityNodesSwitcher.setOnTouchListener(new HotelTouchForwarder(this));
        }
        // Each view is stored in both the offline field and the inherited progress field, so
        // updates from either side reach the same view.
        cityOfflineLayout = cityProgressLayout = findViewById(R.id.cityOfflineLL);
        cityOfflineText = cityProgressText = findViewById(R.id.cityOfflineText2);
        cityOfflineText.setShadowLayer(10.0F, 5.0F, 5.0F, getResources().getColor(R.color.color_black));
        cityOfflineImage = cityProgressIcon = findViewById(R.id.cityOfflineImg2);
        partnerOfflineLayout = hotelProgressLayout = findViewById(R.id.partnerOfflineLL);
        partnerOfflineText = hotelProgressText = findViewById(R.id.partnerOfflineText2);
        partnerOfflineText.setShadowLayer(10.0F, 5.0F, 5.0F, getResources().getColor(R.color.color_black));
        partnerOfflineImage = hotelProgressIcon = findViewById(R.id.partnerOfflineImg2);

        // Splash width is a share of the screen width (0.5, 0.4 or 0.3 by class) or, in landscape,
        // of the height (0.4, 0.3 or 0.2); height is 1.42 times the width. A 1080 px portrait
        // class 0 screen gives 540 by 766 px.
        splashFrame = findViewById(R.id.splashImageFrame);
        if (splashFrame != null) {
            splashFrame.setVisibility(View.GONE);
            if (AppData.getInstance().isSplashForMainPage()) {
                splashFrame.setVisibility(View.VISIBLE);
                ImageView splashImage = findViewById(R.id.splashImage);
                float widthPercentage = 0.5F;
                int deviceType = AGActionBarActivity.screenSizeClass;
                if (screenSizeClass == 1) {
                    widthPercentage = 0.4F;
                }
                if (screenSizeClass == 2) {
                    widthPercentage = 0.3F;
                }
                DisplayMetrics metrics = AGActionBarActivity.displayMetrics;
                int screenWidth = metrics.widthPixels;
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenWidth = metrics.heightPixels;
                    widthPercentage = screenSizeClass == 1 ? 0.3F : 0.4F;
                    if (screenSizeClass == 2) {
                        widthPercentage = 0.2F;
                    }
                }
                float splashWidth = screenWidth * widthPercentage;
                splashImage.getLayoutParams().width = (int) splashWidth;
                splashImage.getLayoutParams().height = (int) (splashWidth * 1.42F);
                ((DottedProgressBar) findViewById(R.id.progress)).startProgress();
            }
        }
        activityStarted = false;
        pendingGoal = null;
        AppPreferences.instance.getFirstDownloadPartner();
        AppPreferences.instance.getHotelId();
        CardView fdpCard = findViewById(R.id.fdpButtonCV);
        if (fdpCard != null) {
            fdpCard.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (fdpCard != null) {
                fdpCard.setRadius(0.0F);
            }
            cityLayoutCard.setRadius(0.0F);
            hotelLayoutCard.setRadius(0.0F);
            if (partnerSpecialBannerCV != null) {
                partnerSpecialBannerCV.setRadius(0.0F);
            }
            if (layoutMode == 2) {
                citySmallLogoCard.setRadius(0.0F);
                hotelSmallLogoCard.setRadius(0.0F);
                citiesSwitchCard.setRadius(0.0F);
                ImageView whiteContour = findViewById(R.id.white_contur_IV);
                if (whiteContour != null) {
                    whiteContour.setVisibility(View.GONE);
                }
                ImageView whiteContour2 = findViewById(R.id.white_contur_IV_2);
                if (whiteContour2 != null) {
                    whiteContour2.setVisibility(View.GONE);
                }
            }
        }
        // The fixed destination has no city card content, so its logo and title setup is skipped.
        if (!isSpecialCity) {
            City city = AppData.getInstance().getCityInfoById(AppPreferences.instance.getDestinationIdOrEmpty());
            if (city == null) {
                // When the city is not known yet, the cached places file is parsed under the
                // cities monitor and the lookup retried.
                synchronized (AppData.CITIES_MONITOR) {
                    File sourceFile = new File(AppState.getDataDir() + File.separator + "placesCache.json");
                    if (sourceFile.exists()) {
                        try {
                            // Parse the cached places json and look the city up again
                            FileInputStream inputStream = new FileInputStream(sourceFile);
                            AppData.getInstance().setCitiesInfo(ResourceProvider.getInstance()
                                    .parseJson(inputStream, CitiesContainer.class));
                            city = AppData.getInstance().getCityInfoById(AppPreferences.instance.getDestinationIdOrEmpty());
                        } catch (Exception e) {
                            Logger2.error(LOG_TAG, "Exception!!!", e);
                        }
                    }
                }
            }
            if (city != null) {
                DisplayMetrics metrics = AGActionBarActivity.displayMetrics;
                float screenWidthInDp = metrics.widthPixels / metrics.density;
                float screenHeightInDp = metrics.heightPixels / metrics.density;
                LinearLayout countryBanner = findViewById(R.id.countryBanner);
                LinearLayout countryBannerSmall = findViewById(R.id.countryBannerSmall);
                // The country banner comes from "images/countries/<countryId>.png"; layout 2 also
                // loads it into the small banner.
                Drawable d = AppData.getInstance().getBackgroundImageByName(
                        "images/countries/" + city.getCountryId() + ".png", countryBanner, null, true, true, false);
                if (countryBannerSmall != null && layoutMode == 2) {
                    AppData.getInstance().getBackgroundImageByName("images/countries/" + city.getCountryId() + ".png",
                            countryBannerSmall, null, false, true, false);
                }
                if (d != null) {
                    countryBanner.setBackground(d);
                    if (countryBannerSmall != null && layoutMode == 2) {
                        countryBannerSmall.setBackground(d);
                    }
                }
                // A stored real destination name wins over the city record; the first time, the
                // record's name is stored.
                String currentCityName = city.getName().trim();
                if (AppPreferences.instance.getRealDestinationName() != null) {
                    currentCityName = AppPreferences.instance.getRealDestinationName();
                } else {
                    AppPreferences.instance.setRealDestinationName(currentCityName);
                }
                TextView cityTitle = findViewById(R.id.cityTitle);
                cityTitle.setShadowLayer(10.0F, 5.0F, 5.0F, getResources().getColor(R.color.color_black));
                cityTitle.setText(currentCityName);
                fitTitleText(cityTitle, currentCityName);
                cityTitleSet = true;
                // On screens under 340 dp in either direction the city title may use three lines.
                if (screenWidthInDp < 340.0F || screenHeightInDp < 340.0F) {
                    cityTitle.setMaxLines(3);
                }
                if (layoutMode == 2) {
                    TextView cityTitleSmall = findViewById(R.id.cityTitleSmall);
                    if (cityTitleSmall != null) {
                        cityTitleSmall.setText(currentCityName);
                        cityTitleSmall.setShadowLayer(10.0F, 5.0F, 5.0F, getResources().getColor(R.color.color_black));
                    }
                }
            }
        }
        int orientation = getResources().getConfiguration().orientation;
        DisplayMetrics metrics = AGActionBarActivity.displayMetrics;
        float density = metrics.density;
        float screenHeightInDp = metrics.heightPixels / density;
        // Outer margin is 6 dp, raised to 10 below 340 dp in either direction, and set to 10 or 14
        // for screen classes 1 and 2.
        int outerMargin = (int) (6.0F * density);
        if (metrics.widthPixels / density < 340.0F || screenHeightInDp < 340.0F) {
            outerMargin = (int) (density * 10.0F);
        }
        int deviceType = AGActionBarActivity.screenSizeClass;
        if (screenSizeClass == 1) {
            outerMargin = (int) (density * 10.0F);
        } else if (screenSizeClass == 2) {
            outerMargin = (int) (density * 14.0F);
        }
        String hid = AppPreferences.instance.getHotelId();
        // Without a hotel the hotel card is hidden and the city card fills the space.
        if (hid == null) {
            hotelLayoutCard.setVisibility(View.GONE);
            LinearLayout.LayoutParams params;
            // In landscape the horizontal city layout gets the margins and the card itself none.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                horizontalParams.weight = 1.0F;
                horizontalParams.setMargins(outerMargin, outerMargin, outerMargin, outerMargin);
                LinearLayout cityLayoutH = findViewById(R.id.cityLayoutLL_H);
                if (cityLayoutH != null) {
                    cityLayoutH.setLayoutParams(horizontalParams);
                }
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                params.weight = 1.0F;
                params.setMargins(0, 0, 0, 0);
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                params.weight = 1.0F;
                params.setMargins(outerMargin, outerMargin, outerMargin, outerMargin);
            }
            cityLayoutCard.setLayoutParams(params);
        } else {
            // Hotels that have a special banner, mapped to the node the banner opens
            hotelNodeIds.put("5cfa9f6e0c0a6a24c382bf97", "5df869ecdabe34bec65189a1");
            hotelNodeIds.put("5fa3d1cd0c0a775010ef6991", "5fb38181e87b70bbc7a640ad");
            hotelNodeIds.put("5fa3d7970c0a775010ef69b4", "5fa94d18b79a7945e436aeca");
            CardView cv = findViewById(R.id.specialBannerCV);
            if (cv != null && hotelNodeIds.containsKey(hid)) {
                cv.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params;
                FrameLayout lastCard;
                // Landscape weights are 0.25 for the banner and 0.75 for the city card; portrait
                // gives the banner 0.14, the city 0.46 and the hotel 0.4, a total of 1.0.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    bannerParams.weight = 0.25F;
                    bannerParams.setMargins(0, 0, 0, outerMargin);
                    cv.setLayoutParams(bannerParams);
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    params.weight = 0.75F;
                    lastCard = cityLayoutCard;
                } else {
                    LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    bannerParams.weight = 0.14F;
                    bannerParams.setMargins(outerMargin, outerMargin, outerMargin, outerMargin);
                    cv.setLayoutParams(bannerParams);
                    LinearLayout.LayoutParams cityParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    cityParams.weight = 0.46F;
                    cityParams.setMargins(outerMargin, 0, outerMargin, outerMargin);
                    cityLayoutCard.setLayoutParams(cityParams);
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    params.weight = 0.4F;
                    params.setMargins(outerMargin, outerMargin, outerMargin, 0);
                    lastCard = hotelLayoutCard;
                }
                lastCard.setLayoutParams(params);
                ImageView bi = findViewById(R.id.specialBannerIV);
                // One of the mapped hotels shows its own banner image.
                if (hid.equals("5fa3d7970c0a775010ef69b4")) {
                    bi.setImageResource(R.drawable.victorinox);
                }
            } else if (layoutMode == 2) {
                hotelLayoutCard.setVisibility(View.VISIBLE);
                cityLayoutCard.setVisibility(View.GONE);
            }
        }
        if (extras != null) {
            if (layoutMode == 2) {
                showCityInUpperContainer = extras.getBoolean("showCityInUpperContainer", false);
            }
            // Extras carry one-shot options read later by finishContainerLoad and onResume.
            autoReturnToCities = extras.getBoolean("autoReturnToCitiesList", false);
            startCityInstall = extras.getBoolean("startCityAppInstall", false);
            refreshBasesNow = extras.getBoolean("refreshBasesImmediately", false);
            selfProtectionWarning = extras.getBoolean("wasSelfProtectionWarningArrived", false);
            // Clearing the last page id prevents finishContainerLoad from reopening a page on this
            // start.
            if (extras.getBoolean("setLastIdToNull", false)) {
                AppPreferences.instance.setLastPageIdValue(null);
            }
            pendingGoal = extras.getString("goal");
            if (extras.getBoolean("startGetFullCouchJson", false)) {
                // The container is still being filled: data counts as not ready and a timer polls
                // every 1000 ms after a 300 ms delay while the spinner shows.
                if (!AppData.getInstance().getWasContainerUpdated()) {
                    // The container is still being updated
                    dataReady = false;
                    if (loadTimer == null) {
                        loadTimer = new Timer();
                    }
                    loadTimer.schedule(new CityEnterTimerTask(this), 300L, 1000L);
                    RelativeLayout spinner = findViewById(R.id.spinnerRL);
                    if (spinner != null) {
                        spinner.setVisibility(View.VISIBLE);
                    }
                } else if (savedInstanceState == null) {
                    finishContainerLoad();
                }
            } else {
                dataReady = true;
                checkAppNewVersion();
            }
        } else {
            // Without extras only the notification question is considered.
            checkNotificationsEnabled();
        }
        // A pending goal leaves isReady false until onResume handles it.
        if (pendingGoal != null) {
            return;
        }
        isReady = true;
    }

    /**
     * Stores a successful places response, one without an error code, and hides the city switch;
     * other requests are ignored here.
     */
    @Override
    public void onPostExecute(Object data, String friendlyNamedUrl) {
        ResponseHolder nResponseHolder = (ResponseHolder) data;
        if (nResponseHolder != null && nResponseHolder.getResponseCode() == null && nResponseHolder.getResponse() != null
                && friendlyNamedUrl.equals("placesRequest")) {
            try {
                AppData.getInstance().setCitiesInfo((CitiesContainer) nResponseHolder.getResponse());
                hideCitiesSwitch();
            } catch (Exception e) {
                Logger2.error(LOG_TAG, "Exception!!!", e);
            }
        }
    }

    /**
     * Each return checks a flexible update's state. It opens a pending goal screen and, once data
     * is ready, tries the hotel slideshow, the city node panel and the banner. In layout 2 it
     * shows the city on top once if asked.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (appUpdateManager != null && updateType == 1) {
            // With a flexible update running, the update state is read again on each resume.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new ActivityResultHandler(this));
        }
        String goal = pendingGoal;
        if (goal != null) {
            if (goal.equals("hotel")) {
                pendingGoal = null;
                openHotelServices();
            } else if (pendingGoal.equals("city")) {
                pendingGoal = null;
                openCityServices();
            }
        }
        isReady = true;
        if (dataReady && !hotelButtonInitialized && mainImageSwitcher != null) {
            // A failed slideshow start turns the hotel card into a button instead.
            mainSlideRunning = true;
            if (!startMainSlideshow()) {
                FrameLayout hotelLayout = (CardView) findViewById(R.id.hotelLayoutCV);
                hotelLayout.setFocusable(true);
                hotelLayout.setLongClickable(true);
                hotelLayout.setForeground(getResources().getDrawable(com.stfalcon.chatkit.R.drawable.ripple_effect_4));
                hotelLayout.setOnClickListener(this::goToHotelServicesActivity);
            }
        }
        // cityNodesLoading is cleared in onPause and onStop, so this rebuilds the panel on each
        // return.
        if (dataReady && !cityNodesLoading && cityNodesSwitcher != null) {
            cityNodesRunning = true;
            setupCityNodes();
        }
        if (dataReady) {
            boolean started = bannerStarted;
            if (!started && specialBannerSwitcher != null) {
                bannerRunning = true;
                if (!started) {
                    bannerStarted = true;
                    hideCitiesSwitch();
                }
            }
        }
        // The request is consumed, so later resumes keep whatever the user chose.
        if (showCityInUpperContainer && layoutMode == 2) {
            showCityInUpperContainer = false;
            showCityInUpperView(null);
        }
    }

    /**
     * Redraws everything that may have changed while away. A partner layout change recreates the
     * activity; otherwise the offline labels, city logo and name, and the hotel colors, title and
     * image are redrawn. A favorite POI from a link opens the map once.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void onStart() {
        super.onStart();
        AppPreferences.instance.getHotelId();
        if (AppPreferences.instance.getHotelId() != null) {
            Calendar fiveSecondsAgo = Calendar.getInstance();
            fiveSecondsAgo.add(Calendar.SECOND, -5);
            // Checked only when the activity is older than five seconds and the record parsed in
            // onCreate, so a fresh instance is not recreated at once.
            if (!partnersDataError && fiveSecondsAgo.after(createdAt)) {
                String data = AppPreferences.instance.getJsonMap("partnersData").get(AppPreferences.instance.getHotelId());
                if (data != null) {
                    try {
                        // Recreate the screen if the partner layout settings changed
                        String[] chunks = data.split("@@");
                        // A mismatch between the stored page or image mode and the current layout
                        // restarts this activity without animation.
                        if (chunks[7].equals("fullpage") && layoutMode != 2 || chunks[7].equals("halfpage") && layoutMode == 2
                                || "contain".equals(chunks[8]) && !isContainMode
                                || !"contain".equals(chunks[8]) && isContainMode) {
                            finish();
                            overridePendingTransition(0, 0);
                            // The restart also clears the last page id, so no old page opens
                            // again.
                            startActivity(getIntent().putExtra("setLastIdToNull", true));
                            overridePendingTransition(0, 0);
                            return;
                        }
                    } catch (Exception e) {
                        Logger2.error(LOG_TAG, "Exception!!!", e);
                    }
                }
            }
        }
        // Both guards are cleared so the user can go back or open services again after returning.
        backPressHandled = false;
        servicesOpening = false;
        updateLoadProgress();
        final String destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
        final Map<String, String> cvm = AppPreferences.instance.getJsonMap("citiesViewMode");
        // A city entry other than "online" is a percent: "37" shows "37%" with a cancel icon,
        // "100" the finished text with a delete icon.
        if (cvm.get(destinationId) != null && !cvm.get(destinationId).equals("online")) {
            String percent = cvm.get(destinationId);
            cityOfflineImage.setImageResource(R.drawable.cancel);
            String cityLoadText = String.format(getString(R.string.loaded_percent), percent);
            if (percent.equals("100")) {
                cityLoadText = String.format(getString(R.string.loaded_percent_2), "");
                cityOfflineImage.setImageResource(R.drawable.delete2);
            }
            cityOfflineText.setText(cityLoadText + "%");
            if (percent.equals("100")) {
                cityOfflineText.setText(cityLoadText);
            }
            cityOfflineText.invalidate();
        } else {
            cityOfflineText.setText(getString(R.string.load_for_offline_2));
            cityOfflineText.invalidate();
            cityOfflineImage.setImageResource(R.drawable.download1);
        }

        String hotelId = AppPreferences.instance.getHotelId();
        if (hotelId != null) {
            final String perc = AppPreferences.instance.getJsonMap("hotelsLoad").get(hotelId);
            if (perc != null && !perc.equals("online")) {
                partnerOfflineImage.setImageResource(R.drawable.cancel);
                String hotelPercentText = String.format(getString(R.string.loaded_percent), perc);
                // A finished hotel download hides its control when the layout has one, otherwise
                // shows the finished text with a delete icon.
                if (perc.equals("100")) {
                    if (partnerOfflineLayout != null) {
                        partnerOfflineLayout.setVisibility(View.GONE);
                        partnerOfflineLayout.invalidate();
                    } else {
                        String hotelLoadedText = String.format(getString(R.string.loaded_percent_2), perc);
                        partnerOfflineImage.setImageResource(R.drawable.delete2);
                        partnerOfflineImage.invalidate();
                        partnerOfflineText.setText(hotelLoadedText + "%");
                        partnerOfflineText.invalidate();
                    }
                } else {
                    partnerOfflineText.setText(hotelPercentText + "%");
                    partnerOfflineText.invalidate();
                }
            } else {
                partnerOfflineText.setText(getString(R.string.load_for_offline_2));
                partnerOfflineText.invalidate();
                partnerOfflineImage.setImageResource(R.drawable.download1);
                if (partnerOfflineLayout != null) {
                    partnerOfflineLayout.setVisibility(View.VISIBLE);
                    partnerOfflineLayout.invalidate();
                }
            }
        }

        backgroundSet = false;
        // Prefer the city image already stored in the local city folder
        if (AppData.getInstance().getWasContainerUpdated() && !isSpecialCity) {
            try {
                String imageName;
                if (AppData.getInstance().getDestination() != null
                        && AppData.getInstance().getDestination().getLogo() != null) {
                    String[] dl = AppData.getInstance().getDestination().getLogo();
                    if (dl != null && dl.length > 0) {
                        imageName = dl[0];
                    } else {
                        imageName = null;
                    }
                } else {
                    imageName = AppPreferences.instance.getDestinationImage();
                }
                if (imageName != null && !imageName.isEmpty()) {
                    String path = AppState.getDataDir() + File.separator + "city_"
                            + AppPreferences.instance.getDestinationIdOrEmpty();
                    if (new File(path).exists()) {
                        // "/city/1/x/a-mobile.jpg" becomes "a-tablet.jpg" inside
                        // "city_<destinationId>".
                        String tabletImageName = imageName.replace("mobile", "tablet");
                        int cut = tabletImageName.lastIndexOf("/");
                        String fileName = cut > 0 ? tabletImageName.substring(cut + 1) : tabletImageName;
                        File file = new File(path + File.separator + fileName);
                        if (file.exists() && !file.isDirectory() && file.canRead()) {
                            Drawable d = GeneralUtils.decodeDrawableScaled("", new FileInputStream(file), 0, 0);
                            if (d != null) {
                                if (cityLogo != null) {
                                    backgroundSet = true;
                                    cityLogo.setImageDrawable(d);
                                    if (citySmallLogo != null && layoutMode == 2) {
                                        citySmallLogo.setImageDrawable(d);
                                    }
                                    // The shown image name is stored, and field 4 of a six-field
                                    // city record is updated when it differs.
                                    AppPreferences.instance.setDestinationImage(tabletImageName);
                                    Map<String, String> citiesData = AppPreferences.instance.getJsonMap("citiesData");
                                    String previous = citiesData.get(AppPreferences.instance.getDestinationIdOrEmpty());
                                    if (previous != null) {
                                        try {
                                            String[] chunks = previous.split("@@");
                                            if (chunks.length == 6 && !tabletImageName.equals(chunks[3])) {
                                                previous = chunks[0] + "@@" + chunks[1] + "@@" + chunks[2] + "@@"
                                                        + tabletImageName + "@@" + chunks[4] + "@@" + chunks[5];
                                                citiesData.put(AppPreferences.instance.getDestinationIdOrEmpty(), previous);
                                                AppPreferences.instance.putJsonMap(citiesData, "citiesData");
                                            }
                                        } catch (Exception e) {
                                            Logger2.error(LOG_TAG, "Exception!!!", e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.error(LOG_TAG, "Exception!!!", e);
            }
        }
        // Without a local file the image is requested through AppData.
        if (!backgroundSet && !isSpecialCity) {
            String imageName;
            if (AppData.getInstance().getDestination() != null && DestinationLogos.getLogo2() != null) {
                String[] dl = DestinationLogos.getLogo2();
                if (dl != null && dl.length > 0) {
                    imageName = dl[0];
                } else {
                    imageName = null;
                }
            } else {
                imageName = AppPreferences.instance.getDestinationImage();
            }
            BooleanHolder isLegacyAndroid = new BooleanHolder(false);
            Drawable d;
            if (imageName != null && !imageName.isEmpty() && !imageName.equals("null")) {
                // A bare name without "city" is placed under "/city/1/<destinationId>/".
                if (imageName.lastIndexOf("/") < 0 && !imageName.contains("city")) {
                    imageName = "/city/1/" + AppPreferences.instance.getDestinationIdOrEmpty() + File.separator + imageName;
                }
                imageName = imageName.replace("mobile", "tablet");
                d = AppData.getInstance().getBackgroundImageByName2(imageName, null, cityLogo, true, true, true,
                        isLegacyAndroid);
            } else {
                d = null;
            }
            if (d != null) {
                cityLogo.setImageDrawable(d);
                if (citySmallLogo != null && layoutMode == 2) {
                    // On the legacy path the small logo is loaded by its own request instead of
                    // sharing the drawable.
                    if (isLegacyAndroid.enabled) {
                        AppData.getInstance().getBackgroundImageByName(imageName, null, citySmallLogo, false, false, true,
                                false);
                    } else {
                        citySmallLogo.setImageDrawable(d);
                    }
                }
                AppPreferences.instance.setDestinationImage(imageName);
                Map<String, String> citiesData = AppPreferences.instance.getJsonMap("citiesData");
                String previous = citiesData.get(AppPreferences.instance.getDestinationIdOrEmpty());
                if (previous != null) {
                    try {
                        String[] chunks = previous.split("@@");
                        if (chunks.length == 6 && !imageName.equals(chunks[3])) {
                            previous = chunks[0] + "@@" + chunks[1] + "@@" + chunks[2] + "@@" + imageName + "@@"
                                    + chunks[4] + "@@" + chunks[5];
                            citiesData.put(AppPreferences.instance.getDestinationIdOrEmpty(), previous);
                            AppPreferences.instance.putJsonMap(citiesData, "citiesData");
                        }
                    } catch (Exception e) {
                        Logger2.error(LOG_TAG, "Exception!!!", e);
                    }
                }
            } else {
                // No usable image name: a bundled default picture is shown.
                cityLogo.setImageResource(R.drawable.manhattan);
                if (citySmallLogo != null && layoutMode == 2) {
                    citySmallLogo.setImageResource(R.drawable.manhattan);
                }
            }
        }
        // The name comes from the stored real name or the destination. The view is written only
        // when onCreate did not already set it, but the name is always stored.
        if (!isSpecialCity) {
            String cityName;
            if (AppPreferences.instance.getRealDestinationName() != null) {
                cityName = AppPreferences.instance.getRealDestinationName();
            } else if (AppData.getInstance().getDestination() != null
                    && AppData.getInstance().getDestination().getName() != null) {
                cityName = AppData.getInstance().getDestination().getName();
            } else {
                cityName = null;
            }
            if (cityName != null && !cityName.isEmpty()) {
                if (!cityTitleSet) {
                    TextView cityTitleTextView = findViewById(R.id.cityTitle);
                    cityTitleTextView.setShadowLayer(10.0F, 5.0F, 5.0F, getResources().getColor(R.color.color_black));
                    cityTitleTextView.setText(cityName);
                    fitTitleText(cityTitleTextView, cityName);
                    if (layoutMode == 2) {
                        TextView smallCityTitle = findViewById(R.id.cityTitleSmall);
                        if (smallCityTitle != null) {
                            smallCityTitle.setText(cityName);
                            smallCityTitle.setShadowLayer(10.0F, 5.0F, 5.0F,
                                    getResources().getColor(R.color.color_black));
                        }
                    }
                }
                AppPreferences.instance.setRealDestinationName(cityName);
                Map<String, String> citiesData = AppPreferences.instance.getJsonMap("citiesData");
                String previous = citiesData.get(AppPreferences.instance.getDestinationIdOrEmpty());
                if (previous != null) {
                    try {
                        String[] chunks = previous.split("@@");
                        // A six-field city record with another name is rewritten with this name,
                        // the destination language (or the old field 2 when none is stored) and
                        // the current language as the last field.
                        if (chunks.length == 6 && !cityName.equals(chunks[0])) {
                            previous = cityName + "@@"
                                    + (AppPreferences.instance.getDestinationLanguage() != null
                                            ? AppPreferences.instance.getDestinationLanguage() : chunks[1])
                                    + "@@" + chunks[2] + "@@" + chunks[3] + "@@" + chunks[4] + "@@"
                                    + AppPreferences.instance.getCurrentLanguage();
                            citiesData.put(AppPreferences.instance.getDestinationIdOrEmpty(), previous);
                            AppPreferences.instance.putJsonMap(citiesData, "citiesData");
                        }
                    } catch (Exception e) {
                        Logger2.error(LOG_TAG, "Exception!!!", e);
                    }
                }
            }
        }
        // Hotel colors and title are applied on every start, before the hotel image.
        if (hotelId != null) {
            applyPartnerColors();
            updateHotelTitle(false);
            if (AppPreferences.instance.getHotelId() != null && AppPreferences.instance.hasHotelId()) {
                boolean localImageLoaded;
                // First attempt: the local hotel folder
                try {
                    String dirPath = AppState.getDataDir() + File.separator + "hotel_"
                            + AppPreferences.instance.getHotelId();
                    localImageLoaded = false;
                    if (new File(dirPath).exists()) {
                        String imageName = AppPreferences.instance.getHotelImage();
                        if (imageName != null && !imageName.isEmpty()) {
                            String tabletImageName = imageName.replace("mobile", "tablet");
                            int cut = tabletImageName.lastIndexOf("/");
                            if (cut > 0) {
                                tabletImageName = tabletImageName.substring(cut + 1);
                            }
                            File file = new File(dirPath + File.separator + tabletImageName);
                            Drawable d;
                            if (file.exists() && !file.isDirectory() && file.canRead()
                                    && (d = GeneralUtils.decodeDrawableScaled("", new FileInputStream(file), 0, 0)) != null) {
                                mainImageSwitcher.setImageDrawable(d);
                                if (layoutMode == 2) {
                                    hotelSmallLogo.setImageDrawable(d);
                                }
                                localImageLoaded = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.error(LOG_TAG, "Exception!!!", e);
                    localImageLoaded = false;
                }
                // Second attempt: the media cache
                if (!localImageLoaded) {
                    try {
                        String imageName = AppPreferences.instance.getHotelImage();
                        Drawable d;
                        if (imageName != null && !imageName.isEmpty()) {
                            imageName = imageName.replace("mobile", "tablet");
                            InputStream imageStream = new RemoteUrlAccessProvider()
                                    .getInputStreamFromImageCache(ResourceType.Media, imageName, new ImageView(this));
                            if (imageStream instanceof EmptyInputStream) {
                                d = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageName,
                                        mainImageSwitcher, 0, 0, this);
                                if (hotelSmallLogo != null && layoutMode == 2) {
                                    AppData.getInstance().getBackgroundImageByName(imageName, null, hotelSmallLogo, true,
                                            true, true, false);
                                }
                            } else {
                                d = GeneralUtils.decodeDrawableScaled("", imageStream, 0, 0);
                            }
                        } else {
                            d = null;
                        }
                        // With no image at all, the spinner drawable stands in.
                        if (d == null) {
                            d = AppData.getSpinner();
                        }
                        mainImageSwitcher.setImageDrawable(d);
                        if (hotelSmallLogo != null && layoutMode == 2) {
                            hotelSmallLogo.setImageDrawable(d);
                        }
                    } catch (Exception e) {
                        Logger2.error(LOG_TAG, "Exception!!!", e);
                    }
                }
            }
        }
        // A slideshow built earlier may run again; its tick chain needs the runnable posted again
        // to continue.
        if (cityNodes != null) {
            mainSlideRunning = true;
        }
        if (isContainMode) {
            LinearLayout backBlend = findViewById(R.id.backPictureShadowLL);
            if (backBlend != null && backBlend.getVisibility() == View.VISIBLE) {
                backBlend.setAlpha(0.6F);
            }
            ImageView backImg = findViewById(R.id.backPictureIV);
            if (backImg != null && backImg.getVisibility() == View.VISIBLE) {
                backImg.setAlpha(1.0F);
            }
        }
        // Full opacity is restored for all three switchers.
        mainImageSwitcher.setAlpha(1.0F);
        if (cityNodesSwitcher != null) {
            cityNodesSwitcher.setAlpha(1.0F);
        }
        if (specialBannerSwitcher != null) {
            specialBannerSwitcher.setAlpha(1.0F);
        }
        // The favorite is saved, opened on the map and cleared, so it opens only once.
        if (AppData.getInstance().getFavoritePoiFromLink() != null) {
            PoiItem favoritePoi = AppData.getInstance().getFavoritePoiFromLink();
            FavoritesHelper.saveFavoritePoi(favoritePoi);
            Bundle bundle = new Bundle();
            bundle.putBoolean("my_points_key", true);
            bundle.putString("poiId", FavoritesHelper.getUserFavorite(favoritePoi.getId()).getId());
            bundle.putInt("key_route_id", 0);
            Intent intent = new Intent(this, FastMapActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            AppData.getInstance().setFavoritePoiFromLink(null);
        }
        refreshDownloadLabels();
    }

    /**
     * Switches to the first-downloaded partner stored in preferences and restarts this screen for
     * it. The partner record gives name, language, password, image and city id (fields 1, 2, 3, 4
     * and 6). Offline, the switch needs a local ".sqlite" file with "hotel_<id>_<language>" in its
     * name and a "hotelsLoad" value of exactly "100".
     */
    public void openFDP(View view) {
        if (!dataReady) {
            HotelInfoUtils.showStringToast(this, R.string.wait_for_load);
            return;
        }
        String fdp = AppPreferences.instance.getFirstDownloadPartner();
        String data = AppPreferences.instance.getJsonMap("partnersData").get(fdp);
        if (data != null) {
            String[] chunks = data.split("@@");
            String language;
            String password;
            String name;
            String image;
            String cityId;
            // A record with too few fields ends with an error toast.
            try {
                language = chunks[1];
                password = chunks[2];
                name = chunks[0];
                image = chunks[3];
                cityId = chunks[5];
            } catch (Exception e) {
                Logger2.error(LOG_TAG, "Exception!", e);
                AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                return;
            }
            if (!AppState.isNetworkAvailable()) {
                // Offline the partner can be opened only from a complete local copy
                String prefix = "hotel_" + fdp + "_" + language;
                boolean found = false;
                try {
                    File[] files = new File(AppState.getDataDir()).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String fileName = file.getName();
                            if (fileName.endsWith(".sqlite") && fileName.contains(prefix)) {
                                found = true;
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {
                    found = false;
                }
                if (!found) {
                    HotelInfoUtils.showStringToast(this, R.string.network_unavailable);
                    return;
                }
                String percent = AppPreferences.instance.getJsonMap("hotelsLoad").get(fdp);
                if (percent == null || !percent.equals("100")) {
                    HotelInfoUtils.showStringToast(this, R.string.network_unavailable);
                    return;
                }
            }
            // The previous partner's data is cleared before the new id is stored, so nothing of it
            // carries over.
            AppData.getInstance().stopAppDataUpdate();
            AppData.getInstance().setContainer(null);
            AppData.getInstance().setDestination(null);
            AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
            AppData.getInstance().setMapOfNodeFilters(null);
            AppData.getInstance().setMapFilter(null);
            AppData.getInstance().clearAppDataUpdateHandler();
            AdvertisementManager.reset();
            AppPreferences.instance.setHotelId(fdp);
            FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
            AppPreferences.instance.setHotelLanguage(language);
            AppPreferences.instance.setHotelPassword(password);
            AppPreferences.instance.setHotelName(name);
            AppPreferences.instance.setHotelImage(image);
            AppPreferences.instance.setHotelCityId(cityId);
            AppData.getInstance().setWasContainerUpdated(false);
            // The container fill runs on its own thread, and the new instance polls for it through
            // "startGetFullCouchJson".
            final Runnable getFullCouch = () -> JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(),
                    false, false);
            final HandlerThread fullCouchHandlerThread_2 = new HandlerThread(randomThreadName());
            fullCouchHandlerThread_2.start();
            new Handler(fullCouchHandlerThread_2.getLooper()).post(() -> {
                try {
                    getFullCouch.run();
                } finally {
                    fullCouchHandlerThread_2.quit();
                }
            });
            // The stale-fill checks compare against this start time.
            AppPreferences.instance.setLastTimeStartFillAppContainerValue(System.currentTimeMillis());
            Intent intent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
            // The new instance replaces the whole task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("startGetFullCouchJson", true);
            intent.putExtra("setLastIdToNull", true);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        HotelInfoUtils.showStringToast(this, R.string.something_went_wrong);
    }

    /**
     * Starts the Play Core update check. The install-state listener shows the restart dialog for a
     * flexible update or completes an immediate one once it is downloaded. A failed info request
     * is ignored, and handleUpdateInfo decides the flow on success.
     */
    public void checkForAppUpdate() {
        // Reset before each check so the listener ignores installs this check did not start.
        updateType = 0;
        AppUpdateManager manager = appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        HotelInfoHotelAndCityEnterActivity activity = this;
        installStateListener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                if (activity.updateType == 1) {
                    activity.showUpdateReadyDialog();
                } else if (activity.updateType == 2) {
                    activity.unregisterUpdateListener();
                    activity.appUpdateManager.completeUpdate();
                }
            }
        };
        OnSuccessListener<AppUpdateInfo> successListener = appUpdateInfo -> handleUpdateInfo(this, appUpdateInfo);
        OnFailureListener failureListener = e -> { };
        Task<AppUpdateInfo> appUpdateInfoTask = manager.getAppUpdateInfo();
        appUpdateInfoTask.addOnFailureListener(failureListener);
        appUpdateInfoTask.addOnSuccessListener(successListener);
    }

    /**
     * Finishes startup once the container is filled; called again by the poll timer until it
     * succeeds. An error status shows a corrupt-data dialog whose dismissal resets the hotel
     * session. A container without a destination returns silently. On success it handles
     * alter-mode restarts, notifications, deep links and the stored page, then replays one pending
     * tap, starts the rotations and runs the prompt chain.
     */
    public final void finishContainerLoad() {
        // Calls from the poll timer and from the UI thread are serialized on this activity.
        synchronized (this) {
            if (AppData.getInstance().getContainerUpdateStatus() != AppData.ContainerUpdateStatus.ERROR) {
                if (AppData.getInstance().getWasContainerUpdated() && AppData.getInstance().getContainer() != null
                        && AppData.getInstance().getContainer().destination != null) {
                    try {
                        dataReady = true;
                        if (loadTimer != null) {
                            loadTimer.cancel();
                        }
                        // The old poll timer is always stopped here; a new one is made only if
                        // another check is needed.
                        loadTimer = null;
                        // While the notifications update or the partner context is in state 1,
                        // the data counts as still loading and the poll timer calls this again in
                        // a second, so the UI thread does not wait. Nothing below runs while
                        // either one is still busy.
                        if (FirebaseService.notificationsUpdateState.get() == 1
                                || FirebaseService.partnerContextState.get() == 1) {
                            dataReady = false;
                            loadTimer = new Timer();
                            loadTimer.schedule(new CityEnterTimerTask(this), 1000L);
                            return;
                        }
                        AppPreferences.getInstance().getHotelId();
                        FirebaseService.partnerContextState.set(0);
                        if (AppPreferences.getInstance().getHotelId() != null) {
                            // A hotel in alter-mode state_1 moves to state_2 and state_3 to
                            // state_0 when the matching activate call returns true; either change
                            // restarts this activity.
                            synchronized (FirebaseService.syncLock) {
                                Map<String, String> pm = AppPreferences.getInstance().getJsonMap("partnersInAlterMode");
                                String state = pm.get(AppPreferences.getInstance().getHotelId());
                                if (state != null && state.equals("state_1") && AGActionBarActivity.activateDoc2()) {
                                    pm.put(AppPreferences.getInstance().getHotelId(), "state_2");
                                    AppPreferences.getInstance().putJsonMap(pm, "partnersInAlterMode");
                                    Intent intent = getIntent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    FirebaseService.partnerContextState.set(0);
                                    finish();
                                    return;
                                }
                                if (state != null && state.equals("state_3") && AGActionBarActivity.activateDoc3()) {
                                    pm.put(AppPreferences.getInstance().getHotelId(), "state_0");
                                    AppPreferences.getInstance().putJsonMap(pm, "partnersInAlterMode");
                                    Intent intent = getIntent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    FirebaseService.partnerContextState.set(0);
                                    finish();
                                    return;
                                }
                            }
                        }
                        updateHotelTitle(true);
                        // State 3 opens the notification list when stored notifications exist, and
                        // resets the state either way.
                        if (FirebaseService.notificationsUpdateState.get() == 3) {
                            FirebaseService.notificationsUpdateState.set(0);
                            if (!AppPreferences.getInstance().getNotificationsSet().isEmpty()) {
                                Intent intent = new Intent(AGApplication.getAppContext(), NotificationActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                return;
                            }
                        } else if (AppData.getInstance().getNodeIdFromLink() != null) {
                            String nodeId = AppData.getInstance().getNodeIdFromLink();
                            // A node link is tried as a service first, then as a node; if both
                            // fail, startup continues as normal.
                            if (openService(nodeId, this)) {
                                AppData.getInstance().setNodeIdFromLink(null);
                            } else {
                                Node node = AppData.getInstance().getNodeById(nodeId);
                                if (node != null) {
                                    openNode(node);
                                    AppData.getInstance().setNodeIdFromLink(null);
                                    AppPreferences.getInstance().setLastPageIdValue(null);
                                    AppData.getInstance().setSplashForMainPage(false);
                                    return;
                                }
                            }
                        } else if (AppData.getInstance().getPoiIdFromLink() != null) {
                            // The hotel's own location opens the map zoomed to it; other ids open
                            // the POI.
                            if (AppData.getInstance().getPoiIdFromLink().equals("hotel_location")) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("zoomToPoi", Boolean.TRUE);
                                params.put("poiId", "hotel_location");
                                params.put("key_route_id", 0);
                                openActivity(".FastMapActivity", params);
                            } else {
                                openPoi(AppData.getInstance().getPoiById(AppData.getInstance().getPoiIdFromLink()));
                            }
                            AppData.getInstance().setPoiIdFromLink(null);
                            AppPreferences.getInstance().setLastPageIdValue(null);
                            AppData.getInstance().setSplashForMainPage(false);
                            return;
                        }
                        try {
                            // Link state is cleared before normal startup so it can't fire again.
                            AppData.getInstance().setNodeIdFromLink(null);
                            AppData.getInstance().setPoiIdFromLink(null);
                            AppData.getInstance().setSplashForMainPage(false);
                            String destinationId = AppPreferences.getInstance().getDestinationIdOrEmpty();
                            applyPartnerColors();
                            boolean online = AppState.isNetworkAvailable();
                            Map<String, String> cvm;
                            Map<String, String> hl;
                            if (online) {
                                cvm = AppPreferences.getInstance().getJsonMap("citiesViewMode");
                                String cityState = cvm.get(destinationId);
                                // Online: an unfinished city download is resumed, an install
                                // request starts one after the memory check, and otherwise the
                                // data update starts or, with refreshBasesNow, is checked.
                                if (cityState != null && !cityState.equals("online") && !cityState.equals("100")) {
                                    // An unfinished city download is resumed
                                    AppData.getInstance().startTimerForCityMap(destinationId,
                                            AppPreferences.getInstance().getDestinationLanguage());
                                } else if (startCityInstall) {
                                    checkMemoryAndDownloadCity(destinationId);
                                } else if (!AppData.getInstance().getAppDataUpdate()) {
                                    AppData.getInstance().startAppDataUpdate();
                                } else if (refreshBasesNow) {
                                    AGActionBarActivity.checkAppDataUpdate();
                                }
                                String hotelId = AppPreferences.getInstance().getHotelId();
                                if (hotelId != null) {
                                    hl = AppPreferences.getInstance().getJsonMap("hotelsLoad");
                                    // An unfinished hotel download gets a fresh poll timer through
                                    // cancelHotelDownload.
                                    if (hl.get(hotelId) != null && !hl.get(hotelId).equals("100")) {
                                        cancelHotelDownload();
                                    }
                                } else {
                                    hl = null;
                                }
                                SystemClock.uptimeMillis();
                                if (selfProtectionWarning) {
                                    selfProtectionWarning = false;
                                    Intent intent = new Intent(this, HotelInfoSelfProtectionActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("topic", "reminders");
                                    bundle.putString("title", getResources().getString(R.string.incoming_reminders));
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    return;
                                }
                                // A stored last page wins over autoReturnToCities; if it cannot
                                // open, startup continues.
                                if (AppPreferences.getInstance().getLastPageId() != null) {
                                    if (handleLinkAction()) {
                                        return;
                                    }
                                } else if (autoReturnToCities) {
                                    Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isFromMenu", true);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    return;
                                }
                            } else {
                                // Offline only the data update, the reminders screen, the stored
                                // page and the auto-return are handled, with no download steps.
                                SystemClock.uptimeMillis();
                                if (!AppData.getInstance().getAppDataUpdate()) {
                                    AppData.getInstance().startAppDataUpdate();
                                } else if (refreshBasesNow) {
                                    AGActionBarActivity.checkAppDataUpdate();
                                }
                                if (selfProtectionWarning) {
                                    selfProtectionWarning = false;
                                    Intent intent = new Intent(this, HotelInfoSelfProtectionActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("topic", "reminders");
                                    bundle.putString("title", getResources().getString(R.string.incoming_reminders));
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    return;
                                }
                                if (AppPreferences.getInstance().getLastPageId() != null) {
                                    if (handleLinkAction()) {
                                        return;
                                    }
                                } else if (autoReturnToCities) {
                                    Intent intent = new Intent(this, HotelInfoStartPageActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isFromMenu", true);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    return;
                                }
                                cvm = null;
                                hl = null;
                            }
                            // Actions requested while the container was still loading
                            if (pendingCity) {
                                if (openCityServices()) {
                                    return;
                                }
                            } else if (pendingHotel) {
                                if (openHotelServices()) {
                                    return;
                                }
                            } else if (pendingBanner) {
                                if (openSpecialBannerNode()) {
                                    return;
                                }
                            } else if (pendingMenu) {
                                if (pendingMenuView != null) {
                                    menuToggle(pendingMenuView);
                                }
                            }
                            RelativeLayout spinner = findViewById(R.id.spinnerRL);
                            if (spinner != null) {
                                spinner.setVisibility(View.GONE);
                            }
                            if (!hotelButtonInitialized && mainImageSwitcher != null) {
                                hotelButtonInitialized = true;
                                if (!startMainSlideshow()) {
                                    FrameLayout hotelLayout = (CardView) findViewById(R.id.hotelLayoutCV);
                                    hotelLayout.setFocusable(true);
                                    hotelLayout.setLongClickable(true);
                                    hotelLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                                            com.stfalcon.chatkit.R.drawable.ripple_effect_4, null));
                                    hotelLayout.setOnClickListener(this::goToHotelServicesActivity);
                                }
                            }
                            if (cityNodesSwitcher != null) {
                                setupCityNodes();
                            }
                            if (specialBannerSwitcher != null) {
                                startBanner();
                            }
                            showBnbButton(AppData.getInstance().getContainer());
                            // The first run after install uses fresh download maps. In either
                            // case, offline ends the chain, the fixed destination skips the
                            // download prompt, and a shown dialog stops it before the update
                            // check.
                            if (!AppPreferences.getInstance().isNetworkPopupShown()) {
                                AppPreferences.getInstance().setNetworkPopupShown(true);
                                if (!online || !isSpecialCity && showDownloadPrompt(
                                        AppPreferences.getInstance().getJsonMap("citiesViewMode"),
                                        AppPreferences.getInstance().getJsonMap("hotelsLoad"))
                                        || !checkNotificationsEnabled()) {
                                    return;
                                }
                            } else if (!online || !isSpecialCity && showDownloadPrompt(cvm, hl)
                                    || !checkNotificationsEnabled()) {
                                return;
                            }
                            checkAppNewVersion();
                            return;
                        } catch (Exception e) {
                            Logger2.error(LOG_TAG, "Exception!!!", e);
                            return;
                        }
                    } catch (Exception e) {
                        Logger2.error(LOG_TAG, "Exception!!!", e);
                        return;
                    }
                }
                return;
            }
            if (loadTimer != null) {
                loadTimer.cancel();
            }
            loadTimer = null;
            // An error status leads here: a corrupt-data notice whose dismissal resets the hotel
            // session.
            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromThreeResIds(this, R.string.attention,
                    R.string.corrupt_data, android.R.string.yes, DialogActionListener.NONE);
            dialog.show();
            dialog.setOnDismissListener(dialogInterface -> resetHotelSession(this, dialogInterface));
        }
    }

    /**
     * Offers a restart once a flexible update is downloaded; the button completes the update. The
     * listener is removed right after, so the dialog is not offered again for the same download.
     */
    public final void showUpdateReadyDialog() {
        HotelInfoHotelAndCityEnterActivity activity = this;
        Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(this, null,
                getString(R.string.update_just_download), getString(R.string.restart),
                (dialogInterface, which) -> activity.appUpdateManager.completeUpdate());
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        unregisterUpdateListener();
    }

    /**
     * Hides the cities switch card whenever the layout has one; it returns false in every case.
     */
    public final boolean hideCitiesSwitch() {
        try {
            FrameLayout switchCard = citiesSwitchCard;
            if (switchCard != null && isSpecialPartner) {
                boolean specialCity = isSpecialCity;
            }
            if (switchCard != null) {
                switchCard.setVisibility(View.GONE);
            }
            return false;
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "Exception!!!", e);
            return false;
        }
    }

    /**
     * Flattens a view tree depth-first. A leaf returns a list with itself, and a group puts itself
     * before each child's results, so group G with leaves A and B gives [G, A, G, B] without a
     * lone entry for G. The delete and download methods then filter this list by type and id name.
     */
    public final ArrayList<View> collectChildViews(View view) {
        if (!(view instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(view);
            return viewArrayList;
        }
        ArrayList<View> childList = new ArrayList<>();
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View myView = group.getChildAt(i);
            ArrayList<View> tempList = new ArrayList<>();
            tempList.add(view);
            tempList.addAll(collectChildViews(myView));
            childList.addAll(tempList);
        }
        return childList;
    }

    public void clickOnSpecialBanner(View view) {
        openSpecialBannerNode();
    }

    /**
     * Ten lowercase letters: nextFloat is below 1, so the factor 26 gives offsets 0 to 25, 'a' to
     * 'z'.
     */
    public final String randomThreadName() {
        final Random random = new Random();
        final StringBuilder sb = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            sb.append((char) ('a' + (int) (random.nextFloat() * 26)));
        }
        return sb.toString();
    }

    /**
     * Runs once per visible period; onPause and onStop clear bannerStarted.
     */
    public final void startBanner() {
        if (bannerStarted) {
            return;
        }
        bannerStarted = true;
        hideCitiesSwitch();
    }

    public void goToCityServicesActivity(View view) {
        openCityServices();
    }

    public void goToHotelServicesActivity(View view) {
        openHotelServices();
    }

    /**
     * Advances the city node panel by one, wrapping past the end: with 3 images, index 2 goes to
     * 0. It builds and fits the title as setupCityNodes does, but the fixed destination joins
     * words with spaces. cityNodeIndex moves only when the image has a media URL.
     */
    public final void showNextCityNode() {
        if (cityNodesSwitcher == null) {
            return;
        }
        int index = cityNodeIndex + 1;
        if (index > cityNodeImages.size() - 1) {
            index = 0;
        }
        cityNodesSwitcher.setInAnimation(nextInAnimation);
        cityNodesSwitcher.setOutAnimation(nextOutAnimation);
        CityNodeImage cni = cityNodeImages.get(index);
        AppDataContainer ac = AppData.getInstance().getContainer();
        if (ac != null) {
            try {
                if (ac.cityMediaUrls != null && ac.cityMediaUrls.containsKey(cni.imageName)) {
                    String imageUrl;
                    if (ac.cityMediaUrls != null && ac.cityMediaUrls.containsKey(cni.imageName)) {
                        imageUrl = ac.cityMediaUrls.get(cni.imageName) + cni.imageName;
                    } else {
                        imageUrl = null;
                    }
                    if (imageUrl != null) {
                        String[] tsa = cni.title.trim().split(" ");
                        StringBuilder textBuilder = new StringBuilder();
                        int maxLength = 0;
                        int maxId = 0;
                        for (int s = 0; s < tsa.length; s++) {
                            if (s > 0) {
                                if (isSpecialCity) {
                                    textBuilder.append(" ");
                                } else {
                                    textBuilder.append("\n");
                                }
                            }
                            textBuilder.append(tsa[s].trim());
                            if (tsa[s].trim().length() > maxLength) {
                                maxLength = tsa[s].trim().length();
                                maxId = s;
                            }
                        }
                        // Four or more words keep the empty title at the default size.
                        String title = "";
                        float[] textSizes = {16.0F, 20.0F, 22.0F};
                        int deviceType = AGActionBarActivity.screenSizeClass;
                        float defaultSize = textSizes[screenSizeClass];
                        float textSize;
                        fit:
                        {
                            if (tsa.length < 4) {
                                float density = AGActionBarActivity.displayMetrics.density;
                                int[] paddings = {(int) (32.0F * density), (int) (40.0F * density),
                                        (int) (60.0F * density)};
                                int availableWidth = (int) (cityNodesWidth * density) - paddings[screenSizeClass];
                                float[] minSizes = {10.0F, 12.0F, 14.0F};
                                Paint paint = new Paint();
                                // textSize keeps the last size tried when the word fits or the
                                // minimum is reached.
                                for (int j = 0; j < 100; j++) {
                                    textSize = textSizes[AGActionBarActivity.screenSizeClass] - j * 2.0F;
                                    paint.setTextSize(AGActionBarActivity.displayMetrics.density * textSize);
                                    if ((int) paint.measureText(tsa[maxId]) <= availableWidth
                                            || textSize <= minSizes[AGActionBarActivity.screenSizeClass]) {
                                        title = textBuilder.toString();
                                        break fit;
                                    }
                                }
                            }
                            textSize = defaultSize;
                        }
                        Drawable d = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUrl,
                                cityNodesSwitcher, 0, 0, this, title, cityNodesTitle, cityNodesSwitchLayout, textSize);
                        if (d != null) {
                            if (cityNodesSwitcher != null) {
                                cityNodesSwitcher.setImageDrawable(d);
                            }
                            SpannableString content = new SpannableString(title);
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            if (cityNodesTitle != null) {
                                cityNodesTitle.setText(content);
                            }
                            if (cityNodesTitle != null) {
                                cityNodesTitle.setTextSize(textSize);
                            }
                            if (cityNodesSwitchLayout != null && cityNodesSwitchLayout.getVisibility() == View.GONE) {
                                cityNodesSwitchLayout.setVisibility(View.VISIBLE);
                                cityNodesSwitchLayout.invalidate();
                            }
                        }
                        // The index is committed only when an image URL exists.
                        cityNodeIndex = index;
                    }
                }
            } catch (Exception e) {
                Logger2.error(LOG_TAG, "Exception!!!", e);
            }
        }
    }

    /**
     * Steps the city node panel back one, wrapping from 0 to the last image, with the same title
     * fitting and one word per line.
     */
    public final void showPreviousCityNode() {
        if (cityNodesSwitcher == null) {
            return;
        }
        int index = cityNodeIndex - 1;
        if (index < 0) {
            index = cityNodeImages.size() - 1;
        }
        cityNodesSwitcher.setInAnimation(prevInAnimation);
        cityNodesSwitcher.setOutAnimation(prevOutAnimation);
        CityNodeImage cni = cityNodeImages.get(index);
        AppDataContainer ac = AppData.getInstance().getContainer();
        if (ac != null) {
            try {
                if (ac.cityMediaUrls != null && ac.cityMediaUrls.containsKey(cni.imageName)) {
                    String imageUrl;
                    if (ac.cityMediaUrls != null && ac.cityMediaUrls.containsKey(cni.imageName)) {
                        imageUrl = ac.cityMediaUrls.get(cni.imageName) + cni.imageName;
                    } else {
                        imageUrl = null;
                    }
                    if (imageUrl != null) {
                        String[] tsa = cni.title.trim().split(" ");
                        StringBuilder textBuilder = new StringBuilder();
                        int maxLength = 0;
                        int maxId = 0;
                        for (int s = 0; s < tsa.length; s++) {
                            if (s > 0) {
                                textBuilder.append("\n");
                            }
                            textBuilder.append(tsa[s].trim());
                            if (tsa[s].trim().length() > maxLength) {
                                maxLength = tsa[s].trim().length();
                                maxId = s;
                            }
                        }
                        float[] textSizes = {16.0F, 20.0F, 22.0F};
                        int deviceType = AGActionBarActivity.screenSizeClass;
                        // Starts at the default size, which stays when the title has four or more
                        // words.
                        float textSize = textSizes[screenSizeClass];
                        String title;
                        fit:
                        {
                            if (tsa.length < 4) {
                                float density = AGActionBarActivity.displayMetrics.density;
                                int[] paddings = {(int) (32.0F * density), (int) (40.0F * density),
                                        (int) (60.0F * density)};
                                int availableWidth = (int) (cityNodesWidth * density) - paddings[screenSizeClass];
                                float[] minSizes = {10.0F, 12.0F, 14.0F};
                                Paint paint = new Paint();
                                for (int j = 0; j < 100; j++) {
                                    float currentSize = textSizes[AGActionBarActivity.screenSizeClass] - j * 2.0F;
                                    paint.setTextSize(AGActionBarActivity.displayMetrics.density * currentSize);
                                    if ((int) paint.measureText(tsa[maxId]) <= availableWidth
                                            || currentSize <= minSizes[AGActionBarActivity.screenSizeClass]) {
                                        title = textBuilder.toString();
                                        textSize = currentSize;
                                        break fit;
                                    }
                                }
                            }
                            title = "";
                        }
                        Drawable d = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageUrl,
                                cityNodesSwitcher, 0, 0, this, title, cityNodesTitle, cityNodesSwitchLayout, textSize);
                        if (d != null) {
                            cityNodesSwitcher.setImageDrawable(d);
                            SpannableString content = new SpannableString(title);
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            cityNodesTitle.setText(content);
                            cityNodesTitle.setTextSize(textSize);
                            if (cityNodesSwitchLayout.getVisibility() == View.GONE) {
                                cityNodesSwitchLayout.setVisibility(View.VISIBLE);
                                cityNodesSwitchLayout.invalidate();
                            }
                        }
                        cityNodeIndex = index;
                    }
                }
            } catch (Exception e) {
                Logger2.error(LOG_TAG, "Exception!!!", e);
            }
        }
    }

    /**
     * Sizes a city title like updateHotelTitle but with narrower reference widths (172, 266 or 324
     * dp) and smaller steps. Text wider than the reference drops 2 sp, wider than 1.8 times drops
     * 4. Class 1 at density 2 gives 532 px: 600 px of text gives 28 sp and over 957.6 px 26 sp.
     */
    public final void fitTitleText(TextView tv, String text) {
        float density = AGActionBarActivity.displayMetrics.density;
        float screenWidthPx = 172.0F * density;
        int deviceType = AGActionBarActivity.screenSizeClass;
        if (screenSizeClass == 1) {
            screenWidthPx = 266.0F * density;
        } else if (screenSizeClass == 2) {
            screenWidthPx = 324.0F * density;
        }
        Paint paint = new Paint();
        float[] textSizes = {20.0F, 30.0F, 32.0F};
        float baseSize = textSizes[AGActionBarActivity.screenSizeClass];
        paint.setTextSize(textSizes[AGActionBarActivity.screenSizeClass] * AGActionBarActivity.displayMetrics.density);
        float textWidth1 = paint.measureText(text);
        float reducedSize = textWidth1 > 1.0F * screenWidthPx
                ? textSizes[AGActionBarActivity.screenSizeClass] - 2.0F : baseSize;
        tv.setTextSize(textWidth1 > screenWidthPx * 1.8F ? textSizes[AGActionBarActivity.screenSizeClass] - 4.0F : reducedSize);
    }

    /**
     * Creates each ImageSwitcher child: a white, parent-filling ImageView that crops its image to
     * fill.
     */
    @Override
    public View makeView() {
        ImageView iView = new ImageView(this);
        iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        iView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
        return iView;
    }

    /**
     * slideManual is set after the step, so the next tick skips its advance.
     */
    public void nextSlide(View view) {
        showNextCityNode();
        slideManual = true;
    }

    public void noAction(View view) {
    }

    /**
     * Shows the city and hotel download state from "citiesViewMode" and "hotelsLoad", as onStart
     * does: "<n>%" with a cancel icon while loading, the loaded text with a delete icon at 100,
     * else the download label. The spinner polls the progress while a download runs.
     */
    public final void refreshDownloadLabels() {
        updateLoadProgress();
        String[] states = {AppPreferences.instance.getJsonMap("citiesViewMode").get(AppPreferences.instance.getDestinationIdOrEmpty()),
                AppPreferences.instance.getHotelId() == null ? null : AppPreferences.instance.getJsonMap("hotelsLoad").get(AppPreferences.instance.getHotelId())};
        TextView[] texts = {cityOfflineText, partnerOfflineText};
        ImageView[] images = {cityOfflineImage, partnerOfflineImage};
        // Index 0 is the city, 1 the hotel; pairs without both views are skipped, and with no
        // hotel its state is null and gets the download label.
        for (int i = 0; i < 2; i++) {
            if (texts[i] == null || images[i] == null) {
                continue;
            }
            if (states[i] == null || states[i].equals("online")) {
                texts[i].setText(getString(R.string.load_for_offline_2));
                images[i].setImageResource(R.drawable.download1);
            } else if (states[i].equals("100")) {
                texts[i].setText(String.format(getString(R.string.loaded_percent_2), ""));
                images[i].setImageResource(R.drawable.delete2);
            } else {
                texts[i].setText(String.format(getString(R.string.loaded_percent), states[i]) + "%");
                images[i].setImageResource(R.drawable.cancel);
            }
            texts[i].invalidate();
        }
    }

    /**
     * Safe to call repeatedly; it needs both the update manager and the listener created by
     * checkForAppUpdate.
     */
    public final void unregisterUpdateListener() {
        AppUpdateManager manager = appUpdateManager;
        if (manager != null) {
            InstallStateUpdatedListener listener = installStateListener;
            if (listener != null) {
                manager.unregisterListener(listener);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The poll timer is stopped too, so it no longer calls finishContainerLoad after the
        // activity is destroyed.
        unregisterUpdateListener();
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop all rotations while the activity is paused
        mainSlideRunning = false;
        cityNodesRunning = false;
        bannerRunning = false;
        // Clearing these lets onResume rebuild the city panel and start the banner again.
        cityNodesLoading = false;
        bannerStarted = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mainSlideRunning = false;
        cityNodesRunning = false;
        bannerRunning = false;
        cityNodesLoading = false;
        bannerStarted = false;
        // The spinner is hidden so it is not shown when the user returns.
        RelativeLayout spinner = findViewById(R.id.spinnerRL);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Steps back and marks the move as manual, so the next tick does not advance.
     */
    public void prevSlide(View view) {
        showPreviousCityNode();
        slideManual = true;
    }

    /**
     * Layout 2: the city moves into the big card and the hotel becomes the small logo.
     */
    public void showCityInUpperView(View view) {
        citySmallLogoCard.setVisibility(View.GONE);
        hotelSmallLogoCard.setVisibility(View.VISIBLE);
        hotelLayoutCard.setVisibility(View.GONE);
        cityLayoutCard.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse swap: the hotel returns to the big card.
     */
    public void showHotelInUpperView(View view) {
        citySmallLogoCard.setVisibility(View.VISIBLE);
        hotelSmallLogoCard.setVisibility(View.GONE);
        hotelLayoutCard.setVisibility(View.VISIBLE);
        cityLayoutCard.setVisibility(View.GONE);
    }

    @Override
    public void showOnMap(View v) {
        // Plays the shared click animation before opening the map.
        v.startAnimation(AGActionBarActivity.clickAnimation);
        openMap();
    }

    /**
     * One city node slide: the node it belongs to, the image file name (null when none is listed)
     * and its title.
     */
    public static class CityNodeImage {
        public String nodeId;
        public String imageName;
        public String title;

        public CityNodeImage(String nodeId, String imageName, String title) {
            this.nodeId = nodeId;
            this.imageName = imageName;
            this.title = title;
        }
    }
}
