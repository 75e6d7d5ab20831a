/*
 * Shows one guide node as a grid screen. onCreate resolves the node from the intent extras or from
 * the hotel's root node, and chooses the grid type, column count and cell width from the node's
 * subtype, the orientation and the screen size class. It then binds the items list to a
 * HotelInfoServicesAdapter. buildItems refills that list with a header, an offline notice, the
 * children that pass their conditions (checked against quiz records and the static locationState)
 * and one trailing auxiliary row. onStart may ask about GPS or about whether the user is inside
 * the hotel region, and then calls loadServices, which posts loaders to new HandlerThreads. Taps
 * go through onValueChosen to web pages, ads, offers or child screens; other handlers cover
 * search, the map, push subscription and background art.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.audioguide.ui.components.hotels.TopOffersView;
import com.cyrotia.audioguide.workers.SubscribeWorker;
import com.cyrotia.audioguide.workers.UnsubscribeWorker;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.misc.Location;
import com.cyrotia.mtg.model.misc.NodeIndex;
import com.cyrotia.mtg.model.misc.RegionLocation;
import com.cyrotia.mtg.model.mobile.LatLng;

import app.guide.ui.HotelInfoServicesAdapter;
import ads.AdBanner;
import ads.AdvertisementManager;
import app.bus.RouteController;
import dialogs.AlertDialogBuilder;
import events.MusicEvent;
import app.guide.LocationPoint;
import app.guide.PoiItem;
import app.ui.handlers.DestinationLogos;
import app.ui.handlers.IconProvider;
import app.ui.handlers.MapServicesClickListener;
import app.ui.handlers.ShowOnMapListener;
import logging.Logger2;
import app.media.GeneralUtils;
import audio.playback.PlaybackController;
import audio.playback.PlaybackQueue;
import audio.playback.PoiPlayer;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.speech.TextToSpeechHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelInfoServicesActivity extends AGActionBarActivity implements ViewTextCallback, IconProvider, ShowOnMapListener {
    /**
     * Where the visitor is judged to be relative to the hotel region. The "location" and
     * "outsidelocation" conditions in buildItems test only for INSIDE_BY_USER_ANSWER, so the
     * unknown state and both outside states act the same there.
     */
    public enum LocationState {
        STILL_NOT_KNOW,
        OUTSIDE_BY_CODE_DECISION,
        OUTSIDE_BY_USER_ANSWER,
        INSIDE_BY_USER_ANSWER
    }
    /**
     * Static, so one answer is shared by every instance of this screen in the process and outlives
     * any single instance. It is volatile, so a write on one thread is seen by others. onStart
     * asks again while it is STILL_NOT_KNOW or OUTSIDE_BY_CODE_DECISION.
     */
    public static volatile LocationState locationState = LocationState.STILL_NOT_KNOW;
    /**
     * Wall-clock milliseconds that onStart compares with System.currentTimeMillis(). An
     * OUTSIDE_BY_USER_ANSWER state is asked again only when more than 30 minutes (1,800,000 ms)
     * have passed since this value.
     */
    public static long lastGpsPromptTime;
    /**
     * Loading overlay. onCreate hides it, and loadServices shows it only when a data connection
     * exists.
     */
    public RelativeLayout spinnerLayout;
    public Node node;
    /**
     * Handed to the adapter in onCreate. Once this list exists, buildItems and insertNoNetworkItem
     * clear or insert into this same object instead of creating a new one.
     */
    public List<ListItem> items;
    /**
     * Starts at 12. buildItems lowers it to gridSpacingPx whenever the spacing is smaller.
     */
    public int textSize = 12;
    public RecyclerView recyclerView;
    public TopOffersView topOffersView;
    public GridLayoutManager gridLayoutManager;
    public WebView descriptionView;
    /**
     * Column count and cell width computed in onCreate. They give the layout manager its span
     * count and are passed to the adapter.
     */
    public GridMetrics gridConfig;
    public HotelInfoServicesAdapter adapter;
    /**
     * Default colours, used when the node's gallery colour strings are missing or fail
     * Color.parseColor. getIcon overwrites them, and onCreate passes the gradient and font colours
     * to the adapter.
     */
    public int backgroundColor = 0xFFE0E0E0;
    public int gradientColor = 0xFF616161;
    public int fontColor = 0xFFFFFFFF;
    /**
     * Set in onCreate when the node's lview is "GALLERY". It sends getIcon down its gallery colour
     * and background branch.
     */
    public boolean isGalleryLview;
    public boolean isSpeNode = false;
    /**
     * Set for lview "OFFERS_CATEGORY". It forces a one-column grid and the offers item layout, and
     * updateOffers uses it to show the top offers strip.
     */
    public boolean isOffersCategory = false;
    /**
     * When true, the gallery branch of getIcon tries the logo and hotel images first, onCreate
     * forces the background image fully opaque, and the description web view is skipped on a root
     * node.
     */
    public boolean hasBackgroundImage;
    /**
     * Set by getIcon right after it asks ResourceProvider to load the hotel image into the
     * background view.
     */
    public boolean backgroundRequested;
    /**
     * Set just before a child screen opens, or after back on a non-root screen. onPause consumes
     * it once, so that single pause does not stop background music.
     */
    public boolean navigatingForward;
    public Activity currentActivity;
    /**
     * True on the hotel's root node, or on any node owned by "HTL" while a hotel id is stored. It
     * drives the offline checks, the conditional children, the push prompts and the location
     * dialogs.
     */
    public boolean isHotelMode = false;
    /**
     * Kept as a field, so unregisterUpdateListener can detach the same listener instance that
     * checkForAppUpdate registered.
     */
    public AppUpdateManager appUpdateManager;
    public InstallStateUpdatedListener installStateListener;
    /**
     * Reset to 0 at each check and set to 1 when a flexible update flow is started. It is
     * volatile, so the value written inside the success callback is visible on other threads.
     */
    public volatile int updateCheckCount = 0;
    public Activity self = null;
    /**
     * loadServices resets this to false before it posts work. Both flags are volatile, so a write
     * on one thread is visible on another.
     */
    public volatile boolean loading;
    public volatile boolean infoLoaded;
    /** the partner's context values last applied, as "key:value@@key:value" */
    public String lastContextValues;
    /**
     * Region stored by showGpsDialog, so the result callback of the settings screen can run
     * checkVisitorLocation again.
     */
    public RegionLocation pendingRegion;
    /**
     * Reset in every onStart and set when the inside/outside dialog is shown. While it is set,
     * onStart skips loadServices for that start.
     */
    public boolean gpsDialogShown;

    /**
     * One grid row. It is either a real child node or a synthetic node whose type alone marks it:
     * "header", "noNetworkItem", "hotelNewsMoreInfoLink" or "emptyAuxiliaryItem".
     */
    public static class ListItem{
        public Node node;
        // set when the node's unlock conditions are not met
        public boolean unlocked;
        /**
         * Creates a blank Node, so synthetic rows only need their type set.
         */
        public ListItem(){
            node = new Node();
            unlocked = false;
        }
        public ListItem(Node node){
            this.node = node;
            this.unlocked = false;
        }
    }

    public String pendingNodeId;

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity starts, as the Activity Result API requires. The result code is ignored: however
     * the user leaves the location settings, the visitor check runs again if showGpsDialog stored
     * a region.
     */
    public ActivityResultLauncher<Intent> gpsSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (pendingRegion != null) {
                    checkVisitorLocation(pendingRegion);
                }
            }
    );

    /**
     * Hides the given screen's loading overlay. Like any view change, it must run on the UI
     * thread.
     */
    public static void hideSpinner(HotelInfoServicesActivity activity) {
        activity.spinnerLayout.setVisibility(View.GONE);
    }

    /**
     * Adds the offline notice row unless one is already among the first two rows. It goes at index
     * 1 when a header is there, otherwise at index 0, which matches where buildItems places it.
     * Example: [header, A] becomes [header, notice, A], while [notice, A] is left alone. Any
     * exception is logged instead of thrown.
     */
    public static void insertNoNetworkItem(HotelInfoServicesActivity activity){
        try{

            boolean isThereNoNetworkItem = false;
            int count = 0;
            int pos = 0;
            for (ListItem iNode: activity.items) {
                count++;
                // Only the first two rows are checked, because these are the only positions where
                // buildItems puts the notice.
                if (count<=2) {
                    if (iNode.node.getType().equals("header")) {
                        pos = 1;
                    }
                    if (iNode.node.getType().equals("noNetworkItem")) {
                        isThereNoNetworkItem = true;
                        break;
                    }
                } else
                    break;
            }
            if (!isThereNoNetworkItem) {
                ListItem noNetworkItem = new ListItem();
                noNetworkItem.node.setType("noNetworkItem");
                activity.items.add(pos, noNetworkItem);
                activity.adapter.notifyItemInserted(pos);
                // Scrolls back to the top so the new notice is in view.
                activity.gridLayoutManager.scrollToPosition(0);
            }
        } catch (Exception e){
            Logger2.error("HotelInfoServicesActivity", "Exception!!!",e);
        }
    }

    /**
     * Asks the Play Core update API for update info. When an update is available and the flexible
     * type is allowed, it registers the install listener and starts the flexible flow with request
     * code 1001.
     */
    public void checkForAppUpdate(){
        updateCheckCount = 0;
        // Built from the application context and also stored in the field. The lambda below
        // captures the local copy.
        AppUpdateManager manager = appUpdateManager = AppUpdateManagerFactory.create(AGApplication.appContext);

        installStateListener = new UpdateInstallListener(this);

        // An offered update is downloaded in the background; UpdateInstallListener completes it
        // once updateCheckCount is 1.
        OnSuccessListener<AppUpdateInfo> successListener = appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                updateCheckCount = 1;
                // Registered before the flow starts, so install state changes emitted during the
                // download reach the listener.
                manager.registerListener(installStateListener);
                try {
                    manager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 1001);
                } catch (Exception e) {
                    Logger2.error("HotelInfoServicesActivity", "Exception!!!", e);
                }
            }
        };
        Task<AppUpdateInfo> appUpdateInfoTask = manager.getAppUpdateInfo();
        // The empty failure listener means a failed query leaves updateCheckCount at 0 and nothing
        // else happens.
        appUpdateInfoTask.addOnFailureListener(e -> { });
        appUpdateInfoTask.addOnSuccessListener(successListener);
    }

    /**
     * Rebuilds the rows in a fixed order: an optional header (text above the children), an
     * optional offline notice, the filtered children, the journal node moved to the end, an
     * optional header (text under the children), and then either the news more-info link or an
     * empty auxiliary row. unlockMap is both read for conditions and written with
     * "node_<id>_passed" entries, so the caller sees these additions.
     */
    public final void buildItems(Map<String, Boolean> unlockMap) {

        if (items == null) {
            items = new ArrayList<>();
        }

        items.clear();
        // The header goes first only when the text is not meant to follow the children. A null,
        // empty or whitespace-only description adds no header.
        if (!node.isTextUnderChildren()) {
            // add header
            if (node.getDescription() != null && !node.getDescription().trim().isEmpty()) {

                ListItem noNetworkItem = new ListItem();
                noNetworkItem.node.setType("header");
                items.add(noNetworkItem);
            }
        }
        // here insert noNetworkItem
        if (!AppState.isMobileDataConnected()) {
            // With no data connection, a notice row is added unless the content is recorded as
            // fully loaded. The per-hotel "hotelsLoad" map or the per-city "citiesViewMode" map
            // must hold exactly "100" for the current id. Hotel-mode nodes with conditional
            // children get the notice whenever they are offline.
            Map<String, String> jsonMap;
            String id;
            if (isHotelMode) {
                if (node.isHasChildConditions()) {
                    ListItem noNetworkItem = new ListItem();
                    noNetworkItem.node.setType("noNetworkItem");
                    items.add(noNetworkItem);
                } else {
                    jsonMap = AppPreferences.instance.getJsonMap("hotelsLoad");
                    id = AppPreferences.instance.getHotelId();
                    String hLoad = jsonMap.get(id);
                    // A missing entry counts as not loaded. For example, null or "60" adds the
                    // notice; only "100" suppresses it.
                    if (hLoad == null || !hLoad.equals("100")) {
                        ListItem noNetworkItem = new ListItem();
                        noNetworkItem.node.setType("noNetworkItem");
                        items.add(noNetworkItem);
                    }
                }
            } else {
                //city
                id = AppPreferences.instance.getDestinationIdOrEmpty();
                // Same rule for a city: the destination id must map to "100" in "citiesViewMode",
                // or the notice row is added.
                jsonMap = AppPreferences.instance.getJsonMap("citiesViewMode");
                String cLoad;
                if (jsonMap.get(id) != null && (cLoad = jsonMap.get(id)).equals("100")) {

                } else {
                    ListItem noNetworkItem = new ListItem();
                    noNetworkItem.node.setType("noNetworkItem");
                    items.add(noNetworkItem);
                }
            }
        }

        // For the current subdestination, a null child list is replaced with an empty one. Code
        // that later iterates its child ids then gets an empty list instead of null.
        if (node.getId().equals(AppData.getInstance().getCurrentSubdestinationId())) {
            if (node.getChildNodeIds() == null) {
                node.setChildNodeIds(new ArrayList<>());
            }
        } else if (!node.getId().equals(AppPreferences.instance.getDestinationIdOrEmpty())
                && (AppPreferences.instance.getHotelId() == null || !node.getId().equals(AppPreferences.instance.getHotelId()) || AppPreferences.instance.getHotelCityId() == null)
                && node.getLat() != 0) {
            node.getLng();
        }

        boolean isHotelNewsFlow = false;
        boolean isHotelNewsMoreInfoLinkExists = false;

        // Hotel news is recognised by owner type "HTL" together with slug "actual-news". Only then
        // can the more-info link row be added at the end.
        if (node.getOwnerType() != null && node.getOwnerType().equals("HTL") && node.getSlug() != null && node.getSlug().equals("actual-news")) {
            isHotelNewsFlow = true;
        }

        Map<String, Node> nodeMap = new HashMap<>();

        // All children are resolved in one call. Ids missing from the returned map are skipped by
        // both loops below. With no child ids the map stays empty.
        if (node.getChildNodeIds() != null) {
            nodeMap = AppData.getInstance().getDestination().getNodes(node.getChildNodeIds());
        }

        // For hotel nodes with conditional children, quiz records are folded into unlockMap. A
        // child whose skipped record starts with "passed" gets "node_<id>_passed" = true. The
        // answered record is checked only when the skipped one is missing or does not start with
        // "passed". Example: skipped "failed", answered "passed:2" still sets the key.
        if (isHotelMode && node.getChildNodeIds() != null) {
            if (node.isHasChildConditions()) {

                    Map<String, String> skipped = QuestionsHelper.getSkipped();
                    Map<String, String> answered = QuestionsHelper.getAnswered();

                    // Nothing to fold in when both record maps are empty.
                    if (!skipped.isEmpty() || !answered.isEmpty()) {
                        for (String childId : node.getChildNodeIds()) {
                            Node child = nodeMap.get(childId);

                            if (child == null) continue;

                            String skipVal = skipped.get(child.getId());

                            if (skipVal != null && skipVal.startsWith("passed")) {
                                unlockMap.put("node_" + child.getId() + "_passed", true);
                            } else {
                                String ansVal = answered.get(child.getId());
                                if (ansVal != null && ansVal.startsWith("passed")) {
                                    unlockMap.put("node_" + child.getId() + "_passed", true);
                                }
                            }
                        }
                    }
            }
        }

        boolean isMobileGuideAdded = false;
        Node journalNode = null;
        boolean isJournalAdded = false;
        if (node.getChildNodeIds() != null) {

            // Children are visited in their stored order, so the grid keeps that order except for
            // the journal row, which is moved.
            for (String id2 : node.getChildNodeIds()) {
                Node inode = nodeMap.get(id2);
                if (inode == null) continue;

                // Children not owned by "HTL" are dropped if their id is "my_points" or their slug
                // contains "weather" or "emergency". Hotel-owned children with the same markers
                // are kept.
                if (((inode.getOwnerType() == null || !inode.getOwnerType().equals("HTL")) &&
                        (inode.getId().equals("my_points") ||
                                ((inode.getSlug() != null && inode.getSlug().contains("weather"))) ||
                                ((inode.getSlug() != null && inode.getSlug().contains("emergency")))))) {
                    continue;
                }

                // Only the first "mobile_guide" child is kept and later ones are skipped. The
                // journal id is handled the same way just below.
                if (inode.getId().equals("mobile_guide") && isMobileGuideAdded) continue;

                if (inode.getId().equals("mobile_guide") && !isMobileGuideAdded) {
                    isMobileGuideAdded = true;
                }

                if (inode.getId().equals("city_services_jourlal") && isJournalAdded) continue;

                if (inode.getId().equals("city_services_jourlal") && !isJournalAdded) {
                    isJournalAdded = true;
                }

                // The journal node is held back and appended after every other child instead of
                // being added in place.
                if (!inode.getId().equals("city_services_jourlal")) {
                    ListItem _iNode = new ListItem(inode);

                    // Condition filtering applies only to hotel-mode nodes with conditional
                    // children. Other nodes add every child that survived the checks above.
                    if (isHotelMode && node.isHasChildConditions()) {


                        boolean visible = true;

                        // Visibility conditions are comma-separated and all of them must hold.
                        // "location" needs INSIDE_BY_USER_ANSWER, "outsidelocation" needs any
                        // other state, and every other token needs a true entry in unlockMap.
                        // Example: "location,node_42_passed" hides the child unless the visitor
                        // answered inside and node 42 was passed. An exception skips the child.
                        try {
                            if (inode.getVisibleConditions() != null && !inode.getVisibleConditions().isEmpty()) {
                                for (String val : inode.getVisibleConditions().split(",")) {


                                    if (val.equals("location")) {
                                        if (locationState != LocationState.INSIDE_BY_USER_ANSWER) {
                                            visible = false;
                                            break;
                                        }
                                    } else if (val.equals("outsidelocation")) {
                                        if (locationState == LocationState.INSIDE_BY_USER_ANSWER) {
                                            visible = false;
                                            break;
                                        }
                                    } else if (unlockMap.isEmpty() || (unlockMap.get(val) == null || !unlockMap.get(val))) {
                                        visible = false;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception ignore) {
                            continue;
                        }

                        if (visible) {

                            // Unlock conditions use the same token rules, but they never hide a
                            // child. A failed check only sets the row's unlocked field. An
                            // exception inside this block skips the child, because the add is
                            // inside the same try.
                            try {
                                if (inode.getUnlockConditions() != null && !inode.getUnlockConditions().isEmpty()) {
                                    boolean unlocked = true;
                                    String[] condArray = inode.getUnlockConditions().split(",");
                                    for (String val : condArray) {

                                        if (val.equals("location")) {
                                            if (locationState != LocationState.INSIDE_BY_USER_ANSWER) {
                                                unlocked = false;
                                                break;
                                            }
                                        } else if (val.equals("outsidelocation")) {
                                            if (locationState == LocationState.INSIDE_BY_USER_ANSWER) {
                                                unlocked = false;
                                                break;
                                            }
                                        } else if (unlockMap.isEmpty() || (unlockMap.get(val) == null || !unlockMap.get(val))) {
                                            unlocked = false;
                                            break;
                                        }
                                    }
                                    if (!unlocked) {
                                        _iNode.unlocked = true;
                                    }
                                }

                                items.add(_iNode);

                            } catch (Exception ignore) {
                            }
                        }
                    } else {
                        items.add(_iNode);
                    }

                } else {
                    journalNode = inode;
                }

            }

            // The held-back journal row goes after all other children. It is left out when no
            // journal child was found.
            if (journalNode != null) {
                items.add(new ListItem(journalNode));
            }
        }

        // When the description follows the children, the header row is added here instead of at
        // the top. Only one of the two header positions is ever used.
        if (node.isTextUnderChildren()) {
            // add header
            if (node.getDescription() != null && !node.getDescription().trim().isEmpty()) {

                Node _n = new Node();
                _n.setType("header");
                items.add(new ListItem(_n));
            }
        }


        if (isHotelNewsFlow) {
            // The news more-info row needs both a non-empty link and a non-empty title. When
            // present, it takes the place of the trailing empty row.
            if (node.getMoreInfoLink() != null && !node.getMoreInfoLink().isEmpty() &&
                    node.getMoreInfoLinkTitle() != null && !node.getMoreInfoLinkTitle().isEmpty()) {

                isHotelNewsMoreInfoLinkExists = true;

                Node _n = new Node();
                _n.setId("hotelNewsMoreInfoLink");
                _n.setType("hotelNewsMoreInfoLink");
                items.add(new ListItem(_n));

            }
        }



        // Every list therefore ends with exactly one trailing row: either the more-info link or an
        // empty auxiliary item.
        if (!isHotelNewsMoreInfoLinkExists) {
            Node _n = new Node();
            _n.setId("emptyAuxiliaryItem");
            _n.setType("emptyAuxiliaryItem");
            items.add(new ListItem(_n));
        }
        // Caps textSize at the grid spacing. For example, a spacing of 8 px turns 12 into 8, and a
        // spacing of 20 px leaves it at 12.
        if(textSize > gridSpacingPx){
            textSize = gridSpacingPx;
        }
    }

    /**
     * Uses the last known location. Inside the hotel region it shows a yes/no dialog about being a
     * visitor, whose two listeners handle the answer. Outside the region it sets
     * OUTSIDE_BY_CODE_DECISION. With no known location nothing changes, and any exception resets
     * the state to STILL_NOT_KNOW.
     */
    public final void checkVisitorLocation(RegionLocation region) {
        try {
            LatLng latLng = AppState.instance.getLastLocation();
            if (latLng != null) {
                double lat = latLng.getLat();
                double lng = latLng.getLng();

                if (region.pointLiesIn(new Location(lat, lng))) {
                    // Size class 0 in portrait uses the vertical button layout. Every other case
                    // uses the standard dialog layout.
                    int dialogLayoutId = screenSizeClass == 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? com.cyrotia.audioguide.nuremberg.R.layout.alert_dialog_vertical_2 : com.cyrotia.audioguide.nuremberg.R.layout.alert_dialog;
                    Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                            this,
                            "",
                            getString(com.cyrotia.audioguide.nuremberg.R.string.you_are_visitor),
                            getString(com.cyrotia.audioguide.nuremberg.R.string.yes_correct),
                            getString(com.cyrotia.audioguide.nuremberg.R.string.not_visitor),
                            new InsideAnswerDialogListener(this),
                            new OutsideAnswerDialogListener(this),
                            dialogLayoutId
                    );
                    // Tapping outside cannot dismiss it, so the user has to pick an answer.
                    // gpsDialogShown then stops onStart from loading services during this start.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    gpsDialogShown = true;
                } else {
                    locationState = LocationState.OUTSIDE_BY_CODE_DECISION;
                }
            }
        } catch (Exception e) {
            Logger2.error("HotelInfoServicesActivity", "Exception!!!",e);
            locationState = LocationState.STILL_NOT_KNOW;
        }
    }

    /**
     * Shows the GPS explanation with continue and cancel handlers, both built for the given
     * region. It records "gps_popup_shown" = "yes" as soon as the dialog is shown, whatever the
     * user then picks.
     */
    public final void showGpsPermissionDialog(RegionLocation region) {
        Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                this,
                "GPS",
                getString(com.cyrotia.audioguide.nuremberg.R.string.permissions_request_gps_comments),
                getString(com.cyrotia.audioguide.nuremberg.R.string.going_on),
                getString(android.R.string.cancel),
                new ServiceOrCommentDialogListener(this, region, 0),
                new MapServicesClickListener(this, region, 1),
                com.cyrotia.audioguide.nuremberg.R.layout.alert_dialog_3
        );
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences.Editor preferencesEditor = AppPreferences.instance.preferences.edit();
        preferencesEditor.putString("gps_popup_shown", "yes").apply();
    }

    /**
     * Resets loading, shows the spinner only when online, and posts ServicesContextValuesLoader to
     * a new HandlerThread, which it receives. For a stored hotel with conditional children it also
     * posts PartnerConfigSyncTask on a second thread, passing whether the hotel id appears in
     * "partnersSubscribedOnSystemMessages".
     */
    public final void loadServices() {
        loading = false;
        boolean internetAvailable = AppState.isMobileDataConnected();
        if (internetAvailable) {
            spinnerLayout.setVisibility(View.VISIBLE);
        }

        // Each call starts a new thread named with a random prefix. Repeated starts therefore
        // create separate threads instead of reusing one.
        String name = AppData.getInstance().getRandomString();
        HandlerThread handlerThread = new HandlerThread(name + "_HotelInfoServices");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new ServicesContextValuesLoader(this, internetAvailable, handlerThread));

        if (AppPreferences.instance.getHotelId() != null && node.isHasChildConditions()) {
            String ownerId = AppPreferences.instance.getHotelId();
            if (ownerId != null) {
                // Cleared before the sync is posted. onStop sets it to true again, so it tells
                // whether the screen has stopped since this sync began.
                isStopped = false;
                Map<String, String> pSubMap = AppPreferences.instance.getJsonMap("partnersSubscribedOnSystemMessages");
                String id = AppPreferences.instance.getHotelId();
                boolean isSubscribedForOS = (pSubMap.get(id) != null);
                name = AppData.getInstance().getRandomString();
                // The sync thread's name is recorded through setLastThreadName_1 before the thread
                // starts.
                AppData.getInstance().setLastThreadName_1(name);
                HandlerThread syncThread = new HandlerThread(name + "_getNewInfoFromServer");
                syncThread.start();
                Handler syncHandler = new Handler(syncThread.getLooper());
                syncHandler.post(new PartnerConfigSyncTask(this, syncThread, isSubscribedForOS));
            }
        }
    }

    /**
     * Moves the hotel id out of the enabled and must-be owner sets and into the disabled set, and
     * clears the pending unsubscribe id. It then refreshes or hides the subscribe panel and
     * enqueues UnsubscribeWorker. The preferences are updated before the worker is enqueued.
     */
    public final void unsubscribeFromNotifications() {
        AppPreferences.instance.addDisPushOwner(AppPreferences.instance.getHotelId());
        AppPreferences.instance.removeEnPushOwner(AppPreferences.instance.getHotelId());
        AppPreferences.instance.removeMustBePushOwner(AppPreferences.instance.getHotelId());
        AppPreferences.instance.setOwnerIdToUnsubscribe(null);

        View subscribeLayout = findViewById(com.cyrotia.audioguide.nuremberg.R.id.subscribe_layout);
        if (subscribeLayout != null) {
            // News nodes keep the panel and switch it to the subscribe button. Other screens hide
            // the panel.
            if (isNewsNode(node)) {
                updateSubscribeButtons();
            } else {
                subscribeLayout.setVisibility(View.GONE);
            }
        }

        FirebaseService.enqueueWorker(UnsubscribeWorker.class);
    }

    /**
     * Shows the subscribe panel and sets its question text. On news nodes the question is replaced
     * by a status line. While the hotel id is in the enabled set, only the unsubscribe button
     * shows; otherwise only the subscribe button shows.
     */
    public final void updateSubscribeButtons() {
        findViewById(com.cyrotia.audioguide.nuremberg.R.id.subscribe_layout).setVisibility(View.VISIBLE);
        TextView infoTv = findViewById(com.cyrotia.audioguide.nuremberg.R.id.info_text);
        infoTv.setText(getString(com.cyrotia.audioguide.nuremberg.R.string.receive_notifications_question) + " " + AppPreferences.instance.getHotelName());

        if (isNewsNode(node)) {
            CardView yesBtn = findViewById(com.cyrotia.audioguide.nuremberg.R.id.yes_buttonCV);
            CardView noBtn = findViewById(com.cyrotia.audioguide.nuremberg.R.id.no_buttonCV);
            TextView yesTv = findViewById(com.cyrotia.audioguide.nuremberg.R.id.yes_buttonTV);
            TextView noTv = findViewById(com.cyrotia.audioguide.nuremberg.R.id.no_buttonTV);

            if (AppPreferences.instance.getEnPushOwners().contains(AppPreferences.instance.getHotelId())) {
                infoTv.setText(getString(com.cyrotia.audioguide.nuremberg.R.string.receive_title) + " " + AppPreferences.instance.getHotelName());
                yesBtn.setVisibility(View.GONE);
                noBtn.setVisibility(View.VISIBLE);
                noTv.setText(com.cyrotia.audioguide.nuremberg.R.string.unsubscribe);
            } else {
                infoTv.setText(getString(com.cyrotia.audioguide.nuremberg.R.string.dont_receive_title) + " " + AppPreferences.instance.getHotelName());
                noBtn.setVisibility(View.GONE);
                yesBtn.setVisibility(View.VISIBLE);
                yesTv.setText(getString(com.cyrotia.audioguide.nuremberg.R.string.subscribe));
            }
        }
    }

    /**
     * Supplies the screen background. Gallery screens parse the node's colours and, with a
     * background image, try the destination logo or a stored hotel photo. Otherwise they fall back
     * to the node's background for the current orientation, then the nearest ancestor's, then a
     * plain colour. Non-gallery screens return null for nodes whose parent is not the destination.
     * Otherwise they use the node's image or the image of the node in backgroundNodeId. A null
     * return can also mean the image is loading into the background view.
     */
    @Override
    public Drawable getIcon() {
        Drawable d = null;
        if (isGalleryLview) {

            if (hasBackgroundImage) {
                if (node != null) {
                    // A node value wins over the activity default. Each parse failure is ignored
                    // on its own, so an unparsable string keeps the previous colour.
                    String bgColorStr = node.getGalleryBGColor() != null ? node.getGalleryBGColor() : getGalleryBgColor();
                    String fontColorStr = node.getGalleryFontColor() != null ? node.getGalleryFontColor() : getGalleryFontColor();
                    String gradientColorStr = node.getGalleryGradientBGColor() != null ? node.getGalleryGradientBGColor() : getGalleryGradientColor();
                    try {
                        backgroundColor = Color.parseColor(bgColorStr);
                    } catch (Exception ignore) {

                    }

                    try {
                        fontColor = Color.parseColor(fontColorStr);

                    } catch (Exception ignore) {

                    }

                    try {
                        gradientColor = Color.parseColor(gradientColorStr);

                    } catch (Exception ignore) {

                    }

                    // Outside hotel mode, a stored destination colour pair replaces the gradient
                    // and font colours, but only when both values are present.
                    if (!isHotelMode) {

                        if (AppPreferences.instance.getOverwriteDestColorText() != null && AppPreferences.instance.getOverwriteDestColor() != null) {
                            gradientColor = Color.parseColor(AppPreferences.instance.getOverwriteDestColor());
                            fontColor = Color.parseColor(AppPreferences.instance.getOverwriteDestColorText());
                        }
                    }

                    if (!isHotelMode) {

                        // A logo from loadDestinationLogo comes first. Next comes the first logo
                        // entry, or the saved destination image when no logo list exists.
                        Drawable testDrawable = loadDestinationLogo();
                        if (testDrawable != null) {
                            return testDrawable;
                        }

                        String image = null;
                        if (AppData.getInstance().getDestination() != null && DestinationLogos.getLogo2() != null) {
                            String[] arr = DestinationLogos.getLogo2();
                            if (arr != null && arr.length > 0) {
                                image = arr[0];
                            }
                        } else {
                            image = AppPreferences.instance.getDestinationImage();
                        }

                        // The literal string "null" counts as no image, like null and empty.
                        // Replacing "mobile" with "tablet" selects the tablet-named variant, e.g.
                        // "a_mobile.jpg" becomes "a_tablet.jpg".
                        if (image != null && !image.isEmpty() && !image.equals("null")) {
                            String newImage = image.replace("mobile", "tablet");
                            d = AppData.getInstance().getBackgroundImageByName(newImage, null, null, true, true, true, false);
                        }

                        if (d != null) {
                            return d;
                        }

                    } else {

                        if (AppPreferences.instance.hasHotelId()) {
                            try {
                                // The hotel photo is read from <storage>/hotel_<hotelId>/<name>,
                                // where name is the text after the last slash of the tablet-named
                                // image path. Example: "img/room_mobile.png" looks for
                                // "room_tablet.png". Any file or decoding error falls through to
                                // the next source.
                                String iPath = AppState.getStoragePath() + File.separator + "hotel_" + AppPreferences.instance.getHotelId();
                                File fImage = new File(iPath);
                                if (fImage.exists()) {
                                    String image = AppPreferences.instance.getHotelImage();
                                    if (image != null && !image.isEmpty()) {
                                        String userAvatar = image.replace("mobile", "tablet");
                                        String photoName = userAvatar;
                                        int lastIndex = userAvatar.lastIndexOf("/");
                                        if (lastIndex > 0) {
                                            photoName = userAvatar.substring(lastIndex + 1);
                                        }
                                        File uAvatar = new File(iPath + File.separator + photoName);
                                        if (uAvatar.exists() && !uAvatar.isDirectory() && uAvatar.canRead()) {
                                            Drawable avatar = GeneralUtils.decodeDrawableScaled("", new FileInputStream(uAvatar), 0, 0);
                                            if (avatar != null) {
                                                d = avatar;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignore) {

                            }
                        }

                        if (d != null) {
                            return d;
                        }

                        // With no stored photo, ResourceProvider loads the hotel image into the
                        // background view. When that returns a drawable, the shadow layer takes
                        // the background colour and null is returned. Without one, a plain colour
                        // drawable is returned.
                        ImageView imageBackground = findViewById(com.cyrotia.audioguide.nuremberg.R.id.activityBackground);
                        if (imageBackground != null) {

                            String image = AppPreferences.instance.getHotelImage();
                            if (image != null) {
                                image = image.replace("mobile", "tablet");
                            }
                            Drawable drawable = ResourceProvider.getInstance().getDrawableWithGlide(this, image, imageBackground);
                            backgroundRequested = true;
                            if (drawable == null) {
                                return new ColorDrawable(backgroundColor);
                            } else {

                                if (isHotelMode) {
                                    LinearLayout _layout = findViewById(com.cyrotia.audioguide.nuremberg.R.id.shadow_not_root_node);
                                    if (_layout != null) {
                                        _layout.setBackgroundColor(backgroundColor);
                                    }
                                }

                                return null;
                            }
                        }
                    }

                }
            }

            // Reached when there is no background image or no early return happened above. It
            // repeats the colour parsing and override, then picks a background image.
            if (node != null) {
                String bgColorStr = node.getGalleryBGColor() != null ? node.getGalleryBGColor() : getGalleryBgColor();
                String fontColorStr = node.getGalleryFontColor() != null ? node.getGalleryFontColor() : getGalleryFontColor();
                String gradientColorStr = node.getGalleryGradientBGColor() != null ? node.getGalleryGradientBGColor() : getGalleryGradientColor();
                try {
                    backgroundColor = Color.parseColor(bgColorStr);
                } catch (Exception ignore) {

                }

                try {
                    fontColor = Color.parseColor(fontColorStr);

                } catch (Exception ignore) {

                }

                try {
                    gradientColor = Color.parseColor(gradientColorStr);

                } catch (Exception ignore) {

                }

                if (!isHotelMode) {

                    if (AppPreferences.instance.getOverwriteDestColorText() != null && AppPreferences.instance.getOverwriteDestColor() != null) {
                        gradientColor = Color.parseColor(AppPreferences.instance.getOverwriteDestColor());
                        fontColor = Color.parseColor(AppPreferences.instance.getOverwriteDestColorText());
                    }
                }

                int orientation = getResources().getConfiguration().orientation;
                // Landscape prefers the horizontal image. The vertical image serves portrait, and
                // also landscape when there is no horizontal one.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && hasHorizontalBackground(node)) {
                    d = AppData.getInstance().getImageByName(node.getBgHorizontal()[0]);
                    return d;
                } else if (hasVerticalBackground(node)) {
                    d = AppData.getInstance().getImageByName(node.getBgVertical()[0]);
                    return d;
                } else {
                    Node inode = null;
                    // Walks up the parent chain for at most eleven ancestors: each pass moves one
                    // level up, starting from this node. It stops at the first ancestor with a
                    // usable image, or at a missing parent id or node.
                    for (int i = 0; i <= 10; i++) {
                        if (i == 0) {
                            inode = node;
                        } else {
                            if (inode == null) break;
                        }
                        String parentId = inode.getParentId();
                        if (parentId == null) break;
                        inode = AppData.getInstance().getNodeById(parentId);
                        if (inode == null) break;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE && hasHorizontalBackground(inode)) {
                            d = AppData.getInstance().getImageByName(inode.getBgHorizontal()[0]);
                            break;
                        } else if (hasVerticalBackground(inode)) {
                            d = AppData.getInstance().getImageByName(inode.getBgVertical()[0]);
                            break;
                        }
                    }
                    // With no image on the node or its ancestors, a plain background colour is
                    // used.
                    if (d == null) {
                        d = new ColorDrawable(backgroundColor);
                    }
                    return d;
                }
            }

            return new ColorDrawable(backgroundColor);
        }

        // Outside gallery mode, a node whose parent is not the destination gets null from here.
        if (node != null && node.getParentId() != null && !node.getParentId().equals(AppPreferences.instance.getDestinationIdOrEmpty())) {
            return null;
        }
        // For the destination node with showBackground and at least three logo entries, the third
        // entry becomes the node's background in both orientations. The node id is saved in
        // backgroundNodeId, the fallback used below.
        if (node != null && node.getId().equals(AppPreferences.instance.getDestinationIdOrEmpty()) && node.isShowBackground() && DestinationLogos.getLogo2() != null && DestinationLogos.getLogo2().length > 2) {
            String[] arr = new String[]{DestinationLogos.getLogo2()[2]};
            node.setBgHorizontal(arr);
            node.setBgVertical(arr);
            backgroundNodeId = node.getId();
        }

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && hasHorizontalBackground(node)) {
            d = AppData.getInstance().getImageByName(node.getBgHorizontal()[0]);
            return d;
        } else if (hasVerticalBackground(node)) {
            d = AppData.getInstance().getImageByName(node.getBgVertical()[0]);
            return d;
        }

        // Falls back to the remembered background node. If it has no matching image, d stays null.
        if (backgroundNodeId != null) {
            Node inode = AppData.getInstance().getNodeById(backgroundNodeId);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && hasHorizontalBackground(inode)) {
                d = AppData.getInstance().getImageByName(inode.getBgHorizontal()[0]);
                return d;
            } else if (hasVerticalBackground(inode)) {
                d = AppData.getInstance().getImageByName(inode.getBgVertical()[0]);
                return d;
            }

        }

        return d;
    }

    /**
     * Routes a tap by id, in priority order: the news more-info link opens WebActivity2, an ad id
     * opens the ad, and the offers root opens the offers view. Any other id is resolved to a node,
     * with offers built on demand, and opened as a map, an attachment document or a child grid.
     */
    @Override
    public void onValueChosen(View clickedView, String id) {

        if (id == null || id.isEmpty()) return;

        // Taps less than 1000 ms after the last accepted tap are ignored. Example: of taps at 5000
        // and 5600 ms only the first counts, and one at 6100 ms counts again. elapsedRealtime does
        // not jump when the wall clock changes.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime > 1000) {
            lastClickTime = now;
        } else {
            return;
        }

        // With an empty link this falls through to the later checks using the same id.
        if (id.equals("hotelNewsMoreInfoLink")) {
            if (node.getMoreInfoLink() != null && !node.getMoreInfoLink().isEmpty()) {
                String href = node.getMoreInfoLink();
                Intent actionIntent = new Intent(this, WebActivity2.class);
                actionIntent.putExtra("key_url", href);
                actionIntent.putExtra("title", node.getMoreInfoLinkTitle());
                HotelInfoServicesActivity.this.startActivity(actionIntent);
                return;
            }
        }

        if (AdvertisementManager.getInstance().getAdById(id) != null) {
            openAd(id);
            return;
        }

        if (id.equals(AppData.getInstance().getOffersRootNodeId())) {
            openOffers(clickedView);
            return;
        }

        // Some offer nodes exist only after createOffersNode builds them from the offers root, so
        // the lookup is retried once.
        Node inode = AppData.getInstance().getNodeById(id);
        if (inode == null) {
            Node offersNode = AppData.getInstance().getNodeById(AppData.getInstance().getOffersRootNodeId());
            AdvertisementManager.getInstance().createOffersNode(offersNode);
            inode = AppData.getInstance().getNodeById(id);
        }

        if (inode == null) return;

        // A node with a location becomes the current subdestination. buildItems and onCreate
        // compare nodes against it.
        if (inode.getLocation() != null) {
            AppData.getInstance().setCurrentSubdestinationId(id);
        }

        // Before a map node opens, an online user whose text-to-speech is not ready and whose
        // speech engine package is missing is offered the store page. The map opens either way.
        if (inode.getActivityClassName() != null && inode.getActivityClassName().equals(".FastMapActivity")) {

            if (!TextToSpeechHelper.InstanceHolder.instance.isReady() && !AppState.instance.isPackageInstalled("com.google.android.tts")) {
                if (AppState.isMobileDataConnected()) {
                    AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromFourResIds(
                            this,
                            com.cyrotia.audioguide.nuremberg.R.string.attention,
                            com.cyrotia.audioguide.nuremberg.R.string.tts_install_text,
                            com.cyrotia.audioguide.nuremberg.R.string.dialog_ok,
                            android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Request code 103 marks the return from the store. When
                                        // no app handles the market: link, the error is only
                                        // logged.
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.android.tts"));
                                        HotelInfoServicesActivity.this.startActivityForResult(browserIntent, 103);
                                    } catch (ActivityNotFoundException e2) {
                                        Logger2.error("HotelInfoServicesActivity", "Failed ti install Google TTS from Google Play", e2);
                                    }
                                }
                            },
                            null
                    ).show();
                }
            }

            // Set before openNode, so the pause that follows does not stop background music. The
            // queue is cleared and the current item skipped before the map opens, and
            // MusicEvent(false) is dispatched after.
            navigatingForward = true;
            PlaybackQueue.getInstance().queue.clear();
            PlaybackController.getInstance().skip();
            openNode(inode);
            RouteController.getInstance().dispatchEvent(new MusicEvent(false));

            return;
        }

        HashMap<String, Object> bundle = new HashMap<>();

        // Gives the target node a params map when it has none, because later steps write into it,
        // such as "isShowHeaderText" for the journal.
        HashMap<String, Object> params = new HashMap<>();
        if (inode.getParams() == null) {
            inode.setParams(params);
        }
        // The current node's "speType" param, if present, becomes the app-wide current type,
        // stored as a string.
        if (node.getParams() != null && node.getParams().get("speType") != null) {
            AppData.getInstance().setCurrentSpeType("" + node.getParams().get("speType"));
        }

        // INFO nodes that come from an attachment open HotelInfoInformationActivity at document
        // "0". Every other node goes through prepareNodeParams and openNode.
        if (IHotelNode.NODE_TYPE.INFO.name().equals(inode.getType()) && inode.isFromAttachment()) {
            bundle.put("nodeId", inode.getId());
            bundle.put("documentNumber", "0");
            bundle.put("activityTitle", inode.getName());
            openActivity(".hotels.HotelInfoInformationActivity", bundle);
        } else {
            prepareNodeParams(inode);
            // The offers root is rebuilt through createOffersNode when another subdestination is
            // current.
            if (inode.getId().equals(AppData.getInstance().getOffersRootNodeId())) {
                if (AppData.getInstance().getCurrentSubdestinationId() != null && !AppData.getInstance().getCurrentSubdestinationId().equals(id)) {
                    inode = AdvertisementManager.getInstance().createOffersNode(inode);
                }
            }
            if (id.equals("city_services_jourlal")) {
                inode.getParams().put("isShowHeaderText", true);
            }
            navigatingForward = true;
            openNode(inode);
        }
    }

    /**
     * Offline taps only show a toast. Outside news nodes the unsubscribe runs at once. On news
     * nodes it runs only if the confirmation dialog's positive button is pressed.
     */
    public void onClickNotifyNo(View v) {
        if (!AppState.isMobileDataConnected()) {
            AGActionBarActivity.showToast(getResources().getString(com.cyrotia.audioguide.nuremberg.R.string.network_unavailable));
            return;
        }
        if (!isNewsNode(node)) {
            unsubscribeFromNotifications();
        } else {
            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                    v.getContext(),
                    "",
                    getResources().getString(com.cyrotia.audioguide.nuremberg.R.string.latest_news_and_special_offers_tip) + " " + AppPreferences.instance.getHotelName(),
                    v.getContext().getString(com.cyrotia.audioguide.nuremberg.R.string.going_on),
                    v.getContext().getString(com.cyrotia.audioguide.nuremberg.R.string.text_button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unsubscribeFromNotifications();
                        }
                    },
                    null,
                    com.cyrotia.audioguide.nuremberg.R.layout.alert_dialog_white
            );
            dialog.show();
        }
    }

    /**
     * Subscribes only while the app's notification channel is enabled: the hotel joins the enabled
     * set, leaves the disabled set, and SubscribeWorker is enqueued. With the channel disabled, a
     * dialog offers to open settings and nothing is subscribed.
     */
    public void onClickNotifyYes(View v) {
        if (!AppState.isMobileDataConnected()) {
            AGActionBarActivity.showToast(getResources().getString(com.cyrotia.audioguide.nuremberg.R.string.network_unavailable));
            return;
        }
        if (AGActionBarActivity.isNotificationChannelEnabled(this, AGApplication.appContext.getString(com.cyrotia.audioguide.nuremberg.R.string.app_name_any))) {
            AppPreferences.instance.addEnPushOwner(AppPreferences.instance.getHotelId());
            AppPreferences.instance.removeDisPushOwner(AppPreferences.instance.getHotelId());
            FirebaseService.enqueueWorker(SubscribeWorker.class);
            View subscribeLayout = findViewById(com.cyrotia.audioguide.nuremberg.R.id.subscribe_layout);
            if (subscribeLayout != null) {
                if (isNewsNode(node)) {
                    updateSubscribeButtons();
                } else {
                    subscribeLayout.setVisibility(View.GONE);
                }
            }
        } else {
            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                    this,
                    "",
                    getString(com.cyrotia.audioguide.nuremberg.R.string.allow_push),
                    getString(com.cyrotia.audioguide.nuremberg.R.string.go_to_settings),
                    getString(com.cyrotia.audioguide.nuremberg.R.string.text_button_cancel),
                    new SubscribeDialogClickListener2(this),
                    null,
                    com.cyrotia.audioguide.nuremberg.R.layout.alert_dialog_white
            );
            dialog.show();
        }
    }

    /**
     * Builds the whole screen once per instance. If the node cannot be resolved, it returns right
     * after super.onCreate with no layout set and every view field null.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {

        self = this;

        super.onCreate(savedInstanceState);
        // With extras, the node comes from "nodeId". With no extras at all, the hotel's root node
        // is used. Extras without "nodeId" leave node null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startedBySearch = bundle.getBoolean("startedBySearch");
            nodeId = bundle.getString("nodeId", null);
            if (nodeId != null) {
                node = AppData.getInstance().getNodeById(nodeId);
            }
        } else {
            if (AppData.getInstance().getHotelInfo() != null) {
                node = AppData.getInstance().getNodeById(AppData.getInstance().getHotelInfo().getRootNodeId());
            }
        }

        if (node == null) {
            Logger2.warning("HotelInfoServicesActivity", "Node IS NULL!");
            return;
        }

        // 0 is the default grid. Subtypes "GRID1" to "GRID4" select 1 to 4 and their own item
        // layouts; any other subtype keeps 0.
        gridType = 0;

        String subType = node.getLviewSubType();

        if (subType != null && !subType.isEmpty()) {

            switch (subType) {
                case "GRID1":
                    gridType = 1;
                    break;
                case "GRID2":
                    gridType = 2;
                    break;
                case "GRID3":
                    gridType = 3;
                    break;
                case "GRID4":
                    gridType = 4;
                    break;
            }

        }

        setContentView(com.cyrotia.audioguide.nuremberg.R.layout.activity_hotel_info_services_first_page);
        spinnerLayout = findViewById(com.cyrotia.audioguide.nuremberg.R.id.spinnerRL);
        spinnerLayout.setVisibility(View.GONE);
        ProgressBar pb = (ProgressBar) findViewById(com.cyrotia.audioguide.nuremberg.R.id.spinnerPB);
        // Size classes 1 and 2 get a 150 dp or 200 dp spinner, converted with the display density.
        // At density 2.0 that is 300 px or 400 px. Class 0 keeps the size from the layout.
        if (screenSizeClass == 1) {
            pb.getLayoutParams().height = (int) (150 * displayMetrics.density);
            pb.getLayoutParams().width = (int) (150 * displayMetrics.density);
        } else if (screenSizeClass == 2) {
            pb.getLayoutParams().height = (int) (200 * displayMetrics.density);
            pb.getLayoutParams().width = (int) (200 * displayMetrics.density);
        }
        updateOffers();
        isCityNode = AppData.getInstance().isCityNode(node.getId());

        if (!AppPreferences.instance.getDestinationIdOrEmpty().equals(node.getId())
                && !node.getId().equals(AppData.getInstance().getOffersRootNodeId())) {
            node.getId().startsWith("offers_");
        }

        final CardView buttonShowOnMapCardView = (CardView) findViewById(com.cyrotia.audioguide.nuremberg.R.id.buttonShowOnMapCV);
        if (buttonShowOnMapCardView != null) {
            // The default grid uses the shared map-button setup. Typed grids restyle the button by
            // hand.
            if (gridType == 0) {
                setupShowOnMapButton();
            } else {
                // Larger size classes get a 60 dp tall button with 26 sp text, reduced to 24 sp
                // for class 1.
                if (screenSizeClass > 0) {
                    buttonShowOnMapCardView.getLayoutParams().height = (int) (60 * displayMetrics.density);
                    TextView buttonShowOnMapTextView = (TextView) findViewById(com.cyrotia.audioguide.nuremberg.R.id.buttonShowOnMapTV);
                    buttonShowOnMapTextView.setTextSize(26);
                    if (screenSizeClass == 1) {
                        buttonShowOnMapTextView.setTextSize(24);
                    }
                }

                // GRID1 draws the button edge to edge with square corners and a 2 dp top gap. The
                // other typed grids round its corners by 16 dp and inset it by twice the grid
                // spacing.
                if (gridType == 1) {
                    buttonShowOnMapCardView.setRadius(0);
                    ViewGroup.LayoutParams layoutParams = buttonShowOnMapCardView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams =
                                (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.leftMargin = 0;
                        marginLayoutParams.topMargin = (int) (2 * displayMetrics.density);
                        marginLayoutParams.rightMargin = 0;
                        marginLayoutParams.bottomMargin = 0;
                    }
                } else {
                    buttonShowOnMapCardView.setRadius(16 * displayMetrics.density);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) buttonShowOnMapCardView.getLayoutParams();
                    marginLayoutParams.leftMargin = gridSpacingPx * 2;
                    marginLayoutParams.topMargin = gridSpacingPx * 2;
                    marginLayoutParams.rightMargin = gridSpacingPx * 2;
                    marginLayoutParams.bottomMargin = 0;
                }
            }

            // Rounded corners are dropped below API level 21.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                buttonShowOnMapCardView.setRadius(0);
            }
        }

        if ("GALLERY".equals(node.getLview())) {
            isGalleryLview = true;
        } else if ("OFFERS_CATEGORY".equals(node.getLview())) {
            isOffersCategory = true;
        }

        // The search field runs searchPois on the keyboard's search action. This listener is
        // replaced further down when the node has searchable POIs.
        searchEditText = findViewById(com.cyrotia.audioguide.nuremberg.R.id.simpleSearchView);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPois(v);
                    return true;
                }
                return false;
            }
        });

        String rootNodeId = null;
        // isRootNode is evaluated only when a hotel is stored and its info is loaded. Otherwise it
        // stays false.
        if (AppPreferences.instance.hasHotelId() && AppData.getInstance().getHotelInfo() != null) {
            rootNodeId = AppData.getInstance().getHotelInfo().getRootNodeId();
            isRootNode = node.getId().equals(rootNodeId);
        }

        // Hotel nodes show a play button when the "poi" item has audio. On the root node,
        // background music starts unless the user stopped it by hand; otherwise the button just
        // shows the current state.
        if (node.getOwnerType() != null && node.getOwnerType().equals("HTL")) {
            PoiItem hasAudio = AppData.getInstance().getPoiById("poi");
            if (hasAudio != null && !hasAudio.getAudioFiles().isEmpty()) {
                showPlayButton = true;
                AppData.getInstance().setShowPlay(true);

                if (isRootNode) {

                    boolean stoppedByUser = AppData.getInstance().isStoppedByFinger();
                    boolean needStartByApp;
                    if (savedInstanceState == null) {
                        needStartByApp = !stoppedByUser;
                    } else {
                        needStartByApp = !stoppedByUser;
                    }

                    if (needStartByApp) {
                        startBackgroundMusic();
                    } else {
                        updatePlayButton();
                    }
                }
            }

        }

        // The root node always means hotel mode. Any other node qualifies only when it is owned by
        // "HTL" and a hotel id is stored.
        if (isRootNode) {
            isHotelMode = true;
        } else {
            try {
                isHotelMode = (node.getOwnerType() != null && node.getOwnerType().equals("HTL") && AppPreferences.instance.getHotelId() != null);
            } catch (Exception igrore) {
                isHotelMode = false;
            }
        }

        if (!isHotelMode) {
            // Outside hotel mode, a services list fragment lives under tag "777". After
            // recreation, the retained fragment is found and pointed at this new instance; if it
            // is missing, the exception is swallowed. On a fresh start it is created only when the
            // cache file is non-empty or the device is online; otherwise the services button is
            // hidden.
            if (savedInstanceState != null) {
                try {
                    FragmentManager manager = getSupportFragmentManager();
                    serviceListFragment = (CommonServicesListFragment) manager.findFragmentByTag("777");
                    serviceListFragment.activity = this;
                } catch (Exception e2) {
                }
            } else {
                File file = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
                if ((file.exists() && file.length() != 0) || AppState.isMobileDataConnected()) {
                    CommonServicesListFragment fragment = new CommonServicesListFragment();
                    serviceListFragment = fragment;
                    fragment.activity = this;
                    // Retained across configuration changes. That is why the saved-state branch
                    // re-links the existing fragment instead of adding another.
                    fragment.setRetainInstance(true);
                    serviceListFragment.cacheFile = file;

                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    fragmentTransaction.add(com.cyrotia.audioguide.nuremberg.R.id.serviceListContainer, serviceListFragment, "777");
                    fragmentTransaction.commit();
                } else {
                    showServicesButton = false;
                }

            }
        } else {
            showServicesButton = false;
        }

        currentActivity = this;
        String ttl;
        // The destination node shows the real destination name, falling back to the loaded
        // destination's name and then to the generic city string. Other nodes show their own name.
        if (AppPreferences.instance.getDestinationIdOrEmpty().equals(node.getId())) {
            ttl = AppPreferences.instance.getRealDestinationName();
            if (ttl == null) {
                if (AppData.getInstance().getDestination() != null) {
                    ttl = AppData.getInstance().getDestination().getName();
                } else {
                    ttl = getResources().getString(com.cyrotia.audioguide.nuremberg.R.string.city);
                }
            }
        } else {
            ttl = node.getName();
        }

        setupToolbar(ttl);

        // The description web view is built unless this is a root node with a background image.
        if (!hasBackgroundImage || !isRootNode) {

            // Opening a parent of the current subdestination clears that subdestination.
            if (AppData.getInstance().getCurrentSubdestinationId() != null) {
                if (node.getChildNodeIds().contains(AppData.getInstance().getCurrentSubdestinationId())) {
                    AppData.getInstance().setCurrentSubdestinationId(null);
                }
            }
            // get node description
            String description = node.getDescription();
            if (description != null && !description.trim().isEmpty()) {
                descriptionView = new WebView(this);
                // Every link click is handled here and never navigates inside the description.
                // http links that AppData accepts open in WebActivity2; all other links go to an
                // external viewer.
                WebViewClient wvc = new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent i;
                        if (url.startsWith("http") && AppData.useEmbededBrowser(url)) {
                            i = new Intent(HotelInfoServicesActivity.this, WebActivity2.class);
                            i.putExtra("key_url", url);
                        } else {
                            i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        }
                        try {
                            HotelInfoServicesActivity.this.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // no installed app handles this link
                        }
                        return true;
                    }

                };
                descriptionView.setWebViewClient(wvc);
                descriptionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The description is rendered as static HTML: JavaScript, storage, caching,
                // geolocation and form saving are all off. The transparent background lets the
                // screen background show through.
                WebSettings webSettings = descriptionView.getSettings();
                webSettings.setAppCacheEnabled(false);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setDatabaseEnabled(false);
                webSettings.setDomStorageEnabled(false);
                webSettings.setGeolocationEnabled(false);
                webSettings.setSaveFormData(false);
                webSettings.setJavaScriptEnabled(false);
                webSettings.setLoadWithOverviewMode(false);
                webSettings.setUseWideViewPort(false);
                descriptionView.setBackgroundColor(Color.TRANSPARENT);

                // Default font size is 16, raised to 18 for size class 1 and 22 for class 2.
                webSettings.setDefaultFontSize(16);
                if (screenSizeClass == 1) {
                    webSettings.setDefaultFontSize(18);
                }
                if (screenSizeClass == 2) {
                    webSettings.setDefaultFontSize(22);
                }

                // The description's markup is placed unchanged inside a zero-margin body with
                // white text and loaded as UTF-8 HTML.
                String data = "<html><body style='margin:0;padding:0;background-color:transparent;color:white;' >" + node.getDescription() + "</body></html>";
                descriptionView.loadData(data, "text/html; charset=utf-8", "utf-8");
            }
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        // The adapter starts on an empty list; onCreate adds no rows to it.
        items.clear();

        topOffersView = (TopOffersView) findViewById(com.cyrotia.audioguide.nuremberg.R.id.servicesTopOffersView);

        recyclerView = (RecyclerView) findViewById(com.cyrotia.audioguide.nuremberg.R.id.hotelInfoGridView);
        // Any touch on the grid hides the top offers strip and the keyboard and takes focus off
        // the search field. Returning false lets the grid still scroll and take clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                topOffersView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                searchEditText.clearFocus();
                return false;
            }
        });

        // Default grid: 2 columns in portrait, 3 in landscape. Cell width = (screen width -
        // spacing) / columns - spacing. Example: 1080 px wide, 16 px spacing, portrait gives (1080
        // - 16) / 2 - 16 = 516 px.
        if (gridType == 0) {
            displayMetrics = getResources().getDisplayMetrics();
            gridConfig = new GridMetrics();
            int orientation = getResources().getConfiguration().orientation;
            gridConfig.columnCount = orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
            gridConfig.cellWidth = ((float) displayMetrics.widthPixels - gridSpacingPx) / gridConfig.columnCount - gridSpacingPx;
        } else {

            // Typed grids choose columns by orientation and size class: portrait gets 2 or 3,
            // landscape 3, 4 or 5. GRID2 overrides this with 1 column in portrait and 2 in
            // landscape.
            displayMetrics = getResources().getDisplayMetrics();
            gridConfig = new GridMetrics();
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (screenSizeClass == 0) {
                    gridConfig.columnCount = 2;
                } else {
                    gridConfig.columnCount = 3;
                }
            } else {
                if (screenSizeClass == 0) {
                    gridConfig.columnCount = 3;
                } else if (screenSizeClass == 1) {
                    gridConfig.columnCount = 4;
                } else {
                    gridConfig.columnCount = 5;
                }
            }
            if (gridType == 2) {
                gridConfig.columnCount = 1;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    gridConfig.columnCount = 2;
                }
            }
            // Only grids 2 to 4 set a cell width here: (width - 2 * spacing) / columns - 2 *
            // spacing. Example: 1080 px, 16 px spacing, 3 columns gives (1080 - 32) / 3 - 32 ≈
            // 317.3 px. GRID1 leaves cellWidth unset.
            if (gridType > 1) {
                gridConfig.cellWidth = (displayMetrics.widthPixels - (gridSpacingPx * 2f)) / gridConfig.columnCount - (gridSpacingPx * 2);
            }
        }

        // Half-spacing side padding by default. GRID1 uses a negative 3 dp right padding to pull
        // cells to the edge, and grids 2 to 4 use the full spacing on each side.
        recyclerView.setPadding(gridSpacingPx / 2, 0, gridSpacingPx / 2, 0);
        if (gridType == 1) {
            int shift = (int) (3 * displayMetrics.density);
            recyclerView.setPadding(0, 0, -shift, 0);
        } else {
            if (gridType > 1) {
                recyclerView.setPadding(gridSpacingPx, 0, gridSpacingPx, 0);
            }
        }

        applyBackground();

        // redraw background to decrease transparency to 0
        LinearLayout backgroundImage = findViewById(com.cyrotia.audioguide.nuremberg.R.id.backgroundImageLL);
        ImageView backgroundImageIV = findViewById(com.cyrotia.audioguide.nuremberg.R.id.activityBackground);
        // After the background is applied, an image view holding a drawable is shown fully opaque,
        // and in hotel mode the shadow layer takes the background colour. With no drawable, the
        // view is made transparent with the plain colour behind it. A background image forces it
        // opaque either way.
        if (backgroundImage != null && backgroundImageIV != null) {
            if (backgroundImageIV.getDrawable() != null) {
                backgroundImageIV.setAlpha(1.0f);
                if (isHotelMode) {
                    LinearLayout _layout = findViewById(com.cyrotia.audioguide.nuremberg.R.id.shadow_not_root_node);
                    if (_layout != null) {
                        _layout.setBackgroundColor(backgroundColor);
                    }
                }
            } else {
                backgroundImageIV.setAlpha(0.0f);
                backgroundImage.setBackgroundColor(backgroundColor);
            }
            if (hasBackgroundImage) {
                backgroundImageIV.setAlpha(1.0f);
            }
        }

        // The span count comes from gridConfig, or 1 without it. Offers categories use a single
        // span whatever the column count is.
        if (gridLayoutManager == null) {
            int spanCount = gridConfig != null ? gridConfig.columnCount : 1;
            gridLayoutManager = new GridLayoutManager(this, isOffersCategory ? 1 : spanCount);
        } else {
            if (isOffersCategory) {
                gridLayoutManager = new GridLayoutManager(this, 1);
            }
        }
        // Span sizes come from ServicesSpanSizeLookup, which receives this screen.
        gridLayoutManager.setSpanSizeLookup(new ServicesSpanSizeLookup(this));

        // Item layout by grid type. Offers categories override it with their own layout when the
        // adapter is built.
        int _type = com.cyrotia.audioguide.nuremberg.R.layout.grid_item_first_page;

        if (gridType == 1) {
            _type = com.cyrotia.audioguide.nuremberg.R.layout.grid_item_first_page_p_1;
        } else if (gridType == 2) {
            _type = com.cyrotia.audioguide.nuremberg.R.layout.grid_item_first_page_p_2;
        } else if (gridType == 3) {
            _type = com.cyrotia.audioguide.nuremberg.R.layout.grid_item_first_page_p_3;
        } else if (gridType == 4) {
            _type = com.cyrotia.audioguide.nuremberg.R.layout.grid_item_first_page_p_4;
        }
        adapter = new HotelInfoServicesAdapter(
                this,
                items,
                descriptionView,
                null,
                gridConfig,
                isOffersCategory ? com.cyrotia.audioguide.nuremberg.R.layout.poi_grid_item_offers_category : _type,
                screenSizeClass,
                node.getMoreInfoLinkTitle(),
                gradientColor,
                fontColor, node.isHasChildConditions(),
                isHotelMode);

        recyclerView.setAdapter(adapter);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Scrolls to the first visible row saved in onStop. On a new instance scrollPosition is 0.
        gridLayoutManager.scrollToPosition(scrollPosition);
        // Posted to the grid's message queue, so SetFlagRunnable2 runs after onCreate has
        // returned.
        recyclerView.post(new SetFlagRunnable2(this));

        // News nodes only. An online user with notifications enabled, whose hotel is in the
        // must-be set and in neither the enabled nor the disabled set, is subscribed
        // automatically. Otherwise the subscribe panel is shown, enlarged for size class 2.
        if (isNewsNode(node)) {


            if (node != null) {
            if (AppState.isMobileDataConnected() && AGActionBarActivity.isNotificationChannelEnabled(this, AGApplication.appContext.getString(com.cyrotia.audioguide.nuremberg.R.string.app_name_any)) && AppPreferences.instance.getMustBePushOwners().contains(AppPreferences.instance.getHotelId()) &&
                    !AppPreferences.instance.getDisPushOwners().contains(AppPreferences.instance.getHotelId()) && !AppPreferences.instance.getEnPushOwners().contains(AppPreferences.instance.getHotelId())) {
                FirebaseService.enqueueWorker(SubscribeWorker.class);
            } else {
                if (isNewsNode(node) ||
                        (node.getId().equals(AppPreferences.instance.getHotelId()) && AppData.getInstance().getHotelInfo().isPushEnabled())) {
                    if (isNewsNode(node) || (!AppPreferences.instance.getEnPushOwners().contains(AppPreferences.instance.getHotelId()) &&
                            !AppPreferences.instance.getDisPushOwners().contains(AppPreferences.instance.getHotelId()))) {
                        updateSubscribeButtons();
                        if (screenSizeClass == 2) {
                            TextView infoTv = findViewById(com.cyrotia.audioguide.nuremberg.R.id.info_text);
                            infoTv.setTextSize(24);
                            int paddings = (int) (20 * displayMetrics.density);
                            infoTv.setPadding(paddings, paddings, paddings, paddings);
                            TextView yesTv = findViewById(com.cyrotia.audioguide.nuremberg.R.id.yes_buttonTV);
                            TextView noTv = findViewById(com.cyrotia.audioguide.nuremberg.R.id.no_buttonTV);
                            yesTv.setTextSize(24);
                            noTv.setTextSize(24);
                            CardView CardViewYesButton = findViewById(com.cyrotia.audioguide.nuremberg.R.id.yes_buttonCV);
                            CardView CardViewNoButton = findViewById(com.cyrotia.audioguide.nuremberg.R.id.no_buttonCV);

                            // Two separate 200x60 dp parameter objects, one per button, because
                            // each needs its own margins: spacing to the right of yes and to the
                            // left of no.
                            LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams((int) (200 * displayMetrics.density), (int) (60 * displayMetrics.density));
                            LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams((int) (200 * displayMetrics.density), (int) (60 * displayMetrics.density));

                            ll1.setMargins(0, 0, gridSpacingPx, gridSpacingPx);
                            ll2.setMargins(gridSpacingPx, 0, 0, gridSpacingPx);
                            CardViewYesButton.setLayoutParams(ll1);
                            CardViewNoButton.setLayoutParams(ll2);

                        }
                    }
                }
            }
        }

        } else {

            // Other hotel-mode screens with push enabled, for an online user who has not decided
            // yet: a must-be hotel is subscribed silently, and any other hotel triggers a yes/no
            // dialog.
            if (AppPreferences.instance.getHotelId() != null && AppData.getInstance().getHotelInfo() != null && AppData.getInstance().getHotelInfo().isPushEnabled() && isHotelMode) {
                String ownerId = AppPreferences.instance.getHotelId();
                if (!AppPreferences.instance.getDisPushOwners().contains(ownerId)
                        && !AppPreferences.instance.getEnPushOwners().contains(ownerId)
                        && AppState.isMobileDataConnected()) {

                    if (AppPreferences.instance.getMustBePushOwners().contains(ownerId)) {
                        FirebaseService.enqueueWorker(SubscribeWorker.class);
                    } else {
                        String message = getString(com.cyrotia.audioguide.nuremberg.R.string.receive_notifications_question) + " " + AppPreferences.instance.getHotelName();
                        Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                                this,
                                "",
                                message,
                                getString(com.cyrotia.audioguide.nuremberg.R.string.answer_yes),
                                getString(com.cyrotia.audioguide.nuremberg.R.string.answer_no),
                                new SubscribeClickListener(this),
                                new UnsubscribeClickListener(this),
                                com.cyrotia.audioguide.nuremberg.R.layout.alert_dialog_3
                        );
                        dialog.show();
                    }
                }

            }
        }
        // The map button shows for the current subdestination, for the destination itself, for the
        // stored hotel when its point is not at 0,0 (with the partner label), and for any other
        // node with non-zero coordinates.
        if (node.getId().equals(AppData.getInstance().getCurrentSubdestinationId())) {
            if (buttonShowOnMapCardView != null) {
                buttonShowOnMapCardView.setVisibility(View.VISIBLE);
            }

        } else if (node.getId().equals(AppPreferences.instance.getDestinationIdOrEmpty())) {
            if (buttonShowOnMapCardView != null) {
                buttonShowOnMapCardView.setVisibility(View.VISIBLE);
            }
        } else {
            String hotelId = AppPreferences.instance.getHotelId();
            if (hotelId != null && node.getId().equals(hotelId) && AppPreferences.instance.getHotelCityId() != null) {
                boolean hasLocation = false;
                try {

                    LocationPoint hotelPoi = new PoiItem(AppData.getInstance().getHotelPoi());
                    double lat = hotelPoi.latLng.getLat();
                    double lng = hotelPoi.latLng.getLng();
                    // A point counts as set unless both coordinates are within 0.0001 of zero. For
                    // example, (0.00005, 11.07) counts and (0, 0) does not. Any failure while
                    // building the point leaves hasLocation false.
                    if (!(Math.abs(lat - 0) < 0.0001) || !(Math.abs(lng - 0) < 0.0001)) {
                        hasLocation = true;
                    }
                } catch (Exception ignore) {

                }
                if (hasLocation) {
                    if (buttonShowOnMapCardView != null) {
                        buttonShowOnMapCardView.setVisibility(View.VISIBLE);
                        TextView buttonShowOnMapTextView = (TextView) findViewById(com.cyrotia.audioguide.nuremberg.R.id.buttonShowOnMapTV);
                        if (buttonShowOnMapTextView != null) {
                            buttonShowOnMapTextView.setText(getResources().getString(com.cyrotia.audioguide.nuremberg.R.string.partner_on_map_2));
                        }
                    }
                }
            } else if (node.getLat() != 0 && node.getLng() != 0) {
                if (buttonShowOnMapCardView != null) {
                    buttonShowOnMapCardView.setVisibility(View.VISIBLE);
                }
            }

        }

        RelativeLayout searchViewRL = findViewById(com.cyrotia.audioguide.nuremberg.R.id.simpleSearchViewRL);

        // Search candidates come from the node index, and only when the node is marked searchable.
        // They are copied into new lists, so later edits leave the index as it was.
        NodeIndex currentNodeIndex = null;
        if (AppData.getInstance().getContainer() != null && AppData.getInstance().getContainer().nodeIndexDoc != null &&
                AppData.getInstance().getContainer().nodeIndexDoc.nodeIndex != null) {
            currentNodeIndex = AppData.getInstance().getContainer().nodeIndexDoc.nodeIndex.get(node.getId());
            if (currentNodeIndex != null) {
                if (currentNodeIndex.isSearchable()) {
                    if (currentNodeIndex.getPoiIds() != null) {
                        poiIds = new ArrayList<>(currentNodeIndex.getPoiIds());
                    }
                    if (currentNodeIndex.getSpeIds() != null) {
                        speIds = new ArrayList<>(currentNodeIndex.getSpeIds());
                    }
                }
            }
        }

        if (node.getLink() != null && node.getLink().getParams() != null && !node.getLink().getParams().isEmpty()) {
            if ("SPE".equals(node.getLink().getParams().get("type"))) {
                isSpeNode = true;
            }
        }

        // The search bar starts hidden. It is shown only for non-SPE nodes with at least one POI
        // id, which then get focus, action and text listeners. A pending clear request empties the
        // field.
        searchViewRL.setVisibility(View.GONE);
        if (isSpeNode) {
            if (this.speIds != null) {
                speIds.isEmpty();
            }
        } else {
            if (this.poiIds != null) {
                if (!poiIds.isEmpty()) {

                    searchViewRL.setVisibility(View.VISIBLE);
                    // Small devices get a search bar 40 dp high.
                    if (AppData.getInstance().isSmallDevice()) {
                        searchViewRL.getLayoutParams().height = (int) (40 * displayMetrics.density);
                    }

                    final EditText editText = findViewById(com.cyrotia.audioguide.nuremberg.R.id.simpleSearchView);
                    editText.setOnFocusChangeListener(new ClearOnFocusListener(this, editText));
                    editText.setOnEditorActionListener(new SearchEditorActionListener(this));

                    editText.addTextChangedListener(new SearchTextWatcher(this, editText));
                    if (AppData.getInstance().isClearSearch()) {
                        editText.setText("");
                        AppData.getInstance().setClearSearch(false);
                    }
                }
            }
        }

        AppDataContainer container = AppData.getInstance().getContainer();
        // In hotel mode, with a region defined and location services off, a settings/cancel dialog
        // with a checkbox appears unless "hideGPSDialog" is "true". Its dismiss listener receives
        // the dialog so it can read the checkbox.
        if (isHotelMode && container != null) {
            HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
            if (hotelInfoDoc != null && hotelInfoDoc.region != null) {

                if (!AppState.instance.isLocationEnabled() &&
                        !"true".equals(AppPreferences.instance.preferences.getString("hideGPSDialog", null))) {

                    Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                            this,
                            "",
                            getString(com.cyrotia.audioguide.nuremberg.R.string.gps_off_notification_2),
                            getString(com.cyrotia.audioguide.nuremberg.R.string.menu_action_settings),
                            getString(com.cyrotia.audioguide.nuremberg.R.string.cancel),
                            new OpenLocationSettingsListener(this),
                            new IgnoreDialogListener(this),
                            com.cyrotia.audioguide.nuremberg.R.layout.alert_dialog_checkbox
                    );

                    dialog.setOnDismissListener(new HideGpsDialogListener(this, dialog));
                    dialog.show();
                }
            }
        }
    }

    /**
     * Saves this node as the last page, as "node:<id>". It is skipped when onCreate returned early
     * without a node.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(node != null) {
            AppPreferences.instance.setLastPageIdValue("node:" + node.getId());
        }

    }

    /**
     * Stops the hotel's background music only when the screen really goes away. That excludes a
     * configuration change and the single pause after forward or back navigation. It also requires
     * that music and the POI player are both playing for a stored hotel whose "poi" item has
     * audio.
     */
    @Override
    public void onPause(){
        super.onPause();

        if (isChangingConfigurations()) {
            // Just an orientation change - don't handle playback here
            return;
        }
        // The flag is cleared here, so only the one pause caused by that navigation is skipped.
        if (navigatingForward) {
            navigatingForward = false;
            return;
        }
        if (AppData.getInstance().isBackroundMusicPlaying()) {
            if (PoiPlayer.instance.isPlaying()) {
                if (AppPreferences.instance.hasHotelId() && AppData.getInstance().getHotelInfo() != null) {
                    PoiItem hPOI = AppData.getInstance().getPoiById("poi");
                    if (hPOI != null) {
                        if (!hPOI.getAudioFiles().isEmpty()) {
                            stopBackgroundMusic();
                        }
                    }
                }
            }
        }
    }

    /**
     * On each start in hotel mode with location enabled, the visitor's location is checked again.
     * Services then load unless the visitor dialog appeared.
     */
    @Override
    public void onStart() {
        super.onStart();
        gpsDialogShown = false;
        if (isHotelMode && AppState.instance.isLocationEnabled()) {
            AppDataContainer container = AppData.getInstance().getContainer();
            HotelInfoDoc hotelInfoDoc = container != null ? container.hotelInfoDoc : null;
            RegionLocation region = hotelInfoDoc != null ? hotelInfoDoc.region : null;
            if (region != null) {
                // A stored "time_count" above 30 sets the state to OUTSIDE_BY_CODE_DECISION and
                // zeroes the counter, which forces the check just below.
                int count = AppPreferences.instance.preferences.getInt("time_count", 0);
                if (count > 30) {
                    locationState = LocationState.OUTSIDE_BY_CODE_DECISION;
                    AppPreferences.instance.setTimeCount(0);
                }

                long currentTime = System.currentTimeMillis();
                // Asks again when the state is unknown, when it was decided by code, or when the
                // user said outside more than 30 minutes (1,800,000 ms) after lastGpsPromptTime.
                // An inside answer is never asked again here.
                if (locationState == LocationState.STILL_NOT_KNOW || locationState == LocationState.OUTSIDE_BY_CODE_DECISION
                        || (locationState == LocationState.OUTSIDE_BY_USER_ANSWER && currentTime - lastGpsPromptTime > 30 * 60 * 1000)) {

                    if (hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
                            && !AppState.instance.isLocationEnabled() && AppPreferences.instance.preferences.getString("hideGPSDialog", null) == null) {
                        showGpsDialog(region);
                    } else {
                        // When the settings dialog is not shown, the visitor check runs directly
                        // on the last known location.
                        checkVisitorLocation(region);
                    }
                }
            }
        }

        // Services load only when the visitor dialog was not shown during this start.
        if (node != null && !gpsDialogShown) {
            loadServices();
        }
    }

    /**
     * Filters the SPE ad ids by a case-insensitive title match. Titles are looked up in
     * searchCache, then among the current SPE ads, then in AdvertisementManager, and matches are
     * cached. An empty query keeps every id. The query is stored as the node's search word. The
     * result is either a centred no-results toast or HotelInfoAdvertisementsGridActivity with the
     * matching ids.
     */
    public void searchAds(View v) {
        if (speIds != null) {
            EditText et = (EditText) findViewById(com.cyrotia.audioguide.nuremberg.R.id.simpleSearchAdsET);
            String query = et.getText().toString().trim();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            et.clearFocus();
            ArrayList<String> results = new ArrayList<>();
            Map<String, String> _searchCache = null;
            if (!query.isEmpty()) {
                List<AdBanner> ads = AdvertisementManager.getInstance().getSpeAds();
                _searchCache = new HashMap<>();
                if (speIds != null) {
                    for (AdBanner ad : ads) {
                        if (speIds.contains(ad.campaignId)) {
                            _searchCache.put(ad.campaignId, ad.title);
                        }
                    }
                }
            }

            if (searchCache == null) {
                searchCache = new HashMap<>();
            }

            for (String id : speIds) {
                if (query.isEmpty()) {
                    results.add(id);
                } else {
                    String title = searchCache.get(id);
                    if (title == null) {
                        title = _searchCache.get(id);
                        if (title == null) {
                            title = AdvertisementManager.getInstance().getAdTitle(id);
                        }
                    }

                    // The title is lowercased with the configuration's locale and the query with
                    // the default locale. For example, "Spa" matches "Hotel SPA & Wellness".
                    if (title != null && title.toLowerCase(getResources().getConfiguration().locale).contains(query.toLowerCase())) {
                        results.add(id);
                        searchCache.put(id, title);
                    }
                }
            }

            // Makes sure this node has a FilterWrapper before the search word is written into it.
            if (AppData.getInstance().getMapOfNodeFilters() == null) {
                AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
            }
            if (AppData.getInstance().getMapOfNodeFilters().get(node.getId()) == null) {
                FilterWrapper filterWrapper = new FilterWrapper();
                AppData.getInstance().getMapOfNodeFilters().put(node.getId(), filterWrapper);
            }

            if (AppData.getInstance().getMapOfNodeFilters().get(node.getId()).getSearchWord() == null) {
                AppData.getInstance().getMapOfNodeFilters().get(node.getId()).setSearchWord("");
            }
            AppData.getInstance().getMapOfNodeFilters().get(node.getId()).setSearchWord(query);

            if (results.isEmpty()) {
                Toast toast = Toast.makeText(getBaseContext(), getResources().getString(com.cyrotia.audioguide.nuremberg.R.string.search_no_results), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

                Context context = getApplicationContext();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // Inflate the Layout
                View layout = inflater.inflate(com.cyrotia.audioguide.nuremberg.R.layout.toast_1,null);
                TextView text = (TextView) layout.findViewById(com.cyrotia.audioguide.nuremberg.R.id.toast1);
                text.setText(getResources().getString(com.cyrotia.audioguide.nuremberg.R.string.search_no_results));
                // Set layout to Toast
                toast.setView(layout);
                // Display toast
                toast.show();
            } else {
                Intent advListIntent = new Intent(this, HotelInfoAdvertisementsGridActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("advList", results);
                bundle.putString("nodeId", node.getId());
                bundle.putString("activityTitle", node.getName());
                bundle.putString("listViewType", node.getLview());
                bundle.putBoolean("startedBySearch", true);
                advListIntent.putExtras(bundle);
                startActivity(advListIntent);
            }
        }
    }

    /**
     * Opens a map for the current node and does nothing without a stored destination id. For the
     * stored hotel in one fixed city id, the hotel point goes straight to the maps package set on
     * a geo: intent. Elsewhere, offline use needs the city marked fully loaded ("100"). Then the
     * hotel shows its partner map, a located node opens FastMapActivity with its located rows, and
     * anything else falls back to "mobile_guide".
     */
    public void showOnMapOrAnimation(View view) {
        final String _id = AppPreferences.instance.getDestinationId();
        if (_id == null) return;

        if (view != null) {
            // The click animation plays only below API level 23.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                view.startAnimation(clickAnimation);
            }
        }
        String hotelId = AppPreferences.instance.getHotelId();
        String hotelCityId = AppPreferences.instance.getHotelCityId();
        if (hotelId != null && node.getId().equals(hotelId) && hotelCityId != null &&
                hotelCityId.equals("6013cb190c0ab3a3829adfdc")) {
            try {
                LatLng hLatLng = AppData.getInstance().getHotelPoi().latLng;
                // geo:lat,lng?q=lat,lng both centres the map and places a marker, e.g.
                // geo:10.5,20.25?q=10.5,20.25.
                Uri addressUri = Uri.parse("geo:" + hLatLng.getLat() + "," + hLatLng.getLng() + "?q=" + hLatLng.getLat() + "," + hLatLng.getLng());
                Intent i_ = new Intent(Intent.ACTION_VIEW, addressUri);
                i_.setPackage("com.google.android.apps.maps");
                // A missing maps app only shows a toast, instead of throwing
                // ActivityNotFoundException.
                if (i_.resolveActivity(getPackageManager()) != null) {
                    startActivity(i_);
                } else {
                    showToast("Google Maps not found");
                }
            } catch (Exception e) {
                Logger2.error("HotelInfoServicesActivity", "Exception!!!",e);
                showToast(getResources().getString(com.cyrotia.audioguide.nuremberg.R.string.something_went_wrong));
            }
        } else {
            if (!AppState.isMobileDataConnected()) {
                Map<String, String> jsonMap = AppPreferences.instance.getJsonMap("citiesViewMode");
                if (jsonMap.get(_id) == null || (!jsonMap.get(_id).equals("100"))) {
                    AGActionBarActivity.showToast(getResources().getString(com.cyrotia.audioguide.nuremberg.R.string.network_unavailable));
                    return;
                }
            }
            if (hotelId != null && node.getId().equals(hotelId)) {
                showPartnerOnMap(null);
            } else if (node.getLat() != 0 && node.getLng() != 0 && !_id.equals("6013cb190c0ab3a3829adfdc")) {

                Node _node = node;
                if (_node != null) {
                    List<String> nodeList = new ArrayList<>();

                    // Only rows with both coordinates non-zero go on the map, passed with route id
                    // 0.
                    for (ListItem n : items) {
                        if (n.node.getLat() != 0 && n.node.getLng() != 0) {
                            nodeList.add(n.node.getId());
                        }
                    }

                    HashMap<String, Object> bundle = new HashMap<>();
                    bundle.put("nodeList", nodeList);
                    bundle.put("key_route_id", 0);
                    openActivity(".FastMapActivity", bundle);
                }

            } else {

                onValueChosen(view, "mobile_guide");
            }
        }
    }

    public boolean isHotelMode() {
        return isHotelMode;
    }

    /**
     * Flattens a view tree by recursion. A non-group view yields a list holding only itself. A
     * group yields, for each child, the group followed by that child's flattened subtree, so a
     * group with no children yields an empty list.
     */
    public final ArrayList<View> getAllChildViews(View view) {
        if (!(view instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(view);
            return viewArrayList;
        }
        ArrayList<View> result = new ArrayList<View>();
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(view);
            viewArrayList.addAll(getAllChildViews(child));
            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * Opens this app's notification settings according to the API level. From 8.0 it uses the
     * standard package extra, adding FLAG_ACTIVITY_NEW_TASK only above 8.0. From 5.0 to 7.1 it
     * uses the "app_package" and "app_uid" extras. On 4.4 it opens the app details page, and below
     * that it does nothing. A failure to start is logged.
     */
    public static void openNotificationSettings(Context context) {
        String appPackage = context.getPackageName();

        try {
            Intent intent = new Intent();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, appPackage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { //Android 8.0
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, appPackage);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", appPackage);
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                    return;
                }
                //Android 4.4
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + appPackage));
            }
            context.startActivity(intent);

        } catch (Exception e) {
            Logger2.error("HotelInfoServicesActivity", "Exception!!!",e);
        }
    }

    /**
     * Returns the Boolean stored under "news" in the link params. Without a link, params or entry,
     * the result is false.
     */
    public final boolean isNewsNode(Node node) {
        if (node.getLink() != null && node.getLink().getParams() != null &&
                node.getLink().getParams().get("news") != null) {

            return (Boolean) node.getLink().getParams().get("news");
        }
        return false;
    }

    /**
     * Stores the region, then offers location settings or cancel. Settings opens through
     * gpsSettingsLauncher, whose result runs checkVisitorLocation again; cancel runs the check at
     * once. A ticked checkbox at dismissal saves "hideGPSDialog" = "true", which the checks in
     * onCreate and onStart honour.
     */
    public final void showGpsDialog(RegionLocation region) {
        this.pendingRegion = region;
        final Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                this,
                "",
                getString(com.cyrotia.audioguide.nuremberg.R.string.gps_off_notification_2),
                getString(com.cyrotia.audioguide.nuremberg.R.string.menu_action_settings),
                getString(com.cyrotia.audioguide.nuremberg.R.string.cancel),
                (dialog1, which) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    gpsSettingsLauncher.launch(intent, null);
                },
                (dialog1, which) -> {
                    checkVisitorLocation(region);
                },
                com.cyrotia.audioguide.nuremberg.R.layout.alert_dialog_checkbox
        );
        dialog.setOnDismissListener(dialog1 -> {
            CheckBox cb = (CheckBox) dialog.findViewById(com.cyrotia.audioguide.nuremberg.R.id.dialog_check_box);
            if (cb != null && cb.isChecked()) {
                SharedPreferences.Editor prefsEditor = AppPreferences.instance.preferences.edit();
                prefsEditor.putString("hideGPSDialog", "true").apply();
            }
        });
        dialog.show();
    }

    /**
     * Does nothing unless checkForAppUpdate has created both the manager and the listener.
     */
    public final void unregisterUpdateListener() {
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    /**
     * Empties the ads search field and sets the clear flag that onCreate and onResume act on. A
     * screen opened by a search goes back; otherwise the whole SPE list is searched again with the
     * empty query.
     */
    public void clearAds(View view) {
        EditText editText = (EditText) findViewById(com.cyrotia.audioguide.nuremberg.R.id.simpleSearchAdsET);
        editText.setText("");
        AppData.getInstance().setClearSearch(true);
        if (startedBySearch) {
            onBackPressed();
        } else {
            searchAds(view);
        }

    }

    /**
     * Same as clearAds, but for POI search. On a screen not opened by a search, searchPois
     * receives the empty field and only shows the too-short toast, because it needs 3 characters.
     */
    public void clearSearch(View view) {
        EditText editText = (EditText) findViewById(com.cyrotia.audioguide.nuremberg.R.id.simpleSearchView);
        editText.setText("");
        AppData.getInstance().setClearSearch(true);
        if (startedBySearch) {
            onBackPressed();
        } else {
            searchPois(view);
        }
    }

    /**
     * Finds the first ImageView in the tapped view's tree whose toString contains "rightIV". The
     * part of its tag before the first underscore is used as a node id: tag "abc123_2" chooses
     * "abc123". A tag without an underscore, or no matching view, does nothing.
     */
    public void goToChild(View view) {
        if (view == null) return;
        List<View> allChilds = getAllChildViews(view);
        for (View child : allChilds) {
            if (child instanceof ImageView && child.toString().contains("rightIV")) {
                ImageView auxiliaryRightIV = (ImageView) child;
                String tN = (String) auxiliaryRightIV.getTag();
                if (tN != null && tN.contains("_")) {
                    String parts[] = tN.split("_");
                    onValueChosen(auxiliaryRightIV, parts[0]);
                }
                break;
            }
        }
    }

    /**
     * Click handler that deliberately does nothing, so the tap is consumed.
     */
    public void noAction(View view) {
    }

    /**
     * A visible services list is closed first and the screen stays. Otherwise normal back runs,
     * and non-root screens set navigatingForward so the following pause does not stop music.
     */
    @Override
    public void onBackPressed() {

        FrameLayout fLayout = findViewById(com.cyrotia.audioguide.nuremberg.R.id.serviceListContainer);

        Fragment fragment = serviceListFragment;
        if (fragment != null && fragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && fLayout != null) {
            hideServiceList();
            return;
        }

        super.onBackPressed();

        if (!isRootNode) {
            navigatingForward = true;
        }
    }

    @Override
    public void onResume() {
        // Applies a pending clear request to the POI search field and then resets the flag.
        super.onResume();
        if (AppData.getInstance().isClearSearch()) {
            EditText editText = (EditText) findViewById(com.cyrotia.audioguide.nuremberg.R.id.simpleSearchView);
            editText.setText("");
            AppData.getInstance().setClearSearch(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The first visible row, saved in onStop. onCreate scrolls the grid to it.
     */
    public int scrollPosition;
    /**
     * Set in onStop and cleared when loadServices posts a partner sync. It is volatile, so the
     * write is seen across threads.
     */
    public volatile boolean isStopped;

    @Override
    public void onStop() {
        super.onStop();
        if (gridLayoutManager != null) {
            scrollPosition = gridLayoutManager.findFirstVisibleItemPosition();
        }
        isStopped = true;
    }

    /**
     * Search candidates copied from the node index in onCreate. They stay null when the node is
     * not indexed or not searchable, and then the search methods do nothing.
     */
    public List<String> poiIds;
    public List<String> speIds;
    public EditText searchEditText;
    /**
     * Id-to-title cache shared by POI search and ad search, created on first use.
     */
    public Map<String,String> searchCache;
    /**
     * True when this screen was opened from a search result. Clearing the search then goes back
     * instead of searching again.
     */
    public boolean startedBySearch = false;
    public boolean isRootNode = false;
    public int gridType;

    /**
     * Needs at least 3 characters after trimming: " sp " trims to "sp" and is rejected with a
     * toast. POI ids whose lowercased title contains the query go to
     * HotelInfoPOIStaticGridActivity. A null title is also cached and fetched again the next time.
     */
    public void searchPois(View view) {

        if (poiIds != null) {

            final EditText editText = findViewById(com.cyrotia.audioguide.nuremberg.R.id.simpleSearchView);
            String input = editText.getText().toString().trim();

            final String query;

            if (input.length() < 3) {
                showToast(getString(com.cyrotia.audioguide.nuremberg.R.string.search_too_short));
                return;
            } else {
                query = input;
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            editText.clearFocus();
            ArrayList<String> results = new ArrayList<>();

            if (searchCache == null) {
                searchCache = new HashMap<>();
            }
            for (String id : poiIds) {
                String title = searchCache.get(id);
                if (title == null) {
                    title = AppData.getInstance().getDestinationPoiTitleById(id);
                    searchCache.put(id, title);
                }
                if (query.isEmpty() || (title != null && title.toLowerCase(getResources().getConfiguration().locale).contains(query.toLowerCase()))) {
                    results.add(id);
                }
            }

            if (AppData.getInstance().getMapOfNodeFilters() == null) {
                AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
            }

            if (AppData.getInstance().getMapOfNodeFilters().get(node.getId()) == null) {
                FilterWrapper filterWrapper = new FilterWrapper();
                AppData.getInstance().getMapOfNodeFilters().put(node.getId(), filterWrapper);
            }
            if (AppData.getInstance().getMapOfNodeFilters().get(node.getId()).getSearchWord() == null) {
                AppData.getInstance().getMapOfNodeFilters().get(node.getId()).setSearchWord("");
            }
            AppData.getInstance().getMapOfNodeFilters().get(node.getId()).setSearchWord(query);

            if (results.isEmpty()) {
                AGActionBarActivity.showToast(getResources().getString(com.cyrotia.audioguide.nuremberg.R.string.search_no_results));
            } else {
                Intent poiListIntent = new Intent(this, HotelInfoPOIStaticGridActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("poiList", results);
                bundle.putString("nodeId", node.getId());
                bundle.putString("activityTitle", node.getName());
                bundle.putBoolean("startedBySearch", true);
                poiListIntent.putExtras(bundle);
                startActivity(poiListIntent);
            }
        }
    }

    /**
     * Entry point for ShowOnMapListener; it delegates to showOnMapOrAnimation.
     */
    @Override
    public void showOnMap(View view) {
        showOnMapOrAnimation(view);
    }

    /** Shows the top offers strip on an offers category only. */
    public void updateOffers() {
        // Does nothing until onCreate has looked up topOffersView.
        if (topOffersView != null) {
            topOffersView.setVisibility(isOffersCategory ? View.VISIBLE : View.GONE);
        }
    }

}
