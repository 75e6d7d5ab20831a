/*
 * Runs a map screen that shows POI markers and lets the user plan walking routes, public-transport
 * trips, favorite points and saved tours. onCreate calls initMap either directly or after a
 * location-settings dialog; initMap reads intent extras and saved state, builds the POI lists,
 * binds the toolbar and installs the map tap and marker callbacks. Most mode state sits in the
 * AppData singleton: favorites mode, route setting, transport setting, the one-shot position
 * selector, and the overlays and markers each mode has drawn. Map and marker taps go through fixed
 * priority checks before falling back to zoom. showPois rebuilds the markers, either on the main
 * thread or on markerThread. Transport routes are computed on a short-lived background thread and
 * drawn on the main looper.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperDataLoadedListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.map.BoundingBox;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.data.transport.TransportGraph;
import com.cyrotia.audioguide.data.transport.graphhopper.Graph;
import com.cyrotia.audioguide.data.transport.graphhopper.Leg;
import com.cyrotia.audioguide.data.transport.graphhopper.Path;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.FastMapHolder;
import app.ui.handlers.ShowOnMapListener;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.components.DistancePoiNotificationView;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.audioguide.ui.components.MapControl;
import com.cyrotia.audioguide.ui.components.PoiPictureView;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.audioguide.ui.components.SoundRecorder;
import com.cyrotia.audioguide.ui.components.TransportSettingsView;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbarForMap;
import com.cyrotia.audioguide.ui.components.hotels.EditPanel;
import com.cyrotia.model.StructureNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.misc.TagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import ads.AdvertisementManager;
import app.guide.ui.HotelImageAdapter;
import app.speech.AudioPlayer;
import app.bus.PoiFilterRegistry;
import app.bus.RouteController;
import app.event.EventListener;
import app.events.ConnectionEvent;
import events.FilterChangedEvent;
import filter.TagFilterHelper;
import app.media.GeneralUtils;
import geo.GeoUtils;
import ui.overlay.HintTarget;
import hints.HintOverlay;
import location.LocationManager2;
import logging.Logger2;
import app.ui.handlers.MapTouchListener;
import app.ui.handlers.FastMapRouteListener;
import mapui.GpsDialogContinueListener;
import app.ui.handlers.MapSdkTouchListener;
import app.ui.handlers.MapHomeTouchListener;
import app.ui.handlers.MapTouchListener2;
import mapui.MapUtils;
import app.ui.handlers.ProgressForwarder;
import app.ui.handlers.MarkerFilter;
import app.ui.handlers.MarkersUpdateTask;
import app.ui.handlers.RouteCalculationListener;
import app.ui.handlers.RouteListFragment;
import app.ui.handlers.FastMapDeselectPointListener;
import app.ui.handlers.FastMapRemovePointListener;
import app.ui.handlers.FastMapSelectPointListener;
import app.ui.handlers.FastMapAddPointListener;
import app.ui.handlers.FastMapEditPointListener;
import mapui.RouteSelectionListener;
import app.ui.handlers.MapTouchEventListener;
import app.ui.handlers.MapMenuTouchListener;
import listeners.DistancePoiChangeListener;
import mapwidgets.FilterImageListener;
import listeners.FilterResultReadyListener;
import mapwidgets.HelpStep;
import app.transport.MapLayerData;
import mapwidgets.SearchTextWatcher;
import mapwidgets.TagIconClickListener;
import app.transport.TransportUtils;
import app.guide.ImageSet;
import app.guide.LocationPoint;
import app.guide.MapItem;
import app.guide.PoiItem;
import app.guide.PoiMarkers;
import app.guide.RouteInfo;
import app.filter.HotelPopupMenu;
import app.filter.MenuItem2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import dialogs.AlertDialogBuilder;
import text.TextBuilder;


import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class FastMapActivity extends AGActionBarActivity implements ShowOnMapListener, RouteSelectionListener {

    public TransportSettingsView transportSettingsView;
    public RelativeLayout pointEditLayout;
    public Button pointEditButton;
    public Button pointBackButton;
    public TextView pointEditText;
    /**
     * Marker drawn with its selected icon; selectMarker restores its normal icon when another
     * marker is chosen, and showPois reassigns it to the new marker whose POI id matches
     * selectedPoiId.
     */
    public Marker selectedMarker;
    /**
     * End of the walking route chosen by a tap. onSaveInstanceState saves it as
     * selPosLat/selPosLng, initMap restores it, and disableRouteMode clears it.
     */
    public LatLng routeEndLocation;
    /**
     * Id of the selected POI, kept in step with AppData's selected POI id; showPois compares ids
     * against it to pick selected icons.
     */
    public String selectedPoiId;
    /**
     * POIs that belong to the list this map was opened for. In favorites mode, POIs outside this
     * list get favorite icons, and only POIs in it can cluster.
     */
    public List<PoiItem> nodePois;
    public RouteListFragment mapListFragment;
    public Node currentNode;
    public MapControl mapView;
    /**
     * Ids matching nodePois after toIds normalises them; they are passed to the filter view as the
     * ids it may filter.
     */
    public List<String> poiIds;
    public Button homeButton;
    /**
     * Wait dialog shown while a walking route or a transport trip is calculated; whichever
     * completion callback runs first dismisses it and sets it to null.
     */
    public Dialog progressDialog;
    public Button backButton;
    public Button settingsButton;
    public Button helpButton;
    public LinearLayout helpLayout;
    public LinearLayout bottomToolbarLayout;
    /**
     * Copied from the local city-map flag near the end of initMap, after the title and markers
     * have been set up.
     */
    public boolean isCityMap;
    public boolean isMapScreen;
    public boolean locationRequired;
    /**
     * Set by finishWithCleanup so the next onPause returns before its background-music check;
     * onPause resets it after one use.
     */
    public boolean skipNextPause;
    public Button searchButton;
    /**
     * Steps of the first-run help tour, built once by initHelpSteps; their list order is the order
     * in which showHelpStep visits them.
     */
    public List<HelpStep> helpSteps;
    public PoiPictureView poiPictureView;
    /**
     * Bundle passed to showLocationSettingsDialog, kept alongside the copies captured by that
     * dialog's callbacks.
     */
    public Bundle savedState;
    public TextView calcRouteTipText;
    public Button followMeButton;
    public Button calcRouteButton;
    public LinearLayout calcRouteLayout;
    public TextView calcRouteText;
    public ImageView calcRouteIcon;
    public Button favoritesButton;
    public LinearLayout favoritesLayout;
    public ImageView favoritesIcon;
    public Button routesButton;
    public LinearLayout routesLayout;
    public TextView routesText;
    public ImageView routesIcon;
    public ImageView compassView;
    public Button transportButton;
    public Button transportSettingsButton;
    public Button listButton;
    public LinearLayout listPanelLayout;
    /**
     * Settings popup; item 1 toggles the POI-notification preference, with its checkbox icon kept
     * in step by the click listener set in initMap.
     */
    public HotelPopupMenu popupMenu;
    public FilterViewFast filterView;
    public FloatingActionButton addFavoriteButton;
    public EditPanel editPanel;
    public RouteEditorPanel routeEditor;
    public DistancePoiNotificationView distanceNotificationView;
    /// pois which are already displayed
    public List<PoiItem> displayedPois = new ArrayList<>();
    /**
     * True while the tours list fragment is hidden; toggleToursList, hideToursPanel and
     * updateToursPanel read it and flip it.
     */
    public boolean toursPanelClosed = true;
    /**
     * Whether the POI list panel is shown. Intent extras set it in initMap before the layout's
     * visibility is applied; hideList clears it.
     */
    public boolean listPanelVisible = false;
    /**
     * Background thread used only for marker building; initMap starts it and onDestroy quits it.
     * restartMarkerUpdate posts work to its looper.
     */
    public HandlerThread markerThread = new HandlerThread("updateMarkersTread");
    /**
     * Created with the looper of the thread that constructs the activity; restartMarkerUpdate
     * replaces it with a handler on markerThread's looper before posting.
     */
    public Handler markerHandler = new Handler();
    /**
     * Set when initMap hands a city map to the filter view, whose results then arrive through
     * showPoiList; filterClicked clears it.
     */
    public boolean markersPending = false;
    /**
     * Decided once in initMap from the POI mix; showPois uses it to add the PoiMarkers.hasTagIcon
     * requirement to each marker's clusterable flag.
     */
    public boolean clusterable = false;
    /**
     * Last toast shown by showToast, kept so the next call can cancel it first and toasts never
     * stack.
     */
    public Toast toast = null;
    /**
     * When true and routeEndLocation is set, the next showPois recreates the red route-end marker.
     * It is replaced with a fresh AtomicBoolean instead of being set in place.
     */
    public AtomicBoolean routeEndMarkerPending = new AtomicBoolean(false);
    /**
     * Set by setTransportMenu or the edit button when the start point must be picked again; the
     * next map or marker tap in transport mode replaces the start point and clears it.
     */
    public boolean transportStartPending = false;
    /**
     * Counterpart of transportStartPending for the end point; the next tap sets a new end point
     * and starts a recalculation.
     */
    public boolean transportEndPending = false;
    /**
     * Rebuilds markers for displayedPois in asynchronous mode; restartMarkerUpdate posts it to
     * markerThread, so the marker list is built off the main thread and handed back through
     * MarkersUpdateTask.
     */
    public final Runnable updateMarkersTask = new Runnable() {
        @Override
        public void run() {
            // showPois in asynchronous mode collects markers instead of adding them, and
            // restartMarkerUpdate has already cleared the map before posting this.
            FastMapActivity.this.showPois(FastMapActivity.this.displayedPois, true);
        }
    };
    /**
     * Recomputed at the start of every showPois: true when any POI passed in has a tag icon. It
     * changes how getPoiMarkerDrawable and selectMarker choose icons.
     */
    public boolean hasSpecialPois = false;
    /**
     * Created in onStart around the current filter session and removed in onStop, so it is
     * registered only while the activity is started.
     */
    private EventListener<FilterChangedEvent> filterChangedListener;
    /**
     * Registered with RouteController in initMap and removed in onDestroy; on each connectivity
     * change it refreshes the two route buttons that depend on being online.
     */
    public final EventListener<ConnectionEvent> connectivityListener = new EventListener<ConnectionEvent>() {
        @Override
        public void onEvent(ConnectionEvent event) {
            if (FastMapActivity.this.transportButton != null) {
                FastMapActivity.this.updateTransportButton();
            }
            if (FastMapActivity.this.calcRouteButton != null) {
                FastMapActivity.this.updateCalcRouteButton();
            }
            // When the new state is not CONNECTED, the app reports offline and the offline graph
            // is not ready yet, loading the offline graph is started so routing can keep working
            // without a network.
            if (!event.state.equals(ConnectionEvent.ConnectionState.CONNECTED) && !AppState.isOnline()
                    && !GraphHopperHelper.getInstance().isReady()) {
                FastMapActivity.this.loadGraphHopper();
            }
        }
    };
    /**
     * Passes the id "0" to onRouteSelected, which resolves it like any other route id and redraws
     * the route overlays; the route editor uses it as its close action.
     */
    public final View.OnClickListener closeRouteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FastMapActivity.this.onRouteSelected(null, "0");
        }
    };
    /**
     * Whatever the settings screen returns, initMap runs with a null bundle, so it takes its
     * fresh-start branches.
     */
    public ActivityResultLauncher<Intent> locationSettingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> initMap(null));

    /**
     * With a non-null mode, that mode is applied as given and bearing stays null. With null, modes
     * cycle: FOLLOW becomes FOLLOW_BEARING using the negated current bearing; any mode other than
     * NONE and FOLLOW_BEARING is kept; otherwise FOLLOW is used with the saved bearing when it is
     * non-zero. The map then animates to the last location with a duration argument of 1000, but
     * only if tracking is on and a location is known. Map move and rotate callbacks pass NONE to
     * stop following.
     */
    public static void applyTrackingMode(FastMapActivity activity, TrackingMode mode) {
        TrackingMode currentMode = activity.mapView.getUserLocationTrackingMode();
        Float bearing = null;

        if (mode == null) {
            if (currentMode == TrackingMode.FOLLOW) {
                mode = TrackingMode.FOLLOW_BEARING;
                bearing = -AppState.instance.bearing;
            } else if (currentMode != null && currentMode != TrackingMode.NONE
                    && currentMode != TrackingMode.FOLLOW_BEARING) {
                mode = currentMode;
            } else {
                mode = TrackingMode.FOLLOW;
                if (AppData.getInstance().getSavedBearing() != 0.0f) {
                    bearing = AppData.getInstance().getSavedBearing();
                }
            }
        }

        activity.mapView.setUserLocationTrackingMode(mode);
        activity.updateGpsButton();

        if (mode != TrackingMode.NONE && AppState.instance.getLastLocation() != null) {
            activity.mapView.animateTo2(AppState.instance.getLastLocation(), bearing, 1000);
        }
    }

    /**
     * Removes the green route-area rectangle stored by showCalculationArea; it is called when the
     * add-point selector is cancelled or used.
     */
    public static void refreshRouteArea(FastMapActivity activity) {
        activity.mapView.removeOverlay(AppData.getInstance().getRouteCalculationArea());
        activity.mapView.invalidate();
    }

    /**
     * Turns favorites mode on in AppData and shows the add button. A help toast appears when the
     * user has neither favorite POI ids nor user-made favorites. initMap passes false because
     * markers are drawn later in its run.
     */
    public void enableFavoritesMode(boolean updateMarkers) {
        AppData.getInstance().setFavoritesMode(true);
        favoritesIcon.setActivated(true);
        favoritesIcon.invalidate();
        addFavoriteButton.setVisibility(View.VISIBLE);
        if (FavoritesHelper.getFavoritePoiIds().isEmpty() &&
                FavoritesHelper.getUserFavoritePois().isEmpty()) {
            // Shown only when both favorite collections are empty, so it prompts first-time users.
            AGActionBarActivity.showToast(getString(R.string.my_favorites_help));
        }
        if (updateMarkers) {
            // showPois merges the favorite POIs into the shown set while favorites mode is on, so
            // a redraw is needed for them to appear.
            showPois(displayedPois, false);
        }
    }

    /**
     * Transport mode is turned off first, so entering route mode through this method leaves only
     * route mode active.
     */
    public final void enableRouteMode(boolean showHint) {
        disableTransportMode();

        AppData.getInstance().setSettingRoute(true);
        if (showHint) {
            showTip(R.string.calc_route_help);
        }
        calcRouteIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_toolbar_close));
        calcRouteText.setText(R.string.route_button_cancel);
        // A null argument makes showCalculationArea centre the area on AppData's distance
        // location, the base point the route starts from.
        showCalculationArea(null);
        distanceNotificationView.updateDistanceInfo();
    }

    /**
     * Mirror of enableRouteMode: route mode and its walking path are cleared first, so the two
     * planners never draw at the same time.
     */
    public void enableTransportMode(boolean showHint) {
        disableRouteMode();

        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            mapView.removeOverlay(AppData.getInstance().getCalculatedRoutePath());
            AppData.getInstance().setCalculatedRoutePath(null);
        }

        transportSettingsButton.setVisibility(View.VISIBLE);
        AppData.getInstance().setSettingTransport(true);
        // The start-point tip is shown only when no start has been picked yet, since the first
        // transport tap sets the start.
        if (showHint && AppData.getInstance().getTransportStartPoint() == null) {
            showTip(R.string.transport_start_point_tip);
        }
        transportButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                .getDrawable(R.drawable.ic_toolbar_close_large), null, null);
        transportButton.setText(R.string.route_button_cancel);
        transportButton.setEnabled(true);
        transportButton.setAlpha(1);
        mapView.invalidate();

        // When both points survive from before (for example after recreation) but no paths are
        // drawn, the trip is recalculated right away.
        if (AppData.getInstance().getTransportStartPoint() != null
                && AppData.getInstance().getTransportEndPoint() != null
                && (AppData.getInstance().getTransportPaths() == null
                || AppData.getInstance().getTransportPaths().isEmpty())) {
            calculateTransportPaths();
        }
    }

    /**
     * Returns true when route mode consumes the tap, so callers stop handling it. Route mode
     * handles it only if a start exists (AppData's distance location, otherwise the last known
     * location), route setting is on, and no path is drawn yet unless isEndPointPending. With
     * isEndPointPending the stored path overlay is re-added and no new end marker is made, which
     * restores a route after recreation. It returns true even when the graph is not ready, so the
     * tap is used up without a calculation.
     */
    public final boolean tryCalculateRoute(final LatLng location, boolean isEndPointPending) {
        if (isEndPointPending) {
            MapLayerData calculatedRoutePath = AppData.getInstance().getCalculatedRoutePath();
            if (calculatedRoutePath != null) {
                mapView.addOverlay(calculatedRoutePath);
                mapView.invalidate();
            }
        }

        LatLng start = AppData.getInstance().getDistanceLocation();
        if (start == null) {
            start = AppState.instance.getLastKnownLocation();
        }
        if (start != null && AppData.getInstance().isSettingRoute()
                && (AppData.getInstance().getCalculatedRoutePath() == null || isEndPointPending)) {
            // A point outside the route area only triggers a warning dialog; the calculation below
            // still proceeds.
            if (!new BoundingBox(findRouteArea(start)).contains(location)) {
                showInfoDialog(5000L, getString(R.string.point_outside_area));
            }
            // A new end point replaces any earlier red end marker, so the map shows one end marker
            // at most.
            if (!isEndPointPending) {
                if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
                    mapView.removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
                    AppData.getInstance().setCalculatedRouteEndMarker(null);
                }
                Marker endMarker = new Marker(location);
                Bitmap sourceMarker = ((BitmapDrawable) getResources()
                        .getDrawable(R.drawable.redpinshadowed)).getBitmap();
                int selectedMarkerSize =
                        (int) getResources().getDimension(R.dimen.map_marker_selected_size);
                // Width is forced to the selected-marker size and height scaled to keep the aspect
                // ratio; for example a 100×150 bitmap with size 60 becomes 60×(150·60/100) =
                // 60×90.
                Bitmap bitmap = Bitmap.createScaledBitmap(sourceMarker, selectedMarkerSize,
                        sourceMarker.getHeight() * selectedMarkerSize / sourceMarker.getWidth(),
                        false);
                endMarker.setAnchor(new PointF(0f, 0f));
                endMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                endMarker.setMarker(new BitmapDrawable(getResources(), bitmap));
                mapView.addMarker(endMarker);
                AppData.getInstance().setCalculatedRouteEndMarker(endMarker);
                mapView.invalidate();

                // Copied into a new LatLng so later changes to the caller's object do not move the
                // saved end point.
                routeEndLocation = new LatLng(location.getLat(), location.getLng());
            }

            // Seeds the transport planner with the same two points only when neither transport
            // point has been chosen yet.
            if (AppData.getInstance().getTransportStartPoint() == null
                    && AppData.getInstance().getTransportEndPoint() == null) {
                AppData.getInstance().setTransportStartPoint(start);
                AppData.getInstance().setTransportEndPoint(location);
            }

            // calcPath reports back through the listener installed by loadGraphHopper, whose
            // onPathCalculated dismisses this dialog and draws the path.
            if (GraphHopperHelper.getInstance().isReady()) {
                progressDialog = showWaitDialog(0L,
                        getString(R.string.wait_for_load), false);
                hideCalcRouteTip();
                calcRouteButton.setText(R.string.route_remove);
                calcRouteText.setText(R.string.route_button_cancel);
                GraphHopperHelper.getInstance().calcPath(start,
                        location);
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the previous trip's overlays and markers and resets the current leg. If both
     * transport points exist, it runs the search on a new HandlerThread made for this call and
     * posts the result to the main looper. Online, the search is an HTTP request whose response is
     * filtered by the user's transport flags, with one retry when nothing is left. Offline, it is
     * GraphHopperHelper's transport graph. With a point missing, it only clears the plan shown in
     * the settings view.
     */
    public void calculateTransportPaths() {
        AppData.getInstance().setCurrentLeg(null);
        hideCalcRouteTip();
        for (MapLayerData layer : AppData.getInstance().getTransportPaths()) {
            mapView.removeOverlay(layer);
        }
        AppData.getInstance().getTransportPaths().clear();
        for (Marker marker : AppData.getInstance().getTransportMarkers()) {
            mapView.removeMarker(marker);
        }
        AppData.getInstance().getTransportMarkers().clear();

        final LatLng start = AppData.getInstance().getTransportStartPoint();
        final LatLng location = AppData.getInstance().getTransportEndPoint();
        if (start != null && location != null) {
            progressDialog = showWaitDialog(0L,
                    getString(R.string.wait_for_load), false);
            HandlerThread calculatingThread = new HandlerThread("transportPathCalculatingTread");
            calculatingThread.start();
            new Handler(calculatingThread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A start time of 0 means none was chosen, as after disableTransportMode; the
                    // trip then departs 15 minutes from now.
                    if (AppData.getInstance().getTransportStartTime() == 0L) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        c.add(Calendar.MINUTE, 15);
                        c.setTimeZone(TimeZone.getDefault());
                        AppData.getInstance().setTransportStartTimeUTC(c.getTimeInMillis());
                    }
                    // The stored instant is read in UTC, so the date and time strings below are
                    // UTC, matching the Z suffix added to the request time.
                    final ZonedDateTime startDate = Instant.ofEpochMilli(AppData.getInstance().getTransportStartTime())
                            .atZone(ZoneId.of("UTC"));
                    TransportGraph response;
                    if (AppState.isOnline()) {
                        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");
                        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                        String timeString = startDate.format(timeFormatter);
                        String dateString = startDate.format(dateFormatter);
                        StringBuilder builder = new StringBuilder("http://routing.example/route?point=");
                        builder.append(start.getLat());
                        builder.append(",");
                        builder.append(start.getLng());
                        builder.append("&point=");
                        builder.append(location.getLat());
                        builder.append(",");
                        builder.append(location.getLng());
                        // A flag value of exactly 254 adds no blocked-route parameter; any other
                        // value adds the mask that TransportUtils.getTransportMask derives from
                        // the flags.
                        TextBuilder.appendAll(builder,
                                AppData.getInstance().getTransportFlags() == 254 ? ""
                                        : new StringBuilder("&pt.blocked_route_types=")
                                        .append(TransportUtils.getTransportMask(AppData.getInstance().getTransportFlags()))
                                        .toString(),
                                "&pt.profile=true&pt.ignore_transfers=false&type=json&locale=ru-RU&key=&pt.earliest_departure_time=",
                                dateString, "T");
                        ResponseHolder holder = HttpRequestHelper.sendTransportHttpRequest(builder.append(timeString)
                                .append(".000Z&elevation=false&profile=pt").toString(), Graph.class);
                        // The response is accepted only when it parsed into a Graph with a null
                        // code; anything else leaves response null, which later shows the
                        // could-not-find-route dialog.
                        if (holder != null && holder.getResponse() != null
                                && ((Graph) holder.getResponse()).getCode() == null) {
                            Graph graph = (Graph) holder.getResponse();
                            Iterator<Path> iterator = graph.getPaths().iterator();
                            while (iterator.hasNext()) {
                                Path path = iterator.next();
                                // A path that is a single walk leg is dropped, and the scan moves
                                // on to the next path.
                                if (path.getLegs().size() == 1
                                        && "walk".equals(path.getLegs().get(0).getType())) {
                                    iterator.remove();
                                    continue;
                                }
                                // A path is also dropped when any of its legs uses a mode the
                                // current flags do not allow; the break stops iterator.remove from
                                // being called twice for the same path.
                                for (Leg leg : path.getLegs()) {
                                    String legType = TransportUtils.modeOfLeg(leg);
                                    if (!TransportUtils.isLegTypeAllowed(AppData.getInstance().getTransportFlags(), legType)) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            if (graph.getPaths().isEmpty()) {
                                // Retry with only the default route types blocked
                                ResponseHolder retryHolder = HttpRequestHelper.sendTransportHttpRequest(
                                        new StringBuilder("http://routing.example/route?point=")
                                                .append(start.getLat()).append(",").append(start.getLng()).append("&point=")
                                                .append(location.getLat()).append(",").append(location.getLng())
                                                .append("&pt.blocked_route_types=").append(TransportUtils.getTransportMask(2))
                                                .append("&type=json&locale=ru-RU&key=&pt.earliest_departure_time=").append(dateString)
                                                .append("T").append(timeString).append(".000Z&elevation=false&profile=pt").toString(), Graph.class);
                                // The retry's paths are not run through the flag filter above;
                                // they are used as they come back.
                                if (retryHolder != null && retryHolder.getResponse() != null
                                        && ((Graph) retryHolder.getResponse()).getCode() == null) {
                                    Graph retryGraph = (Graph) retryHolder.getResponse();
                                    // The retry result is used only when at least one path has
                                    // exactly one leg; otherwise response becomes null and no
                                    // route is reported.
                                    boolean hasSingleLegPath = false;
                                    for (Path path : retryGraph.getPaths()) {
                                        if (path.getLegs().size() == 1) {
                                            hasSingleLegPath = true;
                                            break;
                                        }
                                    }
                                    response = hasSingleLegPath ? TransportUtils.toTransportGraph(retryGraph) : null;
                                } else {
                                    // If the retry request fails, the emptied original graph is
                                    // converted, so the plan arrives with whatever itineraries the
                                    // conversion produces from no paths.
                                    response = TransportUtils.toTransportGraph(graph);
                                }
                            } else {
                                response = TransportUtils.toTransportGraph(graph);
                            }
                        } else {
                            response = null;
                        }
                    } else if (GraphHopperHelper.getInstance().isReady()) {
                        // The offline search gets the raw flags, a boolean that is true when bit
                        // 0x200 of the flags is set (value & 0x200 == 512), and the locale "en".
                        response = GraphHopperHelper.getInstance().
                                calculateTransportGraph(start.getLat(),
                                        start.getLng(), location.getLat(), location.getLng(), startDate,
                                        AppData.getInstance().getTransportFlags(),
                                        (AppData.getInstance().getTransportFlags() & 0x200) == 512,
                                        "en");
                    } else {
                        response = null;
                    }
                    final TransportGraph transportGraph = response;
                    // Views can only be touched on the main thread, so dialog dismissal and
                    // drawing are posted to the main looper.
                    new Handler(FastMapActivity.this.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            // If the user left transport mode while the search ran, the result is
                            // dropped after the wait dialog is closed.
                            if (!AppData.getInstance().isSettingTransport()) {
                                return;
                            }
                            if (transportGraph != null && transportGraph.getPlan() != null) {
                                Plan plan = transportGraph.getPlan();
                                transportSettingsView.setPlan(plan);
                                // Only the first itinerary is drawn at first; the settings view
                                // receives the whole plan so others can be chosen there.
                                if (plan.getItineraries().size() > 0) {
                                    AppData.getInstance()
                                            .setCurrentItinerary(plan.getItineraries().get(0));
                                    drawTransportLegs();
                                }
                            } else {
                                showInfoDialog(3000L, getString(R.string.could_not_find_route));
                                transportSettingsView.setPlan(null);
                                AppData.getInstance().setCurrentItinerary(null);
                            }
                        }
                    });
                    // Quitting after posting is enough, since the posted work runs on the main
                    // looper and not on this thread.
                    calculatingThread.quit();
                }
            });
            return;
        }
        transportSettingsView.setPlan(null);
    }

    /**
     * Builds the whole screen; it starts markerThread, so it can run only once per activity
     * instance, because starting a HandlerThread twice throws. It binds views, restores or creates
     * the retained fragments, works out which POIs to show from the intent, restores favorites,
     * route and transport modes, sets the title and initial zoom, and installs every listener. The
     * order matters: setContentView comes first, and modes are restored only after the POI lists
     * exist because they redraw markers.
     */
    public final void initMap(Bundle savedInstanceState) {
        markerThread.start();

        setContentView(R.layout.fast_map_activity);
        BottomToolbarForMap bottomToolbar = (BottomToolbarForMap) findViewById(R.id.bottom_toolbar);
        mapView = (MapControl) findViewById(R.id.mapView);
        View zoomInView = findViewById(R.id.zoomControls2_in);
        View zoomOutView = findViewById(R.id.zoomControls2_out);
        homeButton = (Button) findViewById(R.id.toolbar_button_home);
        backButton = (Button) findViewById(R.id.toolbar_button_back);
        settingsButton = (Button) findViewById(R.id.toolbar_button_settings);

        helpButton = (Button) findViewById(R.id.toolbar_button_help);
        helpLayout = (LinearLayout) findViewById(R.id.bottom_toolbar_help_LL);
        listButton = (Button) findViewById(R.id.toolbar_button_list);
        listPanelLayout = (LinearLayout) findViewById(R.id.list_panel_layout);
        searchButton = (Button) findViewById(R.id.toolbar_button_search);
        // The search button is hidden on this screen; the touch listener attached near the end of
        // initMap only matters if it is shown again.
        searchButton.setVisibility(View.GONE);
        poiPictureView = (PoiPictureView) findViewById(R.id.poiPictureView);
        SoundRecorder soundRecorder = (SoundRecorder) findViewById(R.id.soundRecorder);
        calcRouteTipText = (TextView) findViewById(R.id.calcRouteTipText);

        calcRouteButton = (Button) findViewById(R.id.toolbar_button_calc_route);
        calcRouteLayout = (LinearLayout) findViewById(R.id.bottom_toolbar_calc_route_LL);
        calcRouteText = (TextView) findViewById(R.id.bottom_toolbar_calc_route_TV);
        calcRouteIcon = (ImageView) findViewById(R.id.bottom_toolbar_calc_route_IV);
        routesButton = (Button) findViewById(R.id.toolbar_button_routes);
        routesLayout = (LinearLayout) findViewById(R.id.bottom_toolbar_routes_LL);

        routesText = (TextView) findViewById(R.id.bottom_toolbar_routes_TV);
        routesIcon = (ImageView) findViewById(R.id.bottom_toolbar_routes_IV);

        followMeButton = (Button) findViewById(R.id.toolbar_button_followme);
        compassView = (ImageView) findViewById(R.id.compass);
        favoritesButton = (Button) findViewById(R.id.toolbar_button_favorites);
        transportButton = (Button) findViewById(R.id.toolbar_button_transport);
        transportSettingsButton = (Button) findViewById(R.id.toolbar_button_transport_settings);
        transportSettingsView = (TransportSettingsView) findViewById(R.id.transportSettingsLayout);
        favoritesButton = (Button) findViewById(R.id.toolbar_button_favorites);
        favoritesLayout = (LinearLayout) findViewById(R.id.bottom_toolbar_favorites_LL);
        TextView favoritesText = (TextView) findViewById(R.id.bottom_toolbar_favorites_TV);
        favoritesIcon = (ImageView) findViewById(R.id.bottom_toolbar_favorites_IV);
        filterView = (FilterViewFast) findViewById(R.id.filterView);
        addFavoriteButton = (FloatingActionButton) findViewById(R.id.add_favorite_btn);
        editPanel = (EditPanel) findViewById(R.id.editPanel);
        routeEditor = (RouteEditorPanel) findViewById(R.id.mapRouteEditor);
        distanceNotificationView = (DistancePoiNotificationView) findViewById(R.id.distanceNotificationView);
        pointEditLayout = (RelativeLayout) findViewById(R.id.point_edit_btn_layout);
        pointEditButton = (Button) findViewById(R.id.point_edit_btn);
        pointBackButton = (Button) findViewById(R.id.point_back_btn);
        pointEditText = (TextView) findViewById(R.id.point_edit_text);
        // Changing the base point invalidates any walking route from the old base, so route mode
        // is left and markers redrawn with the new base icon.
        distanceNotificationView.setDistancePoiChangeListener(new DistancePoiChangeListener() {
            @Override
            public void onDistancePoiChanged() {
                distanceNotificationView.updateDistanceInfo();
                disableRouteMode();
                updateCalcRouteButton();
                refreshPois();
            }
        });
        // Registered here and removed in onDestroy, so connectivity changes keep the route and
        // transport buttons current for the activity's life.
        RouteController.getInstance().addListener(ConnectionEvent.class, connectivityListener);
        updateCalcRouteButton();
        updateTransportButton();
        // Visible only in transport mode; enableTransportMode shows it and disableTransportMode
        // hides it again.
        transportSettingsButton.setVisibility(View.GONE);
        transportSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transportSettingsView.show2();
            }
        });
        popupMenu =
                new HotelPopupMenu(this, 0, false, R.layout.map_hotels_popup_menu,
                        null);
        // The shared holder points at this activity so code outside it can reach the current map
        // screen.
        FastMapHolder.INSTANCE.activity = this;
        hasSearch = false;

        // A fresh start adds the retained route list fragment. After recreation the retained
        // instance is found by tag and its listener and activity are re-pointed to this activity.
        if (savedInstanceState == null) {
            mapListFragment = new RouteListFragment();
            mapListFragment.listener = this;
            mapListFragment.activity = this;
            mapListFragment.setRetainInstance(true);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.routeListContainer, mapListFragment, "mapListFragmentTag");
            ft.commit();
        } else {
            mapListFragment = (RouteListFragment) getSupportFragmentManager().findFragmentByTag("mapListFragmentTag");
            if (mapListFragment != null) {
                mapListFragment.listener = this;
                mapListFragment.activity = this;
            }

            // onSaveInstanceState parks the selected marker in AppData because the bundle cannot
            // hold it; it is picked up again here.
            if (AppData.getInstance().getSelectedMarker() != null) {
                selectedMarker = AppData.getInstance().getSelectedMarker();
            }
            // A missing key reads as 0.0, so a point with latitude or longitude exactly 0 is
            // treated as no saved end point.
            double lat = savedInstanceState.getDouble("selPosLat", 0.0);
            double lng = savedInstanceState.getDouble("selPosLng", 0.0);
            if (lat != 0.0 && lng != 0.0) {
                routeEndLocation = new LatLng(lat, lng);
            }
        }
        // The my_points_key extra forces favorites mode on; otherwise the saved flag is used, and
        // a fresh start begins with favorites mode off.
        if (getIntent().getBooleanExtra("my_points_key", false)) {
            AppData.getInstance().setFavoritesMode(true);
        } else {
            if (savedInstanceState != null) {
                AppData.getInstance().setFavoritesMode(savedInstanceState.getBoolean("isFavoritesMode", false));
            } else {
                AppData.getInstance().setFavoritesMode(false);
            }
        }

        // The list panel opens when the map was launched from a grid, or when a grid display mode
        // other than MAPONLY is given.
        if (getIntent().getBooleanExtra("fromGrid", false)) {
            listPanelVisible = true;
        } else if (getIntent().getStringExtra("poiGridDisplay") != null) {
            if (!StructureNode.POIGRID_DISPLAY.MAPONLY.name().equals(getIntent().getStringExtra("poiGridDisplay"))) {
                listPanelVisible = true;
            }
        }
        listPanelLayout.setVisibility(listPanelVisible ? View.VISIBLE : View.GONE);

        // Three extras can choose POIs: poiList (ids of this guide's POIs), nodeList (ids looked
        // up through global search) and poiId (one POI).
        this.poiIds = getIntent().getStringArrayListExtra("poiList");
        List<String> dynamicPoiIds = getIntent().getStringArrayListExtra("nodeList");
        String singlePoiId = getIntent().getStringExtra("poiId");

        nodeId = getIntent().getStringExtra("nodeId");
        if (nodeId != null) {
            currentNode = AppData.getInstance().getNodeById(nodeId);
        }
        // With only a nodeList of one entry, the map is centred on that partner node when it has
        // non-zero coordinates; lookup errors are logged and the map keeps its centre.
        if (this.poiIds == null && this.currentNode == null && dynamicPoiIds != null) {
            try {
                if (dynamicPoiIds.size() == 1) {
                    Node n = AppData.getInstance().getPartnerNodeById(dynamicPoiIds.get(0));
                    if (n != null && n.getLat() != 0.0d && n.getLng() != 0.0d) {
                        this.mapView.setMapCenter(new LatLng(n.getLat(), n.getLng()));
                        this.mapView.invalidate();
                    }
                }
            } catch (Exception e) {
                Logger2.error("FastMapActivity", "Exception!!!", e);
            }
        }
        // Without a title extra, the title is looked up by id: the single POI id when given, else
        // nodeId when a POI list was passed. With neither, the title stays empty.
        String tmpTitle = getIntent().getStringExtra("activityTitle");
        if (tmpTitle == null || tmpTitle.isEmpty()) {
            String tmpNodeId;
            if (this.poiIds != null || dynamicPoiIds != null) {
                tmpNodeId = nodeId;
            } else {
                tmpNodeId = null;
            }
            if (singlePoiId != null) {
                tmpNodeId = singlePoiId;
            } else {
                listPanelVisible = false;
            }
            if (tmpNodeId != null) {
                ArrayList<ILabelledImage> fromGlobal = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(tmpNodeId));
                if (!fromGlobal.isEmpty()) {
                    tmpTitle = fromGlobal.get(0).getName();
                }
            }
        }
        boolean bIsCity = false;
        // A city map is one opened with no POI list, no node list, no single POI and not for the
        // user's own points; it gets a tag-based title and filter-driven markers.
        if (this.poiIds == null && dynamicPoiIds == null && singlePoiId == null && !getIntent().getBooleanExtra("my_points_key", false)) {
            bIsCity = true;
        }
        this.displayedPois = AppData.getInstance()
                .getPOIs(TagFilterHelper.getFilteredPoiIds());
        // A single POI is treated as a one-item POI list from here on.
        if (singlePoiId != null) {
            ArrayList<String> ids = new ArrayList<>();
            this.poiIds = ids;
            ids.add(singlePoiId);
        }
        this.selectedPoiId = AppData.getInstance().getSelectedPoiId();
        List<PoiItem> pois;
        // With an explicit list, nodePois keeps only listed POIs that are shown on the map, and
        // poiIds is narrowed to match. Otherwise nodePois is every located POI; my-points maps
        // start with nothing displayed because favorites mode adds the favorites in showPois, and
        // other maps display the POIs the current tag index keeps.
        if (this.poiIds != null && !getIntent().getBooleanExtra("my_points_key", false)) {
            this.nodePois =
                    filterPoisWithLocation(AppData.getInstance().getPOIs(poiIds));
            this.poiIds = toIds(nodePois);
            pois = this.nodePois;
        } else {
            this.nodePois =
                    filterPoisWithLocation(AppData.getInstance().getPOIs(true));
            this.poiIds = toIds(nodePois);
            if (getIntent().getBooleanExtra("my_points_key", false)) {
                pois = new ArrayList<>();
            } else {
                PoiTagIndex tagIndex = TagFilterHelper.getCurrentTagIndex();
                tagIndex.filterByPoiIds(new HashSet<>(this.poiIds));
                Set ids = tagIndex.getAllPoiIds();
                pois = AppData.getInstance()
                        .getPOIs(new ArrayList(ids));
            }
        }
        this.displayedPois = pois;

        // Node-list POIs come from global search and replace both nodePois and displayedPois,
        // whatever was chosen above.
        if (dynamicPoiIds != null) {
            ArrayList<PoiItem> nPois = new ArrayList<>();
            ArrayList<ILabelledImage> lPois = GlobalSearchHelper.getFromDbsByIds(dynamicPoiIds);
            for (ILabelledImage lPoi : lPois) {
                nPois.add(new PoiItem((NodeDocWrapper) lPoi));
            }
            this.nodePois = nPois;
            this.poiIds = toIds(nPois);
            this.displayedPois = this.nodePois;
        }
        // Clustering is only set on non-city maps that have at least one POI for which PoiMarkers.hasTagIcon is
        // true and fewer than 50 others.
        if (!bIsCity) {
            boolean hasClusterablePois = false;
            int no_cluster = 0;
            for (PoiItem p : displayedPois) {
                if (PoiMarkers.hasTagIcon(p)) {
                    hasClusterablePois = true;
                    continue;
                }
                no_cluster++;
            }

            // Example: 30 POIs with tag icons and 40 without gives clusterable true; 30 and 60
            // leaves it false.
            if (hasClusterablePois && no_cluster < 50) {
                clusterable = true;
            }
        }

        // Filter results replace the shown markers through showPoiList, which redraws
        // synchronously.
        filterView.setFilterResultReadyListener(new FilterResultReadyListener() {
            @Override
            public void filterResultsReady(List<PoiItem> result) {
                FastMapActivity.this.showPoiList(result);
            }
        });
        Button favorites = this.favoritesButton;
        // Both views missing means the layout has no favorites control; markers are then drawn
        // from the filter or the given list here.
        if (favorites == null && this.favoritesLayout == null) {
            if (getIntent().getStringArrayListExtra("poiList") == null && getIntent().getStringExtra("poiId") == null) {
                HashSet<PoiTagIndex> tags = new HashSet<>();
                tags.add(TagFilterHelper.getCurrentTagIndex());
                this.filterView.loadFilterData(this.poiIds, tags);
            } else {
                showPois(this.displayedPois, false);
            }
        } else {
            if (favorites != null) {
                favorites.setVisibility(View.GONE);
            }
            // The favorites toggle restores the mode without redrawing, since markers are drawn
            // further down in initMap.
            if (this.favoritesLayout != null) {
                if (AppData.getInstance().isFavoritesMode()) {
                    enableFavoritesMode(false);
                } else {
                    disableFavoritesMode(false);
                }
                this.favoritesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            v.startAnimation(AGActionBarActivity.clickAnimation);
                        }
                        // Before the mode flips, a selected marker for a POI outside nodePois (a
                        // favorite) is deselected, because it would vanish or change icon after
                        // the redraw.
                        if (FastMapActivity.this.selectedMarker != null && !FastMapActivity.this.nodePois.contains(FastMapActivity.this.selectedMarker.getRelatedObject())) {
                            AppData.getInstance().setSelectedPoiId(null);
                            FastMapActivity.this.selectMarker(null);
                        }
                        if (!AppData.getInstance().isFavoritesMode()) {
                            FastMapActivity.this.enableFavoritesMode(true);
                        } else {
                            FastMapActivity.this.disableFavoritesMode(true);
                        }
                    }
                });
            }
        }
        Button calcRoute = this.calcRouteButton;
        // The old calc-route button stays hidden; its layout acts as the toggle, and its
        // visibility is handled by updateCalcRouteButton.
        if (calcRoute != null && this.calcRouteLayout != null) {
            calcRoute.setVisibility(View.GONE);
            if (AppData.getInstance().isSettingRoute()) {
                // Restoring route mode: with no end point yet the hint is shown again. With a
                // saved end point and no position selector pending, the end marker is flagged for
                // recreation and tryCalculateRoute with true re-adds the stored path without
                // recalculating.
                if (this.routeEndLocation == null) {
                    enableRouteMode(true);
                } else {
                    AppData.getInstance().getPositionSelector();
                    AppData.getInstance().getDistancePoi();
                    if (AppData.getInstance().getPositionSelector() == null) {
                        this.routeEndMarkerPending = new AtomicBoolean(true);
                        this.distanceNotificationView.updateDistanceInfo();
                        enableRouteMode(false);
                        tryCalculateRoute(this.routeEndLocation, true);
                    }
                }
            } else {
                disableRouteMode();
            }
            this.calcRouteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        v.startAnimation(AGActionBarActivity.clickAnimation);
                    }
                    if (!AppData.getInstance().isSettingRoute()) {
                        FastMapActivity.this.enableRouteMode(true);
                    } else {
                        FastMapActivity.this.disableRouteMode();
                    }
                }
            });
        }

        ArrayList<String> poisList = getIntent().getStringArrayListExtra("poiList");
        String poiId1 = getIntent().getStringExtra("poiId");
        // Marker loading has three paths. City maps hand the ids to the filter view and wait for
        // its result. A node list of more than 200 POIs is built on markerThread the first time
        // that node id is opened in this app run. Everything else is drawn synchronously. Example:
        // opening a node with 350 POIs loads asynchronously and records the id, so opening it
        // again draws synchronously.
        if (dynamicPoiIds == null && poisList == null && poiId1 == null) {
            HashSet<PoiTagIndex> tags = new HashSet<>();
            tags.add(TagFilterHelper.getCurrentTagIndex());
            this.filterView.loadFilterData(this.poiIds, tags);
            this.markersPending = true;
        } else if (this.nodeId != null && !AppData.getInstance().getLoadedNodesAsAsync().contains(this.nodeId) && this.displayedPois.size() > 200) {
            AppData.getInstance().getLoadedNodesAsAsync().add(this.nodeId);
            restartMarkerUpdate();
        } else {
            showPois(this.displayedPois, false);
        }
        // City maps are titled by the names of the selected tags joined with ", "; tags named A
        // and B give "A, B".
        if (bIsCity) {
            tmpTitle = "";
            for (TagIndex currentTag : AppData.getInstance().getSelectedTags()) {
                if (tmpTitle.isEmpty()) {
                    tmpTitle = AppData.getInstance().getNodeById(currentTag.getDictionaryNodeId()).getName();
                    continue;
                }
                tmpTitle = new StringBuilder(tmpTitle).append(", ")
                        .append(AppData.getInstance().getNodeById(currentTag.getDictionaryNodeId()).getName()).toString();
            }
        }
        // The play button appears only for a hotel node or the hotel_location POI, and only when
        // the POI with id "poi" has audio files.
        this.showPlayButton = false;
        AppData.getInstance().setShowPlay(false);
        boolean isHotel;
        try {
            Node node = this.currentNode;
            isHotel = node != null && node.getOwnerType() != null && this.currentNode.getOwnerType().equals("HTL");
        } catch (Exception e) {
            isHotel = false;
        }
        if ((singlePoiId != null && singlePoiId.equals("hotel_location")) || isHotel) {
            PoiItem hotelPoi = AppData.getInstance().getPoiById("poi");
            if (hotelPoi != null && !hotelPoi.getAudioFiles().isEmpty()) {
                this.showPlayButton = true;
                AppData.getInstance().setShowPlay(true);
            }
        }

        // On a fresh start the services list fragment is added only when its cache file exists and
        // is non-empty or the app is online; otherwise the services button is turned off. After
        // recreation the retained fragment is found by tag, and a missing one causes an exception
        // that is logged.
        if (savedInstanceState == null) {
            String servicesPath = new StringBuilder().append(AppState.getStoragePath()).append(File.separator).append("servicesCache.json").toString();
            File services = new File(servicesPath);
            if (services.exists() && services.length() != 0L || AppState.isOnline()) {
                CommonServicesListFragment fragment = new CommonServicesListFragment();
                this.serviceListFragment = fragment;
                fragment.activity = this;
                fragment.setRetainInstance(true);
                this.serviceListFragment.cacheFile = services;
                FragmentManager fm2 = getSupportFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                ft2.add(R.id.serviceListContainer, this.serviceListFragment, "777");
                ft2.commit();
            } else {
                this.showServicesButton = false;
            }
        } else {
            try {
                this.serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                this.serviceListFragment.activity = this;
            } catch (Exception e) {
                Logger2.error("FastMapActivity", "Exception!!!", e);
            }
        }

        this.isCityMap = bIsCity;
        setupToolbar(tmpTitle);
        AppData.getInstance().setCachingFinishedListener(new FastMapListener(this));
        // Initial zoom runs for a single POI or when zoomToPoi is true or absent. An offline
        // single POI outside the destination's first map area gets zoom 4 centred on it; otherwise
        // the map fits every shown POI within 15000 distance units of the current centre (or the
        // default centre), plus the user's or base point's location and the single POI.
        if (singlePoiId != null || getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getBoolean("zoomToPoi", true)) {
            LocationPoint target = AppData.getInstance().getPoiById(singlePoiId);
            boolean isTargetInsideMap = false;
            if (target != null && AppData.getInstance().getDestination() != null) {
                List<MapArea> mapAreas = AppData.getInstance().getDestination().getMaps();
                if (mapAreas != null && mapAreas.size() > 0 && mapAreas.get(0) != null) {
                    isTargetInsideMap = new BoundingBox(mapAreas.get(0).getBoundingBox()).contains(target.latLng);
                }
            }

            if (target == null || AppState.isOnline() || isTargetInsideMap) {
                LatLng center = this.mapView.getMapCenter();
                // A centre of exactly (0, 0) counts as unset and the default centre is used.
                if (center == null || (center.getLat() == 0.0d && center.getLng() == 0.0d)) {
                    center = MapUtils.getDefaultCenter();
                }
                ArrayList<LatLng> visiblePois = new ArrayList<>();
                for (PoiItem p22 : this.displayedPois) {
                    if (p22.isShowOnMap() && isWithinDistance(p22.latLng, center)) {
                        visiblePois.add(p22.latLng);
                    }
                }
                // The last GPS location wins; only without one is the base point added as the
                // user's reference position.
                if (AppState.instance.getLastLocation() != null) {
                    if (isWithinDistance(AppState.instance.getLastLocation(), center)) {
                        visiblePois.add(AppState.instance.getLastLocation());
                    }
                } else if (FavoritesHelper.getDistancePoi() != null && isWithinDistance(FavoritesHelper.getDistancePoi().latLng, center)) {
                    visiblePois.add(FavoritesHelper.getDistancePoi().latLng);
                }
                if (singlePoiId != null) {
                    PoiItem poi = AppData.getInstance().getPoiById(singlePoiId);
                    if (poi != null && poi.isShowOnMap()) {
                        visiblePois.add(poi.latLng);
                    }
                }
                this.mapView.zoomToPoints(visiblePois, new ProgressForwarder(this));
            } else {
                this.mapView.setZoom(4.0f);
                this.mapView.setMapCenter(target.latLng);
                this.mapView.invalidate();
            }
        }
        // A start from a link restores the stored zoom when positive, then clears the link flag
        // and resets the stored coordinates to -1 so the next start does not repeat it.
        if (AppPreferences.instance.preferences.getString("startedFromLink", null) != null) {
            LatLng center2 = this.mapView.getMapCenter();
            if (center2 == null || (center2.getLat() == 0.0d && center2.getLng() == 0.0d)) {
                center2 = MapUtils.getDefaultCenter();
            }
            this.mapView.setMapCenter(center2);
            int zoom = AppPreferences.instance.preferences.getInt("stored_zoom", -1);
            if (zoom > 0) {
                this.mapView.setZoom(zoom);
            }
            AppPreferences.instance.preferences.edit().putString("startedFromLink", null).commit();
            AppPreferences.instance.setStoredLatitude(-1.0f);
            AppPreferences.instance.setStoredLongitude(-1.0f);
        }

        mapView.setMapViewListener(new MapViewListener() {
            @Override
            public void onLongPressMap(MapControl map, LatLng coordinate) {
                poiPictureView.setVisibility(View.GONE);
            }

            @Override
            public void onMapRotate(MapControl map, float degree) {
                // The compass follows the map's rotation. Rotating by hand also stops location
                // tracking, since a following camera would undo the rotation.
                compassView.setRotation(mapView.getMapRotation());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyTrackingMode(FastMapActivity.this, TrackingMode.NONE);
                    }
                });
            }

            @Override
            public void onTapMap(MapControl map, LatLng coords) {
                // Tap handling order: an open transport settings view blocks taps; a pending
                // position selector takes the point; route mode may consume it; transport mode
                // picks points; anything else zooms in.
                poiPictureView.setVisibility(View.GONE);
                hideCalcRouteTip();
                if (transportSettingsView.getVisibility() == View.VISIBLE) {
                    return;
                }
                MarkerFilter positionSelector = AppData.getInstance().getPositionSelector();
                if (positionSelector != null) {
                    positionSelector.accept(coords, null);
                    return;
                }
                if (tryCalculateRoute(coords, false)) {
                    return;
                }
                // Transport point picking: the first tap sets the start; a pending start replaces
                // the start and either opens the settings (no end yet) or recalculates; a missing
                // or pending end sets the end and recalculates. A tap when both points exist and
                // nothing is pending is ignored.
                if (AppData.getInstance().isSettingTransport()) {
                    if (AppData.getInstance().getTransportStartPoint() == null) {
                        AppData.getInstance().setTransportStartPoint(coords);
                        // The old start marker is removed before a new one is made, so at most one
                        // start marker is drawn.
                        mapView.removeMarker(AppData.getInstance().getTransportStartMarker());
                        AppData.getInstance().setTransportStartMarker(createMarker(coords.getLat(),
                                coords.getLng(), false));
                        showTip(R.string.transport_end_point_tip);
                    } else if (transportStartPending) {
                        mapView.removeMarker(AppData.getInstance().getTransportStartMarker());
                        AppData.getInstance().setTransportStartMarker(createMarker(coords.getLat(),
                                coords.getLng(), false));
                        AppData.getInstance().setTransportStartPoint(coords);
                        if (AppData.getInstance().getTransportEndPoint() == null) {
                            transportSettingsView.show2();
                        } else {
                            calculateTransportPaths();
                        }
                        transportStartPending = false;
                    } else if (AppData.getInstance().getTransportEndPoint() == null ||
                            transportEndPending) {
                        AppData.getInstance().setTransportEndPoint(coords);
                        mapView.removeMarker(AppData.getInstance().getTransportEndMarker());
                        AppData.getInstance().setTransportEndMarker(
                                createMarker(coords.getLat(), coords.getLng(), false));
                        calculateTransportPaths();
                        transportEndPending = false;
                    }
                    return;
                }
                map.zoomIn();
            }

            @Override
            public void onTapMarker(MapControl map, Marker marker) {
                // Marker taps follow the same priority as map taps, then route-editor points, then
                // POIs by kind; a tap that nothing handles zooms in.
                poiPictureView.setVisibility(View.GONE);
                hideCalcRouteTip();
                editPanel.reset();
                if (transportSettingsView.getVisibility() == View.VISIBLE) {
                    return;
                }
                MarkerFilter positionSelector = AppData.getInstance().getPositionSelector();
                if (positionSelector != null) {
                    positionSelector.accept(marker.getPoint(), marker);
                    return;
                }
                // A route-editor point gets a menu: change location, rename and delete always,
                // plus move forward or back only when the editor allows that direction.
                if (marker != null && marker.getRelatedObject() instanceof Point) {
                    final Point routePoint = (Point) marker.getRelatedObject();
                    map.setMapCenter(new LatLng(routePoint.getLat(), routePoint.getLng()));
                    FastMapActivity activity = FastMapActivity.this;
                    activity.editPanel.hideMenu();
                    activity.editPanel.setEditMode(false);
                    activity.editPanel.menuLayout.removeAllViews();
                    activity.editPanel.addMenuItem(R.drawable.ic_fav_move_point_wrapper, R.string.menu_change_location,
                            new FastMapAddPointListener(activity, routePoint));
                    if (activity.routeEditor.canMoveDown(routePoint)) {
                        activity.editPanel.addMenuItem(R.drawable.ic_fav_forvard_wrapper,
                                R.string.menu_move_forward, new FastMapSelectPointListener(activity, routePoint));
                    }
                    if (activity.routeEditor.canMoveUp(routePoint)) {
                        activity.editPanel.addMenuItem(R.drawable.ic_fav_back_wrapper, R.string.menu_move_back,
                                new FastMapDeselectPointListener(activity, routePoint));
                    }
                    activity.editPanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename,
                            new FastMapEditPointListener(activity, routePoint));
                    activity.editPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete,
                            new FastMapRemovePointListener(activity, routePoint));
                    activity.editPanel.showRoutePoint(routePoint);
                    selectMarker(marker);
                    return;
                }
                // POI taps may first be consumed by route mode or transport point picking, using
                // the marker's position as the tapped point.
                if (marker != null && marker.getRelatedObject() instanceof PoiItem) {
                    if (tryCalculateRoute(marker.getPoint(), false)) {
                        return;
                    }
                    if (AppData.getInstance().isSettingTransport()) {
                        LatLng point = marker.getPoint();
                        if (AppData.getInstance().getTransportStartPoint() == null) {
                            AppData.getInstance().setTransportStartPoint(point);
                            mapView.removeMarker(AppData.getInstance().getTransportStartMarker());
                            AppData.getInstance().setTransportStartMarker(
                                    createMarker(point.getLat(), point.getLng(), false));
                            showTip(R.string.transport_end_point_tip);
                        } else if (transportStartPending) {
                            mapView.removeMarker(AppData.getInstance().getTransportStartMarker());
                            AppData.getInstance().setTransportStartMarker(
                                    createMarker(point.getLat(), point.getLng(), false));
                            AppData.getInstance().setTransportStartPoint(point);
                            if (AppData.getInstance().getTransportEndPoint() == null) {
                                transportSettingsView.show2();
                            } else {
                                calculateTransportPaths();
                            }
                            transportStartPending = false;
                        } else if (AppData.getInstance().getTransportEndPoint() == null ||
                                transportEndPending) {
                            AppData.getInstance().setTransportEndPoint(point);
                            mapView.removeMarker(AppData.getInstance().getTransportEndMarker());
                            AppData.getInstance().setTransportEndMarker(
                                    createMarker(point.getLat(), point.getLng(), false));
                            calculateTransportPaths();
                            transportEndPending = false;
                        }
                        return;
                    }
                    // The hotel marker opens the hotel services list instead of a POI page.
                    if (((PoiItem) marker.getRelatedObject()).getId().equals("hotel_location")) {
                        goToHotelServices(null);
                        return;
                    }
                    selectMarker(marker);
                    FastMapActivity activity = FastMapActivity.this;
                    PoiItem poi = (PoiItem) marker.getRelatedObject();
                    // A user's own favorite opens the favorite edit menu; any other POI opens a
                    // screen chosen by its view type.
                    if (FavoritesHelper.isUserFavorite(poi.getId())) {
                        activity.showFavoritePoiMenu(poi);
                    } else {
                        HashMap<String, Object> extras = new HashMap<>();
                        extras.put("activityTitle", poi.getTitle());
                        PoiViewType viewType = poi.getViewType();
                        boolean userDefined = poi.isUserDefined();
                        String intentName;
                        // Node-type POIs open the node information page keyed by nodeId; all other
                        // kinds are keyed by poiId.
                        if (!userDefined && viewType != null && viewType.equals(PoiViewType.node)) {
                            extras.put("nodeId", poi.getId());
                            intentName = ".hotels.HotelInfoInformationActivity";
                        } else {
                            extras.put("poiId", poi.getId());
                            if (!userDefined && viewType != null && viewType.equals(PoiViewType.business)) {
                                intentName = ".hotels.HotelInfoPOIBusinessActivity";
                            } else {
                                List<ImageSet> imageList = poi.getPhotoImages();
                                // By operator precedence, user-defined POIs always take the
                                // picture branch; others need the picture view type and at least
                                // one photo.
                                if (userDefined || viewType != null && imageList != null
                                        && !imageList.isEmpty() && viewType.equals(PoiViewType.picture)) {
                                    showPoiPicture(activity.poiPictureView, poi);
                                    return;
                                }
                                if (viewType != null && viewType.equals(PoiViewType.web)) {
                                    activity.poiPictureView.setVisibility(View.GONE);
                                    // Web-type POIs need a connection; offline, a toast is shown
                                    // and no screen opens.
                                    if (!AppState.isOnline()) {
                                        AGActionBarActivity.showToast(activity.getString(R.string.network_unavailable));
                                        return;
                                    }
                                    intentName = ".hotels.HotelInfoPOIHtmlOfflineActivity";
                                } else {
                                    activity.poiPictureView.setVisibility(View.GONE);
                                    intentName = ".hotels.HotelInfoPOIActivity";
                                }
                            }
                        }
                        activity.openActivity(intentName, extras);
                    }
                    return;
                }
                map.zoomIn();
            }

            // Shows the POI picture card, or the slide show for user-made points with media
            private void showPoiPicture(PoiPictureView pictureView, PoiItem poi) {
                // User-defined POIs with photos or audio open the slide show at the first item
                // instead of the card.
                if (poi.isUserDefined()
                        && (!poi.getPhotoImages().isEmpty() || !poi.getAudioFiles().isEmpty())) {
                    Intent intent = new Intent(pictureView.getContext(), SlideShowCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_IMAGEINDEX", 0);
                    bundle.putBoolean("slideOpenedFromMap", true);
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(poi.getId());
                    bundle.putStringArrayList("poiList", ids);
                    intent.putExtras(bundle);
                    pictureView.getContext().startActivity(intent);
                    return;
                }
                List<ImageSet> images = poi.getPhotoImages();
                // Without photos, or when the first photo's drawable cannot be loaded, nothing is
                // shown.
                if (images.isEmpty()) {
                    return;
                }
                ImageSet firstImage = images.get(0);
                Drawable pictureDrawable;
                try {
                    pictureDrawable = ResourceProvider.getInstance()
                            .getDrawableResourceByNameFromMedia(firstImage.mobileUrl);
                    if (pictureDrawable == null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                pictureView.pictureCard.setCardBackgroundColor(pictureView.getResources()
                        .getColor(R.color.color_blue));
                pictureView.setVisibility(View.VISIBLE);
                DisplayMetrics displayMetrics = pictureView.getResources().getDisplayMetrics();
                float screenWidth = displayMetrics.widthPixels;
                float screenHeight = displayMetrics.heightPixels;
                float density = displayMetrics.density;
                int pictureWidth;
                // The card is 75% of the shorter screen side; on a 1080×1920 portrait screen that
                // is 810 px.
                if (screenHeight > screenWidth) {
                    pictureWidth = (int) (screenWidth * 0.75F);
                } else {
                    pictureWidth = (int) (screenHeight * 0.75F);
                }
                pictureView.pictureView.getLayoutParams().width = pictureWidth;
                pictureView.pictureView.setImageDrawable(pictureDrawable);
                String caption = poi.getTitle();
                if (caption == null) {
                    caption = "";
                }
                // For user-defined POIs the id is read as a millisecond timestamp and the caption
                // becomes its creation date and time in the default locale.
                if (poi.isUserDefined()) {
                    long createdAt = Long.valueOf(poi.getId());
                    caption = new SimpleDateFormat("E, MMM d, yyyy HH:mm", Locale.getDefault())
                            .format(new Date(createdAt));
                }
                pictureView.captionView.setText(caption);
                pictureView.captionView.setTextSize(15.0F);
                pictureView.iconsPanel1.setVisibility(View.GONE);
                pictureView.iconsPanel2.setVisibility(View.GONE);
                // User-defined POIs show no tag icons, so layout stops after the caption.
                if (poi.isUserDefined()) {
                    return;
                }
                Paint paint = new Paint();
                // Caption width is measured at 15 sp-equivalent pixels (density × 15) to decide
                // whether tag icons fit beside it.
                paint.setTextSize(density * 15.0F);
                int captionWidth = (int) paint.measureText(caption);
                pictureView.iconsPanel1.removeAllViews();
                pictureView.iconsPanel1.removeAllViewsInLayout();
                pictureView.iconsPanel2.removeAllViews();
                pictureView.iconsPanel2.removeAllViewsInLayout();
                pictureView.iconsPanel1.setVisibility(View.VISIBLE);
                // Icons are a twelfth of the card width with a margin of a sixth of that; for 810
                // px that is 67 px icons and 11 px margins.
                int iconSize = pictureWidth / 12;
                int iconMargin = iconSize / 6;
                ArrayList<ILabelledImage> tags = GlobalSearchHelper.getFromDbsByIds(poi.poi.getTags());
                ImageView[] tagViews = new ImageView[10];
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
                params.leftMargin = iconMargin;
                params.bottomMargin = iconMargin;
                params.topMargin = iconMargin / 2;
                int count = 0;
                for (ILabelledImage tag : tags) {
                    // At most ten tag icons are made, matching the size of tagViews.
                    if (count > 9) {
                        break;
                    }
                    tagViews[count] = new ImageView(pictureView.getContext());
                    tagViews[count].setImageDrawable(AppData.getInstance()
                            .getImageByName(tag.getImg().replace("-mobile.", "-thumb."), tagViews[count]));
                    tagViews[count].setTag(tag.getName());
                    tagViews[count].setLayoutParams(params);
                    tagViews[count].setOnClickListener(new TagIconClickListener(pictureView));
                    count++;
                }
                // Layout choice: if caption, icons and 30 px fit the card, icons sit beside the
                // caption; if icons take under 60% of the width, the caption is narrowed to fit
                // beside them; otherwise the icons move to the second panel. Example: 4 icons take
                // (67+11)×4 = 312 px, and a 400 px caption gives 742 < 810, so they sit beside it.
                int iconsWidth = (iconSize + iconMargin) * count;
                if (captionWidth + iconsWidth + 30 < pictureWidth) {
                    for (int i = 0; i < count; i++) {
                        pictureView.iconsPanel1.addView(tagViews[i]);
                    }
                    return;
                }
                if (iconsWidth < pictureWidth * 0.6) {
                    pictureView.captionView.getLayoutParams().width = pictureWidth - iconsWidth - 30;
                    for (int i = 0; i < count; i++) {
                        pictureView.iconsPanel1.addView(tagViews[i]);
                    }
                    return;
                }
                pictureView.iconsPanel1.setVisibility(View.GONE);
                pictureView.iconsPanel2.setVisibility(View.VISIBLE);
                for (int i = 0; i < count; i++) {
                    pictureView.iconsPanel2.addView(tagViews[i]);
                }
            }

            @Override
            public void onHidemarker(MapControl map, Marker markerSheme) {
            }

            @Override
            public void onLongPressMarker(MapControl map, Marker markerSheme) {
            }

            @Override
            public void onMapMove(MapControl map) {
                // Panning by hand turns tracking off; it is posted to the UI thread because the
                // callback may come from elsewhere.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyTrackingMode(FastMapActivity.this, TrackingMode.NONE);
                    }
                });
            }

            @Override
            public void onShowMarker(MapControl map, Marker markerSheme) {
            }
        });
        zoomInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AGActionBarActivity.clickAnimation);
                mapView.zoomIn();
                mapView.getZoomLevel();
            }
        });
        zoomOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AGActionBarActivity.clickAnimation);
                mapView.zoomOut();
                mapView.getZoomLevel();
            }
        });
        Button followMe = this.followMeButton;
        if (followMe != null) {
            followMe.setCompoundDrawables(null, getResources().getDrawable(R.drawable.ic_toolbar_gps_follow), null, null);
            this.followMeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AGActionBarActivity.clickAnimation);
                    String msg;
                    // The last fresh fix is preferred, with the last known location as fallback;
                    // with neither, a GPS-off message is shown.
                    LatLng lastLoc = AppState.instance.getLastLocation();
                    if (lastLoc == null) {
                        lastLoc = AppState.instance.getLastKnownLocation();
                    }
                    if (lastLoc == null) {
                        msg = getResources().getString(R.string.gps_off_title);
                    } else if (AppData.getInstance().getDestination() != null) {
                        List<MapArea> mapAreas = AppData.getInstance().getDestination().getMaps();
                        if (mapAreas != null && mapAreas.size() > 0 && mapAreas.get(0) != null) {
                            double lat = lastLoc.getLat();
                            double lng = lastLoc.getLng();
                            com.cyrotia.mtg.model.mobile.BoundingBox box = mapAreas.get(0).getBoundingBox();
                            // Tracking starts only when the location lies strictly inside the
                            // destination's first map area; points outside, or on its edge, show
                            // an outside-city message.
                            if (lng < box.getEast() && lng > box.getWest() && lat < box.getNorth() && lat > box.getSouth()) {
                                // Null makes applyTrackingMode cycle to the next tracking mode
                                // instead of forcing one.
                                applyTrackingMode(FastMapActivity.this, null);
                                return;
                            }
                        }
                        msg = getResources().getString(R.string.you_are_outside_city);
                    } else {
                        msg = getResources().getString(R.string.select_city);
                    }
                    AGActionBarActivity.showToast(msg);
                }
            });
        }
        compassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the map to north-up; onMapRotate then turns the compass back and stops
                // tracking.
                mapView.setMapRotation(0.0f);
            }
        });
        updateGpsButton();
        routesButton.setVisibility(View.GONE);
        routesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    v.startAnimation(AGActionBarActivity.clickAnimation);
                }
                FastMapActivity.this.toggleToursList();
            }
        });

        Button b = (Button) findViewById(R.id.toolbar_button_crowds);
        if (b != null) {
            b.setVisibility(View.GONE);
        }

        // Restores transport mode across recreation. A click needs either a connection or a ready
        // offline graph; otherwise it shows a preparing tip and does nothing.
        if (transportButton != null) {
            if (AppData.getInstance().isSettingTransport()) {
                enableTransportMode(false);
            } else {
                disableTransportMode();
            }
            transportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AGActionBarActivity.clickAnimation);
                    if (!AppState.isOnline() && !GraphHopperHelper.getInstance().isReady()) {
                        showToast(getString(R.string.graph_preparing_tip),
                                Gravity.CENTER, 2000);
                        return;
                    }
                    if (!AppData.getInstance().isSettingTransport()) {
                        enableTransportMode(true);
                    } else {
                        disableTransportMode();
                    }
                }
            });
        }

        // Transport UI restore order: an open point or leg bar comes first, then an open route
        // detail with the current itinerary, then the plain details view.
        if (AppData.getInstance().getTransportMenuType() != -1) {
            setTransportMenu(AppData.getInstance().getTransportMenuType());
        } else if (AppData.getInstance().isTransportRouteOpen()) {
            transportSettingsView.show2();
            transportSettingsView.showRoute(AppData.getInstance().getCurrentItinerary());
        } else if (AppData.getInstance().isTransportDetailsOpen()) {
            transportSettingsView.show2();
        }
        this.mapView.getZoomLevel();
        AppPreferences.instance.preferences.getBoolean("allow_user_journal", true);
        homeButton.setOnTouchListener(new MapHomeTouchListener(this));
        backButton.setOnTouchListener(new MapTouchListener(this));
        settingsButton.setOnTouchListener(new MapMenuTouchListener(this));
        helpButton.setVisibility(View.GONE);
        helpLayout.setOnTouchListener(new MapSdkTouchListener(this));
        Button search = this.searchButton;
        if (search != null) {
            search.setOnTouchListener(new MapTouchEventListener(this));
        }
        listButton.setOnTouchListener(new MapTouchListener2(this));
        // Starts loading the offline graph when this destination allows it and installs the path
        // listener that tryCalculateRoute relies on.
        loadGraphHopper();
        // Popup item 1 mirrors the POI-notification preference with a checked or unchecked icon.
        if (AppPreferences.instance.isNotifyPoi()) {
            this.popupMenu.addItem(1, getString(R.string.notify_poi), getResources().getDrawable(R.drawable.box_checked_128_white), 40, 40, R.color.color_blue_popup_menu_transparent_2);
        } else {
            this.popupMenu.addItem(1, getString(R.string.notify_poi), getResources().getDrawable(R.drawable.box_unchecked_128_white), 40, 40, R.color.color_blue_popup_menu_transparent_2);
        }
        this.popupMenu.itemClickListener = new HotelPopupMenu.ItemClickListener() {
            @Override
            public boolean onItemClick2(MenuItem2 item, View view) {
                // The icon swap uses the value read before toggling: previously on means it is now
                // off, so the unchecked icon is set.
                boolean flag = AppPreferences.instance.isNotifyPoi();
                AppPreferences.instance.setNotifyPoi(!flag);

                if (flag) {
                    FastMapActivity.this.popupMenu.setItemIcon(1, R.drawable.box_unchecked_128_white);
                } else {
                    FastMapActivity.this.popupMenu.setItemIcon(1, R.drawable.box_checked_128_white);
                }
                FastMapActivity.this.popupMenu.adapter.notifyDataSetChanged();
                HotelPopupMenu menu = FastMapActivity.this.popupMenu;
                // Reattaching the adapter makes the grid rebuild its cells so the new icon
                // appears.
                menu.gridView.setAdapter(menu.adapter);
                return true;
            }
        };

        ImageButton addButton = this.addFavoriteButton;
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add button toggles a one-shot position selector; pressing it while
                    // active cancels the selector and removes the area rectangle.
                    if (addFavoriteButton.isActivated()) {
                        AppData.getInstance().setPositionSelector(null);
                        addFavoriteButton.setActivated(false);
                        addFavoriteButton.setIconDrawable(getResources()
                                .getDrawable(R.drawable.ic_add_wrapper));
                        refreshRouteArea(FastMapActivity.this);
                    } else {
                        addFavoriteButton.setActivated(true);
                        addFavoriteButton.setIconDrawable(getResources()
                                .getDrawable(R.drawable.ic_close_wrapper));
                        UserRoute route = AppData.getInstance().getEditedUserRoute();
                        // While editing a route, the allowed area is shown around its first point,
                        // or around the map centre when the route has no points yet.
                        if (route != null && !route.getPoints().isEmpty()) {
                            Point firstPoint = route.getPoints().get(0);
                            showCalculationArea(new LatLng(firstPoint.getLat(),
                                    firstPoint.getLng()));
                        } else {
                            showInfoDialog(3000L,
                                    getString(R.string.planning_tool_select_point_tip));
                            if (route != null) {
                                showCalculationArea(mapView.getMapCenter());
                            }
                        }
                        // The selector clears itself on first use. Without an edited route it
                        // creates and saves a favorite at the tapped spot, opens its menu in
                        // rename mode and switches to favorites mode. With an edited route, it
                        // adds the tapped point or a tapped POI to the route.
                        AppData.getInstance().setPositionSelector(new MarkerFilter() {
                            @Override
                            public boolean accept(LatLng location, Marker marker) {
                                AppData.getInstance().setPositionSelector(null);
                                addFavoriteButton.setActivated(false);
                                addFavoriteButton.setIconDrawable(getResources()
                                        .getDrawable(R.drawable.ic_add_wrapper));
                                refreshRouteArea(FastMapActivity.this);
                                if (AppData.getInstance().getEditedUserRoute() == null) {
                                    PoiItem poi = FavoritesHelper
                                            .createAGPoi(location.getLat(), location.getLng());
                                    FavoritesHelper.saveFavoritePoi(poi);
                                    AppData.getInstance().setEditedUserPoi(poi);
                                    showFavoritePoiMenu(poi);
                                    editPanel.setEditMode(true);
                                    showToast(getString(R.string.point_name_tip),
                                            Gravity.TOP, 1);

                                    selectedPoiId = poi.getId();
                                    enableFavoritesMode(true);
                                } else {
                                    if (marker != null) {
                                        // Markers that are not POIs are ignored while adding route
                                        // points, though the selector has already been cleared.
                                        if (!(marker.getRelatedObject() instanceof PoiItem)) {
                                            return true;
                                        }
                                        PoiItem poi = (PoiItem) marker.getRelatedObject();
                                        routeEditor.addPoint(poi.latLng.getLat(), poi.latLng
                                                .getLng(), poi.getId());
                                    } else {
                                        routeEditor.addPoint(location.getLat(), location.getLng(),
                                                null);
                                    }
                                }
                                return true;
                            }
                        });
                    }
                }
            });
        }

        // A restored selection is reapplied only for POI markers other than the hotel, when no
        // selector is pending and route mode does not take the point. tryCalculateRoute runs as
        // part of this test and may start a calculation.
        if (selectedMarker != null) {
            boolean show = AppData.getInstance().getPositionSelector() == null;
            show &= !(selectedMarker.getRelatedObject() instanceof Point);
            show &= selectedMarker.getRelatedObject() instanceof PoiItem;
            show &= !tryCalculateRoute(selectedMarker.getPoint(), false);
            show &= !(selectedMarker.getRelatedObject() instanceof PoiItem
                    && ((PoiItem) selectedMarker.getRelatedObject()).getId().equals("hotel_location"));
            if (show) {
                selectMarker(selectedMarker);
            }
        }
        initHelpSteps();
        // The help tour runs once per install, and not when the map was opened for routes, points
        // or plans. The shown flag is written before the tour starts.
        if (!AppPreferences.instance.preferences.getBoolean("was_geo_map_help_shown", false)) {
            String backgroundNodeId = getIntent().getStringExtra("backgroundNodeId");
            if (!getIntent().getBooleanExtra("my_routes_key", false) &&
                    !getIntent().getBooleanExtra("my_points_key", false) &&
                    (backgroundNodeId == null || !backgroundNodeId.equals("my_plans"))) {
                AppPreferences.instance.preferences.edit()
                        .putBoolean("was_geo_map_help_shown", true).commit();
                showHelpStep(0);
            }
        }
    }

    /**
     * Leaves favorites mode and clears the selected POI, except for the hotel marker, which is
     * shown in both modes.
     */
    public final void disableFavoritesMode(boolean updateMarkers) {
        AppData.getInstance().setFavoritesMode(false);
        String poiId = selectedPoiId;
        if (poiId != null && !poiId.equals("hotel_location")) {
            selectedPoiId = null;
            AppData.getInstance().setSelectedPoiId(null);
        }

        favoritesIcon.setActivated(false);
        favoritesIcon.invalidate();
        addFavoriteButton.setVisibility(View.GONE);
        editPanel.reset();

        if (updateMarkers) {
            showPois(displayedPois, false);
        }
    }

    /**
     * Resets the route toolbar entry and removes the calculated path, the end marker and the area
     * rectangle; routeEndLocation is cleared last so later showPois calls do not redraw the end
     * marker.
     */
    public final void disableRouteMode() {
        AppData.getInstance().setSettingRoute(false);
        hideCalcRouteTip();
        calcRouteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_toolbar_calc_route));
        calcRouteText.setText(R.string.route);
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            AppData.getInstance().setCalculatedRoutePath(null);
        }
        mapView.clearRoute();
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
            AppData.getInstance().setCalculatedRouteEndMarker(null);
        }
        mapView.removeOverlay(AppData.getInstance().getRouteCalculationArea());
        mapView.invalidate();
        distanceNotificationView.setVisibility(View.GONE);
        mapView.invalidate();

        routeEndLocation = null;
    }

    /**
     * Removes every transport overlay and marker and resets points, flags and start time; a start
     * time of 0 makes the next calculation depart 15 minutes after it runs.
     */
    public void disableTransportMode() {
        for (MapLayerData layer : AppData.getInstance().getTransportPaths()) {
            mapView.removeOverlay(layer);
        }
        AppData.getInstance().getTransportPaths().clear();
        for (Marker marker : AppData.getInstance().getTransportMarkers()) {
            mapView.removeMarker(marker);
        }
        AppData.getInstance().getTransportMarkers().clear();
        transportSettingsButton.setVisibility(View.GONE);
        AppData.getInstance().setSettingTransport(false);
        AppData.getInstance().setTransportStartPoint(null);
        AppData.getInstance().setTransportEndPoint(null);
        mapView.removeMarker(AppData.getInstance().getTransportStartMarker());
        AppData.getInstance().setTransportStartMarker(null);
        mapView.removeMarker(AppData.getInstance().getTransportEndMarker());
        AppData.getInstance().setTransportEndMarker(null);
        AppData.getInstance().resetTransportFlags();
        AppData.getInstance().setTransportStartTime(0L);
        pointEditLayout.setVisibility(View.GONE);
        hideCalcRouteTip();
        transportButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.ic_toolbar_transport_wrapper),
                null, null);
        transportButton.setText(R.string.transport_title);
        updateTransportButton();
        transportSettingsView.setPlan(null);
        mapView.invalidate();
    }

    /**
     * The marker is added to the map immediately; callers keep the returned marker in AppData so
     * they can remove it later.
     */
    public Marker createMarker(Double lat, Double lon, boolean small) {
        Marker transportMarker = new Marker(new LatLng(lat.doubleValue(), lon.doubleValue()));
        transportMarker.setAnchor(new PointF(0.0f, 0.0f));
        Drawable dr = getRoutePointDrawable(small);
        transportMarker.setHotspot(Marker.HotspotPlace.CENTER);
        transportMarker.setMarker(dr);
        mapView.addMarker(transportMarker);
        mapView.invalidate();
        return transportMarker;
    }

    /**
     * Draws the route-finding area around the given point, or around the base point when null, as
     * a closed green outline through NW, NE, SE, SW and back to NW. When no area contains that
     * point, nothing is drawn. The layer is stored in AppData so refreshRouteArea and
     * disableRouteMode can remove it.
     */
    public final void showCalculationArea(LatLng location) {
        com.cyrotia.mtg.model.mobile.BoundingBox area = findRouteArea(location == null
                ? AppData.getInstance().getDistanceLocation() : location);
        if (area == null) {
            return;
        }
        Paint pathPaint = new Paint();
        pathPaint.setColor(getResources().getColor(R.color.color_green));
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(8.0f);
        MapLayerData layer = new MapLayerData();
        layer.paint = pathPaint;
        layer.points.add(new LatLng(area.getNorth(), area.getWest()));
        layer.points.add(new LatLng(area.getNorth(), area.getEast()));
        layer.points.add(new LatLng(area.getSouth(), area.getEast()));
        layer.points.add(new LatLng(area.getSouth(), area.getWest()));
        layer.points.add(new LatLng(area.getNorth(), area.getWest()));

        AppData.getInstance().setRouteCalculationArea(layer);

        mapView.addOverlay(layer);
    }

    /**
     * Opens the search and filter view: an open tours panel is closed first and the search icon
     * dimmed. If the filter is already visible it returns, so a second tap does not rebuild it. A
     * null event or an ACTION_DOWN event opens it with the stored search word and a fresh tag
     * adapter.
     */
    public void filterClicked(MotionEvent event) {
        if (!this.toursPanelClosed) {
            hideToursPanel();
        }
        ((ImageView) findViewById(R.id.search)).setAlpha(0.3f);
        if (this.filterView.getVisibility() == View.VISIBLE) {
            return;
        }
        markersPending = false;
        this.poiPictureView.setVisibility(View.GONE);
        if (event == null || event.getAction() == MotionEvent.ACTION_DOWN) {
            new HashSet<>().add(TagFilterHelper.getCurrentTagIndex());
            FilterViewFast filter = this.filterView;
            filter.setVisibility(View.VISIBLE);
            filter.searchEditText.addTextChangedListener(new SearchTextWatcher(filter));
            filter.searchEditText.setText(AppData.getInstance().getMapSearchWordFilter());
            HotelImageAdapter adapter = filter.filterModel = new HotelImageAdapter(filter.filteredImages,
                    new FilterImageListener(filter), filter.getResources().getConfiguration().orientation);
            filter.tagRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Leaves route and transport modes, moves tracker data into the user database and finishes
     * through the base back handling. skipNextPause makes the coming onPause skip its music check,
     * and leftMap records that the map was left.
     */
    public void finishWithCleanup() {
        disableRouteMode();
        if (AppData.getInstance().isSettingTransport()) {
            disableTransportMode();
        }
        UserCacheDb.getInstance(this).moveTrackerDataToUserDb();
        super.onBackPressed();
        skipNextPause = true;
        AppState.instance.leftMap = true;
    }

    /**
     * A destination whose stored view mode parses to 10 or more is in full mode and loads the
     * offline graph for the current subdestination, or the one found from the user's position.
     * Example: "12" loads it; "5", a missing entry or "abc" (parse fails) does not. When nothing
     * was loaded, a listener is installed that refreshes the buttons once data finishes and draws
     * computed walking paths.
     */
    public final void loadGraphHopper() {
        Map<String, String> jsonMap = AppPreferences.instance.getJsonMap("citiesViewMode");
        String destinationId = AppPreferences.instance.getDestinationId();
        HashMap<String, String> viewModes = (HashMap) jsonMap;
        boolean graphLoaded = false;
        if (viewModes.get(destinationId) != null) {
            boolean fullMode;
            try {
                fullMode = Integer.parseInt(viewModes.get(destinationId)) >= 10;
            } catch (Exception e) {
                fullMode = false;
            }
            if (fullMode) {
                try {
                    GraphHopperHelper.getInstance().loadGraphStorage(new GraphHoperDataLoadedListener() {
                        @Override
                        public void onDataLoaded() {
                            // Once the graph is loaded, path results go to
                            // RouteCalculationListener instead of the listener below.
                            GraphHopperHelper.getInstance().setGraphHopperEventListener(new RouteCalculationListener(FastMapActivity.this));
                        }
                    }, AppData.getInstance().getCurrentSubdestinationId() == null
                            ? GraphHopperHelper.getInstance().getSubdestinationIdByUserPosition()
                            : AppData.getInstance().getCurrentSubdestinationId());
                    // Set only when the load started, so the fallback listener is registered if it
                    // threw.
                    graphLoaded = true;
                } catch (Exception e) {
                    Logger2.error("FastMapActivity", "Exception!!!", e);
                }
            }
        }
        if (!graphLoaded) {
            GraphHopperHelper.getInstance().setGraphHopperEventListener(new GraphHoperEventListener() {
                @Override
                public void onDataLoadingFinished() {
                    FastMapActivity.this.updateCalcRouteButton();
                    FastMapActivity.this.updateTransportButton();
                }

                @Override
                public void onPathCalculated(ArrayList<LatLng> coords, double distance, long time) {
                    if (FastMapActivity.this.progressDialog != null) {
                        FastMapActivity.this.progressDialog.dismiss();
                        FastMapActivity.this.progressDialog = null;
                    }
                    // The old path is removed before a result is checked, so a failed search also
                    // clears the previous route from the map.
                    if (AppData.getInstance().getCalculatedRoutePath() != null) {
                        FastMapActivity.this.mapView.removeOverlay(AppData.getInstance().getCalculatedRoutePath());
                    }
                    if (coords == null) {
                        FastMapActivity.this.showInfoDialog(3000L, FastMapActivity.this.getString(R.string.could_not_find_route));
                        return;
                    }
                    MapLayerData routePath = new MapLayerData();
                    routePath.points = coords;
                    Paint mapLayerDataPainter = new Paint();
                    mapLayerDataPainter.setColor(FastMapActivity.this.getResources().getColor(R.color.color_violet));
                    mapLayerDataPainter.setAntiAlias(true);
                    mapLayerDataPainter.setStyle(Paint.Style.STROKE);
                    mapLayerDataPainter.setStrokeWidth(10.0f);
                    routePath.paint = mapLayerDataPainter;
                    AppData.getInstance().setCalculatedRoutePath(routePath);
                    FastMapActivity.this.mapView.addOverlay(routePath);
                    FastMapActivity.this.mapView.invalidate();
                    // The distance is formatted by GeneralUtils.formatDistance and shown for 5000
                    // time units with the route-distance label.
                    FastMapActivity.this.showInfoDialog(5000L, FastMapActivity.this.getString(R.string.route_distance) + " " + GeneralUtils.formatDistance(distance));
                }
            });
        }
    }

    public void closePoiPic(View view) {
        this.poiPictureView.setVisibility(View.GONE);
    }

    /**
     * Shows the help hint for one step and moves to the next recursively; a step index outside the
     * list ends the tour. Missing or hidden target views and any exception skip to the next step.
     * Text sizes shrink on smaller screen classes (0 gives 20/16, 1 gives 22/18, others 24/20),
     * and the step's size entry for the class supplies radius, vertical and horizontal spacing in
     * that order, the spacings scaled by density.
     */
    public final void showHelpStep(final int step) {
        List<HelpStep> steps = this.helpSteps;
        if (steps != null && step > -1 && step < steps.size()) {
            try {
                View view = findViewById(this.helpSteps.get(step).viewId);
                if (view != null && view.getVisibility() != View.GONE && view.getVisibility() != View.INVISIBLE) {
                    int titleSize = 24;
                    int textSize = 20;
                    if (AGActionBarActivity.screenSizeClass == 1) {
                        titleSize = 22;
                        textSize = 18;
                    } else if (AGActionBarActivity.screenSizeClass == 0) {
                        titleSize = 20;
                        textSize = 16;
                    }
                    float density = AGActionBarActivity.displayMetrics.density;
                    int radius = this.helpSteps.get(step).sizes.get(AGActionBarActivity.screenSizeClass)[0];
                    int vSpace = this.helpSteps.get(step).sizes.get(AGActionBarActivity.screenSizeClass)[1];
                    int hSpace = this.helpSteps.get(step).sizes.get(AGActionBarActivity.screenSizeClass)[2];
                    HintTarget target = HintTarget.forView(view,
                            getString(this.helpSteps.get(step).titleRes),
                            getString(this.helpSteps.get(step).textRes),
                            (int) (vSpace * density),
                            (int) (density * hSpace));
                    target.outerCircleColor = R.color.color_blue_true;
                    target.outerCircleAlpha(0.96f);
                    target.titleTextColor = R.color.color_white_true;
                    target.titleTextSize(titleSize);
                    target.descriptionTextColor = R.color.color_white_true;
                    target.textTypeface(Typeface.SANS_SERIF);
                    target.descriptionTextSize(textSize);
                    target.targetCircleColor = R.color.color_white_true;
                    target.drawShadow = true;
                    target.cancelable = false;
                    target.tintTarget = true;
                    target.transparentTarget = true;
                    target.targetRadius = radius;
                    HintOverlay.show(this, target, new HintOverlay.Listener() {
                        @Override
                        public void onFinished(HintOverlay hintView, boolean userClicked) {
                            hintView.dismiss(true);
                            // A tap on the target ends the tour; any other finish goes on to the
                            // next step.
                            if (userClicked) {
                                return;
                            }
                            FastMapActivity.this.showHelpStep(step + 1);
                        }
                    });
                } else {
                    showHelpStep(step + 1);
                }
            } catch (Exception e) {
                Logger2.error("FastMapActivity", "Exception!!!", e);
                showHelpStep(step + 1);
            }
        }
    }

    /**
     * Resolves routeId first by finding the string key whose mapped integer equals it, then by
     * using it as an integer key into the route map; an unknown id returns without change. A saved
     * tour opens read-only in the route editor and is drawn as a blue line with start and end
     * markers. The walking route's path and end marker are re-added because clearRoute removes
     * them. Finally the map zooms to the tour's bounding box.
     */
    @Override
    public void onRouteSelected(View view, String routeId) {
        hideToursPanel();
        MapItem selectedMapItem = null;
        try {
            String selectedMapItemKey = null;
            for (Map.Entry<String, Integer> entry : AppData.getInstance().getRoutesStringIdsToIntegers().entrySet()) {
                if (String.valueOf(entry.getValue()).equals(routeId)) {
                    selectedMapItemKey = entry.getKey();
                    break;
                }
            }
            if (selectedMapItemKey != null) {
                selectedMapItem = AppData.getInstance().getRoute(selectedMapItemKey);
            }
        } catch (Exception e) {
        }

        if (selectedMapItem == null) {
            selectedMapItem = AppData.getInstance().getRoutes().get(Integer.valueOf(routeId));
            if (selectedMapItem == null) {
                return;
            }
        }

        int selectedRouteId = selectedMapItem.getId();
        // Negative item ids do not change the selected route id, so AppData's selected route stays
        // as it was.
        if (selectedRouteId >= 0) {
            AppData.getInstance().setSelectedRouteId(selectedRouteId);
        }

        if (AppData.getInstance().getSelectedRoute() instanceof RouteInfo) {
            RouteInfo route = (RouteInfo) AppData.getInstance().getSelectedRoute();
            editPanel.hideMenu();
            editPanel.reset();
            routeEditor.setCloseListener(closeRouteListener);
            routeEditor.showSavedRoute(route);
            routeEditor.setEditMode(false);
            routeEditor.setShowMenu(false);
            routeEditor.setVisibility(View.VISIBLE);
            addFavoriteButton.setVisibility(View.GONE);
        } else {
            routeEditor.clearRoute();
            addFavoriteButton.setVisibility(View.GONE);
        }

        // Old tour drawing and its start and end markers go first, so only the chosen tour is
        // drawn.
        mapView.clearRoute();
        mapView.removeMarker(AppData.getInstance().getStartPoint());
        mapView.removeMarker(AppData.getInstance().getEndPoint());

        MapItem selectedItem = AppData.getInstance().getSelectedRoute();
        if (selectedItem != null && selectedItem instanceof RouteInfo) {
            MapControl map = mapView;
            RouteInfo routeInfo = (RouteInfo) selectedItem;
            getResources().getColor(R.color.color_light_blue);
            LatLng[] points = routeInfo.getPoints();
            if (points != null) {
                MapLayerData newRoute = new MapLayerData();
                new ArrayList<>();
                new ArrayList<>();
                if (points.length >= 1) {
                    for (int i = 0; i < points.length; i++) {
                        newRoute.points.add(points[i]);
                    }

                    Paint linePaint = new Paint();
                    linePaint.setColor(Color.BLUE);
                    linePaint.setAntiAlias(true);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setStrokeWidth(3);

                    newRoute.paint = linePaint;

                    map.addOverlay(newRoute);
                    Marker startMarker = new Marker(points[0]);
                    Drawable startDrawable = AGApplication.instance
                            .getResources().getDrawable(R.drawable.ic_startpoint);

                    startMarker.setAnchor(new PointF(0f, 0f));
                    Marker.HotspotPlace place = Marker.HotspotPlace.CENTER;
                    startMarker.setHotspot(place);
                    startMarker.setMarker(startDrawable);
                    AppData.getInstance().setStartPoint(startMarker);
                    map.addMarker(startMarker);
                    Marker endMarker = new Marker(points[points.length - 1]);
                    Drawable pathDrawable = AGApplication.instance
                            .getResources().getDrawable(R.drawable.ic_endpoint);
                    endMarker.setAnchor(new PointF(0.0f, 0.0f));
                    endMarker.setHotspot(place);
                    endMarker.setMarker(pathDrawable);

                    AppData.getInstance().setEndPoint(endMarker);
                    map.addMarker(endMarker);
                }
            }
        }

        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            mapView.addOverlay(AppData.getInstance().getCalculatedRoutePath());
        }
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.addMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }

        if (selectedMapItem instanceof RouteInfo) {
            LatLng[] points = ((RouteInfo) selectedMapItem).getPoints();
            // Starting from integer extremes, any real coordinate replaces them. Points (49.45,
            // 11.07) and (49.46, 11.09) give the corners (49.45, 11.07) and (49.46, 11.09).
            double maxLat = Integer.MIN_VALUE;
            double minLat = Integer.MAX_VALUE;
            double minLon = Integer.MAX_VALUE;
            double maxLon = Integer.MIN_VALUE;

            for (LatLng latLong : points) {
                if (latLong != null) {
                    if (latLong.getLat() > maxLat) {
                        maxLat = latLong.getLat();
                    }
                    if (latLong.getLat() < minLat) {
                        minLat = latLong.getLat();
                    }
                    if (latLong.getLng() > maxLon) {
                        maxLon = latLong.getLng();
                    }
                    if (latLong.getLng() < minLon) {
                        minLon = latLong.getLng();
                    }
                }
            }

            ArrayList<LatLng> coords = new ArrayList<>();
            coords.add(new LatLng(minLat, minLon));
            coords.add(new LatLng(maxLat, maxLon));

            mapView.zoomToPoints(coords, new ProgressForwarder(this));
        }
    }

    /**
     * First gives the old selection back its normal icon: base-point icon for the base POI, its
     * own marker for list POIs and the hotel (or for any POI when favorites mode is off), the
     * favorite icon otherwise, the route-point icon for editor points, and a generic icon for
     * anything else. Then the new marker gets the selected variant of the same choice, and
     * selectedPoiId follows it. Passing null only deselects.
     */
    public final void selectMarker(Marker marker) {
        if (selectedMarker != null) {
            Object relatedObject = selectedMarker.getRelatedObject();
            if (relatedObject instanceof PoiItem) {
                if (AppData.getInstance().getDistancePoi() != null
                        && ((PoiItem) relatedObject).getId()
                        .equals(AppData.getInstance().getDistancePoi().getId())) {
                    mapView.setMarkerIcon(selectedMarker,
                            getResources().getDrawable(R.drawable.ic_map_base_point_wrapper));
                } else if (!AppData.getInstance().isFavoritesMode() ||
                        nodePois.contains(relatedObject) || ((PoiItem) relatedObject).getId().equals("hotel_location")) {
                    mapView.setMarkerIcon(selectedMarker,
                            getPoiMarkerDrawable((PoiItem) relatedObject));
                } else {
                    mapView.setMarkerIcon(selectedMarker,
                            getResources().getDrawable(R.drawable.favorites_48));
                }
            } else if (relatedObject instanceof Point) {
                mapView.setMarkerIcon(selectedMarker, getRoutePointDrawable(false));
            } else {
                mapView.setMarkerIcon(selectedMarker,
                        getResources().getDrawable(R.drawable.attractions_48));
            }
        }
        selectedMarker = marker;
        if (marker != null) {
            Object relatedObject = marker.getRelatedObject();
            if (relatedObject instanceof PoiItem) {
                PoiItem selected = (PoiItem) selectedMarker.getRelatedObject();
                // Only POI markers update the selected POI id; route points change their icon but
                // leave the id alone.
                selectedPoiId = selected.getId();
                AppData.getInstance().setSelectedPoiId(selectedPoiId);
                if (AppData.getInstance().getDistancePoi() != null
                        && ((PoiItem) relatedObject).getId()
                        .equals(AppData.getInstance().getDistancePoi().getId())) {
                    mapView.setMarkerIcon(selectedMarker,
                            getResources().getDrawable(R.drawable.ic_map_base_point_selected_wrapper));
                } else if (!AppData.getInstance().isFavoritesMode() ||
                        nodePois.contains(selected) || ((PoiItem) relatedObject).getId().equals("hotel_location")) {
                    Drawable markerDrawable;
                    // With special POIs present, a selected POI outside the current filter gets
                    // the PoiMarkers.markerDrawable icon instead of the filtered sign.
                    if (hasSpecialPois) {
                        List<String> filteredIds = TagFilterHelper.getFilteredPoiIds();
                        if (!filteredIds.contains(selected.getId())) {
                            markerDrawable = PoiMarkers.markerDrawable(this, selected, true, true);
                        } else {
                            markerDrawable = ResourceProvider.getInstance()
                                    .provideDrawableSignForMarker(selected, this, 2);
                        }
                    } else {
                        markerDrawable = ResourceProvider.getInstance().provideDrawableSignForMarker(selected, this, 2);
                    }
                    mapView.setMarkerIcon(selectedMarker, markerDrawable);
                } else {
                    mapView.setMarkerIcon(selectedMarker,
                            getResources().getDrawable(R.drawable.favorites_48_selected));
                }
            } else if (relatedObject instanceof Point) {
                mapView.setMarkerIcon(selectedMarker, getRoutePointDrawable(true));
            }
        }
        mapView.invalidate();
    }

    /**
     * Closes the filter view, restoring the search bar background and the search icon's full
     * opacity, and hides the keyboard.
     */
    public void hideFilter(View view) {
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLL);
        searchLayout.setBackgroundColor(getResources().getColor(com.stfalcon.chatkit.R.color.color_gray_border));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchLayout.setBackgroundResource(R.drawable.ripple_effect_bar);
        }
        ((ImageView) findViewById(R.id.search)).setAlpha(1.0f);
        filterView.setVisibility(View.GONE);
        hideKeyboard();
    }

    /**
     * Type 0 edits the start point, 1 the end point and 2 shows the current leg. For 0 and 1, a
     * missing point sets the pending flag so the next tap picks it; an existing point is centred
     * and an edit bar shown whose button clears the menu type and arms the same pending flag. Type
     * 2 needs a current leg and shows its start and end times, for example "Route 10:05 - 10:40".
     */
    public void setTransportMenu(int type) {
        AppData.getInstance().setTransportMenuType(type);
        if (type == 0) {
            if (AppData.getInstance().getTransportStartPoint() == null) {
                transportStartPending = true;
                showTip(R.string.transport_start_point_tip);
                return;
            }
            mapView.setMapCenter(AppData.getInstance().getTransportStartPoint());
            pointEditLayout.setVisibility(View.VISIBLE);
            pointEditText.setText(R.string.start_point);
            pointEditButton.setVisibility(View.VISIBLE);
            pointEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppData.getInstance().setTransportMenuType(-1);
                    pointEditLayout.setVisibility(View.GONE);
                    transportStartPending = true;
                    showTip(R.string.transport_start_point_tip);
                }
            });
            pointBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else if (type == 1) {
            if (AppData.getInstance().getTransportEndPoint() == null) {
                transportEndPending = true;
                showTip(R.string.transport_end_point_tip);
                return;
            }
            mapView.setMapCenter(AppData.getInstance().getTransportEndPoint());
            pointEditLayout.setVisibility(View.VISIBLE);
            pointEditText.setText(R.string.end_point);
            pointEditButton.setVisibility(View.VISIBLE);
            pointEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppData.getInstance().setTransportMenuType(-1);
                    pointEditLayout.setVisibility(View.GONE);
                    transportEndPending = true;
                    showTip(R.string.transport_end_point_tip);
                }
            });
            pointBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else if (type == 2) {
            pointEditButton.setVisibility(View.GONE);
            pointEditLayout.setVisibility(View.VISIBLE);
            com.cyrotia.audioguide.data.transport.Leg leg = AppData.getInstance().getCurrentLeg();
            ZonedDateTime startTime = Instant.ofEpochMilli(leg.getStartTime())
                    .atZone(ZoneId.systemDefault());
            ZonedDateTime finishTime = Instant.ofEpochMilli(leg.getEndTime())
                    .atZone(ZoneId.systemDefault());
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
            pointEditText.setText(getResources().getString(R.string.route) + " "
                    + startTime.format(formatter) + " - "
                    + finishTime.format(formatter));

            pointBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Shows a user route in the editor with delete and rename actions. The "0" selection first
     * clears any tour drawn by onRouteSelected, and the add button stays visible so points can be
     * appended.
     */
    public void showEditedRoute(UserRoute userRoute) {
        // hide menu if openned
        editPanel.hideMenu();
        editPanel.reset();

        // deselect station
        onRouteSelected(null, "0");
        routeEditor.showRoute(userRoute);
        routeEditor.setEditMode(false);
        routeEditor.setShowMenu(true);
        routeEditor.menuLayout.removeAllViews();
        routeEditor.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current name is saved before the dialog reads the route's name for
                        // its question.
                        RouteEditorPanel.saveRouteName(routeEditor);
                        AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(view.getContext(), "",
                                getResources().getString(R.string.is_delete) + " " + AppData
                                        .getInstance()
                                        .getEditedUserRoute().getName(),
                                view.getContext().getString(R.string.answer_yes),
                                view.getContext().getString(R.string.answer_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FavoritesHelper.removeFavoriteRoute(AppData.getInstance()
                                                .getEditedUserRoute());
                                        dialog.dismiss();
                                        routeEditor.clearRoute();
                                    }
                                },
                                null,
                                R.layout.alert_dialog_planning).show();
                    }
                });

        routeEditor.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        routeEditor.setEditMode(true);
                        RouteEditorPanel.saveRouteName(routeEditor);
                    }
                });
        routeEditor.setVisibility(View.VISIBLE);
        addFavoriteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Asks to continue with GPS; the two buttons go to the GPS continue and route listeners with
     * the saved bundle. The stored flag records that the popup was shown.
     */
    public final void showGpsPermissionDialog(Bundle savedInstanceState) {
        Dialog alertDialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, "GPS",
                getString(R.string.permissions_request_gps_map),
                getString(R.string.going_on),
                getString(android.R.string.cancel),
                new GpsDialogContinueListener(this, savedInstanceState, 0),
                new FastMapRouteListener(this, savedInstanceState),
                R.layout.alert_dialog_3);

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        AppPreferences.instance.preferences.edit().putString("gps_popup_shown", "yes").commit();
    }

    /**
     * Rebuilds the edit panel's menu for one user POI: move, rename, delete, share and a
     * base-point toggle. isDistancePoi is fixed when the menu is built, so the delete and toggle
     * actions act on the base-point state as it was then.
     */
    public final void showFavoritePoiMenu(final PoiItem item) {
        if (item == null) {
            return;
        }

        editPanel.hideMenu();
        editPanel.setEditMode(false);
        editPanel.menuLayout.removeAllViews();
        editPanel.addMenuItem(R.drawable.ic_fav_move_point_wrapper, R.string.menu_change_location, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPanel.hideMenu();
                showInfoDialog(3000L, getString(R.string.planning_tool_select_point_tip));
                // The one-shot selector moves the POI to the next tapped point, saves it and
                // redraws the markers.
                AppData.getInstance().setPositionSelector(new MarkerFilter() {
                    @Override
                    public boolean accept(LatLng location, Marker marker) {
                        AppData.getInstance().setPositionSelector(null);
                        item.poi.setLocation(location);
                        item.latLng.setLat(location.getLat());
                        item.latLng.setLng(location.getLng());
                        FavoritesHelper.saveFavoritePoi(item);
                        showPois(displayedPois, false);
                        mapView.getZoomLevel();
                        return false;
                    }
                });
            }
        });
        editPanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPanel.hideMenu();
                editPanel.setEditMode(true);
            }
        });
        final boolean isDistancePoi = item.equals(AppData.getInstance().getDistancePoi());
        editPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the base point also clears the base, leaves route mode and refreshes
                // the route button, since routes start from the base.
                if (isDistancePoi) {
                    AppData.getInstance().setDistancePoi(null);
                    distanceNotificationView.updateDistanceInfo();
                    disableRouteMode();
                    updateCalcRouteButton();
                }
                FavoritesHelper.removeFavoritePoi(item);
                showPois(displayedPois, false);
                editPanel.hideMenu();
                editPanel.reset();
            }
        });

        editPanel.addMenuItem(R.drawable.ic_share_wrapper, R.string.menu_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesHelper.shareFavoritePoi(item, FastMapActivity.this);
                editPanel.hideMenu();
            }
        });
        int descriptionId = R.drawable.ic_person_pin_wrapper;
        int setDefaultString = R.string.use_as_base_point;
        if (isDistancePoi) {
            descriptionId = R.drawable.ic_person_pin_delete_wrapper;
            setDefaultString = R.string.dont_use_as_base_point;
        }
        editPanel.addMenuItem(descriptionId, setDefaultString,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isDistancePoi) {
                            confirmSetBasePoint(item);
                        } else {
                            AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(v.getContext(), "",
                                    getResources().getString(R.string.dont_use_as_base_point),
                                    v.getContext().getString(R.string.answer_yes),
                                    v.getContext().getString(R.string.text_button_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppData.getInstance().setDistancePoi(null);
                                            distanceNotificationView.updateDistanceInfo();
                                            disableRouteMode();
                                            updateCalcRouteButton();
                                            refreshPois();
                                        }
                                    },
                                    null,
                                    R.layout.alert_dialog_planning).show();
                        }
                        // The menu is rebuilt right after the click, before any dialog answer, so
                        // its labels reflect the base point as it stands at that moment.
                        editPanel.hideMenu();
                        showFavoritePoiMenu(item);
                    }
                });

        editPanel.showUserPoi(item);
    }

    /**
     * Opens or closes the tours list. Opening reloads user routes, refreshes both adapters and
     * limits the panel width to the shorter screen side; the toolbar entry is updated either way.
     */
    public void toggleToursList() {
        if (toursPanelClosed) {
            toursPanelClosed = false;
            Fragment fragment = mapListFragment;
            if (fragment != null && fragment.getView() != null) {
                mapListFragment.getView().setVisibility(View.VISIBLE);
                RouteListFragment listFragment = mapListFragment;
                listFragment.loadUserRoutes();
                listFragment.routeAdapter.notifyDataSetChanged();
                listFragment.userRoutesAdapter.notifyDataSetChanged();
                int maxWidth = Math
                        .min(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem()
                                .getDisplayMetrics().heightPixels);
                if (mapListFragment.getView().getLayoutParams().width > maxWidth) {
                    mapListFragment.getView().getLayoutParams().width = maxWidth;
                }
                mapListFragment.showUserRoutes(false);
            }
            updateToursPanel();
        } else {
            hideToursPanel();
        }
    }

    /**
     * Back closes, in order: an open services list, the transport settings view (a route detail
     * goes back to the plan list), an open transport point or leg bar (returning to settings and,
     * for a leg, its route), and the filter. Only when none is open does it leave the screen
     * through finishWithCleanup.
     */
    @Override
    public void onBackPressed() {
        FrameLayout serviceListContainer = (FrameLayout) findViewById(R.id.serviceListContainer);
        Fragment services = serviceListFragment;
        if (services != null && services.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE
                && serviceListContainer != null) {
            hideServiceList();
            return;
        }
        Fragment visibleServices = serviceListFragment;
        if (visibleServices != null && visibleServices.isVisible()) {
            hideServiceList();
            return;
        }
        if (transportSettingsView.getVisibility() == View.VISIBLE) {
            TransportSettingsView settingsView = transportSettingsView;
            if (settingsView.currentRouteRecyclerView.getVisibility() == View.VISIBLE) {
                settingsView.showPlanList();
            } else {
                settingsView.hide();
            }
            return;
        }
        AppData.getInstance();
        // Returning from a point or leg bar restores the settings view and resets the menu type to
        // -1, meaning no bar is open.
        if (AppData.getInstance().getTransportMenuType() != -1) {
            pointEditLayout.setVisibility(View.GONE);
            transportSettingsView.show2();
            AppData.getInstance();
            if (AppData.getInstance().getTransportMenuType() == 2) {
                transportSettingsView.showRoute(AppData.getInstance().getCurrentItinerary());
            }
            AppData.getInstance().setTransportMenuType(-1);
            return;
        }
        if (filterView.getVisibility() == View.VISIBLE) {
            LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLL);
            searchLayout.setBackgroundColor(getResources().getColor(com.stfalcon.chatkit.R.color.color_gray_border));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                searchLayout.setBackgroundResource(R.drawable.ripple_effect_bar);
            }
            ((ImageView) findViewById(R.id.search)).setAlpha(1.0f);
            filterView.setVisibility(View.GONE);
            hideKeyboard();
        } else {
            finishWithCleanup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate, so they are in place while the base class
        // runs.
        isMapScreen = true;
        locationRequired = true;
        this.clusterable = false;
        super.onCreate(savedInstanceState);

        // With location permissions granted but location switched off, and the dialog not
        // suppressed by hideGPSDialog, the settings dialog comes first and initMap runs from its
        // callbacks; otherwise the map is built at once.
        if (hasPermissions(new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
        }) && !AppState.instance.isLocationEnabled()
                && AppPreferences.instance.preferences.getString("hideGPSDialog", null) == null) {
            showLocationSettingsDialog(savedInstanceState);
        } else {
            initMap(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records the last page as "node:" plus the node id, or "poionmap:" plus the selected POI
        // id, and resets the stored map coordinates to -1.
        if (nodeId != null) {
            AppPreferences.instance.setLastPageIdValue(new StringBuilder("node:").append(nodeId).toString());
        } else if (this.selectedPoiId != null) {
            AppPreferences.instance.setLastPageIdValue(new StringBuilder("poionmap:").append(this.selectedPoiId).toString());
        }
        AppPreferences.instance.setStoredLatitude(-1.0f);
        AppPreferences.instance.setStoredLongitude(-1.0f);
        List listeners = RouteController.getInstance().listeners.get(ConnectionEvent.class);
        if (listeners != null) {
            listeners.remove(connectivityListener);
        }
        // Quitting ends markerThread; an updateMarkersTask still queued on it will not run.
        markerThread.quit();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The map is paused even for configuration changes; the rest is skipped then because the
        // activity is recreated right away.
        if (this.mapView != null) {
            this.mapView.pause();
        }

        if (isChangingConfigurations()) {
            return;
        }

        if (skipNextPause) {
            skipNextPause = false;
            return;
        }

        // Background music stops only when it is playing, enabled, a hotel is loaded, the play
        // button is shown and the POI "poi" has audio.
        if (AppData.getInstance().isBackroundMusicPlaying() && AudioPlayer.InstanceHolder.instance.isPlaying()
                && AppPreferences.instance.isBackgroundMusicEnabled()
                && AppData.getInstance().getHotelInfo() != null && AppData.getInstance().isShowPlay()) {
            PoiItem hotelPoi = AppData.getInstance().getPoiById("poi");
            if (hotelPoi != null && !hotelPoi.getAudioFiles().isEmpty()) {
                stopBackgroundMusic();
            }
        }
    }

    @Override
    public void onResume() {
        // Location updates are requested with a 5000 interval on every resume, before the map
        // resumes.
        LocationManager2.instance.startUpdates(5000L);
        if (this.mapView != null) {
            this.mapView.resume();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the tours list when launched for user routes and hides it otherwise. Then it shows
        // the route being edited or selects the tour id from the intent; the intent id is used
        // from 0, while a stored id is used only above 0.
        if (mapListFragment != null) {
            if (getIntent().getBooleanExtra("my_routes_key", false)) {
                toursPanelClosed = true;
                toggleToursList();
                mapListFragment.showUserRoutes(true);
            } else {
                hideToursPanel();
            }

            UserRoute route = AppData.getInstance().getEditedUserRoute();
            if (route != null) {
                showEditedRoute(route);
            } else {
                String routeId;
                if (getIntent().getIntExtra("key_route_id", -1) >= 0) {
                    routeId = "" + getIntent().getIntExtra("key_route_id", -1);
                    onRouteSelected(null, routeId);
                } else if (AppData.getInstance().getSelectedRouteId() > 0) {
                    routeId = "" + AppData.getInstance().getSelectedRouteId();
                    onRouteSelected(null, routeId);
                }
            }
        }

        LinearLayout toolbarLayout = bottomToolbarLayout;
        if (toolbarLayout != null) {
            toolbarLayout.setPadding(dpToPx(60), dpToPx(0), dpToPx(60), 0);
        }

        // Hands the selected route to RouteController and refreshes marketing ads from the filter
        // session now and on every later filter change while started.
        RouteController.getInstance().setRoute(AppData.getInstance().getSelectedRoute());
        final PoiFilterRegistry.FilterSession session = RouteController.getInstance().getFilterSession();
        if (session != null) {
            List<PoiItem> filteredPOIs = session.filter();
            AdvertisementManager.getInstance().updateMarketingAds(filteredPOIs);
        }
        filterChangedListener = new EventListener<FilterChangedEvent>() {
                    @Override
                    public void onEvent(FilterChangedEvent event) {
                        if (session == null) {
                            return;
                        }
                        List<PoiItem> filteredPOIs = session.filter();
                        AdvertisementManager.getInstance().updateMarketingAds(filteredPOIs);
                    }
                };
        RouteController.getInstance().addListener(FilterChangedEvent.class, filterChangedListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        List listeners = RouteController.getInstance().listeners.get(FilterChangedEvent.class);
        if (listeners != null) {
            listeners.remove(filterChangedListener);
        }
    }

    /**
     * The route layout is shown only when the offline graph is ready and a route area contains the
     * start point (base point, else last known location).
     */
    public final void updateCalcRouteButton() {
        Button calcRoute = this.calcRouteButton;
        if (calcRoute == null || calcRouteLayout == null) {
            return;
        }
        calcRoute.setVisibility(View.GONE);
        boolean appReady = GraphHopperHelper.getInstance().isReady();
        LatLng start = AppData.getInstance().getDistanceLocation();
        if (start == null) {
            start = AppState.instance.getLastKnownLocation();
        }
        boolean areaExists = start != null && findRouteArea(start) != null;
        if (appReady && areaExists) {
            calcRouteLayout.setVisibility(View.VISIBLE);
        } else {
            calcRouteLayout.setVisibility(View.GONE);

            // On small English portrait screens, hiding the route
            // button widens the padding of the others to 1.4 times the base.
            if (AGActionBarActivity.screenSizeClass == 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                    AppPreferences.instance.getCurrentLanguage().toLowerCase().equals("en")) {
                Resources r = getResources();
                int hSpace = (int) r.getDimension(R.dimen.map_btb_left_right_pad);
                int vSpace = (int) r.getDimension(R.dimen.map_btb_top_bottom_pad);
                // With no tours for the destination, the tours entry is hidden and the wider
                // alternate padding is used; the remaining entries are padded at 1.4 times that
                // base, so 20 px becomes 28 px.
                if (AppData.getInstance().getDestination().getRoutes().isEmpty()) {
                    hSpace = (int) r.getDimension(R.dimen.map_btb_left_right_pad_2);
                    routesLayout.setVisibility(View.GONE);
                }
                LinearLayout serviceLayout = (LinearLayout) findViewById(R.id.bottom_toolbar_services_LL);
                int pad = (int) (hSpace * 1.4f);
                routesLayout.setPadding(pad, vSpace, pad, vSpace);
                serviceLayout.setPadding(pad, vSpace, pad, vSpace);
                favoritesLayout.setPadding(pad, vSpace, pad, vSpace);
                helpLayout.setPadding(pad, vSpace, pad, vSpace);
            }
        }
    }

    public void refreshPois() {
        showPois(displayedPois, false);
    }

    public void searchWord(View view) {
        FilterViewFast filter = this.filterView;
        Log.d("FilterView", "searchWordApplied: ");
        filter.applyFilter();
    }

    /**
     * Redraws markers for the given POIs, plus favorites in favorites mode, the base point and a
     * located hotel. Icons depend on selection, base point and favorites mode, and only list POIs
     * other than the base and the hotel may cluster. With asyncLoad false, markers are added at
     * once with route-end, route and transport markers. With true, the map is not cleared and
     * markers are collected and posted to the main looper through MarkersUpdateTask. A null list
     * does nothing.
     */
    public final void showPois(List<PoiItem> pois, boolean asyncLoad) {
        if (pois == null) {
            return;
        }
        hasSpecialPois = false;
        for (PoiItem p : pois) {
            if (PoiMarkers.hasTagIcon(p)) {
                hasSpecialPois = true;
                break;
            }
        }
        PoiItem distancePoi = AppData.getInstance().getDistancePoi();
        if (!asyncLoad) {
            mapView.clearMarkers();
        }
        List<Marker> markers = new ArrayList<>();
        List<PoiItem> poisToShow;
        if (!AppData.getInstance().isFavoritesMode()) {
            poisToShow = new ArrayList<>(pois);
        } else {
            // A set merges favorites that are also in the list, by PoiItem equality, so each POI
            // is drawn once.
            Set<PoiItem> allPois = new HashSet<>(pois);
            allPois.addAll(FavoritesHelper.getFavoritePois().values());
            poisToShow = new ArrayList<>(allPois);
        }
        if (distancePoi != null
                && !poisToShow.contains(distancePoi)) {
            poisToShow.add(distancePoi);
        }

        // The hotel counts as located when either coordinate is at least 0.0001 away from 0;
        // (0.00005, 0.00003) is treated as missing and not drawn.
        if (AppPreferences.instance.getHotelId() != null) {
            PoiItem homePoi = new PoiItem(AppData.getInstance().getHotelPoi());
            boolean isLocated;

            try {
                double lat = homePoi.latLng.getLat();
                double lng = homePoi.latLng.getLng();
                isLocated = !(Math.abs(lat - 0.0) < 0.0001)
                        || !(Math.abs(lng - 0.0) < 0.0001);
            } catch (Exception ex) {
                isLocated = false;
            }

            if (!poisToShow.contains(homePoi) && isLocated) {
                poisToShow.add(homePoi);
            }
        }

        for (PoiItem poi : poisToShow) {
            // Null entries and POIs not meant for the map are skipped.
            if (poi == null || !poi.isShowOnMap()) {
                continue;
            }
            boolean isDistancePoi =
                    distancePoi != null
                            && distancePoi.getId().equals(poi.getId());
            boolean isMapPoi = nodePois.contains(poi);
            Drawable markerDrawable;
            if (poi.getId().equals(selectedPoiId)) {
                if (isDistancePoi) {
                    markerDrawable = getResources().getDrawable(
                            R.drawable.ic_map_base_point_selected_wrapper);
                } else if (AppData.getInstance().isFavoritesMode() && !isMapPoi && !poi.getId()
                        .equals("hotel_location")) {
                    markerDrawable = getResources().getDrawable(
                            R.drawable.favorites_48_selected);
                } else {
                    markerDrawable = ResourceProvider.getInstance()
                            .provideDrawableSignForMarker(poi, this, 2);
                }
            } else {
                if (isDistancePoi) {
                    markerDrawable = getResources().getDrawable(
                            R.drawable.ic_map_base_point_wrapper);
                } else if (AppData.getInstance().isFavoritesMode() && !isMapPoi && !poi.getId()
                        .equals("hotel_location")) {
                    markerDrawable = getResources().getDrawable(
                            R.drawable.favorites_48);
                } else {
                    markerDrawable =
                            getPoiMarkerDrawable(poi);
                }
            }
            Marker marker = new Marker(poi.latLng);
            marker.setAnchor(new PointF(0f, 0f));
            marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
            marker.setMarker(markerDrawable);
            // The base POI and the hotel never cluster, and only POIs from nodePois can. When
            // clusterable is set, a POI also needs PoiMarkers.hasTagIcon to return true.
            if (clusterable) {
                marker.setClusterable(!isDistancePoi && isMapPoi
                        && !poi.getId().equals("hotel_location") && PoiMarkers.hasTagIcon(poi));
            } else {
                marker.setClusterable(!isDistancePoi && isMapPoi
                        && !poi.getId().equals("hotel_location"));
            }
            marker.setRelatedObject(poi);
            // The new marker for the selected POI becomes selectedMarker, so selectMarker can
            // later restore its icon.
            if (poi.getId().equals(selectedPoiId)) {
                selectedMarker = marker;
            }
            if (asyncLoad) {
                markers.add(marker);
                continue;
            }
            mapView.addMarker(marker);
        }

        // The red end marker is redrawn when a pending restore asks for it, or when route mode is
        // active with a base point and no selector pending.
        boolean setRouteEndPoint = this.routeEndLocation != null
                && AppData.getInstance().isSettingRoute()
                && AppData.getInstance().getPositionSelector() == null
                && AppData.getInstance().getDistancePoi() != null;
        if ((this.routeEndLocation != null && this.routeEndMarkerPending.get())
                || setRouteEndPoint) {
            this.routeEndMarkerPending = new AtomicBoolean(false);
            if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
                mapView.removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
                AppData.getInstance().setCalculatedRouteEndMarker(null);
            }

            Marker endMarker = new Marker(routeEndLocation);
            Bitmap sourceMarker = ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.redpinshadowed)).getBitmap();
            int selectedMarkerSize =
                    (int) getResources().getDimension(R.dimen.map_marker_selected_size);
            Bitmap bitmap = Bitmap.createScaledBitmap(sourceMarker, selectedMarkerSize,
                    sourceMarker.getHeight() * selectedMarkerSize / sourceMarker.getWidth(), false);
            endMarker.setAnchor(new PointF(0f, 0f));
            endMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
            endMarker.setMarker(new BitmapDrawable(getResources(), bitmap));
            AppData.getInstance().setCalculatedRouteEndMarker(endMarker);
            if (asyncLoad) {
                markers.add(endMarker);
            } else {
                mapView.addMarker(endMarker);
            }
        }

        UserRoute editedUserRoute = AppData.getInstance().getEditedUserRoute();
        if (asyncLoad) {
            // A route being edited shows its editor markers; otherwise a selected tour above id 0
            // re-adds its start and end markers, which clearMarkers removed.
            if (editedUserRoute != null) {
                markers.addAll(routeEditor.getMarkers());
            } else if (AppData.getInstance().getSelectedRouteId() > 0) {
                markers.add(AppData.getInstance().getStartPoint());
                markers.add(AppData.getInstance().getEndPoint());
            }

            new Handler(Looper.getMainLooper()).post(new MarkersUpdateTask(this, markers));
        } else {
            if (editedUserRoute != null) {
                for (Marker marker : routeEditor.getMarkers()) {
                    mapView.addMarker(marker);
                }
            } else if (AppData.getInstance().getSelectedRouteId() > 0) {
                mapView.addMarker(AppData.getInstance().getStartPoint());
                mapView.addMarker(AppData.getInstance().getEndPoint());
            }
            // Transport overlays are re-added because clearing markers at the start also removed
            // their markers.
            drawTransportOverlays();
            mapView.invalidate();
        }
    }

    /**
     * The GPS button icon reflects the tracking mode: follow, follow with bearing, or plain for
     * any other mode.
     */
    public void updateGpsButton() {
        if (this.followMeButton == null) {
            return;
        }
        TrackingMode mode = mapView.getUserLocationTrackingMode();
        int drawable = R.drawable.ic_toolbar_gps;
        if (mode == TrackingMode.FOLLOW) {
            drawable = R.drawable.ic_toolbar_gps_follow;
        } else if (mode == TrackingMode.FOLLOW_BEARING) {
            drawable = R.drawable.ic_toolbar_gps_bearing;
        }
        followMeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawable), null, null);
        followMeButton.setText(R.string.my_position);
    }

    /**
     * Draws every leg of the current itinerary as its own overlay in its mode's colour, after
     * removing the previous trip's overlays and markers. When a current leg is chosen, other legs
     * are drawn at alpha 100. Each leg gets markers at its from and to stops, and non-walking legs
     * also get small markers at every geometry point.
     */
    public void drawTransportLegs() {
        for (MapLayerData layer : AppData.getInstance().getTransportPaths()) {
            mapView.removeOverlay(layer);
        }
        AppData.getInstance().getTransportPaths().clear();
        for (Marker marker : AppData.getInstance().getTransportMarkers()) {
            mapView.removeMarker(marker);
        }
        AppData.getInstance().getTransportMarkers().clear();

        if (AppData.getInstance().getCurrentItinerary() == null) {
            return;
        }

        for (com.cyrotia.audioguide.data.transport.Leg leg : AppData.getInstance().getCurrentItinerary().getLegs()) {
            Paint linePaint = new Paint();
            linePaint.setColor(TransportUtils.getModeColor(this, leg));
            if (AppData.getInstance().getCurrentLeg() != null
                    && !AppData.getInstance().getCurrentLeg().equals(leg)) {
                linePaint.setAlpha(100);
            }
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(10.0f);
            linePaint.setStrokeCap(Paint.Cap.ROUND);

            ArrayList<LatLng> coords = new ArrayList<>();
            if (leg.getFrom() != null) {
                coords.add(new LatLng(leg.getFrom().getLat(), leg.getFrom().getLon()));
                AppData.getInstance().getTransportMarkers().add(createMarker(leg.getFrom().getLat(),
                        leg.getFrom().getLon(), false));
            }
            boolean isWalk = "WALK".equals(leg.getMode());
            String geometry = leg.getLegGeometry().getPoints();
            List<LatLng> points;
            if (geometry != null && !geometry.isEmpty()) {
                // "POINTS" geometry lists "lng lat" pairs separated by ";": "POINTS11.07
                // 49.45;11.08 49.46" gives (49.45, 11.07) and (49.46, 11.08). Pairs that fail to
                // parse are skipped.
                if (geometry.startsWith("POINTS")) {
                    geometry = geometry.substring(6);
                    points = new ArrayList<>();
                    String[] pointsStrs = geometry.split(";");
                    for (String pointsStr : pointsStrs) {
                        try {
                            String[] latLng = pointsStr.split(" ");
                            double lat = Double.parseDouble(latLng[1]);
                            double lng = Double.parseDouble(latLng[0]);
                            points.add(new LatLng(lat, lng));
                        } catch (Exception ex) {
                            ex.toString();
                        }
                    }
                } else {
                    // Encoded polyline with 1e-5 precision
                    int len = geometry.length();
                    int index = 0;
                    int lat = 0;
                    int lng = 0;

                    points = new ArrayList<>();

                    // Each character minus 64 adds a chunk, shifted 5 more bits each time, to a
                    // value that starts at 1; a chunk below 31 ends the value. An odd value gives
                    // the negated half, an even value the half, and the halves add up as deltas.
                    // Example: '?' gives -1, so the value is 0 and the delta 0; 'A' gives 1, value
                    // 2, delta +1, which is 1e-5 degrees.
                    while (index < len) {
                        int shift = 0;
                        int result = 1;
                        while (true) {
                            int c = geometry.charAt(index++) - 63 - 1;
                            result += c << shift;
                            shift += 5;
                            if (c < 0x1f) {
                                break;
                            }
                        }
                        lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

                        shift = 0;
                        result = 1;
                        while (true) {
                            int c = geometry.charAt(index++) - 63 - 1;
                            result += c << shift;
                            shift += 5;
                            if (c < 0x1f) {
                                break;
                            }
                        }
                        lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

                        points.add(new LatLng((double) lat * 1e-5, (double) lng * 1e-5));
                    }
                }
            } else {
                points = new ArrayList<>();
            }

            for (LatLng point : points) {
                coords.add(point);
                if (!isWalk) {
                    AppData.getInstance().getTransportMarkers().add(createMarker(point.getLat(),
                            point.getLng(), true));
                }
            }

            if (leg.getTo() != null) {
                coords.add(new LatLng(leg.getTo().getLat(), leg.getTo().getLon()));
                AppData.getInstance().getTransportMarkers().add(createMarker(leg.getTo().getLat(),
                        leg.getTo().getLon(), false));
            }
            MapLayerData layer = new MapLayerData();
            layer.points = coords;
            layer.paint = linePaint;
            layer.mode = leg.getMode();
            AppData.getInstance().getTransportPaths().add(layer);
            mapView.addOverlay(layer);
        }

        mapView.invalidate();
    }

    /**
     * Appends to the list the markers are drawn from; nothing is redrawn until showPois runs.
     */
    public void addPois(Collection<PoiItem> pois) {
        displayedPois.addAll(pois);
    }

    /**
     * True when p1 exists and lies below 15000 in GeoUtils.distance units from p2; p2 must not be
     * null.
     */
    public final boolean isWithinDistance(LatLng p1, LatLng p2) {
        return p1 != null && GeoUtils.distance(p1.getLat(), p1.getLng(), p2.getLat(), p2.getLng()) < 15000.0;
    }

    /**
     * Built once per activity; a list that is already filled is kept. The order below is the tour
     * order: filter, my position, zoom out, zoom in, tours, route, favorites.
     */
    public final void initHelpSteps() {
        List<HelpStep> steps = this.helpSteps;
        if (steps != null && !steps.isEmpty()) {
            return;
        }
        (this.helpSteps = new ArrayList<>()).add(new HelpStep(R.id.searchLL, 28, 28, 38,
                new int[][]{{0, 1}, {0, 2}, {0, 2}},
                R.string.geo_map_filter_help_title,
                R.string.geo_map_filter_help_text));
        this.helpSteps.add(new HelpStep(R.id.toolbar_button_followme, 28, 30, 48,
                new int[][]{{0, 2}, {0, 6}, {0, 2}},
                R.string.geo_map_my_position_help_title,
                R.string.geo_map_my_position_help_text));
        this.helpSteps.add(new HelpStep(R.id.zoomControls2_out, 18, 18, 28,
                new int[][]{{0, 0}, {0, 0}, {0, 0}},
                R.string.geo_map_zoom_help_title,
                R.string.geo_map_zoom_help_text));
        this.helpSteps.add(new HelpStep(R.id.zoomControls2_in, 18, 18, 28,
                new int[][]{{0, 0}, {0, 0}, {0, 0}},
                R.string.geo_map_zoom_help_title,
                R.string.geo_map_zoom_help_text));
        this.helpSteps.add(new HelpStep(R.id.bottom_toolbar_routes_LL, 28, 28, 38,
                new int[][]{{0, 5}, {0, 6}, {0, 3}},
                R.string.geo_map_tours_help_title,
                R.string.geo_map_tours_help_text));
        this.helpSteps.add(new HelpStep(R.id.bottom_toolbar_calc_route_LL, 28, 28, 42,
                new int[][]{{0, 5}, {0, 5}, {0, 6}},
                R.string.geo_map_route_help_title,
                R.string.geo_map_route_help_text));
        this.helpSteps.add(new HelpStep(R.id.bottom_toolbar_favorites_LL, 30, 30, 42,
                new int[][]{{0, 0}, {0, 0}, {0, 0}},
                R.string.geo_map_favorites_help_title,
                R.string.geo_map_favorites_help_text));
    }

    /**
     * Picks a route-finding area. With a current subdestination, it takes the first area whose id
     * contains that node's destination id. Without one, it takes the first area containing start,
     * falling back to the first area in the map's iteration order. The box is returned only when
     * it contains start, otherwise null, as it is when no areas are defined.
     */
    public final com.cyrotia.mtg.model.mobile.BoundingBox findRouteArea(LatLng start) {
        if (AppData.getInstance().getContainer().mapArea != null
                && AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() != null) {
            String subdestinationId = AppData.getInstance().getCurrentSubdestinationId();
            com.cyrotia.mtg.model.mobile.BoundingBox box = null;
            if (subdestinationId != null && !subdestinationId.isEmpty()) {
                Map<String, com.cyrotia.mtg.model.mobile.BoundingBox> areas = AppData.getInstance()
                        .getContainer().mapArea.getRouteFindingAreas();
                Node node = AppData.getInstance().getNodeById(subdestinationId);
                if (node != null && node.getLocation() != null && node.getLocation().getDestinationId() != null) {
                    for (String areaId : areas.keySet()) {
                        if (areaId.contains(node.getLocation().getDestinationId())) {
                            box = areas.get(areaId);
                            break;
                        }
                    }
                }
            } else {
                for (com.cyrotia.mtg.model.mobile.BoundingBox boundingBox : AppData.getInstance().getContainer().mapArea
                        .getRouteFindingAreas().values()) {
                    if (start != null && new BoundingBox(boundingBox).contains(start)) {
                        box = boundingBox;
                        break;
                    }
                }
                if (box == null && !AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().isEmpty()) {
                    box = (com.cyrotia.mtg.model.mobile.BoundingBox) AppData.getInstance().getContainer().mapArea
                            .getRouteFindingAreas().values().toArray()[0];
                }
            }
            if (box == null) {
                return null;
            }
            if (new BoundingBox(box).contains(start)) {
                return box;
            }
        }
        return null;
    }

    /**
     * Keeps list order and duplicates, one id per POI.
     */
    public final List<String> toIds(List<PoiItem> poiList) {
        ArrayList<String> ids = new ArrayList<>();
        for (PoiItem poi : poiList) {
            ids.add(poi.getId());
        }
        return ids;
    }

    /**
     * A cached photo marker is preferred; otherwise PoiMarkers draws one, styled according to
     * hasSpecialPois.
     */
    public final Drawable getPoiMarkerDrawable(PoiItem poi) {
        Drawable mapPhotoMarker = AppData.getInstance().getPhotoFromCache(poi);
        if (mapPhotoMarker == null) {
            return PoiMarkers.markerDrawable(this, poi, false, hasSpecialPois);
        }
        return mapPhotoMarker;
    }

    /**
     * The selected route point uses the small drawable and the unselected one the regular
     * drawable.
     */
    public final Drawable getRoutePointDrawable(boolean selected) {
        return getResources().getDrawable(selected ? R.drawable.ic_route_point_small_wrapper : R.drawable.ic_route_point_wrapper);
    }

    public void hideList() {
        listPanelVisible = false;
        listPanelLayout.setVisibility(View.GONE);
    }

    /**
     * Also resets the my_routes_key extra so the next onStart does not reopen the tours list.
     */
    public void hideToursPanel() {
        toursPanelClosed = true;
        Fragment fragment = mapListFragment;
        if (fragment != null && fragment.getView() != null) {
            mapListFragment.getView().setVisibility(View.GONE);
            getIntent().putExtra("my_routes_key", false);
        }
        updateToursPanel();
    }

    public void hideCalcRouteTip() {
        calcRouteTipText.setVisibility(View.GONE);
    }

    /**
     * Re-adds stored transport overlays, start and end markers and stop markers, but only while
     * transport mode is on.
     */
    public final void drawTransportOverlays() {
        if (AppData.getInstance().isSettingTransport()) {
            List<MapLayerData> transportPaths = AppData.getInstance().getTransportPaths();
            if (transportPaths != null) {
                for (MapLayerData path : transportPaths) {
                    mapView.addOverlay(path);
                }
                Marker from = AppData.getInstance().getTransportStartMarker();
                Marker to = AppData.getInstance().getTransportEndMarker();
                if (from != null) {
                    mapView.addMarker(from);
                }
                if (to != null) {
                    mapView.addMarker(to);
                }
            }
            List<Marker> markerPoints = AppData.getInstance().getTransportMarkers();
            if (markerPoints != null && !markerPoints.isEmpty()) {
                for (Marker marker : markerPoints) {
                    mapView.addMarker(marker);
                }
            }
        }
    }

    /**
     * Keeps only POIs meant for the map, in their original order; an empty list gives an empty
     * result.
     */
    public final List<PoiItem> filterPoisWithLocation(List<PoiItem> pois) {
        ArrayList<PoiItem> poiList = new ArrayList<>();
        for (PoiItem poi : pois) {
            if (poi.isShowOnMap()) {
                poiList.add(poi);
            }
        }
        return poiList;
    }

    /**
     * After confirmation the POI becomes the base point. Route mode is left because its route
     * started from the old base, and the markers are redrawn with the base icon.
     */
    public void confirmSetBasePoint(final PoiItem poiItem) {
        AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(editPanel.getContext(), "",
                getResources().getString(R.string.base_point_dialog_set),
                editPanel.getContext().getString(R.string.going_on),
                editPanel.getContext().getString(R.string.text_button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppData.getInstance().setDistancePoi(poiItem);
                        disableRouteMode();
                        updateCalcRouteButton();
                        refreshPois();
                    }
                },
                null,
                R.layout.alert_dialog_planning).show();
    }

    /**
     * Replaces the list without redrawing; callers run showPois when they need the change to
     * appear.
     */
    public void setDisplayedPois(List<PoiItem> pois) {
        this.displayedPois = pois;
    }

    public void hideSettings(View view) {
        this.popupMenu.popupWindow.dismiss();
    }

    /**
     * Offers the system location settings, whose result runs initMap through
     * locationSettingsLauncher, or continues without them. A ticked checkbox stores hideGPSDialog
     * so onCreate skips this dialog next time.
     */
    public final void showLocationSettingsDialog(final Bundle savedInstanceState) {
        // The state bundle is kept in savedState as well as in the callbacks below.
        savedState = savedInstanceState;
        final Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, "",
                getString(R.string.gps_off_notification_2),
                getString(R.string.menu_action_settings),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        locationSettingsLauncher.launch(intent, null);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        initMap(savedInstanceState);
                    }
                },
                R.layout.alert_dialog_checkbox);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_check_box);
                if (checkBox != null && checkBox.isChecked()) {
                    AppPreferences.instance.preferences.edit().putString("hideGPSDialog", "true").commit();
                }
            }
        });
        dialog.show();
    }

    public void showTip(int resId) {
        calcRouteTipText.setText(resId);
        calcRouteTipText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Favorites mode and the route end point go into the bundle; the selected marker goes to
        // AppData because the bundle cannot carry it.
        outState.putBoolean("isFavoritesMode", AppData.getInstance().isFavoritesMode());
        AppData.getInstance().setSelectedMarker(selectedMarker != null ? selectedMarker : null);
        LatLng endLocation = this.routeEndLocation;
        if (endLocation != null) {
            outState.putDouble("selPosLat", endLocation.getLat());
            outState.putDouble("selPosLng", this.routeEndLocation.getLng());
        }
    }

    /**
     * Cancels the previous toast so only one shows, then shows the text in the custom toast layout
     * at the given gravity with no offset.
     */
    public void showToast(String s, int gravity, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, s, duration);
        toast.setGravity(gravity, 0, 0);
        getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.toast_1, null);
        TextView text = (TextView) toastView.findViewById(R.id.toast1);
        text.setText(s);
        toast.setView(toastView);
        toast.show();
    }

    public void showPoiList(List<PoiItem> pois) {
        showPois(pois, false);
    }

    @Override
    public void showOnMap(View view) {
        onBackPressed();
    }

    /**
     * Drops any queued rebuild from the old handler, binds a handler to markerThread's looper,
     * clears the map and queues a fresh asynchronous rebuild. markerThread must already be
     * started, which initMap does first.
     */
    public final void restartMarkerUpdate() {
        markerHandler.removeCallbacks(updateMarkersTask);
        markerHandler = new Handler(markerThread.getLooper());
        mapView.clearMarkers();
        markerHandler.post(updateMarkersTask);
    }

    /**
     * The open panel shows a close icon with 1, 2 or 3 dp padding for screen classes 0, 1 and 2;
     * closed, the padding is 0. Class 1 at density 2 gives 4 px.
     */
    public final void updateToursPanel() {
        routesText.setText(toursPanelClosed ? R.string.map_tours : R.string.route_button_cancel);
        float padDp = 1f;
        if (AGActionBarActivity.screenSizeClass == 1) {
            padDp = 2f;
        } else if (AGActionBarActivity.screenSizeClass == 2) {
            padDp = 3f;
        }
        int pad = (int) ((toursPanelClosed ? 0f : padDp) * AGActionBarActivity.displayMetrics.density);
        routesIcon.setPadding(pad, pad, pad, 0);
        routesIcon.setImageDrawable(getResources().getDrawable(
                toursPanelClosed ? R.drawable.tours : R.drawable.menu_close_icon));
    }

    public final void updateTransportButton() {
        if (transportButton == null) {
            return;
        }
        // Only the default label is updated; while the button shows the cancel text of transport
        // mode, its state is left alone.
        if (!getString(R.string.transport_title).equals(transportButton.getText())) {
            return;
        }
        // Online, the button is shown when the map area offers online transport. Offline with
        // offline transport, it is shown at full opacity when the graph is ready and at half
        // opacity otherwise. Every other case disables and hides it.
        if (AppState.isOnline()) {
            if (AppData.getInstance().getContainer().mapArea.isOnlineTransport()) {
                transportButton.setEnabled(true);
                transportButton.setAlpha(1.0f);
                transportButton.setVisibility(View.VISIBLE);
                return;
            }
        } else if (AppData.getInstance().getContainer().mapArea.isOfflineTransport()) {
            transportButton.setVisibility(View.VISIBLE);
            if (GraphHopperHelper.getInstance().isReady()) {
                transportButton.setEnabled(true);
                transportButton.setAlpha(1.0f);
                return;
            }
            transportButton.setAlpha(0.5f);
            return;
        }
        transportButton.setEnabled(false);
        transportButton.setAlpha(0.5f);
        transportButton.setVisibility(View.GONE);
    }
}
