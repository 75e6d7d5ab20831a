/*
 * Edits the route that AppData holds as the edited user route and draws it on the map of the
 * hosting FastMapActivity. Each point gets a marker, and each pair of neighbouring points gets a
 * Way keyed "startId|endId" in wayById. addSegment routes walking ways through GraphHopper in the
 * background and draws other types as a straight line; both paths end in applyRouteResult. That
 * method draws the overlay, stores the path on the end point, sums all known ways into the totals
 * and saves the route to favourites again. clearRoute and refreshRoute empty the shared marker,
 * overlay and way collections before a redraw.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.MiscUtils;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperDataLoadedListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.model.Way;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.RouteWayPoint;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;

import app.guide.RouteInfo;
import app.media.GeneralUtils;
import app.transport.MapLayerData;

import geo.GeoUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Ui component used as route editing panel on the map.
 */
public class RouteEditorPanel extends LinearLayout {

    public TextView distanceTextView;

    public EditText nameEditText;

    public TextView nameTextView;

    public LinearLayout menuLayout;

    public LinearLayout blackoutLayout;

    public ImageButton closeButton;

    public ImageButton menuButton;

    public ImageButton tickButton;

    /**
     * Sum of the durations of all ways in wayById, in milliseconds, rebuilt on each
     * applyRouteResult.
     */
    public long totalTime;

    /**
     * Sum of getDistanceRoute over all ways in wayById, rebuilt on each applyRouteResult and shown
     * in distanceTextView.
     */
    public int totalDistance;

    /**
     * The point most recently created by addPoint.
     */
    public Point lastAddedPoint;

    /**
     * Called by the close button after the name is saved and the route cleared; it may be null.
     */
    public android.view.View.OnClickListener closeListener;

    // flag for Ways waiting for the graph to be loaded
    public boolean pendingRouteLoad = false;

    // the array with Ways we should add to map after load Graph
    public ArrayList<Way> pendingWays = new ArrayList<Way>();

    /**
     * Drawn path per Way, so a recalculated way replaces its old overlay instead of stacking a
     * second one.
     */
    public Map<Way, MapLayerData> routeOverlays = new HashMap<Way, MapLayerData>();

    /**
     * Only ways in this map count toward the totals. A background path result is applied only
     * while its Way is still the instance stored here.
     */
    public Map<String, Way> wayById = new HashMap<String, Way>();

    /**
     * Markers for the route's points; clearRoute and refreshRoute remove them from the map.
     */
    public ArrayList<Marker> markers = new ArrayList<Marker>();

    public RouteEditorPanel(Context context, AttributeSet attrs){
        super(context, attrs);
        new HashMap<>();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.route_panel, this);

        // In the layout editor the constructor returns before any view is looked up or any
        // listener is set, so all view fields stay null.
        if (isInEditMode()) {
            return;
        }

