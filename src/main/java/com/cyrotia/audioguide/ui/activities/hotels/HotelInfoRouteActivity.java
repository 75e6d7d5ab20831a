package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.components.MapControl;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.LatLng;

import app.guide.ui.HotelFilterAdapter;
import events.Subscribe;
import app.filter.FilterItem;
import app.filter.FilterItem2;
import app.filter.FilterFullScreenPopup;
import app.filter.HotelPopupMenu;
import app.filter.RouteViewHolder;
import app.filter.SubFilterItemClickListener;
import app.ui.handlers.RouteMapFragment;
import hints.HintOverlay;
import ui.overlay.HintTarget;
import logging.Logger2;
import app.guide.PoiItem;
import app.prefs.AppPreferences;
import recording.AudioRecorder;
import app.settings.AppState;
import app.task.MapThumbLoadTask;
import app.task.TaskResult;
import app.task.TimeStamp;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * mapFragment, searchButton, routesButton, calcRouteButton, screenSizeClass, noFilter and
 * initFromSubclass are not declared here and come from RouteActivity. The screenSizeClass values
 * 0, 1 and 2 choose chip sizes, text sizes, help sizes and whether a filter change redraws the map
 * or only updates the count.
 */
public class HotelInfoRouteActivity extends RouteActivity {

    public static final AtomicInteger requestCounter = new AtomicInteger(1);
    /**
     * Read from the "nodeId" intent extra. When it is non-empty, filters, the search word and the
     * intersect flag are read from and written to that node's FilterWrapper in
     * AppData.getMapOfNodeFilters(). When it is null or empty, the global map filter list and
     * global search word are used.
     */
    public String nodeId;
    /**
     * Read from the "poiList" intent extra. When that extra is absent, onCreate switches to
     * default mode and onStart refills this list with the current day's POIs. getFilterItems
     * builds filter items only while this list is non-empty.
     */
    public List<String> listedPoiIds;
    /**
     * Read from the "poiId" intent extra. When it is set, onStart skips rebuilding the default
     * list and skips applying filters.
     */
    public String poiId;
    /**
     * Becomes true only on a fresh start: no poiList extra, no poiId, no saved state, and not a
     * JournalPlaybackActivity. onStart then preselects the "sight" category when nothing is
     * checked, and clears the flag afterwards.
     */
    public boolean showHelpOnStart = false;
    /**
     * When true, the next applyFilters clears every marker and re-adds all POIs from a background
     * thread instead of updating markers in place. onStart resets it to false before filtering,
     * and applyFilters resets it right after starting the thread.
     */
    public boolean needsReload = false;
    /**
     * True when no poiList extra was passed. onStart then rebuilds listedPoiIds and pois from
     * AppData on every start.
     */
    public boolean usesDefaultPois = false;
    /**
     * The FilterItem2 list that applyFiltersAndCount, updateResultCount, rebuildFilterChips and
     * setFilterChecked iterate. It is separate from the FilterItem list that getFilterItems
     * returns and applyFilters uses. Null entries are skipped in the counting loops.
     */
    public List<FilterItem2> filterItems;
    /**
     * Keys of filters checked through setFilterChecked. A key is added and removed together with
     * expandedFilterIds, and the clear-all chip empties this set.
     */
    public Set<String> selectedIds;
    /**
     * Keys of filters that currently have a chip, in insertion order. rebuildFilterChips uses this
     * order for filters that already had a chip, and setFilterChecked uses it so that children are
     * auto-checked only the first time a filter is selected.
     */
    public ArrayList<String> expandedFilterIds;
    /**
     * Search word cached from AppData when the quick-click search task finishes.
     * applyFiltersAndCount and updateResultCount read it, while applyFilters reads the word from
     * AppData directly.
     */
    public String searchText;
    /**
     * Key of the filter whose sub-filter popup is open. While it is non-null, arrow clicks on
     * other chips open nothing; cancelSubFilter sets it back to null.
     */
    public String subFilterNodeId = null;
    public HotelPopupMenu settingsDialog;
    /**
     * Toggled by intersectOrUnionObjects. When true, the FilterItem2 loops intersect the id sets
     * of checked items; when false, they take the union.
     */
    public boolean latchIsIntersect;
    public RouteViewHolder subFilterPopup;
    /**
     * Checked flags of the sub-filters, in child order, captured when a sub-filter popup opens.
     */
    public List<Boolean> checkStates;
    public FilterFullScreenPopup filterViews;

    /**
     * Its startTime is set to 0 in onCreate and again after the quick-click search event is
     * handled.
     */
    public TimeStamp clickState;

    // recorder
    public CardView soundRecorder;
    /**
     * Start and stop images are handed to AudioRecorder in onCreate. soundRecorder, the card
     * holding these views, is hidden again when a recording finishes or is cancelled.
     */
    public ImageView recordStartImage;
    public ImageView recordStopImage;
    /**
     * Counts elapsed recording time. onStarted sets its base and starts it; both finish paths stop
     * it and show "00:00" again.
     */
    public Chronometer recordProgress;
    /**
     * Enabled only between onStarted and the end of a recording.
     */
    public ImageButton recordIndicator;
    public ImageView closeSoundRecorder;
    /**
     * Prepared once in onCreate after its callback is set. The close button calls stop(true) and
     * onPause calls stop(false); filePath is assigned in onStarted.
     */
    public AudioRecorder audioRecorder;
    /**
     * Set in onFinished when a saved comment's marker has been added. It triggers the centering
     * and shrink animation at the end of the same callback, which then clears it.
     */
    public boolean hasNewComment = false;
    /**
     * Where the last saved comment is placed: first the map center, replaced by the last known
     * location when there is one. onFinished centers the map here afterwards.
     */
    public LatLng pendingMapCenter = null;

    // help
    public boolean helpShown = false;

    // updated POI info
    public List<PoiItem> pois;

    /**
     * Built once by initHelpSteps; showHelpOverlay walks it by index.
     */
    public List<HelpStep> helpSteps;
    /**
     * Set to this in applyFilters before the background marker thread starts, so the thread can
     * post runnables through it.
     */
    public Activity uiActivity;

    /**
     * Called from the background thread in applyFilters, once per POI. It queues an
     * AddMarkerRunnable for list.get(index) on the UI thread with the given hidden flag. The post
     * is made while holding the activity's monitor, which is the same lock the thread uses when it
     * posts MarkersLoadedRunnable. Exceptions are logged and not rethrown, so one failed post does
     * not stop the loop.
     */
    public static void postMarkerToUi(HotelInfoRouteActivity activity, int index, List<PoiItem> list, boolean hidden) {
        synchronized (activity) {
            try {
                activity.uiActivity.runOnUiThread(new AddMarkerRunnable(activity, list, index, hidden));
            } catch (Exception e) {
                Logger2.error("HotelInfoRouteActivity", "Exception!!!", e);
            }
        }
    }

