/*
 * Map screen that shows pois, routes, user favorites, planning-journal markers and a computed
 * walking route on a RouteMapFragment, with a RouteListFragment for picking routes. onCreate
 * inflates the layout, derives a size class from the screen size in dp, and either creates the two
 * fragments or finds them by tag after a restore; it also picks the initial route. Each onStart
 * wires the toolbar buttons, flushes the journal and marker drawings that AppData has queued, and
 * starts a repeating location check. While no single poi is focused, onStart also registers for
 * map-action and filter events, and onStop undoes both. Modes such as favorites, route setting and
 * the edited user route live in the AppData singleton, so they outlast a restart of the activity.
 * Map point picking goes through a one-shot MarkerFilter stored as AppData's position selector,
 * which clears itself when called.
 */
package com.cyrotia.audioguide.ui.activities;

import android.graphics.PointF;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.MarkerMapData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.RouteMapData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Event;
import com.cyrotia.audioguide.data.crowds.CrowdsHelper;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperDataLoadedListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.JournalPlaybackActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.audioguide.ui.components.ArrowPanel;
import com.cyrotia.audioguide.ui.components.RouteEditorPanel;
import com.cyrotia.audioguide.ui.components.hotels.EditPanel;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import app.slideshow.PoiListAdapter;
import app.bus.NavigationEngine;
import app.bus.PoiFilterRegistry.FilterSession;
import app.bus.RouteController;
import app.database.RequestItem;
import app.database.RequestManager;
import app.event.Event2;
import app.event.EventListener;
import app.event.RouteEvent;
import app.events.MuteChangedEvent;
import dialogs.AlertDialogBuilder;
import androidx.core.graphics.drawable.DrawableCompat;
import events.AdEvent;
import events.FilterChangedEvent;
import events.HumanEvent;
import events.LocationEvent;
import events.MapActionEvent;
import events.MusicEvent;
import events.PoiEvent;
import app.guide.LocationPoint;
import app.guide.MapItem;
import app.guide.PoiItem;
import app.guide.RouteInfo;
import app.ui.handlers.ActivityHolder;
import app.ui.handlers.MarkerFilter;
import app.ui.handlers.PlaceClickListener;
import app.ui.handlers.RouteListFragment;
import app.ui.handlers.RouteMapFragment;
import audio.playback.PoiPlayer;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.transport.MapLayerData;
import app.transport.RequestType;
import app.transport.ZoomListener;
import app.media.GeneralUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Fields used here but not declared in this class are inherited: panelHolder, poiList, poiAdapter,
 * arrowPanel, audioPanel, panelState, routeListener, muteChangedListener, clickAnimation and
 * updatePlayButton. The class registers itself as the listener for FilterChangedEvent and gets
 * route choices through onValueChosen.
 */
public class RouteActivity extends PlaybackControls implements EventListener, ViewTextCallback {

    public static final int DEFAULT_ID = 0;
    /**
     * The route AppData reports as selected, re-read in onCreate, onStart and onValueChosen. Only
     * a RouteInfo gets a new NavigationEngine; any other MapItem goes to RouteController.setRoute.
     */
    public MapItem selectedRoute;
    /**
     * Taken from the no_filter extra. It is forced to true when a poiList extra supplies an
     * explicit set of poi ids.
     */
    public boolean noFilter;
    /**
     * True when the search_item extra is set. In that case onCreate leaves AppData's
     * force-online-map flag as it is instead of clearing it.
     */
    public boolean fromSearch;
    /**
     * Set by the orientation listener while audio is playing, so that onPause does not dispatch
     * MusicEvent(false). onResume clears it again.
     */
    public boolean autoPauseSuppressed;
    /** True when a subclass runs this onCreate (HotelInfoRouteActivity sets it first). */
    public boolean initFromSubclass;
    /**
     * Poi ids from the poiList extra. When present, the map fragment gets exactly those pois and
     * the search button is hidden.
     */
    public List<String> poiIds;

    /**
     * Enabled in onCreate only if the device can detect orientation, and disabled in onDestroy.
     */
    public OrientationEventListener orientationListener;

    public ImageView compassView;

    public Button followMeButton;

    public Button searchButton;

    public Button calcRouteButton;

    public Button crowdsButton;

    public Button favoritesButton;

    public Button routesButton;

    public RouteEditorPanel routeEditorPanel;

    /**
     * Created and added under the tag mapFragmentTag on first creation, and found by that tag
     * after a restore. Most methods here use it without a null check, so it must be set before
     * onStart runs.
     */
    public RouteMapFragment mapFragment;

    /**
     * Retained across configuration changes and found by the tag mapListFragmentTag after a
     * restore. Code that uses it checks it for null first.
     */
    public RouteListFragment mapListFragment;

    /**
     * Whether the route list panel is hidden. It drives the text and icon of routesButton and is
     * saved under isRoutesHidden.
     */
    public boolean routesHidden = true;

    public TextView calcRouteTipText;

    public Handler handler;

    /**
     * Id of the single poi the screen was opened for, from the poiId extra. While it is set,
     * filter events do not replace the poi list, tapped pois are not bound to the panel, event
     * listeners are not registered in onStart, and onPause does not pause audio.
     */
    public String curiousPoiId;

    /**
     * Last coordinates added to the edited user route through the add-point selector in onStart.
     */
    public double selectedLat;

    public double selectedLng;

    public EditPanel editPanel;

    /**
     * Recomputed on every run of locationCheckTask. It stays true unless location is enabled and
     * the last location lies inside the first map area's bounding box.
     */
    public boolean outsideRouteArea = true;

    public FloatingActionButton addFavoriteButton;

    public CardView poiPicCardView;
    public ImageView poiPicImageView;
    public TextView poiPicTextView;
    public LinearLayout iconsPanel1;
    public LinearLayout iconsPanel2;

    /**
     * Takes the value 0, 1 or 2, derived in onCreate from the screen size in dp. Both sides must
     * be at least 500 dp for 1 and at least 800 dp for 2; for example, 600 x 960 dp gives 1 and
     * 411 x 731 dp gives 0. It drives the content padding, the size of the arrow panel and the
     * text size of the picture caption.
     */
    public int sizeClass = 0;
    /**
     * Padded in onStart according to sizeClass, but only when it is not null.
     */
    public LinearLayout contentLayout;

    // Registered in onCreate and removed in onDestroy; nothing here reacts to these events.
    public EventListener<AdEvent> adListener = new EventListener<AdEvent>() {
        @Override
        public void onEvent(AdEvent e) {
        }
    };
    public EventListener<PoiEvent> poiListener = new EventListener<PoiEvent>() {
        @Override
        public void onEvent(PoiEvent e) {
        }
    };

    /**
     * Set to true only when the map_clustering_key extra is true.
     */
    public boolean clusteringEnabled = false;

    /**
     * Set by hideSearchButton and carried through onSaveInstanceState, so a restored activity
     * hides the search button again.
     */
    public boolean hideExcessiveButtons;

    /**
     * Collects every marker that loadPlanningJournals puts on the map.
     */
    public List<Marker> routeMarkers = new ArrayList<>();