        nameEditText = (EditText) findViewById(R.id.editPanelEditText);
        nameTextView = (TextView) findViewById(R.id.editPanelEditTextView);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        distanceTextView = (TextView) findViewById(R.id.editPanelDistance);

        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);

        blackoutLayout = findViewById(R.id.blackout);
        // Tapping the dimmed backdrop behind the menu closes the menu.
        blackoutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        menuButton = (ImageButton) findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu. Opening it shows the backdrop as well, so a tap outside the
                // menu reaches the blackout listener.
                if (menuLayout.getVisibility() ==  View.VISIBLE){
                    hideMenu();
                }
                else {
                    blackoutLayout.setVisibility(View.VISIBLE);;
                    menuLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        tickButton = (ImageButton) findViewById(R.id.menuTick);
        tickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden using this button's window token, before the name is
                // saved and the panel leaves edit mode.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                saveRouteName(RouteEditorPanel.this);

                setEditMode(false);
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The name must be saved before clearRoute, which sets the edited route to null.
                // Saving afterwards would find no route and do nothing.
                saveRouteName(RouteEditorPanel.this);

                clearRoute();

                View.OnClickListener listener = closeListener;
                if (listener != null){
                    // The outer listener runs last, after the map has been cleaned up.
                    listener.onClick(view);
                }

            }
        });

        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so the event is only read in the Enter branch. IME
                // actions can arrive with a null event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Shift+Enter does not count as submit; it falls through to false and leaves
                    // the key to other handlers.
                    if (event == null || !event.isShiftPressed()) {

                        saveRouteName(RouteEditorPanel.this);

                        return true; // consume.
                    }
                }
                return false; // pass on to other listeners.
            }
        });

    }

    public static void saveRouteName(RouteEditorPanel panel) {
        // Without an edited route this method does nothing.
        UserRoute userRoute = AppData.getInstance().getEditedUserRoute();
        if (userRoute != null) {
            // Concatenating with an empty string turns the editable text into a String.
            userRoute.setName("" + panel.nameEditText.getText());
            panel.nameTextView.setText(userRoute.getName());

            // Removing and then adding replaces the stored favourite with the renamed route.
            FavoritesHelper.removeFavoriteRoute(userRoute);
            FavoritesHelper.addFavoriteRoute(userRoute);
        }
    }

    public void addPoint(double lat, double lon, String poiId){

        // Requires an edited route, because getPoints() is read without a null check.
        UserRoute userRoute = AppData.getInstance().getEditedUserRoute();

        Point point = new Point();
        point.setId(UUID.randomUUID().toString());
        // The number is the point count before this point is added, plus one. With two points
        // already present, the new point is named with 3.
        point.setName(getResources().getString(R.string.my_point) + " " + (userRoute.getPoints().size() + 1));
        point.setLat(lat);
        point.setLng(lon);

        lastAddedPoint = point;

        if (poiId != null){
            point.setPoiId(poiId);
        }

        // The hosting context must be a FastMapActivity. The marker keeps the Point as its related
        // object.
        Marker marker = ((FastMapActivity)getContext()).createMarker(point.getLat(), point.getLng(), false);

        marker.setRelatedObject(point);

        markers.add(marker);

        userRoute.getPoints().add(lastAddedPoint);
        // A segment needs two points. The point given by MiscUtils.getFromEnd(points, -2) is
        // passed as its start, and the new point as its end.
        if(userRoute.getPoints().size() > 1){
            addSegment((Point) MiscUtils.getFromEnd(userRoute.getPoints(), -2), point);
        }

        // Saves the route, then redraws the map so the new marker shows.
        FavoritesHelper.addFavoriteRoute(userRoute);

        ((FastMapActivity)getContext()).mapView.invalidate();
    }

    public void clearRoute(){

        // Markers and overlays are removed from the map before the collections are emptied.
        // Clearing first would lose the references needed to remove them.
        for (Marker marker : markers){
            ((FastMapActivity)getContext()).mapView.removeMarker(marker);
        }
        markers.clear();

        for (MapLayerData mapLayerData : routeOverlays.values()){
            ((FastMapActivity)getContext()).mapView.removeOverlay(mapLayerData);
        }
        routeOverlays.clear();

        wayById.clear();

        // Queued walking ways are dropped too, so a graph load that finishes later has nothing
        // left to route.
        pendingWays.clear();

        // From here on, saveRouteName and every other reader of the edited route see no route.
        AppData.getInstance().setEditedUserRoute(null);

        setVisibility(View.GONE);

        if(getContext() instanceof FastMapActivity){
            ((FastMapActivity)getContext()).mapView.invalidate();
        }
    }

    /**
     * This method is invoked once we have calculated the path for a given way, it updates the UI to add the path and
     * recalculates the total time and length
     */
    public void applyRouteResult(Way way, List<LatLng> latLngs, double distance, long events) {

        // -1 for events or for distance keeps the way's current value. events is in milliseconds
        // and is cut down to whole minutes, so 150000 ms becomes 2.
        if (events != -1) {
            way.setDuration(Integer.valueOf(""+TimeUnit.MILLISECONDS.toMinutes(events)));
        }

        if (distance != -1) {
            // The distance is rounded to a whole number, so 1234.6 becomes 1235.
            way.setDistanceRoute(Integer.valueOf(""+Math.round(distance)));
        }

        // An existing overlay is taken off the map and reused with its Paint. A new overlay gets a
        // 5-pixel, round-capped stroke in the default route colour.
        MapLayerData mapLayerData = routeOverlays.get(way);
        if (mapLayerData!= null){
            ((FastMapActivity)getContext()).mapView.removeOverlay(mapLayerData);
        }
        else {
            mapLayerData = new MapLayerData();
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.color_route_default));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(5);
            mapLayerData.paint = paint;
        }

        // The list is cast, so callers must pass an ArrayList.
        mapLayerData.points = (ArrayList<LatLng>) latLngs;

        String title = null;
        // A null or unlisted transport type leaves the title null.
        Way.WTYPE wtype = way.getWtype();
        if (wtype != null)
        switch (wtype){
            case foot:
                title = "WALK";
                break;
            case bike:
                title = "BIKE";
                break;
            case car:
                title = "CAR";
                break;
            case bus:
                title = "BUS";
                break;
            case train:
                title = "RAIL";
                break;
            case ship:
                title = "FERRY";
                break;
            case cableway:
                title = "FUNICULAR";
                break;
        }
        mapLayerData.title = title;

        ((FastMapActivity)getContext()).mapView.addOverlay(mapLayerData);

        routeOverlays.put(way, mapLayerData);

        // The id has the form startId|endId and is split on an escaped pipe, because split takes a
        // regex. Index 1 is the end point, which carries the path, distance and time of the
        // segment leading to it; showRoute later reads them back from there.
        String[] waySplit = way.getId().split("\\|");

        // The end point must exist in the edited route, because the result is used without a null
        // check.
        Point point = FavoritesHelper.getPointById(waySplit[1], AppData.getInstance().getEditedUserRoute());

        // A fresh list replaces any earlier path before the new coordinates are copied in.
        point.setRouteWayPoints(new ArrayList<RouteWayPoint>());
        point.setDistance(distance);
        point.setTime(events);

        for (LatLng latLng : latLngs){
            point.getRouteWayPoints().add(new RouteWayPoint(latLng.getLat(), latLng.getLng()));
        }

        // Totals are rebuilt from every way in wayById, with durations converted from minutes to
        // milliseconds: ways of 15 and 7 minutes give 1320000 ms.
        totalDistance = 0;
        totalTime = 0;
        Collection<Way> waysCollection = wayById.values();
        for(Way routeWay : waysCollection){
            totalTime += TimeUnit.MINUTES.toMillis(routeWay.getDuration());
            totalDistance += routeWay.getDistanceRoute();
        }

        distanceTextView.setText(GeneralUtils.formatDistance(totalDistance));

        UserRoute userRoute = AppData.getInstance().getEditedUserRoute();

        // Removing and then adding stores the route with its updated path data.
        FavoritesHelper.removeFavoriteRoute(userRoute);
        FavoritesHelper.addFavoriteRoute(userRoute);

    }

    public void refreshRoute(){

        // Removes markers and overlays as clearRoute does, but keeps the edited route so that
        // showRoute can rebuild it, for example after a swap.
        for (Marker marker : markers){
            ((FastMapActivity)getContext()).mapView.removeMarker(marker);
        }
        markers.clear();

        for (MapLayerData mapLayerData : routeOverlays.values()){
            ((FastMapActivity)getContext()).mapView.removeOverlay(mapLayerData);
        }
        routeOverlays.clear();

        wayById.clear();

        UserRoute userRoute = AppData.getInstance().getEditedUserRoute();
        showRoute(userRoute);

        // The rebuilt route is saved back to favourites.
        FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());

    }

    /**
     * Receives the GraphHopper result for the one Way it was created with.
     */
    public class PathCalcListener implements GraphHoperEventListener {

        public Way way = null;

        public PathCalcListener(Way way){
            super();

            this.way = way;
        }

        @Override
        public void onDataLoadingFinished() {

        }

        @Override
        public void onPathCalculated(ArrayList<LatLng> latLngs, double distance, long events) {

            // This is an identity check. If clearRoute or refreshRoute has since replaced or
            // dropped this Way, the late result is ignored instead of drawing a stale path.
            if (wayById.get(way.getId()) == way) {
                applyRouteResult(way, latLngs, distance, events);
            }

            ((FastMapActivity)getContext()).showWaitDialog(1, "", false);

        }
    }

    /**
     * Calculates the segment between two points (walking ways asynchronously with GraphHopper) and paints it on the map
     */
    public final void addSegment(final Point start, final Point end) {

        // Returns early when either point is null, because getOrCreateWay gives no Way then.
        final Way way = getOrCreateWay(start, end);
        if (way == null) {
            return;
        }

        if (way.getWtype().equals(Way.WTYPE.foot)) {
            // With the graph ready, the path is computed in the background and PathCalcListener
            // applies it, while a wait dialog is shown.
            if (GraphHopperHelper.getInstance().isReady()) {

                ((FastMapActivity)getContext()).showWaitDialog(5000, getContext().getResources().getString(R.string.route_calc_caption), false);

                GraphHopperHelper.getInstance().calcPath(start.getLat(), start.getLng(), end.getLat(), end.getLng(), new PathCalcListener(way));
            } else {
                // remember the way, it is calculated in onDataLoaded() once the graph is loaded

                pendingRouteLoad = true;
                // Queued ways are routed in the load callback. Each call made before the graph is
                // ready requests another load.
                pendingWays.add(way);

                // The callback looks the start and end points up again by id in the current edited
                // route, instead of using the points captured here. It then routes every queued
                // way.
                GraphHopperHelper.getInstance().loadGraphStorage(new GraphHoperDataLoadedListener() {
                    @Override
                    public void onDataLoaded() {

                        if(pendingRouteLoad){
                            if(GraphHopperHelper.getInstance().isReady()){

                                for(Way pendingWay : pendingWays){

                                    String[] waySplit = pendingWay.getId().split("\\|");

                                    Point start = FavoritesHelper.getPointById(waySplit[0], AppData.getInstance().getEditedUserRoute());
                                    Point end = FavoritesHelper.getPointById(waySplit[1], AppData.getInstance().getEditedUserRoute());

                                    ((FastMapActivity)getContext()).showWaitDialog(5000, getContext().getResources().getString(R.string.route_calc_caption), false);

                                    GraphHopperHelper.getInstance().calcPath(start.getLat(), start.getLng(), end.getLat(), end.getLng(), new PathCalcListener(pendingWay));
                                }

                                // The queue is emptied after the loop, so a later callback from
                                // another requested load finds nothing left to route.
                                pendingWays.clear();
                            }
                        }
                    }
                }, null);

            }
        } else {

            // Non-walking ways are drawn as a straight two-node line with the direct distance. The
            // time is the way's own duration passed in milliseconds, so applyRouteResult turns it
            // back into the same minutes: 15 becomes 900000 ms and then 15 again.
            LatLng startLatLng = new LatLng(start.getLat(), start.getLng());
            LatLng endLatLng = new LatLng(end.getLat(), end.getLng());

            ArrayList<LatLng> nodes = new ArrayList<LatLng>();
            nodes.add(startLatLng);
            nodes.add(endLatLng);

            applyRouteResult(way, nodes, GeoUtils.distanceBetween(start.getLat(), start.getLng(), end.getLat(), end.getLng()), TimeUnit.MINUTES.toMillis(way.getDuration()));
        }

    }

    public final Way getOrCreateWay(Point startPoi, Point endPoi) {
        if (startPoi == null || endPoi == null) {
            return null;
        }
        // Ids are directional: the way from A to B is "A|B", which differs from "B|A".
        String wayId = startPoi.getId() + "|" + endPoi.getId();
        Way way = wayById.get(wayId);
        if (way == null) {
            way = new Way();
            way.setId(wayId);
            // New ways start as walking, with 15 minutes and distance 0. They count toward the
            // totals with those values until a path result replaces them.
            int defaultMinutesForWay = 15;
            way.setDuration(defaultMinutesForWay);  // we assume distance 0 and default time 15 minutes
            way.setDistanceRoute(0);
            way.setWtype(Way.WTYPE.foot);
            wayById.put(wayId, way);
        }
        return way;
    }

    public void hideMenu(){
        blackoutLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
    }

    public void addMenuItem(int icon, int textId, OnClickListener onClickListener){

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Items are appended to the menu in the order this method is called.
        View menuItem = layoutInflater.inflate(R.layout.poi_edit_panel_menu_item, null);

        ImageView imageView = menuItem.findViewById(R.id.image);
        TextView textView = menuItem.findViewById(R.id.text);

        textView.setText(textId);
        imageView.setImageResource(icon);

        menuItem.setOnClickListener(onClickListener);

        menuLayout.addView(menuItem);
    }

    public boolean canMoveUp(Point point){
        List<Point> points = AppData.getInstance().getEditedUserRoute().getPoints();
        int index = points.indexOf(point);

        // A negative index means the point is not in the route, and index 0 is already first; both
        // give false.
        if (index < 1){
            return false;
        }

        return true;
    }

    public ArrayList<Marker> getMarkers(){
        return markers;
    }

    public boolean canMoveDown(Point point){
        List<Point> points = AppData.getInstance().getEditedUserRoute().getPoints();
        int index = points.indexOf(point);

        // Returns false for a point that is not in the route or is the last one: with 4 points,
        // index 3 fails because 3 >= 3.
        if (index < 0 || index >= points.size() - 1){
            return false;
        }

        return true;
    }

    public void moveUp(Point point){
        List<Point> points = AppData.getInstance().getEditedUserRoute().getPoints();
        int index = points.indexOf(point);

        if (index < 1){
            return;
        }

        // Swaps with the previous point, after which swapPoints rebuilds the whole route.
        swapPoints(index, index - 1);

    }

    public void moveDown(Point point){
        List<Point> points = AppData.getInstance().getEditedUserRoute().getPoints();
        int index = points.indexOf(point);

        if (index < 0 || index >= points.size() - 1){
            return;
        }

        swapPoints(index, index + 1);
    }

    public void showRoute(UserRoute userRoute){

        // A null route leaves the panel unchanged.
        if (userRoute == null){
            return;
        }

        // clearRoute sets the edited route to null and hides the panel, so both are restored right
        // after.
        clearRoute();

        AppData.getInstance().setEditedUserRoute(userRoute);

        nameEditText.setText(userRoute.getName());
        nameTextView.setText(userRoute.getName());
        distanceTextView.setText("");
        setVisibility(View.VISIBLE);
        List<Point> points = userRoute.getPoints();
        wayById.clear();

        Point previousPoint = null;

        // The first point only gets a marker. Every later point also closes the segment from its
        // predecessor.
        if (!points.isEmpty()){
            previousPoint = points.get(0);

            Marker marker = ((FastMapActivity)getContext()).createMarker(previousPoint.getLat(), previousPoint.getLng(), false);

            marker.setRelatedObject(previousPoint);

            markers.add(marker);
        }

        for (int i = 1; i < points.size(); i++){

            Point point = points.get(i);
            Marker marker = ((FastMapActivity)getContext()).createMarker(point.getLat(), point.getLng(), false);

            marker.setRelatedObject(point);
            markers.add(marker);

            if (i > 0){
                Way way = getOrCreateWay(points.get(i - 1), points.get(i));

                ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
                // A saved path on point i is drawn at once with its stored distance and time,
                // before addSegment computes the segment again.
                if (point.getRouteWayPoints() != null){

                    for (RouteWayPoint routeWayPoint : point.getRouteWayPoints()) {
                        latLngs.add(new LatLng(routeWayPoint.getLat(), routeWayPoint.getLng()));
                    }

                    applyRouteResult(way, latLngs, point.getDistance(), point.getTime());

                }

                // addSegment runs for every segment, whether or not a saved path was drawn.
                addSegment(points.get(i - 1), points.get(i));
            }

        }
    }

    public void showSavedRoute(RouteInfo routeInfo){

        if (routeInfo == null){
            return;
        }

        clearRoute();

        // A saved RouteInfo is shown by name and distance only: no markers or ways are drawn and
        // no route is open for editing.
        AppData.getInstance().setEditedUserRoute(null);

        nameEditText.setText(routeInfo.getName());
        nameTextView.setText(routeInfo.getName());
        // A distance of 0 shows an empty field; any other value is formatted for the device
        // locale.
        distanceTextView.setText(routeInfo.getDistance2() == 0 ? "" : routeInfo.formatDistance(getContext().getResources().getConfiguration().locale));
        setVisibility(View.VISIBLE);

    }

    public void swapPoints(int currentIndex, int path){

        // The swap happens only when both indices are non-negative, but refreshRoute runs either
        // way. It rebuilds markers and ways so that the segments follow the new neighbour pairs.
        if (currentIndex >= 0 && path >= 0){
            Collections.swap(AppData.getInstance().getEditedUserRoute().getPoints(), currentIndex, path);
        }

        refreshRoute();

    }

    public void setCloseListener(View.OnClickListener closeListener){
        this.closeListener = closeListener;
    }

    public void setEditMode(boolean editMode){
        // Edit mode shows the text field and the tick button; otherwise the plain name and the
        // menu button are shown.
        nameEditText.setVisibility(editMode ? View.VISIBLE : View.GONE);
        nameTextView.setVisibility(editMode ? View.GONE : View.VISIBLE);

        menuButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        tickButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    public void setShowMenu(boolean showMenu){
        // Only the menu button changes; the menu itself keeps its current visibility.
        menuButton.setVisibility(showMenu ? View.VISIBLE : View.GONE);
    }
}