    /**
     * Handles only the TaskResult whose message is "Executed TaskHandleQuickClickOnSearchWord";
     * any other event is left to the superclass alone.
     */
    @Override
    @Subscribe
    public void onAsyncTaskResult(TaskResult event) {
        super.onAsyncTaskResult(event);

        if (event.message.equals("Executed TaskHandleQuickClickOnSearchWord")) {

            // A non-empty nodeId reads the word from that node's FilterWrapper, otherwise from the
            // global map search word. The result can be null if AppData holds none.
            searchText = nodeId != null && !nodeId.isEmpty()
                    ? AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord()
                    : AppData.getInstance().getMapSearchWordFilter();
            // Full map refresh unless currentDevice is 0, or 1 in portrait. Those
            // layouts only update the count.
            if (screenSizeClass != 0 && (screenSizeClass != 1 || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
                // res[0] is the found count; res[1] is not used here.
                final int[] res = applyFiltersAndCount();
                filterViews.filteredCountView.setText(new StringBuilder().append("").append(res[0]).toString());
                filterViews.filterAdapter.notifyDataSetChanged();
            } else {
                updateResultCount(false);
            }
            // The click timestamp is cleared after the search result has been applied.
            clickState.startTime = 0L;
        }
    }


    /**
     * Before super.onCreate, this may start a MapThumbLoadTask. It then reads the intent extras,
     * sets up default-POI mode and help, and wires the voice recorder UI and its callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            boolean needToLoad = false;
            // The thumbnail task starts only when the image cache is empty and either mobile data
            // is connected or the "citiesViewMode" preference map holds "100" for the current
            // destination id. Any exception here is swallowed, so onCreate carries on without
            // thumbnails.
            if (AppData.getInstance().getImagesFromCacheSize() == 0) {
                Map<String, String> mode = AppPreferences.instance.getJsonMap("citiesViewMode");
                if (AppState.isMobileDataConnected() || (mode.get(AppPreferences.instance.getDestinationIdOrEmpty()) != null && mode.get(AppPreferences.instance.getDestinationIdOrEmpty()).equals("100"))) {
                    needToLoad = true;
                }
                if (needToLoad) {
                    new MapThumbLoadTask(this).execute();
                }
            }
        } catch (Exception e) {
        }

        // Set before super.onCreate so the flag is already in place while the superclass's
        // onCreate runs.
        initFromSubclass = true;
        super.onCreate(savedInstanceState);
        poiId = getIntent().getStringExtra("poiId");
        nodeId = getIntent().getStringExtra("nodeId");
        listedPoiIds = getIntent().getStringArrayListExtra("poiList");
        // These start empty on every creation, so chip and selection state is not carried across
        // recreation by this code.
        expandedFilterIds = new ArrayList<>();
        selectedIds = new HashSet<>();
        // Without a poiList extra, the activity shows the default POIs that onStart collects,
        // starting from empty lists.
        if (listedPoiIds == null) {
            usesDefaultPois = true;
            listedPoiIds = new ArrayList<>();
            pois = new ArrayList<>();
            // The help preselection runs only on a first launch without a target POI, not on
            // recreation from saved state, and never in JournalPlaybackActivity.
            if (poiId == null && savedInstanceState == null) {
                showHelpOnStart = !(this instanceof JournalPlaybackActivity);
            }
        }
        clickState = new TimeStamp();
        clickState.startTime = 0L;

        soundRecorder = findViewById(R.id.soundRecorder);
        recordStartImage = findViewById(R.id.recordStartImage);
        recordStopImage = findViewById(R.id.recordStopImage);
        recordProgress = findViewById(R.id.recordProgress);
        recordIndicator = findViewById(R.id.recordIndicator);

        // The indicator stays disabled until onStarted enables it.
        recordIndicator.setEnabled(false);

        closeSoundRecorder = findViewById(R.id.closeSoundRecorder);
        closeSoundRecorder.setImageResource(R.drawable.ic_cancel_white);

        // The path is null at construction; onStarted assigns the real file path when recording
        // begins.
        String outputPath = null;
        audioRecorder = new AudioRecorder(this, recordStartImage, recordStopImage, outputPath);

        // onStarted, onFinished and onCancelled keep the recorder panel, chronometer and indicator
        // in step with the recorder state.
        audioRecorder.callback = new AudioRecorder.RecordingCallback() {
            @Override
            public void onCancelled() {
                // A cancel only resets the panel and chronometer; no comment or marker is created.
                recordProgress.stop();
                recordIndicator.setEnabled(false);
                soundRecorder.setVisibility(View.GONE);
                recordProgress.setText("00:00");
            }

            @Override
            public void onFinished() {
                // The panel is reset the same way as on cancel before the recorded file is turned
                // into a comment.
                recordProgress.stop();
                recordIndicator.setEnabled(false);
                soundRecorder.setVisibility(View.GONE);
                recordProgress.setText("00:00");
                String path = audioRecorder.filePath;
                // With no file path, nothing is saved, and only the hasNewComment branch below can
                // run.
                if (path != null) {
                    File file = new File(path);

                    // The blue microphone bitmap is used as the image of the animated marker that
                    // marks the new comment.
                    Bitmap drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.mic_144_blue)).getBitmap();

                    Comment.CommentMimeType type = Comment.CommentMimeType.AUDIO;
                    // The tracking mode is saved so it can be restored after addPoiMarker, which
                    // may change the view.
                    TrackingMode trackingMode = mapFragment.mapView.getUserLocationTrackingMode();
                    pendingMapCenter = mapFragment.mapView.getMapCenter();

                    // The last known location takes precedence over the map center when one
                    // exists.
                    LatLng loc = AppState.instance.getLastLocation();
                    if (loc != null) {
                        pendingMapCenter = new LatLng(loc.getLat(), loc.getLng());
                    }

                    // A null result means the save failed and leads to the failure toast below.
                    Comment saved = CommentHelper.saveMarker(pendingMapCenter, file, type, null);
                    // The saved comment is shown as the user POI it stands for.
                    PoiItem marker = saved != null ? new PoiItem(CommentHelper.convertToPoi(saved)) : null;
                    if (marker != null) {
                        // hasNewComment is set only when the microphone bitmap was obtained, since
                        // the later animation uses animatedMarker.
                        if (drawable != null) {
                            hasNewComment = true;
                        }
                        mapFragment.addPoiMarker(
                                mapFragment.mapView,
                                marker,
                                false);
                        // A failure building the marker image is ignored, so the marker stays
                        // added and the filter below is still updated.
                        try {
                            mapFragment.animatedMarker.setImageDrawable(
                                    ResourceProvider.getInstance()
                                            .provideDrawableSignForMarker(
                                                    drawable,
                                                    HotelInfoRouteActivity.this,
                                                    0,
                                                    5));
                        } catch (Exception e) {

                        }
                        mapFragment.mapView.setUserLocationTrackingMode(trackingMode);

                        // The new comment id is recorded in the "my files" filter item keyed
                        // "userThisDayComments" in the global filter list. A new checked item is
                        // inserted at index 0 when contains() finds no equal item; otherwise the
                        // id is appended to the item at index 0. addChildTagFilters adds this item
                        // first to an empty list and this branch inserts it at 0, so index 0 is
                        // where it is kept. Nothing happens when the global list is null.
                        if (AppData.getInstance().getMapFilter() != null) {

                            FilterItem fi = new FilterItem();
                            fi.key = "userThisDayComments";


                            if (!AppData.getInstance().getMapFilter().contains(fi)) {
                                fi.checked = true;
                                fi.nodeId = null;
                                fi.name = getResources().getString(R.string.my_files);
                                final List<String> ids = new ArrayList<>();
                                ids.add(marker.getId());
                                fi.poiIds = ids;
                                AppData.getInstance().getMapFilter().add(0, fi);
                            } else {
                                AppData.getInstance().getMapFilter().get(0).poiIds.add(marker.getId());
                            }
                        }
                    } else {
                        showToast(getResources().getString(R.string.save_comment_failed));
                    }
                }

                // Tracking is turned off before centering, so that following the user does not
                // move the map away from the comment. The position is saved and the animated
                // marker shrinks; the listener receives the tracking mode that was active before.
                if (hasNewComment) {
                    hasNewComment = false;
                    final TrackingMode trackingMode = mapFragment.mapView.getUserLocationTrackingMode();

                    mapFragment.mapView.setUserLocationTrackingMode(TrackingMode.NONE);

                    if (pendingMapCenter != null) {
                        mapFragment.mapView.setMapCenter(pendingMapCenter);
                        ((VtmMapViewAdapter) mapFragment.mapView).saveMapPosition();
                    }

                    mapFragment.animatedMarker.setVisibility(View.VISIBLE);
                    Animation shrink = AnimationUtils.loadAnimation(
                            HotelInfoRouteActivity.this,
                            R.anim.shrink);
                    shrink.setAnimationListener(new RestoreTrackingAnimationListener(HotelInfoRouteActivity.this, trackingMode));
                    mapFragment.animatedMarker.startAnimation(shrink);
                }
            }

            @Override
            public void onStarted() {
                // The file is named after the current epoch milliseconds, for example
                // 1700000000000.mp4, inside a "comments" folder under the storage path. mkdirs
                // creates the folder on first use and does nothing when it exists.
                Long tsLong = (new Date()).getTime();

                String recordingPath = AppState.getStoragePath() +
                        File.separator + "comments";
                File commentsDir = new File(recordingPath);
                commentsDir.mkdirs();
                recordingPath = recordingPath + File.separator + tsLong.toString() + ".mp4";

                audioRecorder.filePath = recordingPath;

                // Setting the base to the current elapsedRealtime makes the chronometer count from
                // 00:00 for this recording.
                recordProgress.setBase(SystemClock.elapsedRealtime());
                recordProgress.start();
                recordIndicator.setEnabled(true);
            }
        };

        // prepare runs after the callback is assigned, so the recorder has its callback from the
        // first event on.
        audioRecorder.prepare();

        // The close button stops with true, while onPause stops with false. Both leave the
        // recorder in place for later use.
        closeSoundRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioRecorder != null) {
                    audioRecorder.stop(true);
                }
            }
        });
    }

    /**
     * In default mode (no poiId), onStart rebuilds the day's POI list and applies filters,
     * preselecting "sight" on a fresh launch. It then sets toolbar touch listeners, hides an empty
     * control panel and may start the help tour once.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (poiId == null) {
            if (usesDefaultPois) {
                listedPoiIds.clear();
                pois.clear();
                // Temporal POIs have ids that are millisecond timestamps. They are kept only when
                // within 12 hours (43,200,000 ms) of today's UTC noon N, so an id of N minus 11
                // hours passes and N plus 13 hours does not. A temporal POI with a non-numeric id
                // makes Long.parseLong throw NumberFormatException.
                Long noonUtc = toNoonUtc((new Date()).getTime());
                for (PoiItem poi : AppData.getInstance().getPOIs(true)) {
                    if (poi == null) continue;
                    if (poi.isTemporal()) {
                        long diff = Math.abs(noonUtc - Long.parseLong(poi.getId()));
                        // Ids in getUserPOIsMinusTemporal are excluded from both temporal and
                        // ordinary POIs.
                        if (diff < 12 * 60 * 60 * 1000 && !AppData.getInstance().getUserPOIsMinusTemporal().contains(poi.getId())) {
                            pois.add(poi);
                            listedPoiIds.add(poi.getId());
                        }
                    } else {
                        if (!AppData.getInstance().getUserPOIsMinusTemporal().contains(poi.getId())) {
                            pois.add(poi);
                            listedPoiIds.add(poi.getId());
                        }
                    }
                }

                // A second pass takes extra temporal POIs from getUserPOIsPlusTemporal. Those
                // inside the window, not excluded and not yet listed are added. Those already
                // listed, for example because the first pass found them too, are removed from the
                // plus list after the loop. Entries outside the window that are not listed stay in
                // it.
                List<PoiItem> toRemove = new ArrayList<>();
                for (PoiItem poi : AppData.getInstance().getUserPOIsPlusTemporal()) {
                    long diff = Math.abs(noonUtc - Long.parseLong(poi.getId()));
                    if (diff < 12 * 60 * 60 * 1000 && !AppData.getInstance().getUserPOIsMinusTemporal().contains(poi.getId()) && !listedPoiIds.contains(poi.getId())) {
                        listedPoiIds.add(poi.getId());
                        pois.add(poi);
                    } else {
                        if (listedPoiIds.contains(poi.getId())) {
                            toRemove.add(poi);
                        }
                    }
                }
                if (!toRemove.isEmpty()) {
                    AppData.getInstance().getUserPOIsPlusTemporal().removeAll(toRemove);
                }
            }
            // False here makes the applyFilters below update markers in place, unless the help
            // preselection sets it to true again.
            needsReload = false;

            if (!noFilter) {

                boolean filterPois = true;
                // On a fresh launch with a search button, filters run here only when a search word
                // or checked item already exists. Otherwise the preselection block below checks
                // "sight" and runs applyFilters itself, so it is not applied twice.
                if (showHelpOnStart && searchButton != null) {
                    boolean hasFilterSelected = false;
                    if (!getSearchWord().isEmpty()) {
                        hasFilterSelected = true;
                    } else {
                        // A top-level item counts when it is checked itself or when any of its
                        // children is checked. The inner break leaves only the child loop, so the
                        // outer check stops the outer loop.
                        for (FilterItem item : getFilterItems()) {
                            if (item.checked) {
                                hasFilterSelected = true;
                                break;
                            }
                            for (FilterItem item2 : item.getChildren()) {
                                if (item2.checked) {
                                    hasFilterSelected = true;
                                    break;
                                }
                            }
                            if (hasFilterSelected) break;
                        }
                    }
                    filterPois = hasFilterSelected;
                }
                if (filterPois) {
                    applyFilters();
                }
            }
        }
        Button tb_button_home = findViewById(R.id.toolbar_button_home);
        tb_button_home.setOnTouchListener(new GoHomeTouchListener(this));
        Button tb_button_back = findViewById(R.id.toolbar_button_back);
        tb_button_back.setOnTouchListener(new RouteTouchListener(this));
        Button tb_button_settings = findViewById(R.id.toolbar_button_settings);
        tb_button_settings.setOnTouchListener(new RouteMenuTouchListener(this));
        Button tb_button_help = findViewById(R.id.toolbar_button_help);
        tb_button_help.setOnTouchListener(new RouteResetTouchListener(this));

        if (searchButton != null) {

            // Before the preselection, this loop remembers the "sight" item and checks whether
            // anything is selected. It stops at the first selected item, so "sight" is found only
            // if it comes before that item; that does not matter, because preselection needs
            // nothing to be selected.
            searchButton.setOnTouchListener(new FilterPopupTouchListener(this));
            if (showHelpOnStart) {
                boolean hasFilterSelected = false;
                FilterItem sigthFi = null;
                for (FilterItem item : getFilterItems()) {
                    if (item.key.equals("sight")) {
                        sigthFi = item;
                    }
                    if (item.checked) {
                        hasFilterSelected = true;
                        break;
                    }
                    for (FilterItem item2 : item.getChildren()) {
                        if (item2.checked) {
                            hasFilterSelected = true;
                            break;
                        }
                    }
                    if (hasFilterSelected) break;
                }
                if (!hasFilterSelected && sigthFi != null) {
                    // Preselection uses a full marker reload. On first selection, every child of
                    // "sight" is checked, or "sight" itself when it has no children, and its key
                    // is recorded as expanded.
                    needsReload = true;
                    if (!expandedFilterIds.contains(sigthFi.key)) {
                        if (sigthFi.getChildren().size() > 0) {
                            for (FilterItem item : sigthFi.getChildren()) {
                                item.checked = true;
                            }
                        } else {
                            sigthFi.checked = true;
                        }
                        expandedFilterIds.add(sigthFi.key);
                    }
                    applyFilters();
                }

                // After this block, later onStart calls skip the preselection.
                showHelpOnStart = false;
                helpShown = false;

            }
        }
        // hide the map controls panel when none of its buttons is shown
        if ((searchButton.getVisibility() == View.GONE)
                && (routesButton.getVisibility() == View.GONE)
                && (calcRouteButton.getVisibility() == View.GONE)) {
            // The panel is hidden only when all three buttons are GONE. INVISIBLE buttons keep it
            // shown.
            LinearLayout mapControlPanel = findViewById(R.id.map_controls_panel_layout);
            mapControlPanel.setVisibility(View.GONE);
        }

        //определяем, показывать ли подсказку
        boolean wasGeoMapHelpShown = AppPreferences.instance.preferences.getBoolean("was_geo_map_help_shown", false);
        // The flag is written before the tour starts, so the tour is offered once. Launches for my
        // routes, my points or the "my_plans" background node neither show it nor use up the flag.
        // commit writes synchronously.
        if (!wasGeoMapHelpShown) {
            Intent intent = getIntent();
            String bkwNodeId = intent.getStringExtra("backgroundNodeId");

            if (!getIntent().getBooleanExtra("my_routes_key", false)
                    && !getIntent().getBooleanExtra("my_points_key", false)
                    && (bkwNodeId == null || !bkwNodeId.equals("my_plans"))) {
                AppPreferences.instance.preferences.edit().putBoolean("was_geo_map_help_shown", true).commit();

                initHelpSteps();
                showHelpOverlay(0);
            }
        }

    }

    /**
     * Returns 12:00:00.000 UTC of the UTC calendar day that contains ts. For example, 23:30 UTC
     * maps to 11.5 hours earlier on the same day, and 00:10 UTC maps to 11 h 50 min later. The
     * result is boxed as Long.
     */
    public final Long toNoonUtc(long ts) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(ts);
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Long noonMillis = calendar.getTimeInMillis();
        return noonMillis;
    }