    public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Requests the journals of the current destination and, when the reply arrives, pins a tinted
     * marker for each tracker of every non-faw journal. A tracker whose object id is a known poi
     * id gets a plain pin at that poi. Otherwise a titled bitmap marker is drawn at the
     * coordinates of the faw tracker whose time matches the id. Nothing happens unless planning
     * points are enabled.
     */
    public void loadPlanningJournals() {
        if (!AppData.getInstance().isPlanningPointsEnabled()) return;
        // A Handler bound to the main looper runs handleMessage on the UI thread, which the view
        // inflation and map marker calls below require.
        Handler get_journals_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int data_type = msg.what;
                RequestItem r_item = ((RequestItem) msg.obj);
                Journal hotel_journal = null;
                // Only GETJOURNALS replies that carry a data box are handled; any other reply is
                // ignored. Boxes without a journal are dropped while the list is built.
                if (data_type == RequestType.GETJOURNALS.id &&
                        r_item != null &&
                        r_item.dataBox != null) {
                    ArrayList<Journal> journalsList = new ArrayList<>();
                    if (r_item.dataBox.getObjects() != null && r_item.dataBox.getObjects().size() > 0) {
                        for (ObjBox box : r_item.dataBox.getObjects()) {
                            if (box.getJournal() != null) {
                                journalsList.add(box.getJournal());
                            }
                        }
                    }
                    // the "faw" journal holds the trackers that other journals refer to by time
                    for (Journal journal : journalsList) {
                        if (journal.getTitle().equals("faw")) {
                            hotel_journal = journal;
                            break;
                        }
                    }
                    for (Journal journal : journalsList) {
                        if (!journal.getTitle().equals("faw")) {
                            for (Tracker tracker : journal.getTrackersList()) {
                                // A non-null result means the tracker's object id names a poi that
                                // AppData knows. In that case the pin goes straight onto the poi's
                                // position.
                                LocationPoint pp = AppData.getInstance().getPoiById(tracker.getObjectId());
                                if (pp != null) {
                                    Drawable poiIcon = RouteActivity.this.getResources().getDrawable(R.drawable.ic_place_24dp);
                                    // The wrapped drawable is the one tinted with route_yellow and
                                    // set on the marker, which is why the result of wrap is
                                    // assigned back to poiIcon.
                                    DrawableCompat.setTint(poiIcon = DrawableCompat.wrap(poiIcon), RouteActivity.this.getResources().getColor(R.color.route_yellow));
                                    Marker tmarker = new Marker(pp.latLng);
                                    tmarker.setAnchor(new PointF(0.0F, 0.0F));
                                    tmarker.setHotspot(Marker.HotspotPlace.LOWER_LEFT_CORNER);
                                    tmarker.setMarker(poiIcon);
                                    routeMarkers.add(tmarker);
                                    RouteActivity.this.mapFragment.mapView.addMarker(tmarker);
                                } else {
                                    String object_id = tracker.getObjectId();
                                    Tracker hotel = null;
                                    if (hotel_journal != null && object_id != null) {
                                        for (Tracker hotelTracker : hotel_journal.getTrackersList()) {
                                            // Matching is done on the string form of the time. For
                                            // example, object id "1500" matches a faw tracker
                                            // whose getTime() is 1500. Null entries in the faw
                                            // list are skipped.
                                            if (hotelTracker != null && object_id.equals("" + hotelTracker.getTime())) {
                                                hotel = hotelTracker;
                                                break;
                                            }
                                        }
                                    }
                                    // A tracker that neither names a poi nor matches a faw tracker
                                    // gets no marker.
                                    if (hotel == null) continue;
                                    Drawable poiIcon = RouteActivity.this.getResources().getDrawable(R.drawable.ic_place_24dp);
                                    DrawableCompat.setTint(poiIcon = DrawableCompat.wrap(poiIcon), RouteActivity.this.getResources().getColor(R.color.route_yellow));
                                    // The titled_marker layout is inflated, measured, laid out and
                                    // snapshotted into a bitmap, because the map marker takes a
                                    // Drawable, not a live View.
                                    LayoutInflater inflater = (LayoutInflater) RouteActivity.this.getApplicationContext()
                                            .getSystemService("layout_inflater");
                                    RelativeLayout markerView = (RelativeLayout) inflater.inflate(R.layout.titled_marker, null);
                                    TextView markerText = (TextView) markerView.findViewById(R.id.marker_text);
                                    ImageView markerImg = (ImageView) markerView.findViewById(com.google.firebase.R.id.icon);
                                    markerText.setTextColor(RouteActivity.this.getResources().getColor(R.color.color_white_true));
                                    if (tracker.getTitle() != null && !tracker.getTitle().isEmpty()) {
                                        // Line breaks in the title become spaces, so the label
                                        // stays on one line inside the marker bitmap.
                                        markerText.setText(tracker.getTitle().replace("\r\n", " ").replace("\n", " "));
                                    } else {
                                        // With no title, the text view is removed from the layout,
                                        // so the bitmap holds only the icon.
                                        markerText.setVisibility(View.GONE);
                                    }
                                    markerImg.setImageDrawable(poiIcon);
                                    markerView.setDrawingCacheEnabled(true);
                                    // Measuring with UNSPECIFIED lets the view take its natural
                                    // size. layout then gives it those bounds before the drawing
                                    // cache is built.
                                    markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                    markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
                                    markerView.buildDrawingCache(true);
                                    // The bitmap is taken from the cache before the cache is
                                    // disabled on the next line.
                                    Bitmap markerBmp = Bitmap.createBitmap(markerView.getDrawingCache());
                                    markerView.setDrawingCacheEnabled(false);
                                    BitmapDrawable markerBd = new BitmapDrawable(RouteActivity.this.getResources(), markerBmp);
                                    Marker tmarker = new Marker(new LatLng(hotel.getLat(), hotel.getLng()));
                                    tmarker.setAnchor(new PointF(0.0F, 0.0F));
                                    tmarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                                    tmarker.setMarker(markerBd);
                                    // The tracker is attached as the related object. The add-point
                                    // selector in onStart reads it and ignores taps on markers
                                    // whose related object is not a PoiItem.
                                    tmarker.setRelatedObject(tracker);
                                    routeMarkers.add(tmarker);
                                    RouteActivity.this.mapFragment.mapView.addMarker(tmarker);
                                }
                            }
                        }
                        // One map redraw per journal, after all of that journal's markers are
                        // added.
                        RouteActivity.this.mapFragment.mapView.invalidate();
                    }
                }
            }
        };
        // The request is keyed by the stored destination id, and the reply is delivered to the
        // handler above.
        RequestManager.request(get_journals_handler, PlanningView.RequestType.GETJOURNALS.id,
                AppPreferences.instance.getDestinationIdOrEmpty());
    }

    /**
     * Switches the map into favorites mode: it records the mode in AppData, activates the toolbar
     * button and shows the add button. It then removes the markers of overridePoiList pois that
     * are not favorites and adds markers for every user-created favorite poi. If the user has
     * neither favorite poi ids nor user favorite pois, a long toast explains the feature. It is
     * called from onStart, onResume, the favorites button and the add-point selector.
     */
    public final void enableFavoritesMode() {
        AppData.getInstance().setFavoritesMode(true);
        favoritesButton.setActivated(true);
        favoritesButton.invalidate();
        addFavoriteButton.setVisibility(View.VISIBLE);

        if(FavoritesHelper.getFavoritePoiIds().isEmpty() && FavoritesHelper.getUserFavoritePois().isEmpty()) {
            Toast.makeText(AGApplication.appContext, R.string.my_favorites_help, Toast.LENGTH_LONG).show();
        }

        // hide all other pois
        if(mapFragment.overridePoiList != null) {
            for(PoiItem item: mapFragment.overridePoiList){
                if(!FavoritesHelper.isFavorite(item.getId())) {
                    mapFragment.removePoiMarker(item.getId());
                }
            }
        }

        // show favorite pois
        List<PoiItem> favs = new ArrayList<>(FavoritesHelper.getUserFavoritePois().values());
        for(PoiItem item : favs) {
            mapFragment.addPoiMarker(mapFragment.mapView, item, false);
        }
        mapFragment.mapView.invalidate();
    }

    /**
     * Undoes enableFavoritesMode: it removes the markers of user favorite pois, re-adds every poi
     * in overridePoiList and resets the edit panel. The add button stays visible while a user
     * route is being edited, because that button also adds route points.
     */
    public void disableFavoritesMode() {
        AppData.getInstance().setFavoritesMode(false);
        favoritesButton.setActivated(false);
        favoritesButton.invalidate();
        mapFragment.mapView.invalidate();

        if(AppData.getInstance().getEditedUserRoute() == null) {
            addFavoriteButton.setVisibility(View.GONE);
        }

        // remove favorite pois
        List<PoiItem> favs = new ArrayList<>(FavoritesHelper.getUserFavoritePois().values());
        for(PoiItem item: favs) {
            mapFragment.removePoiMarker(item.getId());
        }

        // show normal pois
        if(mapFragment.overridePoiList != null) {
            for(PoiItem item : mapFragment.overridePoiList){
                mapFragment.addPoiMarker(mapFragment.mapView, item, false);
            }
        }

        // Hides and resets the edit panel, so no favorite poi's menu stays open after leaving the
        // mode.
        editPanel.hideMenu();
        editPanel.reset();
        mapFragment.mapView.invalidate();
    }

    /**
     * Opens the route editor on a new UserRoute with a random UUID id. Its name is the my_route
     * string followed by the number of saved favorite routes plus one, with no space; with two
     * saved routes the suffix is 3. The editor menu is rebuilt with delete and rename items, and
     * closing the editor runs closeListener, which selects route "0".
     */
    public void createRoute() {
        editPanel.hideMenu();
        editPanel.reset();

        routeEditorPanel.setCloseListener(closeListener);
        showInfoDialog(5000L,  getString(R.string.my_routes_help));
        UserRoute r = new UserRoute();
        r.setId(UUID.randomUUID().toString());
        r.setName(getResources().getString(R.string.my_route) + (FavoritesHelper.getFavoriteRoutes().size() + 1));
        routeEditorPanel.showRoute(r);
        routeEditorPanel.setEditMode(true);
        routeEditorPanel.setVisibility(View.VISIBLE);
        addFavoriteButton.setVisibility(View.VISIBLE);

        // The menu is emptied before items are added, so calling this repeatedly does not stack
        // duplicate entries.
        routeEditorPanel.menuLayout.removeAllViews();
        routeEditorPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeEditorPanel.hideMenu();
                // The dialog text and the yes action both use whatever route AppData reports as
                // edited at click time, not the local r.
                AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(v.getContext(), "",
                            getResources().getString(R.string.is_delete) + " " + AppData.getInstance().getEditedUserRoute().getName(),
                        v.getContext().getString(R.string.answer_yes), v.getContext().getString(R.string.answer_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The route is removed from favorites before the dialog is
                                // dismissed and the editor cleared.
                                FavoritesHelper.removeFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                                dialog.dismiss();
                                routeEditorPanel.clearRoute();
                            }
                        }, null, R.layout.alert_dialog_planning).show();
            }
        });
        routeEditorPanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeEditorPanel.setEditMode(true);
                routeEditorPanel.hideMenu();
            }
        });
    }

    /**
     * Selects the route picked in the route list; data is the route's integer id as text. The text
     * is first looked up among the values of AppData's string-key to integer map to find the route
     * key. If that fails or throws, it falls back to getRoutes().get(Integer.valueOf(data)). It
     * then updates the selection, sets up navigation or clears the editor, redraws the route
     * overlays and fits the map to the route's points.
     */
    @Override
    public void onValueChosen(View v, String data) {
        hideRoutes();
        MapItem r = null;
        try {
            String routeKey = null;
            // Reverse lookup over the map's values. For example, an entry "old" -> 7 matches data
            // "7", and then getRoute("old") is used.
            for (Map.Entry<String, Integer> entry : AppData.getInstance().getRoutesStringIdsToIntegers().entrySet()) {
                if (String.valueOf(entry.getValue()).equals(data)) {
                    routeKey = entry.getKey();
                    break;
                }
            }
            if (routeKey != null)
                r = AppData.getInstance().getRoute(routeKey);
        } catch (Exception e) {
        }
        if (r == null) {
            // Here data must parse as an integer, otherwise Integer.valueOf throws
            // NumberFormatException. A null result means there is no such route and the method
            // returns early.
            r = AppData.getInstance().getRoutes().get(Integer.valueOf(data));
            if (r == null) {
                // no such route id
                return;
            }
        }
        int selectedRouteId = r.getId();
        // A negative id is not stored, so AppData keeps its previous selection. selectedRoute,
        // read back on the next line, can then differ from r.
        if (selectedRouteId >= 0)
            AppData.getInstance().setSelectedRouteId(selectedRouteId);
        selectedRoute = AppData.getInstance().getSelectedRoute();
        // A RouteInfo gets a fresh NavigationEngine that starts in its initialState, the same
        // setup onCreate performs, and the saved route is shown read-only in the editor.
        if (selectedRoute instanceof RouteInfo) {
            RouteController controller = RouteController.getInstance();
            NavigationEngine engine = new NavigationEngine(controller);
            controller.engine = engine;
            engine.route = (RouteInfo) selectedRoute;
            engine.activeListener = engine.initialState;
            showRouteEditor((RouteInfo) AppData.getInstance().getSelectedRoute());
        } else {
            // Any other MapItem is handed to RouteController.setRoute, and the route editor and
            // add button are cleared away.
            RouteController.getInstance().setRoute(selectedRoute);
            routeEditorPanel.clearRoute();
            addFavoriteButton.setVisibility(View.GONE);
        }

        RouteMapFragment fragment = mapFragment;
        // All overlays and the start and end markers are cleared. After that, the selected route's
        // path (light blue, width 3), any calculated route path and its end marker are added back,
        // so only current route drawings remain.
        fragment.mapView.clearOverlays();
        fragment.mapView.removeMarker(AppData.getInstance().getStartPoint());
        fragment.mapView.removeMarker(AppData.getInstance().getEndPoint());
        MapItem currentRoute = AppData.getInstance().getSelectedRoute();
        fragment.route = currentRoute;
        if (currentRoute != null && currentRoute instanceof RouteInfo) {
            fragment.drawRoutePath(fragment.mapView, (RouteInfo) currentRoute,
                    fragment.getResources().getColor(R.color.color_light_blue), 3);
        }
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            fragment.mapView.addOverlay(AppData.getInstance().getCalculatedRoutePath());
        }
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            fragment.mapView.addMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }

        // Builds the bounding box of the route's points, skipping nulls. The ±Integer.MAX_VALUE
        // starting values let the first point set all four bounds. For example, points (49.45,
        // 11.07) and (49.46, 11.08) give the corners (49.45, 11.07) and (49.46, 11.08). If every
        // point is null, the corners keep the starting values.
        if (r instanceof RouteInfo) {
            RouteInfo itemRoute = (RouteInfo) r;
            LatLng[] points = itemRoute.getPoints();
            double maxLat = -Integer.MAX_VALUE;
            double minLat = Integer.MAX_VALUE;
            double maxLng = -Integer.MAX_VALUE;
            double minLng = Integer.MAX_VALUE;
            for (LatLng point : points) {
                if (point == null) continue;
                if (point.getLat() > maxLat) maxLat = point.getLat();
                if (point.getLat() < minLat) minLat = point.getLat();
                if (point.getLng() > maxLng) maxLng = point.getLng();
                if (point.getLng() < minLng) minLng = point.getLng();
            }
            ArrayList<LatLng> corners = new ArrayList<>();
            corners.add(new LatLng(minLat, minLng));
            corners.add(new LatLng(maxLat, maxLng));

            // drawRoute receives only the two corners. Zoom changes it reports are passed on to
            // mapFragment.onZoomChanged, so marker handling follows the new zoom.
            mapFragment.mapView.drawRoute(corners, new ZoomListener() {
                @Override
                public void onZoomChanged(float zoom) {
                    mapFragment.onZoomChanged(zoom);
                }
            });
        }
    }

    /**
     * Handles FilterChangedEvent, the only type onStart registers this object for; the cast relies
     * on that. The poi list is re-filtered unless a single poi is focused. Then, if a user
     * database exists, one Event is saved for each user-tracked poi in the event that has no entry
     * yet in AppData's poi-today-events map, and only when a last location is known.
     */
    @Override
    public void onEvent(Event2 evt) {
        FilterChangedEvent event = (FilterChangedEvent) evt;
        if (curiousPoiId == null) {
            updatePoiList(setRouteFlags(event.filterSession).filter());
        }
        if (UserDb.getInstance(AGApplication.appContext) != null) {
            List<PoiItem> pois = event.pois;
            String[] ids;
            if (pois == null) {
                ids = null;
            } else {
                // Ids are copied out of event.pois. A null list leaves ids null and skips all
                // logging.
                int size = pois.size();
                ids = new String[size];
                for (int i = 0; i < size; i++) {
                    ids[i] = event.pois.get(i).getId();
                }
            }
            if (ids != null) {
                // remember the first visit of each tracked poi today
                for (String id : ids) {
                    // The last location is read again for every id. Without a location, nothing is
                    // saved for that id.
                    LatLng location = AppState.instance.getLastLocation();
                    AppData.getInstance().getPoiById(id).poi.isUserTracking();
                    boolean userTracking = AppData.getInstance().getPoiById(id).poi.isUserTracking();
                    if (location != null && userTracking) {
                        AppData.getInstance().getPoiTodayEvents().containsKey(id);
                        // The event is stamped with the current time in milliseconds and the last
                        // location, saved to UserDb, and put into the map. Later filter events
                        // therefore skip this id.
                        if (!AppData.getInstance().getPoiTodayEvents().containsKey(id)) {
                            Event poiEvent = new Event();
                            poiEvent.setDate(new Date().getTime());
                            poiEvent.setLocation(location);
                            poiEvent.setObjectId(id);
                            UserDb.getInstance(AGApplication.appContext).savePoiEvent(poiEvent);
                            AppData.getInstance().getPoiTodayEvents().put(id, poiEvent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the same session with useExcludedFilter on, and useBlockedFilter on only when repeat
     * poi notification is off. For example, with repeat notifications enabled the result is
     * excluded=true, blocked=false. A null session is returned as null. onEvent always applies
     * these flags; onStart applies them only when the selected route is not a RouteInfo.
     */
    public final FilterSession setRouteFlags(FilterSession filter) {
        if (filter == null) return null;
        filter.useExcludedFilter = false;
        filter.useBlockedFilter = false;

        filter.useExcludedFilter = true;
        if (!AppPreferences.instance.isRepeatPoiNotification())
            filter.useBlockedFilter = true;

        return filter;
    }

    /**
     * Shows a saved route in the editor read-only, with edit mode off, no menu and the add button
     * hidden. Closing the editor runs closeListener.
     */
    public void showRouteEditor(RouteInfo r) {
        editPanel.hideMenu();
        editPanel.reset();

        routeEditorPanel.setCloseListener(closeListener);
        routeEditorPanel.showSavedRoute(r);
        routeEditorPanel.setEditMode(false);
        routeEditorPanel.setShowMenu(false);
        routeEditorPanel.setVisibility(View.VISIBLE);
        addFavoriteButton.setVisibility(View.GONE);

    }

    /**
     * Rebuilds the edit panel menu for one user poi with five actions (move, create route, rename,
     * delete, share), then shows the poi in the panel. The panel menu is emptied first, so only
     * this poi's actions remain.
     */
    public void showPoiMenu(final PoiItem poi) {
        editPanel.hideMenu();
        editPanel.setEditMode(false);

        editPanel.menuLayout.removeAllViews();
        // Moving is handled by ChangeLocationListener, which arms a one-shot position selector for
        // the next picked point.
        editPanel.addMenuItem(R.drawable.ic_fav_move_point_wrapper, R.string.menu_change_location, new ChangeLocationListener(this, poi));
        editPanel.addMenuItem(R.drawable.ic_fav_create_route_wrapper, R.string.menu_create_route, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createRoute starts a new route. It is then seeded with AppData's edited user
                // poi, if there is one, rather than with the captured poi.
                createRoute();
                PoiItem addedPoi = AppData.getInstance().getEditedUserPoi();
                if(addedPoi != null) {
                    routeEditorPanel.addPoint(addedPoi.latLng.getLat(), addedPoi.latLng.getLng(), addedPoi.getId());
                }
            }
        });
        editPanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPanel.hideMenu();
                editPanel.setEditMode(true);

            }
        });

        editPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker is removed and the map redrawn before the poi is removed from
                // favorites; then the panel is hidden and reset.
                mapFragment.removePoiMarker(poi.getId());
                mapFragment.mapView.invalidate();
                FavoritesHelper.removeFavoritePoi(poi);
                editPanel.hideMenu();
                editPanel.reset();
            }
        });

        editPanel.addMenuItem(R.drawable.ic_share_wrapper, R.string.menu_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesHelper.shareFavoritePoi(poi, RouteActivity.this);
                editPanel.hideMenu();
            }
        });

        editPanel.showUserPoi(poi);
    }

    /**
     * Closing the route editor selects route "0" through onValueChosen. That clears the editor
     * whenever route 0 is not a RouteInfo.
     */
    public View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onValueChosen(null, "0");
        }
    };

    /**
     * Dispatches MapActionEvent by type: 0 carries a poi id to select, 1 adjusts the sliding panel
     * to the player state and falls through to 3, 3 refreshes the play button and arrow panel, 2
     * shows the poi list, and 4 opens a slideshow. JournalPlaybackActivity ignores every type.
     * onStop parks this listener in RouteController.savedMapListener.
     */
    public EventListener<MapActionEvent> mapEventListener = new EventListener() {
        @Override
        public void onEvent(Event2 evt) {
            MapActionEvent event = (MapActionEvent) evt;
            if (RouteActivity.this instanceof JournalPlaybackActivity) return;
            switch (event.type) {
                case 0: {
                    // The edited user poi is reset on every type-0 event. Selecting the tapped poi
                    // and binding it to the panel happen only when no single poi is focused.
                    String poiId = event.data;
                    if(AppData.getInstance().getEditedUserPoi() != null) {
                        editPanel.reset();
                    }
                    if (curiousPoiId == null) {
                        RouteActivity.this.mapFragment.selectPoi(poiId, 2);
                        PoiItem poi = AppData.getInstance().getPoiById(poiId);
                        int position = poiAdapter.getPosition(poi);
                        // A panel state queued in panelState takes priority over ANCHORED
                        // and is cleared once showPoi has used it.
                        SlidingUpPanelLayout.PanelState panelState = RouteActivity.this.panelState != null
                                ? RouteActivity.this.panelState : SlidingUpPanelLayout.PanelState.ANCHORED;
                        // The chosen state is stored before bindPoi is called and cleared after
                        // it.
                        RouteActivity.this.panelState = panelState;

                        panelHolder.bindPoi(poi, panelState, false, false);
                        RouteActivity.this.panelState = null;
                    }
                    break;
                }
                case 1:
                    // A free player hides the panel. A playing or paused player collapses it to
                    // collapsedPanelState, which subclasses can override.
                    if (PoiPlayer.instance.isFree()) {
                        panelHolder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    } else if (PoiPlayer.instance.isPlaying() || PoiPlayer.instance.isPaused()) {
                        panelHolder.slidingPanel.setPanelState(collapsedPanelState());
                    }
                    // fall through
                case 3:
                    updatePlayButton();
                    arrowPanel.getState();
                    break;
                case 2:
                    poiList.setVisibility(View.VISIBLE);
                    break;
                case 4: {
                    // Data has the form id:index. For example, "p12:3" opens SlideShowActivity for
                    // poi p12 at image 3. A non-numeric index falls back to 0, and data without a
                    // colon is ignored.
                    String imageData = event.data;
                    if (imageData != null && !imageData.isEmpty()) {
                        String[] params = imageData.split(":");
                        if (params.length < 2) break;
                        String id = params[0];
                        int pos = 0;
                        try {
                            pos = Integer.parseInt(params[1]);
                        } catch (NumberFormatException after) {
                        }
                        Intent slideShowIntent = new Intent(RouteActivity.this, SlideShowActivity.class);
                        slideShowIntent.putExtra("KEY_IMAGEINDEX", pos);
                        slideShowIntent.putExtra("KEY_POI_ID", id);
                        startActivityForResult(slideShowIntent, 0);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Enters route-calculation mode: it sets the flag in AppData, shows the tip and turns the calc
     * button into a cancel button. clearRouteArea runs before showRouteArea, so only one area
     * outline stays on the map.
     */
    public void enableRouteSetting() {
        AppData.getInstance().setSettingRoute(true);
        calcRouteTipText.setVisibility(View.VISIBLE);
        calcRouteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_toolbar_close), null, null);
        calcRouteButton.setText(R.string.route_button_cancel);

        clearRouteArea();
        showRouteArea(null);
    }
    /**
     * Outlines one route-finding area. With a current subdestination, it uses the first area whose
     * key contains that node's destination id. Otherwise it uses the first area containing from
     * (the last location when from is null), and failing that, the first area in the map's
     * iteration order. The outline is stored in AppData, so clearRouteArea can remove it later.
     * Nothing is drawn when the map area, its route-finding areas or a matching box is missing.
     */
    public final void showRouteArea(LatLng from) {
        if (from == null) {
            from = AppState.instance.getLastLocation();
        }
        BoundingBox bb = null;
        if (AppData.getInstance().getContainer().mapArea != null && AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() != null) {
            String currentSubdestId = AppData.getInstance().getCurrentSubdestinationId();
            if (currentSubdestId != null && !currentSubdestId.isEmpty()) {
                Map<String, BoundingBox> map = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas();
                Node node = AppData.getInstance().getNodeById(currentSubdestId);
                if (node != null && node.getLocation() != null && node.getLocation().getDestinationId() != null) {
                    for (String k : map.keySet()) {
                        // A substring match: key "abc_main" matches destination id "abc". When no
                        // key matches, bb stays null and the method returns below.
                        if (k.contains(node.getLocation().getDestinationId())){
                            bb = map.get(k);
                            break;
                        }
                    }
                }
            } else {
                for (BoundingBox b: AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values()) {
                    // The model box is wrapped in the map package's BoundingBox to get contains. A
                    // null from skips the whole search.
                    com.cyrotia.audioguide.data.map.BoundingBox bound = new com.cyrotia.audioguide.data.map.BoundingBox(b);
                    if (from != null && bound.contains(from)) {
                        bb = b;
                        break;
                    }
                }

                if (bb == null && !AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().isEmpty()) {
                    bb = (BoundingBox) AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values().toArray()[0];
                }
            }
            if (bb == null) {
                return;
            }
            // Green stroke of width 8 with no fill, so the area's interior stays visible.
            Paint p = new Paint();
            p.setColor(getResources().getColor(R.color.color_green));
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(8);

            MapLayerData md = new MapLayerData();
            md.paint = p;

            // The five points run north-west, north-east, south-east, south-west and back to
            // north-west; repeating the first point closes the outline.
            LatLng point = new LatLng(bb.getNorth(), bb.getWest());
            md.points.add(point);

            point = new LatLng(bb.getNorth(), bb.getEast());
            md.points.add(point);

            point = new LatLng(bb.getSouth(), bb.getEast());
            md.points.add(point);

            point = new LatLng(bb.getSouth(), bb.getWest());
            md.points.add(point);

            point = new LatLng(bb.getNorth(), bb.getWest());
            md.points.add(point);

            // render the area
            AppData.getInstance().setRouteCalculationArea(md);
            mapFragment.mapView.addOverlay(md);
        }
    }

    /**
     * Removes the area overlay AppData last stored and redraws the map. AppData's reference is not
     * cleared here; the next showRouteArea replaces it.
     */
    public final void clearRouteArea() {
        MapLayerData md = AppData.getInstance().getRouteCalculationArea();
        mapFragment.mapView.removeOverlay(md);
        mapFragment.mapView.invalidate();
    }

    /**
     * Leaves route-calculation mode: it resets the calc button, removes the calculated path and
     * its end marker from the map and from AppData, and removes the area outline. It runs from
     * onStart whenever the mode is off, and also on back press and handleBackExit.
     */
    public void disableRouteSetting() {
        AppData.getInstance().setSettingRoute(false);
        calcRouteTipText.setVisibility(View.GONE);
        calcRouteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_toolbar_calc_route), null, null);
        calcRouteButton.setText(R.string.route);

        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            mapFragment.mapView.removeOverlay(AppData.getInstance().getCalculatedRoutePath());
            AppData.getInstance().setCalculatedRoutePath(null);
        }
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapFragment.mapView.removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
            AppData.getInstance().setCalculatedRouteEndMarker(null);
        }

        clearRouteArea();

        mapFragment.mapView.invalidate();
    }

    /**
     * Shows the route list: it reloads user routes, refreshes both adapters and caps the panel
     * width at the smaller side of the whole display. For example, a 1080 x 1920 px display caps
     * the width at 1080. MATCH_PARENT and WRAP_CONTENT are negative, so such widths are never
     * reduced. Without a list fragment, only the button is updated.
     */
    public void toggleRoutesPanel() {
        if (routesHidden) {
            routesHidden = false;
            if (mapListFragment != null) {
                mapListFragment.getView().setVisibility(View.VISIBLE);
                mapListFragment.loadUserRoutes();
                mapListFragment.routeAdapter.notifyDataSetChanged();
                mapListFragment.userRoutesAdapter.notifyDataSetChanged();
                int smallestWidth = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels,
                        Resources.getSystem().getDisplayMetrics().heightPixels);
                if (mapListFragment.getView().getLayoutParams().width > smallestWidth) {
                    mapListFragment.getView().getLayoutParams().width = smallestWidth;
                }
                mapListFragment.setRoutesHidden(false);
            }
            updateRoutesButton();
        } else {
            hideRoutes();
        }
    }

    /**
     * Also clears my_routes_key on the intent, so a later onStart does not reopen the list.
     */
    public void hideRoutes() {
        routesHidden = true;
        if (mapListFragment != null) {
            mapListFragment.getView().setVisibility(View.GONE);
            getIntent().putExtra("my_routes_key", false);
        }
        updateRoutesButton();
    }

    /**
     * Text and icon follow routesHidden: the tours label and list icon while hidden, the cancel
     * label and close icon while shown.
     */
    public final void updateRoutesButton() {
        routesButton.setText(routesHidden?R.string.map_tours:R.string.route_button_cancel);

        routesButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(routesHidden?R.drawable.ic_routes_list_button:R.drawable.ic_close_white_24dp),
                null, null);
    }

    /**
     * A non-null mode is applied as given, with no rotation. Null cycles the tracking mode: FOLLOW
     * becomes FOLLOW_BEARING with rotation set to minus the current bearing. Any other active mode
     * except FOLLOW_BEARING is kept. NONE, null or FOLLOW_BEARING becomes FOLLOW, with the saved
     * bearing restored if it is non-zero. Afterwards the map animates to the last location over
     * 1000 ms, unless the new mode is NONE or no location is known.
     */
    public void toggleTracking(TrackingMode defaultMode){
        TrackingMode newMode = defaultMode;
        TrackingMode currentMode = mapFragment.mapView.getUserLocationTrackingMode();
        Float mapRotation = null;
        if(defaultMode == null) {
            if(currentMode == TrackingMode.FOLLOW) {
                newMode = TrackingMode.FOLLOW_BEARING;
                mapRotation = -AppState.instance.bearing;
            } else if(currentMode != null && currentMode != TrackingMode.NONE
                    && currentMode != TrackingMode.FOLLOW_BEARING) {
                newMode = currentMode;
            } else {
                newMode = TrackingMode.FOLLOW;
                if(AppData.getInstance().getSavedBearing() != 0) {
                    mapRotation = AppData.getInstance().getSavedBearing();
                }
            }
        }

        mapFragment.mapView.setUserLocationTrackingMode(newMode);
        updateFollowButton();

        if(newMode == TrackingMode.NONE || AppState.instance.getLastLocation() == null){
            return;
        }
        mapFragment.mapView.animateTo2(AppState.instance.getLastLocation(), mapRotation, 1000);
    }

    /**
     * Does nothing before onStart has found the button. The icon reflects the map's current
     * tracking mode: gps_follow for FOLLOW, gps_bearing for FOLLOW_BEARING, plain gps otherwise.
     */
    public void updateFollowButton() {
        if(followMeButton == null) {
            return;
        }

        TrackingMode trackingMode = mapFragment.mapView.getUserLocationTrackingMode();
        int drawableId = R.drawable.ic_toolbar_gps;
        if(trackingMode == TrackingMode.FOLLOW) {
            drawableId = R.drawable.ic_toolbar_gps_follow;
        } else if(trackingMode == TrackingMode.FOLLOW_BEARING) {
            drawableId = R.drawable.ic_toolbar_gps_bearing;
        }

        followMeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableId), null, null);
        followMeButton.setText(R.string.my_position);
    }

    /**
     * Polls every delayMs on handler. It hides the follow button when location is off, unknown or
     * outside the first map area's box, shows it otherwise, and then updates the calc route
     * button. It reposts itself on every run, even without a follow button, until onStop removes
     * its callbacks; onStart posts it again.
     */
    public Runnable locationCheckTask = new Runnable() {

        private boolean firstRun = true;
        // Public, so it can be changed from outside. After the first run it is reset to 5000 ms on
        // every run before the repost.
        public int delayMs = 5000;

        @Override
        public void run() {
            if(followMeButton != null) {
                outsideRouteArea = true;
                if(!firstRun){
                    delayMs = 5000;
                }
                firstRun = false;

                if (AppState.instance.isLocationEnabled()) {
                    LatLng point = AppState.instance.getLastLocation();
                    if(point == null){
                        point = AppState.instance.getLastLocation();
                    }

                    if(point != null) {
                        List<MapArea> mapAreas = AppData.getInstance().getDestination().getMaps();
                        if(mapAreas != null && mapAreas.size() > 0 && mapAreas.get(0) != null){
                            BoundingBox bb = mapAreas.get(0).getBoundingBox();
                            // Bounds are inclusive. With west 11.0 and east 11.2, a longitude of
                            // exactly 11.2 still counts as inside.
                            if(!(point.getLng() > bb.getEast())
                                    && !(point.getLng() < bb.getWest())
                                    && !(point.getLat() > bb.getNorth())
                                    && !(point.getLat() < bb.getSouth())) {
                                outsideRouteArea = false;

                            }
                        }
                    }
                }

                // Visibility is only changed when it differs from the new state, so repeated runs
                // do not reset the view.
                if(outsideRouteArea && followMeButton.getVisibility() == View.VISIBLE){
                    followMeButton.setVisibility(View.GONE);
                } else if(!outsideRouteArea &&
                        (followMeButton.getVisibility() == View.GONE || followMeButton.getVisibility() == View.INVISIBLE)){
                    followMeButton.setVisibility(View.VISIBLE);
                }

                updateRouteButtonVisibility(RouteActivity.this);
            }
            handler.postDelayed(locationCheckTask, delayMs);
        }
    };

    /**
     * Shows the calc route button only when the user is inside the map area, GraphHopper is ready,
     * and the last location (or else the last known location) lies in the first route-finding
     * area. JournalPlaybackActivity leaves the button alone. It is called from locationCheckTask
     * and when graph loading finishes.
     */
    public static void updateRouteButtonVisibility(RouteActivity routeActivity) {
        if(routeActivity instanceof JournalPlaybackActivity) {
            return;
        }
        if(routeActivity.calcRouteButton != null) {
            boolean visible = !routeActivity.outsideRouteArea && GraphHopperHelper.getInstance().isReady();
            if (visible) {
                visible = false;
                if (AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() != null &&
                        !AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().isEmpty()) {

                    com.cyrotia.audioguide.data.map.BoundingBox bbox =
                            new com.cyrotia.audioguide.data.map.BoundingBox(
                                    (BoundingBox)AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values().toArray()[0]);

                    LatLng point = AppState.instance.getLastLocation();
                    if (point == null) {
                        point = AppState.instance.getLastKnownLocation();
                    }
                    if (bbox.contains(point)) {
                        // need to calculate route within an area
                        visible = true;
                    }
                }
            }

            routeActivity.calcRouteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removes the filter and map-action listeners added in onStart, keeps mapEventListener in
     * RouteController.savedMapListener and stops the location polling. Removing a listener that
     * was never added, as when a poi was focused, leaves the lists unchanged.
     */
    @Override
    public void onStop() {
        super.onStop();
        List filterListeners = RouteController.getInstance().listeners.get(FilterChangedEvent.class);
        if (filterListeners != null) {
            filterListeners.remove(this);
        }
        RouteController.getInstance().savedMapListener = mapEventListener;
        List mapListeners = RouteController.getInstance().listeners.get(MapActionEvent.class);
        if (mapListeners != null) {
            mapListeners.remove(mapEventListener);
        }

        if (handler != null) {
            handler.removeCallbacks(locationCheckTask);
        }
    }

    /**
     * Re-applies screen state every time the activity becomes visible. It pads content by size
     * class and opens the menu for a focused or edited poi. With no focused poi, it refilters the
     * poi list and registers listeners. It then flushes queued journal and marker drawings, wires
     * the toolbar buttons, starts polling and installs the GraphHopper callbacks. Finally it loads
     * planning journals and restores the route list panel.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(contentLayout != null){
            if(sizeClass == 0){
                // Padding is 60, 90 or 120 dp per size class. At density 2.0, 60 dp becomes 120
                // px.
                contentLayout.setPadding(dpToPx(60), dpToPx(0), dpToPx(60), 0);
            } else if(sizeClass == 1){
                contentLayout.setPadding(dpToPx(90), dpToPx(0), dpToPx(90), 0);
            } else if(sizeClass == 2){
                contentLayout.setPadding(dpToPx(120), dpToPx(0), dpToPx(120), 0);
            }
        }

        // A focused poi takes priority over AppData's edited user poi. Either one opens the poi
        // menu at zoom 17.
        PoiItem poi = AppData.getInstance().getPoiById(curiousPoiId);
        if(poi == null) {
            poi = AppData.getInstance().getEditedUserPoi();
        }

        if(poi != null){
            mapFragment.mapView.setZoom(17);
            showPoiMenu(poi);
        }

        if (curiousPoiId != null) {
            mapFragment.selectPoi(curiousPoiId, 2);
        } else {
            selectedRoute = AppData.getInstance().getSelectedRoute();
            FilterSession filterContext = RouteController.getInstance().getFilterSession();
            if (filterContext != null) {
                // Route flags are applied only when the selected route is not a RouteInfo; the
                // filtered list then replaces the displayed pois.
                if (!(selectedRoute instanceof RouteInfo)) {
                    setRouteFlags(filterContext);
                }
                List<PoiItem> pois = filterContext.filter();
                updatePoiList(pois);
            }
            RouteController.getInstance().addListener(MapActionEvent.class, mapEventListener);
            RouteController.getInstance().addListener(FilterChangedEvent.class, this);
        }

        followMeButton = findViewById(R.id.toolbar_button_followme);
        if (followMeButton != null) {
            // Set without bounds here; updateFollowButton on the following lines sets the icon
            // again using its intrinsic bounds.
            followMeButton.setCompoundDrawables(null, getResources().getDrawable(R.drawable.ic_toolbar_gps_follow), null, null);
            followMeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    toggleTracking(null);
                }
            });
        }
        updateFollowButton();

        // draw journal routes that were added or removed while the map was hidden
        RouteMapFragment trackersFragment = mapFragment;
        Map<String, RouteMapData> displayRouteMapData = AppData.getInstance().getDisplayRouteMapData();
        // Entries lacking trackers, ways or points are skipped and stay queued. STAT_DEL entries
        // lose their overlays and markers, and their keys are collected. Other entries are drawn
        // once and skipped later while they already hold markers or paths. Keys are removed after
        // the loop, since the loop iterates the map's keySet.
        if (displayRouteMapData.size() != 0) {
            ArrayList<String> removedKeys = new ArrayList<>();
            boolean changed = false;
            for (String key : displayRouteMapData.keySet()) {
                RouteMapData data = displayRouteMapData.get(key);
                if (data.getJournal().getTrackersList().size() == 0 || data.getJournal().getWaysMap().size() == 0
                        || data.getPoints() == null || data.getPoints().size() == 0) {
                    continue;
                }
                data.getJournal().getId();
                data.getStatus();
                if (data.getStatus() == RouteMapData.STAT_DEL) {
                    if (data.getPaths().size() > 0) {
                        for (MapLayerData path : data.getPaths()) {
                            trackersFragment.mapView.removeOverlay(path);
                        }
                    }
                    if (data.getMarkers().size() > 0) {
                        for (Marker marker : data.getMarkers()) {
                            trackersFragment.mapView.removeMarker(marker);
                        }
                    }
                    removedKeys.add(key);
                } else {
                    data.getMarkers().size();
                    removedKeys.size();
                    if (data.getMarkers().size() != 0 || data.getPaths().size() != 0) {
                        continue;
                    }
                    MapLayerData path = new MapLayerData();
                    // The path title is "Journal:" followed by the journal id, for example
                    // "Journal:42".
                    path.title = new StringBuilder("Journal").append(":").append(data.getJournal().getId()).toString();
                    path.points = data.getPoints();
                    Paint p = new Paint();
                    p.setColor(-256);
                    p.setAntiAlias(true);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(2.0F);
                    // Dashes 40 px long with 40 px gaps, starting at phase 0.
                    p.setPathEffect(new DashPathEffect(new float[]{40.0F, 40.0F}, 0.0F));
                    path.paint = p;
                    trackersFragment.mapView.addOverlay(path);
                    data.getPaths().add(path);
                    // number grows for every tracker, including skipped ones, so labels keep each
                    // tracker's position in the journal. If tracker 1 sits at 0.0 and tracker 2 is
                    // valid, the only marker reads 2.
                    int number = 1;
                    for (Tracker tracker : data.getJournal().getTrackersList()) {
                        // A latitude or longitude of exactly 0.0 is treated as having no position,
                        // so no marker is drawn.
                        if (tracker.getLat() != 0.0 && tracker.getLng() != 0.0) {
                            LatLng trackerPoint = new LatLng(tracker.getLat(), tracker.getLng());
                            View markerView = ((LayoutInflater) trackersFragment.getActivity().getApplicationContext()
                                    .getSystemService("layout_inflater"))
                                    .inflate(R.layout.marker_number, null);
                            ((TextView) markerView.findViewById(R.id.marker_text)).setText("" + number);
                            markerView.setDrawingCacheEnabled(true);
                            markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
                            markerView.buildDrawingCache(true);
                            Bitmap markerBmp = Bitmap.createBitmap(markerView.getDrawingCache());
                            markerView.setDrawingCacheEnabled(false);
                            BitmapDrawable markerBd = new BitmapDrawable(trackersFragment.getResources(), markerBmp);
                            Marker marker = new Marker(trackerPoint);
                            marker.setAnchor(new PointF(0.0F, 0.0F));
                            marker.setHotspot(Marker.HotspotPlace.CENTER);
                            marker.setMarker(markerBd);
                            trackersFragment.mapView.addMarker(marker);
                            data.getMarkers().add(marker);
                        }
                        number++;
                    }
                }
                changed = true;
            }
            AppData.getInstance().removeDisplayRouteMapData(removedKeys);
            if (changed) {
                trackersFragment.mapView.invalidate();
            }
        }

        // draw single markers that were added or removed while the map was hidden
        RouteMapFragment markersFragment = mapFragment;
        Map<String, MarkerMapData> displayMarkerMapData = AppData.getInstance().getDisplayMarkerMapData();
        if (displayMarkerMapData.size() != 0) {
            ArrayList<String> removedKeys = new ArrayList<>();
            boolean changed = false;
            for (String key : displayMarkerMapData.keySet()) {
                MarkerMapData data = displayMarkerMapData.get(key);
                // Entries with no point are skipped. STAT_DEL removes the marker and queues the
                // key for removal. Any other entry without a marker gets a red pin, and that
                // marker is stored back, so it is not drawn twice.
                if (data.getPoint() == null) {
                    continue;
                }
                data.getId();
                data.getStatus();
                if (data.getStatus() == MarkerMapData.STAT_DEL) {
                    if (data.getMarker() != null) {
                        markersFragment.mapView.removeMarker(data.getMarker());
                    }
                    removedKeys.add(key);
                } else {
                    if (data.getMarker() != null || data.getPoint() == null) {
                        continue;
                    }
                    Marker marker = new Marker(data.getPoint());
                    Bitmap pin = ((BitmapDrawable) markersFragment.getResources()
                            .getDrawable(R.drawable.redpinshadowed)).getBitmap();
                    int pinWidth = (int) markersFragment.getResources().getDimension(R.dimen.map_marker_selected_size);
                    // The pin is scaled to map_marker_selected_size wide while keeping its aspect
                    // ratio, using integer division. For example, a 100 x 150 pin at width 50
                    // becomes 50 x 75.
                    Bitmap scaledPin = Bitmap.createScaledBitmap(pin, pinWidth, pin.getHeight() * pinWidth / pin.getWidth(),
                            false);
                    marker.setAnchor(new PointF(0.0F, 0.0F));
                    marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
                    marker.setMarker(new BitmapDrawable(markersFragment.getResources(), scaledPin));
                    markersFragment.mapView.addMarker(marker);
                    Marker addedMarker = marker;
                    if (addedMarker != null) {
                        data.setMarker(addedMarker);
                    }
                }
                changed = true;
            }
            AppData.getInstance().removeDisplayMarkerMapData(removedKeys);
            if (changed) {
                markersFragment.mapView.invalidate();
            }
        }

        // routesButton is found in onCreate and used here without a null check.
        routesButton.setVisibility(View.VISIBLE);
        routesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    toggleRoutesPanel();
            }
        });
        crowdsButton = (Button) findViewById(R.id.toolbar_button_crowds);
        if (crowdsButton != null) {
            // The crowds button is always hidden on this screen.
            crowdsButton.setVisibility(View.GONE);
        }
        calcRouteButton = (Button) findViewById(R.id.toolbar_button_calc_route);
        if(calcRouteButton != null) {
            // The route-setting mode is restored from AppData, so the button matches the mode that
            // was active before.
            if (AppData.getInstance().isSettingRoute()) {
                enableRouteSetting();
            } else {
                disableRouteSetting();
            }
            calcRouteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    if (!AppData.getInstance().isSettingRoute()) {
                        enableRouteSetting();
                    }else {
                        disableRouteSetting();
                    }
                }
            });
        }

        if(addFavoriteButton != null) {
            addFavoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(addFavoriteButton.isActivated()){
                        // перейти в обычный режим

                        AppData.getInstance().setPositionSelector(null);
                        addFavoriteButton.setActivated(false);
                        addFavoriteButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_add_wrapper));
                        clearRouteArea();

                    } else {
                        // перейти в режим добавления точек
                        addFavoriteButton.setActivated(true);
                        addFavoriteButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_close_wrapper));

                        // The point passed to showRouteArea is the first point of the edited
                        // route, or the map centre when there is no edited route or it has no
                        // points.
                        UserRoute r = AppData.getInstance().getEditedUserRoute();
                        if(r != null && !r.getPoints().isEmpty()) {
                            final Point point = r.getPoints().get(0);
                            showRouteArea(new LatLng(point.getLat(), point.getLng()));
                        } else {
                            showInfoDialog(1000L,  getString(R.string.planning_tool_select_point_tip));
                            showRouteArea(mapFragment.mapView.getMapCenter());
                        }

                        // One-shot selector. It clears itself, resets the add button and removes
                        // the area outline. With no edited route, it creates a favorite poi at the
                        // picked point, draws it, opens its menu, saves it and enters favorites
                        // mode. With an edited route, a picked PoiItem marker adds that poi with
                        // its id, and an empty spot adds bare coordinates with a null id.
                        AppData.getInstance().setPositionSelector(new MarkerFilter() {
                            @Override
                            public boolean accept(LatLng point, Marker m) {
                                AppData.getInstance().setPositionSelector(null);
                                addFavoriteButton.setActivated(false);
                                addFavoriteButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_add_wrapper));
                                clearRouteArea();

                                if(AppData.getInstance().getEditedUserRoute() == null) {
                                    PoiItem poi = FavoritesHelper.createAGPoi(point.getLat(), point.getLng());
                                    mapFragment.addPoiMarkerAndRefresh(mapFragment.mapView, poi, false);
                                    showPoiMenu(poi);
                                    FavoritesHelper.saveFavoritePoi(poi);
                                    enableFavoritesMode();
                                } else {
                                    // если нажал на полигончик или точку
                                    if(m != null) {
                                        // A marker whose related object is not a PoiItem, such as
                                        // a planning tracker, adds no point to the route.
                                        if (!(m.getRelatedObject() instanceof PoiItem)) return true;
                                        PoiItem item = (PoiItem) m.getRelatedObject();
                                        selectedLat = item.latLng.getLat();
                                        selectedLng = item.latLng.getLng();
                                        routeEditorPanel.addPoint(selectedLat, selectedLng, item.getId());
                                    } else {
                                        selectedLat = point.getLat();
                                        selectedLng = point.getLng();
                                        routeEditorPanel.addPoint(selectedLat, selectedLng, null);
                                    }
                                }
                                return true;
                            }

                        });
                    }
                }
            });
        }

        favoritesButton = (Button) findViewById(R.id.toolbar_button_favorites);
        if(favoritesButton != null) {

            // The favorites mode is restored from AppData when the button is wired.
            if (AppData.getInstance().isFavoritesMode()) {
                enableFavoritesMode();
            } else {
                disableFavoritesMode();
            }

            favoritesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(clickAnimation);
                    if (!AppData.getInstance().isFavoritesMode()) {
                        enableFavoritesMode();
                    } else {
                        disableFavoritesMode();
                    }
                }
            });
        }
        updateFollowButton();
        // One handler is created and reused. post runs locationCheckTask at once, and it then
        // reschedules itself.
        if(handler == null) {
            handler = new Handler();
        }
        handler.post(locationCheckTask);

        // the route graph is loaded only for destinations whose view mode is 10 or higher
        Map<String, String> map = AppPreferences.instance.getJsonMap("citiesViewMode");
        String curDestinationId = AppPreferences.instance.getDestinationIdOrEmpty();
        boolean graphLoading = false;
        // Values in citiesViewMode are parsed as integers. "12" loads the graph; "5" or a
        // non-numeric value does not.
        if (map.get(curDestinationId) != null) {
            boolean largeViewMode;
            try {
                largeViewMode = Integer.parseInt(map.get(curDestinationId)) >= 10;
            } catch (Exception e) {
                largeViewMode = false;
            }
            if (largeViewMode) {
                try {
                    // Once graph storage is loaded, a listener is registered that replaces any
                    // previous calculated path with a violet path of width 10, stores it in
                    // AppData and shows the distance for five seconds. The subdestination is the
                    // current one, or one derived from the user's position.
                    GraphHopperHelper.getInstance().loadGraphStorage(new GraphHoperDataLoadedListener() {
                        @Override
                        public void onDataLoaded() {
                            GraphHopperHelper.getInstance().setGraphHopperEventListener(new GraphHoperEventListener() {
                                @Override
                                public void onPathCalculated(ArrayList<LatLng> path, double distanceInMeters, long millis) {
                                    if (AppData.getInstance().getCalculatedRoutePath() != null) {
                                        mapFragment.mapView.removeOverlay(AppData.getInstance().getCalculatedRoutePath());
                                    }
                                    MapLayerData md = new MapLayerData();
                                    md.points = path;

                                    Paint p = new Paint();
                                    p.setColor(getResources().getColor(R.color.color_violet));
                                    p.setAntiAlias(true);
                                    p.setStyle(Paint.Style.STROKE);
                                    p.setStrokeWidth(10);
                                    md.paint = p;

                                    // render the route
                                    AppData.getInstance().setCalculatedRoutePath(md);
                                    mapFragment.mapView.addOverlay(md);
                                    mapFragment.mapView.invalidate();
                                    showInfoDialog(5000L,  getString(R.string.route_distance) + " " + GeneralUtils.formatDistance(distanceInMeters));
                                }

                                @Override
                                public void onDataLoadingFinished() {
                                    updateRouteButtonVisibility(RouteActivity.this);
                                }

                            });
                        }
                    }, AppData.getInstance().getCurrentSubdestinationId()!=null?AppData.getInstance().getCurrentSubdestinationId():
                            GraphHopperHelper.getInstance().getSubdestinationIdByUserPosition());
                } catch (Exception e) {
                }
                // Set whether or not loadGraphStorage threw, so the listener below is registered
                // directly only when the graph is not loaded here.
                graphLoading = true;
            }
        }
        if (!graphLoading) {
            // Same drawing and visibility behaviour as the listener registered after graph
            // loading, but installed immediately.
            GraphHopperHelper.getInstance().setGraphHopperEventListener(new GraphHoperEventListener() {
                @Override
                public void onPathCalculated(ArrayList<LatLng> path, double distanceInMeters, long millis) {
                    if (AppData.getInstance().getCalculatedRoutePath() != null) {
                        mapFragment.mapView.removeOverlay(AppData.getInstance().getCalculatedRoutePath());
                    }
                    MapLayerData md = new MapLayerData();
                    md.points = path;

                    Paint p = new Paint();
                    p.setColor(getResources().getColor(R.color.color_violet));
                    p.setAntiAlias(true);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(10);
                    md.paint = p;

                    // render the route
                    AppData.getInstance().setCalculatedRoutePath(md);
                    mapFragment.mapView.addOverlay(md);
                    mapFragment.mapView.invalidate();
                    showInfoDialog(5000L,  getString(R.string.route_distance) + " " + GeneralUtils.formatDistance(distanceInMeters));
                }

                @Override
                public void onDataLoadingFinished() {
                    updateRouteButtonVisibility(RouteActivity.this);
                }
            });
        }

        if (AppData.getInstance().isSettingRoute()) {
            enableRouteSetting();
        } else {
            disableRouteSetting();
        }

        loadPlanningJournals();

        if (mapListFragment != null) {
            // With my_routes_key set, routesHidden is forced to true so that toggleRoutesPanel
            // flips it and shows the list; without it, the list is hidden.
            if (getIntent().getBooleanExtra("my_routes_key", false)) {
                routesHidden = true;
                toggleRoutesPanel();
                mapListFragment.setRoutesHidden(true);
            } else {
                hideRoutes();
            }
        }
    }

    /**
     * Reads the search_item extra before super.onCreate, so the force-online-map flag is cleared
     * unless the screen came from search. It then finds views and restores saved state, sizes the
     * arrow panel and registers the mute, ad and poi listeners. Fragments are created, and the
     * initial route and poi filter chosen, only on first creation; after a restore the fragments
     * are found by tag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromSearch = extras.getBoolean("search_item");
        }
        if (!fromSearch) {
            AppData.getInstance().setForceOnlineMap(false);
        }
        super.onCreate(savedInstanceState);
        AppData.getInstance().setRoutesStringIdsToIntegers();

        setContentView(R.layout.activity_route_hotels_app);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels/metrics.density;
        float heightDp = metrics.heightPixels/metrics.density;
        // Both dimensions must pass a threshold. A 1280 x 720 dp screen is class 1, because its
        // height is below 800.
        if(widthDp >= 800 && heightDp >= 800){
            sizeClass = 2;
        } else if(widthDp >= 500 && heightDp >= 500){
            sizeClass = 1;
        }

        poiPicCardView = findViewById(R.id.poiPicCardView);
        poiPicImageView = findViewById(R.id.poiPicImageView);
        poiPicTextView = findViewById(R.id.poiPicTextView);
        iconsPanel1 = findViewById(R.id.iconsLLPanel1);
        iconsPanel2 = findViewById(R.id.iconsLLPanel2);
        calcRouteTipText = findViewById(R.id.calcRouteTipText);
        addFavoriteButton = findViewById(R.id.add_favorite_btn);
        editPanel = findViewById(R.id.editPanel);
        routeEditorPanel = findViewById(R.id.mapRouteEditor);
        searchButton = (Button)findViewById(R.id.toolbar_button_search);
        routesButton = findViewById(R.id.toolbar_button_routes);

        if(savedInstanceState != null) {
            // curiousPoiId is saved as an empty string when null, so an empty value means no poi
            // was focused.
            if(!savedInstanceState.getString("curiousPoiId").isEmpty()){
                curiousPoiId = savedInstanceState.getString("curiousPoiId");
            }
            routesHidden = savedInstanceState.getBoolean("isRoutesHidden", true);
            if(routesHidden){
                hideRoutes();
            } else {
                // routesHidden is forced to true so that toggleRoutesPanel flips it to shown.
                // mapListFragment is not assigned yet at this point, so only the flag and the
                // button change.
                routesHidden = true;
                toggleRoutesPanel();
            }
            hideExcessiveButtons = savedInstanceState.getBoolean("hideExcessiveButtons", false);
        }

        compassView = (ImageView) findViewById(R.id.compass);

        if(curiousPoiId != null && !curiousPoiId.isEmpty()) {
            Button backToSettings = (Button) findViewById(R.id.toolbar_button_settings);
            backToSettings.setVisibility(View.GONE);

        }
        SlidingUpPanelLayout slidingPanel = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float heigtDp = displayMetrics.heightPixels / displayMetrics.density;
        // On screens taller than 790 dp, the sliding panel's anchor point is set to 0.3.
        if(heigtDp > 790) {
            slidingPanel.setAnchorPoint(0.3f);
        }

        panelHolder = new ControlViews(this, slidingPanel, null);
        arrowPanel = (ArrowPanel) findViewById(R.id.arrowPanel);
        if(sizeClass > 0){
            ViewGroup.MarginLayoutParams marginLayoutParams = arrowPanel.getLayoutParams();
            // The arrow panel becomes 60 dp square with an 11 dp left margin for class 1, or 90 dp
            // with 15 dp for class 2.
            if(sizeClass == 1){
                marginLayoutParams.width = marginLayoutParams.height = (int)(60*displayMetrics.density);
                marginLayoutParams.leftMargin = (int)(11*displayMetrics.density);
            } else if(sizeClass == 2){
                marginLayoutParams.width = marginLayoutParams.height = (int)(90*displayMetrics.density);
                marginLayoutParams.leftMargin = (int)(15*displayMetrics.density);
            }
        }
        poiList = (ListView) findViewById(R.id.poi_list_view);
        updatePlayButton();
        arrowPanel.setState(ArrowPanel.ArrowDirection.hidden);
        poiList.setOnItemClickListener(new PlaceClickListener(this));
        poiAdapter = new PoiListAdapter(this, new ArrayList<PoiItem>());
        poiList.setAdapter(poiAdapter);
        poiAdapter.listener = new ActivityHolder(this);
        // These three listeners are removed again in onDestroy.
        RouteController.getInstance().addListener(MuteChangedEvent.class, muteChangedListener);
        RouteController.getInstance().addListener(AdEvent.class, adListener);
        RouteController.getInstance().addListener(PoiEvent.class, poiListener);

        Intent i = getIntent();
        if (i.getBooleanExtra("map_clustering_key", false)) {
            clusteringEnabled = true;
        }

        if(savedInstanceState == null) {
            mapFragment = new RouteMapFragment();
            mapFragment.zoomAnimation = AGActionBarActivity.clickAnimation;
            mapListFragment = new RouteListFragment();
            mapListFragment.activity = this;
            mapFragment.routeActivity = this;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(com.stfalcon.chatkit.R.id.container, mapFragment, "mapFragmentTag");
            ft.commit();
            // A retained fragment instance survives configuration changes.
            mapListFragment.setRetainInstance(true);
            FragmentManager fm2 = getSupportFragmentManager();
            FragmentTransaction ft2 = fm2.beginTransaction();
            ft2.add(R.id.routeListContainer, mapListFragment, "mapListFragmentTag");
            ft2.commit();

            // The route index comes from key_route_id. When it is absent and the subdestination
            // differs from the previous one, route 0 is chosen. For example, previous "A" and
            // current "B" give 0, while an unchanged subdestination leaves AppData's selection as
            // it was.
            int ind = i.getIntExtra("key_route_id", -1);
            if(ind == -1 && AppData.getInstance().getCurrentSubdestinationId() != null &&
                    !AppData.getInstance().getCurrentSubdestinationId().equals(AppData.getInstance().getPreviousSubdestinationId())){
                ind = 0;
            }
            // The current subdestination is stored as previous, so the next creation can detect a
            // change.
            AppData.getInstance().setPreviousSubdestinationId(AppData.getInstance().getCurrentSubdestinationId());
            if (ind >= 0)
                AppData.getInstance().setSelectedRouteId(ind);

            selectedRoute = AppData.getInstance().getSelectedRoute();
            if (selectedRoute instanceof RouteInfo) {
                RouteController controller = RouteController.getInstance();
                NavigationEngine engine = new NavigationEngine(controller);
                controller.engine = engine;
                engine.route = (RouteInfo) selectedRoute;
                engine.activeListener = engine.initialState;
            } else {
                RouteController.getInstance().setRoute(selectedRoute);
            }

            noFilter = i.getBooleanExtra("no_filter", false);
            String poiId = i.getStringExtra("poiId");
            poiIds = i.getStringArrayListExtra("poiList");
            // A poiList extra restricts the map to those pois, disables filtering and hides the
            // search button.
            if (poiIds != null) {
                noFilter = true;
                List<PoiItem> pois = AppData.getInstance().getPOIs(poiIds);
                hideSearchButton();
                mapFragment.poiList = pois;
            }
            // A poiId extra focuses a single poi; without one, any earlier focus is cleared on
            // both the activity and the fragment.
            if (poiId != null) {
                hideSearchButton();
                curiousPoiId = poiId;
                mapFragment.curiousPoi = AppData.getInstance().getPoiById(curiousPoiId);
            }  else {
                curiousPoiId = null;
                mapFragment.curiousPoi = null;
            }

        } else {
            // After a restore, the search button is hidden again if a poi is focused or
            // hideExcessiveButtons was saved.
            if(curiousPoiId != null || hideExcessiveButtons) {
                hideSearchButton();
            }
            mapFragment = (RouteMapFragment) getSupportFragmentManager().findFragmentByTag("mapFragmentTag");
            mapFragment.zoomAnimation = AGActionBarActivity.clickAnimation;
            mapFragment.routeActivity = this;
            mapListFragment = (RouteListFragment) getSupportFragmentManager().findFragmentByTag("mapListFragmentTag");
        }

        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Any orientation change while audio plays shows the audio panel and sets
                // autoPauseSuppressed, so a following onPause does not dispatch MusicEvent(false).
                if (PoiPlayer.instance != null && PoiPlayer.instance.isPlaying()) {
                    if (audioPanel != null) {
                        autoPauseSuppressed = true;
                        audioPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        if (orientationListener.canDetectOrientation() == true) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        // Tapping the compass resets the map rotation to 0.
        compassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (mapFragment != null && mapFragment.mapView != null) {
                        mapFragment.mapView.setMapRotation(0);
                    }
            }
        });

        // Favorites mode is turned on when opened with my_points_key, and onDestroy turns it off
        // again for the same extra.
        if(getIntent().getBooleanExtra("my_points_key", false)) {
            AppData.getInstance().setFavoritesMode(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null is stored as an empty string, because onCreate calls isEmpty on the restored value.
        outState.putString("curiousPoiId", this.curiousPoiId == null ? "": this.curiousPoiId);
        outState.putBoolean("isRoutesHidden", routesHidden);
        outState.putBoolean("hideExcessiveButtons", hideExcessiveButtons);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The edited user route is shown and refreshed again after a restore, so editing can
        // continue.
        if(AppData.getInstance().getEditedUserRoute() != null){
            routeEditorPanel.showRoute(AppData.getInstance().getEditedUserRoute());
            routeEditorPanel.refreshRoute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // JournalPlaybackActivity manages its own map, so only other screens resume it here.
        if(mapFragment.mapView != null && !(this instanceof JournalPlaybackActivity)){
            mapFragment.mapView.resume();
        }

        autoPauseSuppressed = false;

        // Re-applies favorites mode, since the markers may have changed while paused.
        if(AppData.getInstance().isFavoritesMode()) {
            enableFavoritesMode();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapFragment.mapView != null && !(this instanceof JournalPlaybackActivity)){
            mapFragment.mapView.pause();
        }
        // The calculated route's end marker is taken off the map; onValueChosen adds it back from
        // AppData.
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapFragment.mapView.removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }
        // Audio is paused only when no single poi is focused, the player is playing, suppression
        // is off and the screen is on. Leaving with the screen off keeps audio playing.
        if (curiousPoiId == null) {
            if (PoiPlayer.instance.isPlaying() && !autoPauseSuppressed &&
                    AppState.instance.isScreenOn()) {
                RouteController.getInstance().dispatchEvent(new MusicEvent(false));
            }
        }
        getIntent().getBooleanExtra("finish", false);
    }

    @Override
    public void onBackPressed() {
        // The first back press with an edited poi only resets the edit panel and keeps the
        // activity open.
        if (AppData.getInstance().getEditedUserPoi() != null) {
            editPanel.reset();
            return;
        }
        // Otherwise it leaves route-setting mode, turns crowds off and resets the crowds button
        // before the normal back handling.
        disableRouteSetting();
        CrowdsHelper.getInstance().setCrowdsAcive(false);
        mapFragment.mapView.invalidate();
        crowdsButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.ic_toolbar_group_wrapper), null, null);
        crowdsButton.setText(R.string.crowds);
        super.onBackPressed();
    }

    @Override
    public void handleBackExit() {
        disableRouteSetting();
        super.handleBackExit();
    }

    /**
     * The listeners held by panelHolder are removed before panelHolder is released and set to
     * null, since removing them reads its fields.
     */
    @Override
    public void onDestroy() {
        // Removes the route and human-event listeners held via panelHolder and the player state
        // listener, then unregisters the audio and TTS players, before panelHolder is released.
        List routeListeners = RouteController.getInstance().listeners.get(RouteEvent.class);
        if (routeListeners != null) {
            routeListeners.remove(routeListener);
        }
        List locationListeners = RouteController.getInstance().listeners.get(HumanEvent.class);
        if (locationListeners != null) {
            locationListeners.remove(panelHolder.humanHandler);
        }
        PoiPlayer.instance.getStateListeners().remove(panelHolder.panelListener);

        panelHolder.audioPlayer.unregisterListeners();
        panelHolder.ttsPlayer.unregisterListeners();
        panelHolder.release();
        panelHolder = null;

        // Removes the three listeners registered in onCreate.
        List muteListeners = RouteController.getInstance().listeners.get(MuteChangedEvent.class);
        if (muteListeners != null) {
            muteListeners.remove(muteChangedListener);
        }
        List adListeners = RouteController.getInstance().listeners.get(AdEvent.class);
        if (adListeners != null) {
            adListeners.remove(adListener);
        }
        List poiListeners = RouteController.getInstance().listeners.get(PoiEvent.class);
        if (poiListeners != null) {
            poiListeners.remove(poiListener);
        }
        super.onDestroy();
        // The orientation listener is disabled after super.onDestroy.
        orientationListener.disable();

        if(getIntent().getBooleanExtra("my_points_key", false)) {
            AppData.getInstance().setFavoritesMode(false);
        }
    }

    /**
     * Overridable hook for the panel state used while audio is playing or paused; here it is
     * always COLLAPSED.
     */
    public SlidingUpPanelLayout.PanelState collapsedPanelState() {
        return SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    @Override
    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5, which truncates to
        // 23.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Also records the hidden state in hideExcessiveButtons, so it survives a restore.
     */
    public final void hideSearchButton() {
        searchButton.setVisibility(View.GONE);
        hideExcessiveButtons = true;
    }

    /**
     * Shows a media image in a card with a caption. The card is blue when errorMessage is null and
     * orange otherwise. Any exception or a null image returns without changing the screen. A wider
     * image gets 75% of the screen width, with its height from the aspect ratio; for example, 1080
     * px screen width and an 800 x 600 image give 810 x 607. Any other image gets 75% of the
     * screen height. The icon panels are hidden.
     */
    public void showPoiPic(String picName, String meta, String errorMessage) {
        Drawable image = null;
        try {
            image = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(picName);
        }catch (Exception e){
            return;
        }

        if(image == null)
            return;

        if(errorMessage == null) {
            poiPicCardView.setCardBackgroundColor(getResources().getColor(R.color.color_blue));
        } else {
            poiPicCardView.setCardBackgroundColor(getResources().getColor(R.color.color_orange));
        }
        poiPicCardView.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float widthPx = metrics.widthPixels;
        float heightPx = metrics.heightPixels;

        float widthImage = ((BitmapDrawable)image).getBitmap().getWidth();
        float heightImage = ((BitmapDrawable)image).getBitmap().getHeight();

        // The ratio stays 1 when either image side is 0, which avoids dividing by zero.
        float ratio = 1;
        if(widthImage != 0 && heightImage != 0){
            ratio = widthImage/heightImage;
        }

        poiPicImageView.setImageDrawable(image);

        if(widthImage > heightImage) {
            float newWidth = widthPx * 0.75f;
            poiPicImageView.getLayoutParams().width = (int) newWidth;
            poiPicImageView.getLayoutParams().height = (int) (newWidth / ratio);
        } else {
            float newHeight = heightPx * 0.75f;
            poiPicImageView.getLayoutParams().height = (int) newHeight;
            poiPicImageView.getLayoutParams().width = (int) (newHeight * ratio);
        }

        String text = meta==null? "" : meta;

        poiPicTextView.setText(text);

        // setTextSize(float) uses sp, so the caption is 15 sp, or 19 sp on larger size classes.
        float textSize = 15;
        if(sizeClass > 0){
            textSize = 19;
        }

        poiPicTextView.setTextSize(textSize);
        iconsPanel1.setVisibility(View.GONE);
        iconsPanel2.setVisibility(View.GONE);
    }

    public void closePoiPic(View v) {
        // Hides whichever view is passed in.
        v.setVisibility(View.GONE);
    }

    public void noGPSDialog(View v) {

        // Shows the GPS-off dialog built from three string resources, with a null click listener.
        AlertDialogBuilder.Holder.AlertDialogFactory.
            createDialogFromThreeResIds(this,
                R.string.gps_off_title,
                R.string.gps_off_notification,
                R.string.dialog_ok,
                null).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item unconsumed by this activity.
        return false;
    }
}