    /**
     * Has the public void (View) signature that layout onClick attributes require. It does nothing
     * when the filter popup was never created.
     */
    public void hideFilter(View view) {
        if (filterViews != null) {
            filterViews.popupWindow.dismiss();
        }
    }

    /**
     * Like hideFilter, it does nothing until the settings dialog exists.
     */
    public void hideSettings(View view) {
        if (settingsDialog != null) {
            settingsDialog.popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The recorder is stopped before the superclass pauses, so recording does not go on while the
     * activity is in the background.
     */
    @Override
    public void onPause() {
        if (audioRecorder != null) {
            audioRecorder.stop(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs the full refresh (applyFiltersAndCount, count text, adapter refresh) when
     * screenSizeClass is 2 or higher, or 1 in landscape. Class 0, and class 1 in portrait, only
     * recount through updateResultCount. For example, class 1 in landscape redraws markers and
     * shows res[0].
     */
    public void searchWord(View view) {
        if (screenSizeClass != 0 && (screenSizeClass != 1 || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            final int[] res = applyFiltersAndCount();
            filterViews.filteredCountView.setText(new StringBuilder().append("").append(res[0]).toString());
            filterViews.filterAdapter.notifyDataSetChanged();
        } else {
            updateResultCount(false);
        }
    }

    /**
     * In intersect mode, the intersect view is fully opaque, the union view is at half alpha and
     * the icon is turned 180 degrees; union mode shows the reverse. Only the field is flipped;
     * applyFilters reads its own flag from the node's FilterWrapper.
     */
    public void intersectOrUnionObjects(View view) {
        if (latchIsIntersect) {
            filterViews.intersectView.setAlpha(0.5F);
            filterViews.unionView.setAlpha(1.0F);
            filterViews.intersectOrUnionIcon.setRotation(0.0F);
            latchIsIntersect = false;
        } else {
            filterViews.intersectView.setAlpha(1.0F);
            filterViews.unionView.setAlpha(0.5F);
            filterViews.intersectOrUnionIcon.setRotation(180.0F);
            latchIsIntersect = true;
        }
        if (screenSizeClass != 0 && (screenSizeClass != 1 || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            final int[] res = applyFiltersAndCount();
            filterViews.filteredCountView.setText(new StringBuilder().append("").append(res[0]).toString());
            filterViews.filterAdapter.notifyDataSetChanged();
        } else {
            updateResultCount(false);
        }
    }

    /**
     * Only the text view is cleared here; this method runs no refresh.
     */
    public void clearSearch(View view) {
        filterViews.searchText.setText("");
    }

    public void showNotebook(View view) {
    }

    /**
     * Never returns null. It creates the node map, the node's FilterWrapper and an empty word on
     * demand, or an empty global word, so calling it also writes those defaults into AppData.
     */
    public final String getSearchWord() {
        if (nodeId != null && !nodeId.isEmpty()) {
            if (AppData.getInstance().getMapOfNodeFilters() == null) {
                AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
            }
            if (AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null) {
                AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());
            }
            if (AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord() == null) {
                AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord("");
            }
            return AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord();
        }
        if (AppData.getInstance().getMapSearchWordFilter() == null) {
            AppData.getInstance().setMapSearchWordFilter("");
        }
        return AppData.getInstance().getMapSearchWordFilter();
    }

    /**
     * Reads the intersect flag and search word from AppData without creating entries. A nodeId
     * with no FilterWrapper yet gives union mode and an empty word. Markers and
     * mapFragment.poiList are then updated from the result, and a toast shows the count when a
     * filter or word is active.
     */
    public final void applyFilters() {

        final String searchWord;
        boolean latchIsIntersect = false;
        if (nodeId != null && !nodeId.isEmpty()) {
            if (AppData.getInstance().getMapOfNodeFilters() != null && AppData.getInstance().getMapOfNodeFilters().get(nodeId) != null) {
                latchIsIntersect = AppData.getInstance().getMapOfNodeFilters().get(nodeId).isLatchIsIntersect();

                searchWord = AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord() != null ?
                        AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord() : "";
            } else {
                searchWord = "";
            }
        } else {
            searchWord = AppData.getInstance().getMapSearchWordFilter() != null ?
                    AppData.getInstance().getMapSearchWordFilter() : "";
        }

        // Union: every checked leaf item adds its ids, except the node's price-category item.
        // Every checked child adds its ids whether or not its parent is checked. For example,
        // A={1,2} and child B={2,3} give {1,2,3}.
        boolean hasFilterSelected = false;
        Set<String> selectedPoiIds = new HashSet<>();
        if (!latchIsIntersect) {
            for (FilterItem item : getFilterItems()) {
                if (item == null) continue;

                if (item.checked && item.getChildren().isEmpty()) {
                    if (!item.key.equals(nodeId + "_pricecategory")) {
                        selectedPoiIds.addAll(item.poiIds);

                        hasFilterSelected = true;
                    }
                }
                for (FilterItem item2 : item.getChildren()) {
                    if (item2 == null) continue;

                    if (item2.checked) {
                        selectedPoiIds.addAll(item2.poiIds);
                        hasFilterSelected = true;
                    }
                }
            }
        } else {
            // Intersection: the first checked leaf or child seeds the set, and each later one
            // keeps only shared ids. For example, {1,2,3} then {2,3,4} gives {2,3}, and a further
            // {5} empties it. A parent's own checked flag is ignored when it has children. The
            // break inside the child loop leaves only that loop, and later retainAll calls keep
            // the set empty.
            boolean first = true;
            for (FilterItem item : getFilterItems()) {
                if (item == null) continue;


                if (item.checked && item.getChildren().isEmpty()) {
                    if (!item.key.equals(nodeId + "_pricecategory")) {
                        if (first) {
                            selectedPoiIds.addAll(item.poiIds);
                            first = false;
                        } else {
                            selectedPoiIds.retainAll(item.poiIds);
                            if (selectedPoiIds.isEmpty()) break;
                        }
                        hasFilterSelected = true;
                    }
                } else {
                    if (!item.getChildren().isEmpty()) {
                        for (FilterItem item2 : item.getChildren()) {
                            if (item2 == null) continue;
                            if (item2.checked) {
                                if (first) {
                                    selectedPoiIds.addAll(item2.poiIds);
                                    first = false;
                                } else {
                                    selectedPoiIds.retainAll(item2.poiIds);
                                    if (selectedPoiIds.isEmpty()) break;
                                }

                                hasFilterSelected = true;
                            }
                        }
                    }
                }
            }
        }

        // in special mode with nothing selected, fall back to the "sight" category
        if (AppData.getInstance().isMapFilterInSpecialMode() && hasFilterSelected == false) {
            // Setting checked here leaves "sight" checked in the shared filter list after this
            // call, so the fallback stays visible in the filter UI.
            for (FilterItem item : getFilterItems()) {
                if (item == null) continue;

                if (item.key.equals("sight")) {
                    item.checked = true;
                    selectedPoiIds.addAll(item.poiIds);
                    hasFilterSelected = true;
                    break;
                }
            }
        }

        List<PoiItem> selectedPois = new ArrayList<>();
        int count = 0;
        // With ids selected, only those POIs are shown. With a filter selected but an empty result
        // (for example, an empty intersection), nothing is shown and count stays 0. With nothing
        // selected, the default list `pois` is used, or listedPoiIds when `pois` is null.
        if (selectedPoiIds.size() > 0) {
            // A POI is kept only if its trimmed, lowercased search text contains the lowercased
            // word. Otherwise it needs fuzzyWordMatch, which is tried only when the word has a
            // space after its first character or more than 4 characters. A blank search text never
            // matches. For example, "cafe" needs an exact substring, while "muzeum" can match
            // "museum".
            for (PoiItem poi : AppData.getInstance().getPOIs(selectedPoiIds)) {
                if (!searchWord.isEmpty()) {

                    if (poi.getSearchText() == null || poi.getSearchText().trim().isEmpty()) {
                        continue;
                    }
                    String curr_dls = poi.getSearchText().trim().toLowerCase(getResources().getConfiguration().locale);
                    if (!curr_dls.contains(searchWord.toLowerCase())) {
                        if (searchWord.indexOf(" ") > 0 || searchWord.length() > 4) {
                            if (!fuzzyWordMatch(searchWord.toLowerCase(), curr_dls)) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                }
                selectedPois.add(poi);
                count++;
            }
        } else {
            // With a filter selected but no ids left, count stays 0 and selectedPois stays empty,
            // so no POI marker is shown.
            if (!hasFilterSelected) {
                if (pois != null) {
                    for (PoiItem poi : pois) {
                        if (!searchWord.isEmpty()) {

                            if (poi.getSearchText() == null || poi.getSearchText().trim().isEmpty()) {
                                continue;
                            }

                            String curr_dls = poi.getSearchText().trim().toLowerCase(getResources().getConfiguration().locale);
                            if (!curr_dls.contains(searchWord.toLowerCase())) {
                                if (searchWord.indexOf(" ") > 0 || searchWord.length() > 4) {
                                    if (!fuzzyWordMatch(searchWord.toLowerCase(), curr_dls)) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                        selectedPois.add(poi);
                        count++;
                    }
                } else {
                    for (PoiItem poi : AppData.getInstance().getPOIs(listedPoiIds)) {
                        if (!searchWord.isEmpty()) {

                            if (poi.getSearchText() == null || poi.getSearchText().trim().isEmpty()) {
                                continue;
                            }
                            String curr_dls = poi.getSearchText().trim().toLowerCase(getResources().getConfiguration().locale);
                            if (!curr_dls.contains(searchWord.toLowerCase())) {
                                if (searchWord.indexOf(" ") > 0 || searchWord.length() > 4) {
                                    if (!fuzzyWordMatch(searchWord.toLowerCase(), curr_dls)) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                        selectedPois.add(poi);
                        count++;

                    }
                }
            } else count = 0;
        }

        // The last tapped marker gets its normal icon back and the tap is forgotten before the
        // marker set changes.
        String clickedMarkerId = mapFragment.lastTappedPoiId;
        if (clickedMarkerId != null) {
            mapFragment.resetMarkerIcon(mapFragment.markers.get(clickedMarkerId));
        }
        mapFragment.lastTappedPoiId = null;

        // poiList is replaced by the new result, and removeStaleSelection receives the same list.
        mapFragment.poiList = selectedPois;
        mapFragment.removeStaleSelection(selectedPois);

        // A full reload clears every marker and re-adds them from a background thread. Selected
        // POIs are posted as visible markers and all other POIs as hidden ones. `selected` is a separate
        // list, so later changes to mapFragment.poiList do not alter what the thread posts.
        if (needsReload) {
            uiActivity = this;
            final List<PoiItem> selected = new ArrayList<>();
            selected.addAll(selectedPois);
            mapFragment.clearPoiMarkers(mapFragment.mapView);
            mapFragment.updateMarkerIcons();

            new Thread() {
                @Override
                public void run() {
                    // The thread posts the selected POIs first as visible markers, then every
                    // other POI from getPOIs(false) as hidden markers. removeAll relies on PoiItem
                    // equality. Each post carries its list and index, and AddMarkerRunnable reads
                    // the entry on the UI thread.
                    List<PoiItem> other = new ArrayList<>(AppData.getInstance().getPOIs(false));
                    other.removeAll(selected);
                    for (int i = 0; i < selected.size(); i++) {
                        try {
                            postMarkerToUi(HotelInfoRouteActivity.this, i, selected, false);
                        } catch (Exception ignored) {
                            ignored.getMessage();
                        }


                    }
                    for (int i = 0; i < other.size(); i++) {
                        try {
                            postMarkerToUi(HotelInfoRouteActivity.this, i, other, true);
                        } catch (Exception ignored) {
                            ignored.getMessage();
                        }
                    }
                    // All posts come from this one thread, so the UI thread runs
                    // MarkersLoadedRunnable after every marker runnable queued above, and the
                    // invalidate after that.
                    HotelInfoRouteActivity activity = HotelInfoRouteActivity.this;
                    synchronized (activity) {
                        try {
                            activity.uiActivity.runOnUiThread(new MarkersLoadedRunnable(activity, selected));
                        } catch (Exception e) {
                            Logger2.error("HotelInfoRouteActivity", "Exception!!!", e);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapFragment.mapView.invalidate();
                        }
                    });
                }
            }.start();
            // The flag is cleared as soon as the thread starts, not when it finishes, so a second
            // applyFilters during loading updates in place.
            needsReload = false;
        } else {
            mapFragment.showPoiMarkers(mapFragment.mapView, selectedPois);
            mapFragment.updateMarkerIcons();
        }

        // Example toast: the "found" and "objects" strings followed by the count, such as "...
        // 12". When no filter is selected and no word is set, no toast appears.
        if (hasFilterSelected || !searchWord.isEmpty()) {
            final String foundMessage = getString(R.string.found) + " " + getString(R.string.objects) + " " + count;
            Toast.makeText(getApplicationContext(), foundMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns {count, 1 if a filter is selected else 0}. It uses the fields filterItems,
     * latchIsIntersect and searchText instead of AppData, and always redraws every POI marker.
     * Favorites are always added to the drawn markers but never to the count. Favorites mode
     * returns {number of favorites, 0} before any filtering.
     */
    public final int[] applyFiltersAndCount() {

        if (AppData.getInstance().isFavoritesMode()) {
            //если включен режим избранного, то игнорируем фильтры и получаем только избранное
            mapFragment.clearPoiMarkers(mapFragment.mapView);

            // In favorites mode, filters and search are skipped and only the favorite POIs are
            // drawn.
            Collection<PoiItem> favorites = FavoritesHelper.getFavoritePois().values();
            List<PoiItem> selectedObjects = new ArrayList<>();
            selectedObjects.addAll(favorites);

            mapFragment.showPoiMarkers(mapFragment.mapView, selectedObjects);
            mapFragment.updateMarkerIcons();

            return new int[]{selectedObjects.size(), 0};

        }

        // Same union and intersection rules as applyFilters, applied to FilterItem2 entries and
        // the field flag. The price-category leaf is skipped in both modes.
        boolean hasFilterSelected = false;
        Set<String> selectedPoiIds = new HashSet<>();
        if (!latchIsIntersect) {
            for (FilterItem2 item : filterItems) {
                if (item == null) continue;

                if (item.checked && item.getChildren().isEmpty()) {
                    if (!item.key.equals(nodeId + "_pricecategory")) {
                        selectedPoiIds.addAll(item.poiIds);
                        hasFilterSelected = true;
                    }
                }
                for (FilterItem2 item2 : item.getChildren()) {
                    if (item2 == null) continue;

                    if (item2.checked) {
                        selectedPoiIds.addAll(item2.poiIds);
                        hasFilterSelected = true;
                    }
                }
            }
        } else {
            boolean first = true;
            for (FilterItem2 item : filterItems) {
                if (item == null) continue;

                if (item.checked && item.getChildren().isEmpty()) {
                    if (!item.key.equals(nodeId + "_pricecategory")) {
                        if (first) {
                            selectedPoiIds.addAll(item.poiIds);
                            first = false;
                        } else {
                            selectedPoiIds.retainAll(item.poiIds);
                            if (selectedPoiIds.isEmpty()) break;
                        }

                        hasFilterSelected = true;
                    }
                } else {
                    if (!item.getChildren().isEmpty()) {
                        for (FilterItem2 item2 : item.getChildren()) {
                            if (item2 == null) continue;

                            if (item2.checked) {
                                if (first) {
                                    selectedPoiIds.addAll(item2.poiIds);
                                    first = false;
                                } else {
                                    selectedPoiIds.retainAll(item2.poiIds);
                                    if (selectedPoiIds.isEmpty()) break;
                                }

                                hasFilterSelected = true;
                            }
                        }
                    }
                }
            }
        }

        // As in applyFilters, special mode with nothing selected checks "sight" in filterItems and
        // uses its ids.
        if (AppData.getInstance().isMapFilterInSpecialMode() && hasFilterSelected == false) {
            for (FilterItem2 item : filterItems) {
                if (item == null) continue;

                if (item.key.equals("sight")) {
                    item.checked = true;
                    selectedPoiIds.addAll(item.poiIds);
                    hasFilterSelected = true;
                    break;
                }
            }
        }

        // Same selection and search rules as applyFilters, but searchText comes from the field, so
        // it must be non-null when this runs.
        List<PoiItem> selectedPois = new ArrayList<>();
        int count = 0;
        if (selectedPoiIds.size() > 0) {
            for (PoiItem poi : AppData.getInstance().getPOIs(selectedPoiIds)) {
                if (!searchText.isEmpty()) {

                    if (poi.getSearchText() == null || poi.getSearchText().trim().isEmpty()) {
                        continue;
                    }
                    String curr_dls = poi.getSearchText().trim().toLowerCase(getResources().getConfiguration().locale);
                    if (!curr_dls.contains(searchText.toLowerCase())) {
                        if (searchText.indexOf(" ") > 0 || searchText.length() > 4) {
                            if (!fuzzyWordMatch(searchText.toLowerCase(), curr_dls)) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                }
                selectedPois.add(poi);
                count++;
            }
        } else {
            if (!hasFilterSelected) {
                if (pois != null) {
                    for (PoiItem poi : pois) {
                        if (!searchText.isEmpty()) {

                            if (poi.getSearchText() == null || poi.getSearchText().trim().isEmpty()) {
                                continue;
                            }

                            String curr_dls = poi.getSearchText().trim().toLowerCase(getResources().getConfiguration().locale);
                            if (!curr_dls.contains(searchText.toLowerCase())) {
                                if (searchText.indexOf(" ") > 0 || searchText.length() > 4) {
                                    if (!fuzzyWordMatch(searchText.toLowerCase(), curr_dls)) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                        selectedPois.add(poi);
                        count++;
                    }
                } else {
                    for (PoiItem poi : AppData.getInstance().getPOIs(listedPoiIds)) {
                        if (!searchText.isEmpty()) {

                            if (poi.getSearchText() == null || poi.getSearchText().trim().isEmpty()) {
                                continue;
                            }
                            String curr_dls = poi.getSearchText().trim().toLowerCase(getResources().getConfiguration().locale);
                            if (!curr_dls.contains(searchText.toLowerCase())) {
                                if (searchText.indexOf(" ") > 0 || searchText.length() > 4) {
                                    if (!fuzzyWordMatch(searchText.toLowerCase(), curr_dls)) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                        selectedPois.add(poi);
                        count++;

                    }
                }
            } else count = 0;
        }

        // Clears the last tap before markers are rebuilt, the same way applyFilters does.
        String clickedMarkerId = mapFragment.lastTappedPoiId;
        if (clickedMarkerId != null) {
            mapFragment.resetMarkerIcon(mapFragment.markers.get(clickedMarkerId));
        }
        mapFragment.lastTappedPoiId = null;

        //добавляем в маркеры из избранного
        Collection<PoiItem> favorites = FavoritesHelper.getFavoritePois().values();
        List<PoiItem> favs = new ArrayList<>();
        favs.addAll(favorites);

        // The HashSet merge drops favorites that are already in the result, but the list order
        // afterwards follows HashSet iteration, not the filter result. count still reflects only
        // the filter and search result.
        Set<PoiItem> selectedObjects = new HashSet<>();
        selectedObjects.addAll(selectedPois);
        selectedObjects.addAll(favs);
        selectedPois.clear();
        selectedPois.addAll(selectedObjects);

        mapFragment.poiList = selectedPois;
        mapFragment.removeStaleSelection(selectedPois);

        // All markers are cleared and rebuilt. lowZoom is true below zoom level 15.9, and the full
        // POI set is pois, or getPOIs(false) when pois is null.
        RouteMapFragment fragment = mapFragment;
        MapControl mapView = fragment.mapView;
        List<PoiItem> allPois = pois;
        fragment.clearPoiMarkers(mapView);
        fragment.lowZoom = mapView.getZoomLevel() < 15.9;
        if (allPois == null) {
            allPois = new ArrayList<>(AppData.getInstance().getPOIs(false));
        }
        // the selected POIs get visible markers, the rest empty ones
        boolean partial = selectedPois.size() < allPois.size();
        if (partial || !selectedPois.isEmpty()) {
            for (int i = 0; i < selectedPois.size(); i++) {
                PoiItem poi = selectedPois.get(i);
                Marker marker = fragment.markers.get(poi);
                if (marker == null) {
                    marker = new Marker(poi.latLng);
                    marker.setRelatedObject(poi);
                }
                // Style 2 marks the POI that matches fragment.selectedPoiId, style 0 is used at
                // normal zoom and style 3 at low zoom; markerTypeFor converts the style to a
                // marker type.
                int styleType;
                if (fragment.selectedPoiId != null && fragment.selectedPoiId.equals(poi.getId())) {
                    styleType = 2;
                } else if (!fragment.lowZoom) {
                    styleType = 0;
                } else {
                    styleType = 3;
                }
                marker.setMarker(ResourceProvider.getInstance()
                        .provideDrawableSignForMarker(poi, fragment.getActivity(), fragment.markerTypeFor(styleType)));
                marker.setAnchor(new PointF(0.0F, 0.0F));
                marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                // Only visible POIs can be clustered, and only when clustering is enabled on the
                // fragment.
                marker.setClusterable(!poi.hidden && fragment.clusteringEnabled);
                fragment.markers.put(poi.getId(), marker);
                mapView.addMarker(marker);
            }
        }
        // Every POI's hidden flag is reset first. Each POI outside the result still gets a marker:
        // with the empty drawable and hidden set to true, or in style 2 without hiding when it is
        // the selected POI.
        for (int i = 0; i < allPois.size(); i++) {
            PoiItem poi = allPois.get(i);
            poi.hidden = false;
            if (!selectedPois.contains(poi)) {
                Marker marker = fragment.markers.get(poi);
                if (marker == null) {
                    marker = new Marker(poi.latLng);
                    marker.setRelatedObject(poi);
                }
                Drawable drawable;
                if (fragment.selectedPoiId != null && fragment.selectedPoiId.equals(poi.getId())) {
                    drawable = ResourceProvider.getInstance()
                            .provideDrawableSignForMarker(poi, fragment.getActivity(), fragment.markerTypeFor(2));
                } else {
                    poi.hidden = true;
                    drawable = fragment.getResources().getDrawable(R.drawable.empty);
                }
                marker.setMarker(drawable);
                marker.setAnchor(new PointF(0.0F, 0.0F));
                marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                marker.setClusterable(!poi.hidden && fragment.clusteringEnabled);
                fragment.markers.put(poi.getId(), marker);
                mapView.addMarker(marker);
            }
        }
        // The calculated route end marker, when AppData holds one, is added after the POI markers.
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.addMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }
        mapView.invalidate();
        mapFragment.updateMarkerIcons();

        // With no filter and no search word, the count shown and returned is 0, even though all
        // POIs are drawn. Unlike applyFilters, this toast appears on every call.
        if (!hasFilterSelected && searchText.isEmpty()) {
            count = 0;
        }
        final String foundMessage = getString(R.string.found) + " " + getString(R.string.objects) + " " + count;
        Toast.makeText(getApplicationContext(), foundMessage, Toast.LENGTH_SHORT).show();

        return new int[]{count, hasFilterSelected ? 1 : 0};
    }

    /**
     * Builds the filter list lazily on first use: the global list when there is no nodeId,
     * otherwise one list per node kept in mapOfNodeFilters. A list is rebuilt only while it is
     * empty and listedPoiIds has ids. An empty result is therefore retried on the next call.
     */
    public final List<FilterItem> getFilterItems() {
        // Global branch: with a null or empty map filter and listed ids present, it filters a
        // clone of the cached tag index by those ids and reduces its levels. addChildTagFilters
        // with a null id then adds the "my files" item and one item per tag.
        if (nodeId == null || nodeId.isEmpty()) {
            if (AppData.getInstance().getMapFilter() == null || AppData.getInstance().getMapFilter().isEmpty()) {
                if (AppData.getInstance().getMapFilter() == null) {
                    AppData.getInstance().setMapFilter(new ArrayList<FilterItem>());
                }
                if (!listedPoiIds.isEmpty()) {
                    try {
                        PoiTagIndex filteredIndex = (PoiTagIndex) AppData.getInstance().getFilterPoiCache().clone();
                        filteredIndex.filterByPoiIds(new HashSet<>(listedPoiIds));
                        filteredIndex.reduceTreeLevels();

                        addChildTagFilters(filteredIndex, null);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return AppData.getInstance().getMapFilter();
        } else { //для каждой ноды
            // Per-node branch: the node map, the node's FilterWrapper and its item list are
            // created on demand before building.
            Map<String, FilterWrapper> mapOfNodeFilters;
            mapOfNodeFilters = AppData.getInstance().getMapOfNodeFilters();
            if (mapOfNodeFilters == null) {

                AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
                mapOfNodeFilters = AppData.getInstance().getMapOfNodeFilters();
            }


            if (mapOfNodeFilters.get(nodeId) == null) {
                mapOfNodeFilters.put(nodeId, new FilterWrapper());
            }

            if (mapOfNodeFilters.get(nodeId).getListOfItems() == null) {
                mapOfNodeFilters.get(nodeId).setListOfItems(new ArrayList<FilterItem>());
            }
            if (mapOfNodeFilters.get(nodeId).getListOfItems().isEmpty() && !listedPoiIds.isEmpty()) {
                try {
                    PoiTagIndex filteredIndex = (PoiTagIndex) AppData.getInstance().getFilterPoiCache().clone();
                    filteredIndex.filterByPoiIds(new HashSet<>(listedPoiIds));

                    // The price-category lookup uses the node's key on the index before
                    // reduceTreeLevels. The price item is added before the tag items, so it comes
                    // first in the node's list.
                    PoiTagIndex filteredIndexForConcrettNomenklatorTag = filteredIndex.getChildTagRecursive(
                            AppData.getInstance().getNodeById(nodeId).getKey());
                    if (filteredIndexForConcrettNomenklatorTag != null && filteredIndexForConcrettNomenklatorTag.isPriceCategory()) {
                        addPriceCategories(filteredIndexForConcrettNomenklatorTag);
                    }

                    filteredIndex.reduceTreeLevels();
                    addChildTagFilters(filteredIndex, nodeId);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            return mapOfNodeFilters.get(nodeId).getListOfItems();
        }
    }

    /**
     * A null or empty filterId adds a "my files" item first, holding comments from today's UTC
     * noon when UserDb returns any. Then each child tag of the index becomes one FilterItem, its
     * own child tags become that item's children, and deeper levels are not read. Items go to the
     * given node's list, or to the global map filter for a null or empty id.
     */
    public final void addChildTagFilters(PoiTagIndex filteredIndex, String filterId) {

        if (filterId == null || filterId.isEmpty()) {

            Long nowUtcNoon = toNoonUtc((new Date()).getTime());
            if (UserDb.getInstance(AGApplication.appContext) != null) {
                List<String> filesThisDay = UserDb.getInstance(AGApplication.appContext).getCommentIdsByDateAttachNotNull(nowUtcNoon);
                if (filesThisDay != null && !filesThisDay.isEmpty()) {
                    final FilterItem fi = new FilterItem();
                    fi.nodeId = null;
                    fi.name = getResources().getString(R.string.my_files);
                    fi.key = "userThisDayComments";
                    fi.poiIds = filesThisDay;
                    AppData.getInstance().getMapFilter().add(fi);
                }
            }
        }

        if (!filteredIndex.getChildTags().isEmpty()) {
            for (final String key : filteredIndex.getChildTags().keySet()) {
                final PoiTagIndex child = filteredIndex.getChildTags().get(key);
                final FilterItem fi2 = new FilterItem();


                fi2.nodeId = child.getDictionaryNodeId();
                // Price levels 1 to 5 always give five entries; a missing level gets null ids. For
                // example, an index with only levels 1 and 3 gives ids for entries 1 and 3 and
                // null for 2, 4 and 5.
                if (child.getPriceCategoryIndex() != null) {
                    fi2.priceCategories = new ArrayList<>();
                    for (int i = 1; i < 6; i++) {
                        if (child.getPriceCategoryIndex() != null && child.getPriceCategoryIndex().get(i) != null) {
                            fi2.priceCategories.add(createPriceFilter(key, i, new ArrayList<>(child.getPriceCategoryIndex().get(i))));
                        } else {
                            fi2.priceCategories.add(createPriceFilter(key, i, null));
                        }
                    }
                }
                // The display name comes from the dictionary node of the child tag; the key stays
                // the tag key.
                fi2.name = AppData.getInstance().getNodeById(child.getDictionaryNodeId()).getName();
                fi2.key = key;
                // The POI ids are copied into a new list, so later changes to the filter item's
                // ids do not write into the index.
                fi2.poiIds = new ArrayList<>(child.getPoiIds());

                for (final String key2 : child.getChildTags().keySet()) {

                    final PoiTagIndex child2 = child.getChildTags().get(key2);
                    final FilterItem fi3 = new FilterItem();
                    fi3.nodeId = child2.getDictionaryNodeId();
                    fi3.name = AppData.getInstance().getNodeById(child2.getDictionaryNodeId()).getName();

                    fi3.key = key2;
                    fi3.poiIds = new ArrayList<>(child2.getPoiIds());
                    fi2.getChildren().add(fi3);
                }


                if (filterId != null && !filterId.isEmpty()) {
                    AppData.getInstance().getMapOfNodeFilters().get(filterId).getListOfItems().add(fi2);
                } else {
                    AppData.getInstance().getMapFilter().add(fi2);
                }

            }
        }
    }

    /**
     * Builds one price-level item: its key is the given key, its nodeId is "coin_" followed by the
     * level, for example "coin_3". minValue 100 and maxValue 200 are the same for every level, and
     * ids may be null.
     */
    public final FilterItem createPriceFilter(final String key, int i, final List<String> ids) {
        final FilterItem fi2;
        fi2 = new FilterItem();
        fi2.key = key;
        fi2.nodeId = "coin_" + i;
        fi2.minValue = 100;
        fi2.maxValue = 200;
        fi2.poiIds = ids;
        return fi2;
    }

    /**
     * Adds a node-level price-category item with five price entries, keyed nodeId +
     * "_pricecategory". The filter loops skip that key for checked leaves, so the item itself
     * never adds ids to a selection.
     */
    public final void addPriceCategories(PoiTagIndex filteredIndexForConcrettNomenklatorTag) {


        final FilterItem fiPriceCateg = new FilterItem();
        fiPriceCateg.nodeId = filteredIndexForConcrettNomenklatorTag.getDictionaryNodeId();
        fiPriceCateg.priceCategory = filteredIndexForConcrettNomenklatorTag.isPriceCategory();
        fiPriceCateg.priceCategories = new ArrayList<>();
        for (int i = 1; i < 6; i++) {
            FilterItem fiOneCost;
            if (filteredIndexForConcrettNomenklatorTag.getPriceCategoryIndex() != null && filteredIndexForConcrettNomenklatorTag.getPriceCategoryIndex().get(i) != null) {
                fiOneCost = createPriceFilter(nodeId + "_pricecategory", i, new ArrayList<>(filteredIndexForConcrettNomenklatorTag.getPriceCategoryIndex().get(i)));
            } else {
                fiOneCost = createPriceFilter(nodeId + "_pricecategory", i, null);
            }
            fiPriceCateg.priceCategories.add(fiOneCost);
        }
        // The item goes to the global list when nodeId is null, otherwise to the node's list.
        // getFilterItems calls this only with a non-empty nodeId, after creating that list.
        fiPriceCateg.key = nodeId + "_pricecategory";
        (nodeId == null ? AppData.getInstance().getMapFilter()
                : AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems()).add(fiPriceCateg);
    }

    /**
     * Recounts results without touching markers and writes the count into the filter popup. When
     * rebuildFilterChips is true, the chips are rebuilt too, and the filter adapter is refreshed
     * at the end.
     */
    public final void updateResultCount(boolean rebuildFilterChips) {
        final String searchWord = searchText;

        List<FilterItem2> items = filterItems;
        Set<String> poiIds = new HashSet<>();
        boolean hasFilterSelected = false;
        // Same union and intersection rules as applyFiltersAndCount, over filterItems with the
        // field flag.
        if (!latchIsIntersect) {
            for (FilterItem2 item : items) {
                if (item == null) continue;

                if (item.checked && item.getChildren().isEmpty()) {
                    if (!item.key.equals(nodeId + "_pricecategory")) {
                        poiIds.addAll(item.poiIds);
                        hasFilterSelected = true;
                    }
                }
                for (FilterItem2 item2 : item.getChildren()) {
                    if (item2 == null) continue;

                    if (item2.checked) {
                        poiIds.addAll(item2.poiIds);
                        hasFilterSelected = true;
                    }
                }
            }
        } else {
            boolean first = true;
            for (FilterItem2 item : items) {
                if (item == null) continue;

                if (item.checked && item.getChildren().isEmpty()) {
                    if (!item.key.equals(nodeId + "_pricecategory")) {
                        if (first) {
                            poiIds.addAll(item.poiIds);
                            first = false;
                        } else {
                            poiIds.retainAll(item.poiIds);
                            if (poiIds.isEmpty()) break;
                        }

                        hasFilterSelected = true;
                    }
                } else {
                    if (!item.getChildren().isEmpty()) {
                        for (FilterItem2 item2 : item.getChildren()) {
                            if (item2 == null) continue;

                            if (item2.checked) {
                                if (first) {
                                    poiIds.addAll(item2.poiIds);
                                    first = false;
                                } else {
                                    poiIds.retainAll(item2.poiIds);
                                    if (poiIds.isEmpty()) break;
                                }

                                hasFilterSelected = true;
                            }
                        }
                    }
                }
            }
        }

        // in special mode with nothing selected, fall back to the "sight" category
        if (AppData.getInstance().isMapFilterInSpecialMode() && hasFilterSelected == false) {
            for (FilterItem2 item : items) {
                if (item == null) continue;

                // Besides checking "sight", the adapter is updated: its key is added to
                // checkedKeys, and visibleKeys is rebuilt as every adapter key not in checkedKeys.
                if (item.key.equals("sight")) {
                    item.checked = true;
                    poiIds.addAll(item.poiIds);
                    HotelFilterAdapter adapter = filterViews.filterAdapter;
                    adapter.checkedKeys.add(item.key);
                    adapter.visibleKeys.clear();
                    for (FilterItem2 fi : adapter.items) {
                        String key = new String(fi.key);
                        if (!adapter.checkedKeys.contains(key)) {
                            adapter.visibleKeys.add(key);
                        }
                    }
                    hasFilterSelected = true;
                    break;
                }
            }
        }

        int count = 0;
        // A non-empty id set is counted directly, or through howManyMatch when a search word is
        // set. Without a selection the count falls back to `pois`, then to listedPoiIds.
        if (poiIds.size() > 0) {
            if (searchWord.isEmpty()) {
                // With no search word, the count is the number of selected ids. With a word,
                // AppData.howManyMatch counts the matches instead of the loop used for pois.
                count = poiIds.size();
            } else {
                count = AppData.getInstance().howManyMatch(searchWord, poiIds);
            }
        } else {

            if (!hasFilterSelected) {
                if (pois != null) {
                    if (searchWord.isEmpty()) {
                        count = pois.size();
                    } else {
                        // Same substring and fuzzy rules as applyFilters, applied to the default
                        // list.
                        for (PoiItem poi : pois) {
                            if (poi.getSearchText() == null || poi.getSearchText().trim().isEmpty()) {
                                continue;
                            }
                            String curr_dls = poi.getSearchText().trim().toLowerCase(getResources().getConfiguration().locale);
                            if (!curr_dls.contains(searchWord.toLowerCase())) {
                                if (searchWord.indexOf(" ") > 0 || searchWord.length() > 4) {
                                    if (!fuzzyWordMatch(searchWord.toLowerCase(), curr_dls)) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                            count++;
                        }
                    }
                } else {
                    if (searchWord.isEmpty()) {
                        count = listedPoiIds.size();
                    } else {
                        count = AppData.getInstance().howManyMatch(searchWord, listedPoiIds);
                    }
                }
            } else count = 0;
        }

        // As in applyFiltersAndCount, the count shown is 0 when no filter is selected and no word
        // is set.
        int[] ints = new int[]{!hasFilterSelected && searchWord.isEmpty() ? 0 : count, 0};

        if (hasFilterSelected) {
            ints[1] = 1;
        }

        filterViews.filteredCountView.setText(new StringBuilder().append("").append(ints[0]).toString());

        if (rebuildFilterChips) {
            rebuildFilterChips();
        }
        filterViews.filterAdapter.notifyDataSetChanged();
    }

    /**
     * Clears and recreates the chip row. The size factor is 1.5 when screenSizeClass is above 0.
     * The first pass adds a chip at once for each newly selected filter and appends its key.
     * Filters already in expandedFilterIds are set aside and given chips in the second pass in
     * stored order. So new chips come before older ones.
     */
    public final void rebuildFilterChips() {
        boolean hasFilterSelected = false;

        float factor = 1;
        if (screenSizeClass > 0) {
            factor = 1.5f;
        }

        filterViews.selectedItemsPanel.removeAllViews();

        int count = 0;

        HashMap<String, FilterItem2> map = new HashMap<String, FilterItem2>();

        for (FilterItem2 filter : filterItems) {
            // A filter takes part when it is a checked leaf, or when it has children at all. A
            // parent with children that is already expanded keeps its chip even if none of its
            // children is checked.
            if ((filter.checked && filter.getChildren().size() == 0) || filter.getChildren().size() > 0) {
                if (expandedFilterIds.contains(filter.key)) {
                    //добавить в карту
                    map.put(filter.key, filter);
                } else {
                    if ((filter.checked && filter.getChildren().size() == 0)) {
                        expandedFilterIds.add(filter.key);
                        addFilterChip(factor, filter);
                        count++;
                    } else {
                        if (filter.getChildren().size() > 0) {
                            for (FilterItem2 subFilter : filter.getChildren()) {
                                if (subFilter.checked) {
                                    expandedFilterIds.add(filter.key);
                                    addFilterChip(factor, filter);
                                    count++;
                                    hasFilterSelected = true;
                                    break;
                                }
                            }
                        }
                    }

                }
            }
        }

        // Filters set aside in the first pass get chips here. hasFilterSelected takes the return
        // value of the last chip added here, which is true when that chip's filter has children.
        for (String id : expandedFilterIds) {
            FilterItem2 filter = map.get(id);
            if (filter != null) {
                hasFilterSelected = addFilterChip(factor, filter);
                count++;
            }

        }

        // The clear-all icon is 50 dp, or 60 dp on larger classes, with 14 dp padding. It can be
        // clicked only when there are two or more chips; with one chip it is invisible but still
        // takes its space.
        if (count > 0) {

            float scale = AGActionBarActivity.displayMetrics.density;
            int size = (int) (50 * scale);

            if (screenSizeClass > 0) {
                size = (int) (60 * scale);
            }
            LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(size, size);


            ImageView clearImage = new ImageView(this);
            clearImage.setImageResource(R.drawable.clear_icon);
            int padding = (int) (14 * scale);
            clearImage.setPadding(padding, padding, padding, padding);

            clearImage.setLayoutParams(lprams);


            if (count > 1) {
                clearImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clear-all unchecks every filter and child, forgets expanded and selected
                        // keys, and makes every adapter key visible again. In special mode it
                        // calls setFilterChecked(null, false), whose refresh then re-checks
                        // "sight" through the fallback. Otherwise it runs the normal refresh and
                        // rebuilds the chips.
                        expandedFilterIds.clear();
                        selectedIds.clear();
                        for (FilterItem2 item : filterItems) {
                            item.checked = false;
                            if (item.getChildren().size() > 0) {
                                for (FilterItem2 sub : item.getChildren()) {
                                    sub.checked = false;
                                }
                            }
                        }

                        HotelFilterAdapter adapter = filterViews.filterAdapter;
                        adapter.checkedKeys.clear();
                        adapter.visibleKeys.clear();
                        for (FilterItem2 fi : adapter.items) {
                            String key = new String(fi.key);
                            adapter.visibleKeys.add(key);
                        }

                        if (AppData.getInstance().isMapFilterInSpecialMode()) {
                            setFilterChecked(null, false);
                        } else {
                            if (screenSizeClass != 0
                                    && (screenSizeClass != 1 || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
                                final int[] res = applyFiltersAndCount();
                                filterViews.filteredCountView.setText(new StringBuilder().append("").append(res[0]).toString());
                                rebuildFilterChips();
                                filterViews.filterAdapter.notifyDataSetChanged();
                            } else {
                                updateResultCount(true);
                            }
                        }

                    }
                });
            } else clearImage.setVisibility(View.INVISIBLE);
            filterViews.selectedItemsPanel.addView(clearImage);

        }
        // The intersect/union latch row is shown only with two or more chips, or when
        // hasFilterSelected is true. The horizontal scroll is then animated to scrollX 9000.
        if ((count <= 1) && !hasFilterSelected) {
            filterViews.latchLayout.setVisibility(View.GONE);
        } else {
            filterViews.latchLayout.setVisibility(View.VISIBLE);

            ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(filterViews.horScroll, "scrollX", 9000);


            scrollAnimator.start();
        }
    }

    /**
     * Builds one chip: an optional red dot, an optional arrow that opens the sub-filter popup, a
     * bold label and a cross that unchecks the filter. Sizes are dp times density times factor; at
     * density 2 and factor 1.5, padding is 12 px, the chip 180 px tall and its inner row 120 px.
     * Returns true when the filter has children.
     */
    public final boolean addFilterChip(float factor, final FilterItem2 filter) {
        float scale = displayMetrics.density;
        RelativeLayout chip = new RelativeLayout(this);

        int padding = (int) (4 * scale * factor);
        int marginTop = (int) (0 * scale * factor);
        // marginTop is always 0, so the right padding and the top, right and bottom margins are 0.
        chip.setPadding(padding, padding, marginTop, padding);
        chip.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (60 * scale * factor)));
        ((LinearLayout.LayoutParams) chip.getLayoutParams()).setMargins(padding, marginTop, marginTop, marginTop);

        LinearLayout includedChip = new LinearLayout(this);
        includedChip.setGravity(Gravity.CENTER);

        includedChip.setBackground(AGApplication.appContext.getResources().getDrawable(R.drawable.border_show_button_2));

        includedChip.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams chipRelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (40 * scale * factor));
        chipRelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        includedChip.setLayoutParams(chipRelParams);

        // The red dot starts hidden; the end of this method shows it when any child is unchecked,
        // marking a partly selected category.
        ImageView chipHighlight = new ImageView(this);
        chipHighlight.setImageResource(R.drawable.red_circle);
        RelativeLayout.LayoutParams lprams2 = new RelativeLayout.LayoutParams(
                (int) (12 * scale * factor),
                (int) (12 * scale * factor));
        lprams2.setMargins((int) (14 * scale * factor), (int) (7 * scale * factor), 0, 0);

        chipHighlight.setLayoutParams(lprams2);
        chipHighlight.setVisibility(View.INVISIBLE);
        chip.addView(chipHighlight);

        // Only filters with children get the arrow; clicking it opens the sub-filter popup for
        // this filter.
        boolean hasSubs = false;
        if (filter.getChildren() != null && filter.getChildren().size() > 0) {
            final ImageView arrowRight = new ImageView(this);
            arrowRight.setImageResource(R.drawable.green_arrow);
            int padding2 = (int) (10 * scale * factor);
            arrowRight.setPadding(padding2, padding2, padding2, padding2);
            arrowRight.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (32 * scale * factor),
                    (int) (32 * scale * factor)));

            includedChip.addView(arrowRight);
            arrowRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second popup cannot open while subFilterNodeId is set. The arrow turns 180
                    // degrees while the popup is open.
                    if (subFilterNodeId == null) {

                        arrowRight.setRotation(180);
                        View button = searchButton;
                        FilterItem2 filterItem = filter;

                        // A new popup holder is filled with this filter's children, and
                        // checkStates gets their current flags in the same order.
                        subFilterPopup = new RouteViewHolder(HotelInfoRouteActivity.this, filterViews.rootView, 0);
                        if (checkStates != null) {
                            checkStates.clear();
                        } else checkStates = new ArrayList<>();
                        for (FilterItem2 sub : filterItem.getChildren()) {
                            subFilterPopup.items.add(sub);
                            checkStates.add(sub.checked);
                        }

                        // Selection, apply, reset and dismiss handlers all receive this filter.
                        // The dismiss handler also receives the arrow.
                        subFilterPopup.selectionCallback = new RouteSelectionCallback(HotelInfoRouteActivity.this, filterItem);
                        subFilterPopup.applyButton.setOnClickListener(new ToggleBackgroundListener(HotelInfoRouteActivity.this, filterItem));
                        subFilterPopup.resetButton.setOnClickListener(new RemoveRouteListener(HotelInfoRouteActivity.this, filterItem));
                        subFilterPopup.popup.setOnDismissListener(
                                new RoutePopupDismissListener(HotelInfoRouteActivity.this,
                                        arrowRight,
                                        filterItem));

                        // size and place the popup for the layout mode and orientation
                        RouteViewHolder holder = subFilterPopup;
                        int orientation = getResources().getConfiguration().orientation;
                        // The popup is sized and shown only when it has items and the search
                        // button exists.
                        if (holder.items.size() != 0 && button != null) {
                            button.getLocationOnScreen(new int[2]);
                            holder.popup.setOutsideTouchable(false);
                            holder.popup.setFocusable(false);
                            holder.popup.setAnimationStyle(android.R.style.Animation_Translucent);
                            int mode = holder.mode;
                            int height = -1;
                            // In layout mode 2 the popup is 540 dp wide and starts 248 dp down.
                            // Its height is 142 dp plus 62 dp per item, for example 328 dp for 3
                            // items. Portrait caps the height at 900 dp minus the offset.
                            // Landscape uses the content height only when it fits the screen,
                            // otherwise MATCH_PARENT.
                            if (mode == 2) {
                                // Example at density 2 with 3 items: topOffset 496 px, width 1080
                                // px, content 284 + 3 × 124 = 656 px, placed against the right
                                // edge.
                                float density = holder.density;
                                holder.topOffset = (int) (248.0F * density);
                                int width = (int) (540.0F * density);
                                int contentHeight = (int) (density * 142.0F);
                                for (int i = 0; i < holder.items.size(); i++) {
                                    contentHeight += (int) (holder.density * 62.0F);
                                }
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    height = (int) (holder.density * 900.0F) - holder.topOffset;
                                    if (height >= contentHeight) {
                                        height = contentHeight;
                                    }
                                } else if (holder.screenHeight >= contentHeight) {
                                    height = contentHeight;
                                }
                                int x = holder.screenWidth - width;
                                holder.popup.setHeight(height);
                                holder.popup.setWidth(width);
                                holder.popup.showAtLocation(button, 0, x, holder.topOffset);
                            } else if (mode == 1) {
                                // Mode 1 uses the same 142 dp plus 62 dp per item as mode 2.
                                int contentHeight = (int) (holder.density * 142.0F);
                                for (int i = 0; i < holder.items.size(); i++) {
                                    contentHeight += (int) (holder.density * 62.0F);
                                }
                                // In mode 1 landscape the popup is as wide as the screen height
                                // and falls back to MATCH_PARENT when the content is taller
                                // than the screen.
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    int width = holder.screenHeight;
                                    holder.popup.setWidth(width);
                                    holder.popup.setHeight(holder.screenHeight >= contentHeight ? contentHeight : height);
                                    holder.popup.showAtLocation(button, 0, holder.screenWidth - width, 0);
                                } else {
                                    // Mode 1 portrait: full width starting 248 dp down. The height
                                    // is the content height, capped at the screen height minus
                                    // that offset.
                                    holder.topOffset = (int) (holder.density * 248.0F);
                                    holder.popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                                    int maxHeight = holder.screenHeight - holder.topOffset;
                                    if (contentHeight >= maxHeight) {
                                        holder.popup.setHeight(maxHeight);
                                    } else {
                                        holder.popup.setHeight(contentHeight);
                                    }
                                    holder.popup.showAtLocation(button, 0, 0, holder.topOffset);
                                }
                            } else {
                                // Other modes use 118 dp plus 52 dp per item; at density 2 with 4
                                // items that is 236 + 416 = 652 px. Landscape takes the right half
                                // of the screen, switching to MATCH_PARENT when the content is not
                                // shorter than the screen. Portrait is full width from 186 dp
                                // down, capped at the remaining height.
                                int contentHeight = (int) (holder.density * 118.0F);
                                for (int i = 0; i < holder.items.size(); i++) {
                                    contentHeight += (int) (holder.density * 52.0F);
                                }
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    holder.popup.setWidth(holder.screenWidth / 2);
                                    if (contentHeight < holder.screenHeight) {
                                        holder.popup.setHeight(contentHeight);
                                    } else {
                                        holder.popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                                    }
                                    holder.popup.showAtLocation(button, 0, holder.screenWidth / 2, 0);
                                } else {
                                    holder.topOffset = (int) (holder.density * 186.0F);
                                    holder.popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                                    int maxHeight = holder.screenHeight - holder.topOffset;
                                    if (contentHeight >= maxHeight) {
                                        holder.popup.setHeight(maxHeight);
                                    } else {
                                        holder.popup.setHeight(contentHeight);
                                    }
                                    holder.popup.showAtLocation(button, 0, 0, holder.topOffset);
                                }
                            }
                            // The adapter and item click listener are attached after the popup is
                            // shown.
                            holder.adapter = holder.new ItemsAdapter(holder.context, holder.items);
                            holder.listView.setAdapter(holder.adapter);
                            holder.listView.setOnItemClickListener(new SubFilterItemClickListener(holder));
                        }

                        // The id and shade are set after the sizing block, whether or not the
                        // popup was shown; cancelSubFilter resets both.
                        subFilterNodeId = filter.key;
                        if (filterViews != null) filterViews.shade.setVisibility(View.VISIBLE);

                    }
                }
            });
            hasSubs = true;
        }
        // The label is 14 sp, 18 sp for class 1 and 20 sp for class 2, at most two lines with an
        // ellipsis at the end.
        TextView chipLabel = new TextView(this);
        chipLabel.setTextColor(getResources().getColor(R.color.colorPrimary2));
        chipLabel.setTextSize(14);

        if (screenSizeClass == 1) {
            chipLabel.setTextSize(18);
        }

        if (screenSizeClass == 2) {
            chipLabel.setTextSize(20);
        }


        chipLabel.setMaxLines(2);
        chipLabel.setEllipsize(TextUtils.TruncateAt.END);
        chipLabel.setTypeface(chipLabel.getTypeface(), Typeface.BOLD);

        chipLabel.setText(filter.label);

        chipLabel.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (40 * scale * factor)));


        // When the arrow comes before the label, the label has no left padding; otherwise it has
        // 10 dp times factor on both sides.
        int swapSize = (int) (10 * scale * factor);
        if (filter.getChildren() != null && filter.getChildren().size() > 0) {
            chipLabel.setPadding(0, 0, swapSize, padding);
        } else {
            chipLabel.setPadding(swapSize, 0, swapSize, padding);
        }

        chipLabel.setGravity(Gravity.CENTER);
        includedChip.addView(chipLabel);

        chip.addView(includedChip);

        ImageView xImage = new ImageView(this);
        xImage.setImageResource(R.drawable.filter_cross);
        int padding3 = (int) (16 * scale * factor);
        xImage.setPadding(padding3, 0, 0, padding3);
        // The inner row gets a generated id because the cross's ALIGN_RIGHT rule refers to it by
        // id, which puts the cross on the row's right edge.
        int id = View.generateViewId();
        includedChip.setId(id);
        RelativeLayout.LayoutParams lprams3 = new RelativeLayout.LayoutParams(
                (int) (40 * scale * factor),
                (int) (40 * scale * factor));
        lprams3.addRule(RelativeLayout.ALIGN_RIGHT, id);
        xImage.setLayoutParams(lprams3);

        xImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cross unchecks this filter, which also refreshes results and rebuilds all
                // chips.
                setFilterChecked(filter, false);
            }
        });

        chip.addView(xImage);

        // mark the chip when not all of its sub-filters are checked
        if (filter.getChildren() != null && filter.getChildren().size() > 0) {
            // One unchecked child is enough to show the dot.
            for (FilterItem2 subFI : filter.getChildren()) {
                if (!subFI.checked) {
                    chipHighlight.setVisibility(View.VISIBLE);
                    chipHighlight.bringToFront();
                    break;
                }
            }
        }
        filterViews.selectedItemsPanel.addView(chip);
        return hasSubs;
    }


    /**
     * With isChecked true, the filter must be non-null. Its key moves from the adapter's visible
     * keys to its checked keys. On first selection all children are checked, or the filter itself
     * when it has none, and the key is recorded. With false, the filter and its children are
     * unchecked and forgotten, with a guard in special mode. A null filter skips that part. Both
     * paths end with the refresh chosen by screen class.
     */
    public void setFilterChecked(final FilterItem2 filter, boolean isChecked) {

        if (isChecked) {
            HotelFilterAdapter adapter = filterViews.filterAdapter;
            adapter.visibleKeys.remove(filter.key);
            adapter.checkedKeys.add(filter.key);
            if (!expandedFilterIds.contains(filter.key)) {
                if (filter.getChildren().size() > 0) {
                    for (FilterItem2 item : filter.getChildren()) {
                        item.checked = true;
                    }
                } else filter.checked = true;
                expandedFilterIds.add(filter.key);
                selectedIds.add(filter.key);

            }
        } else {
            // In special mode, the loop counts selected top-level filters, meaning checked ones or
            // ones with a checked child, and stops at two. If exactly one is selected and it is a
            // checked "sight" item, removal is refused with a toast and nothing is refreshed.
            if (AppData.getInstance().isMapFilterInSpecialMode()) {
                int count = 0;
                boolean hasSight = false;
                for (FilterItem2 item : filterItems) {
                    if (!item.checked) {
                        for (FilterItem2 subItem : item.getChildren()) {
                            if (subItem.checked) {
                                count++;
                                break;
                            }
                        }
                    } else {
                        count++;
                        if (item.key.equals("sight")) {
                            hasSight = true;
                        }
                    }
                    if (count > 1) break;
                }
                if (count == 1 && hasSight) {
                    Toast.makeText(HotelInfoRouteActivity.this, "Filter is in special mode. You cannot remove 'Sight' category ", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (filter != null) {

                filter.checked = false;

                for (FilterItem2 item : filter.getChildren()) {
                    item.checked = false;
                }

                expandedFilterIds.remove(filter.key);
                selectedIds.remove(filter.key);

                // The filter popup is told to uncheck the key as well, so its list matches the
                // cleared flags.
                filterViews.uncheck(filter.key);

            }
        }
        if (screenSizeClass != 0
                && (screenSizeClass != 1 || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            final int[] res = applyFiltersAndCount();
            filterViews.filteredCountView.setText(new StringBuilder().append("").append(res[0]).toString());
            rebuildFilterChips();
            filterViews.filterAdapter.notifyDataSetChanged();
        } else {
            updateResultCount(true);
        }
    }

    /**
     * Splits both strings on single spaces and compares each search word with each content word.
     * Words under 5 characters must be equal. Lengths 5–7 allow edit distance 1, 8–10 allow 2, and
     * over 10 allow 3. It returns true once the number of matching pairs reaches the smaller word
     * count. Example: "old tovn hall" against "old town hall" needs 3 but finds only 2, because
     * "tovn" is short and must be exact.
     */
    public final boolean fuzzyWordMatch(String lowerSearchString, String lowerContent) {
        String[] words = lowerSearchString.split(" ");
        String[] wordsContent = lowerContent.split(" ");
        // Matches count pairs, so one search word close to two content words counts twice.
        // Consecutive spaces produce empty words, and an empty word equals another empty word.
        int minFuzzyMatches = Math.min(words.length, wordsContent.length);
        int matches = 0;

        for (int i = 0; i < words.length; i++) {
            int curr = words[i].length();
            for (int j = 0; j < wordsContent.length; j++) {
                if (curr < 5) {
                    if (words[i].equals(wordsContent[j])) {
                        matches++;
                        if (matches >= minFuzzyMatches) return true;
                    }
                } else if (curr >= 5 && curr <= 7) {
                    // LevenshteinDistance from Apache Commons Text counts single-character
                    // insertions, deletions and substitutions; "muzeum" to "museum" is 1.
                    if (LevenshteinDistance.getDefaultInstance().apply(words[i], wordsContent[j]) < 2) {
                        matches++;
                        if (matches >= minFuzzyMatches) return true;
                    }
                } else if (curr >= 8 && curr <= 10) {
                    if (LevenshteinDistance.getDefaultInstance().apply(words[i], wordsContent[j]) < 3) {
                        matches++;
                        if (matches >= minFuzzyMatches) return true;
                    }
                } else if (curr > 10) {
                    if (LevenshteinDistance.getDefaultInstance().apply(words[i], wordsContent[j]) < 4) {
                        matches++;
                        if (matches >= minFuzzyMatches) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Closes the sub-filter popup from a layout click and clears the open-popup guard.
     * subFilterPopup must already exist.
     */
    public void cancelSubFilter(View view) {
        subFilterNodeId = null;
        if (filterViews != null)
            filterViews.shade.setVisibility(View.GONE);
        subFilterPopup.popup.dismiss();
    }

    /**
     * Shows help step number and moves to the next step when the view is missing, not visible or
     * throws. It returns when the list is null or the index is out of range, which ends the tour.
     * When a hint finishes without a click, the next step follows; a click ends the tour.
     */
    public final void showHelpOverlay(final int number) {
        if (helpSteps == null) return;
        if (number < 0 || number >= helpSteps.size()) return;

        try {
            View viewToShow = findViewById(helpSteps.get(number).viewId);
            if (viewToShow == null
                    || viewToShow.getVisibility() == View.GONE
                    || viewToShow.getVisibility() == View.INVISIBLE
            ) {
                showHelpOverlay(number + 1);
            } else {
                // Hint text and title sizes are 20/24 by default, 18/22 for class 1 and 16/20 for
                // class 0.
                int textSize = 20;
                int titleSize = 24;
                if (AGActionBarActivity.screenSizeClass == 1) {
                    textSize = 18;
                    titleSize = 22;
                } else if (AGActionBarActivity.screenSizeClass == 0) {
                    textSize = 16;
                    titleSize = 20;
                }
                float scale = AGActionBarActivity.displayMetrics.density;
                // The entry for screenSizeClass holds {targetRadius, width dp, height dp}; the dp
                // values are multiplied by density. A class other than 0, 1 or 2 has no entry, so
                // the step throws, is logged, and the tour skips through the remaining steps.
                final int location = helpSteps.get(number).sizesByOrientation.get(screenSizeClass)[0];
                final int w = helpSteps.get(number).sizesByOrientation.get(screenSizeClass)[1];
                final int h = helpSteps.get(number).sizesByOrientation.get(screenSizeClass)[2];


                HintTarget hint1 = HintTarget.forView(
                        viewToShow,
                        getString(helpSteps.get(number).titleRes),
                        getString(helpSteps.get(number).textRes),
                        (int) (w * scale),
                        (int) (scale * h)
                );

                hint1.outerCircleColor = R.color.color_blue_true;
                hint1.outerCircleAlpha(0.96f);

                hint1.targetCircleColor = R.color.color_white_true;
                hint1.titleTextSize(titleSize);
                hint1.titleTextColor = R.color.color_white_true;
                hint1.textTypeface(Typeface.SANS_SERIF);
                hint1.descriptionTextSize(textSize);
                hint1.descriptionTextColor = R.color.color_white_true;
                hint1.drawShadow = true;
                hint1.cancelable = false;

                hint1.tintTarget = true;
                hint1.transparentTarget = true;

                hint1.targetRadius = location;
                HintOverlay.show(this, hint1, new HintOverlay.Listener() {
                    @Override
                    public void onFinished(HintOverlay target, boolean clicked) {

                        target.dismiss(true);
                        if (!clicked) {
                            showHelpOverlay(number + 1);
                        }
                    }
                });
            }

        } catch (Exception e) {
            Logger2.error("HotelInfoRouteActivity", "Exception!!!", e);
            showHelpOverlay(number + 1);
        }
    }

    /**
     * One tour step: the view to highlight, the title and text string resources, and per-class
     * hint sizes.
     */
    public class HelpStep {
        public int viewId;
        public int titleRes;
        public int textRes;

        /**
         * Keyed by screenSizeClass 0, 1 and 2; each value is {location, width, height}.
         */
        public Map<Integer, Integer[]> sizesByOrientation;

        /**
         * sizesByDevice needs at least three rows of two values. Row k and the k-th location form
         * the entry for class k, so the first step gives class 2 the entry {38, 0, 2}.
         */
        public HelpStep(int viewId
                , int locationForPhone
                , int locationForTabletLand
                , int locationForTabletPortr
                , int[][] sizesByDevice
                , int titleRes
                , int textRes) {
            this.viewId = viewId;
            this.titleRes = titleRes;
            this.textRes = textRes;
            this.sizesByOrientation = new HashMap<>();
            this.sizesByOrientation.put(0, new Integer[]{locationForPhone, sizesByDevice[0][0], sizesByDevice[0][1]});
            this.sizesByOrientation.put(1, new Integer[]{locationForTabletLand, sizesByDevice[1][0], sizesByDevice[1][1]});
            this.sizesByOrientation.put(2, new Integer[]{locationForTabletPortr, sizesByDevice[2][0], sizesByDevice[2][1]});
        }
    }


    /**
     * Builds the steps only once per activity instance. List order is tour order: search, routes,
     * route calculation, follow-me, crowds, favorites, settings, zoom out and zoom in, and the two
     * zoom steps share one title and text.
     */
    public final void initHelpSteps() {
        if (helpSteps != null && !helpSteps.isEmpty()) return;

        helpSteps = new ArrayList<>();

        helpSteps.add(new HelpStep(
                R.id.toolbar_button_search
                , 28
                , 28
                , 38
                , new int[][]{{0, 1}, {0, 2}, {0, 2}}
                , R.string.geo_map_filter_help_title
                , R.string.geo_map_filter_help_text));

        helpSteps.add(new HelpStep(
                R.id.toolbar_button_routes
                , 28
                , 28
                , 38
                , new int[][]{{0, 5}, {0, 6}, {0, 3}}
                , R.string.geo_map_tours_help_title
                , R.string.geo_map_tours_help_text));

        helpSteps.add(new HelpStep(
                R.id.toolbar_button_calc_route
                , 28
                , 28
                , 42
                , new int[][]{{0, 5}, {0, 5}, {0, 6}}
                , R.string.geo_map_route_help_title
                , R.string.geo_map_route_help_text));
        helpSteps.add(new HelpStep(
                R.id.toolbar_button_followme
                , 28
                , 30
                , 48
                , new int[][]{{0, 2}, {0, 6}, {0, 2}}
                , R.string.geo_map_my_position_help_title
                , R.string.geo_map_my_position_help_text));

        helpSteps.add(new HelpStep(
                R.id.toolbar_button_crowds
                , 28
                , 28
                , 42
                , new int[][]{{0, 0}, {0, 0}, {0, 0}}
                , R.string.geo_map_crowds_help_title
                , R.string.geo_map_crowds_help_text));

        helpSteps.add(new HelpStep(
                R.id.toolbar_button_favorites
                , 28
                , 28
                , 42
                , new int[][]{{0, 0}, {0, 0}, {0, 0}}
                , R.string.geo_map_favorites_help_title
                , R.string.geo_map_favorites_help_text));

        helpSteps.add(new HelpStep(
                R.id.toolbar_button_settings
                , 28
                , 30
                , 42
                , new int[][]{{0, 3}, {0, 3}, {0, 0}}
                , R.string.geo_map_settings_help_title
                , R.string.geo_map_settings_help_text));


        helpSteps.add(new HelpStep(
                R.id.zoomControls2_out
                , 18
                , 18
                , 28
                , new int[][]{{0, 0}, {0, 0}, {0, 0}}
                , R.string.geo_map_zoom_help_title
                , R.string.geo_map_zoom_help_text));
        helpSteps.add(new HelpStep(
                R.id.zoomControls2_in
                , 18
                , 18
                , 28
                , new int[][]{{0, 0}, {0, 0}, {0, 0}}
                , R.string.geo_map_zoom_help_title
                , R.string.geo_map_zoom_help_text));


    }


}
