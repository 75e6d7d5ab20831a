package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.mobile.Route;
import app.guide.ui.RouteListMapAdapter;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.audioguide.data.rating.RatingHelper;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIHtmlOfflineActivity;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.testing.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.guide.PoiItem;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.data.transport.graphhopper.Graph;
import com.google.gson.Gson;
import app.transport.TransportUtils;
import app.guide.RouteInfo;
import com.cyrotia.mtg.model.mobile.favorites.Point;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import app.prefs.AppPreferences;
import app.speech.TextToSpeechHelper;
import audio.playback.PoiPlayer;

/** Map, routes and audio on the sample city that the backend stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    static final String CITY = "5f0000000000000000c1a001";

    @Before
    public void loadCity() throws Exception {
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AGApplication.instance.initSubsystems();   // as the start screen does once permissions are settled
        AppPreferences.instance.setDestinationId(CITY);
        AppPreferences.instance.setDestinationLanguage("en");
        AppData.getInstance().setContainer(JsonRequestHelper.fillAppDataContainer(null, true, false));
        AppData.getInstance().setSelectedRouteId(0);   // as a city load does
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    static List<String> markers(FastMapActivity map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : ((VtmMapViewAdapter) map.mapView).markers) if (m.getRelatedObject() instanceof PoiItem) titles.add(((PoiItem) m.getRelatedObject()).getName());
        Collections.sort(titles);
        return titles;
    }

    /** The city map marks every POI; a search word or a picked tag narrows the markers. */
    @Test
    public void mapMarksFiltersAndSearchesPois() throws Exception {
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("Bridge Cafe", "Castle Hill", "Old Mill Museum", "Riverton online", "St. Lorenz Church"), markers(map));
        assertTrue(((View) map.mapView).getHeight() > 500);   // the map takes the room left
        tap(map.getWindow().getDecorView(), R.string.map_filter);   // the map's filter button
        FilterViewFast filter = map.filterView;
        filter.searchEditText.setText("castle");
        idle();
        assertEquals(Arrays.asList("Castle Hill"), markers(map));
        filter.searchEditText.setText("");
        ((ViewGroup) filter.selectedItemsPanel.getChildAt(0)).getChildAt(2).performClick();   // the cross on "All places"
        idle();
        assertEquals(new ArrayList<>(), markers(map));
        filter.tagRecyclerView.measure(0, 0);
        filter.tagRecyclerView.layout(0, 0, 1000, 1000);
        filter.tagRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();   // "Food"
        idle();
        assertEquals(Arrays.asList("Bridge Cafe"), markers(map));
        tap(filter, R.string.close);
        assertEquals(View.GONE, filter.getVisibility());
    }

    /** Turned, the city map ends its old filter's thread and filters on a new one. */
    @Test
    public void mapFilterThreadEndsWhenTurned() throws Exception {
        ActivityController<FastMapActivity> screen = Robolectric.buildActivity(FastMapActivity.class).setup();
        HandlerThread old = screen.get().filterView.filterThread;
        screen.recreate();   // as a turn of the phone does
        old.join(2000);
        assertFalse(old.isAlive());
        assertTrue(screen.get().filterView.filterThread.isAlive());
    }

    /** Taps the shown view labelled (content description) with the string. */
    static void tap(View root, int label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, root.getResources().getString(label), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** A tour from the route list plays its first POI's audio; walking on brings the next POI, read by TTS. */
    @Test
    public void tourFromRouteListPlaysPoisAlongTheWay() throws Exception {
        AppPreferences.instance.preferences.edit().putBoolean("autoplay", true).commit();   // the settings' auto-play
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ((RouteListFragment) list.getFragmentManager().findFragmentById(R.id.route_list)).getListView().performItemClick(null, 0, 0);
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Old Town Walk", ((TextView) detail.findViewById(R.id.route_name)).getText().toString());
        detail.findViewById(R.id.btn_start).performClick();
        RouteActivity tour = Robolectric.buildActivity(RouteActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        idle();
        LocationManager gps = (LocationManager) tour.getSystemService(Context.LOCATION_SERVICE);
        LatLng[] way = ((RouteInfo) AppData.getInstance().getSelectedRoute()).getPoints();
        for (int i = 0; i + 1 < way.length; i++) {
            for (int s = 0; s < 5; s++) {   // about 40 m a step, a little beside the path
                Location at = new Location(LocationManager.GPS_PROVIDER);
                at.setLatitude(way[i].getLat() + (way[i + 1].getLat() - way[i].getLat()) * s / 5 + 0.00001);
                at.setLongitude(way[i].getLng() + (way[i + 1].getLng() - way[i].getLng()) * s / 5 + 0.00001);
                at.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                at.setTime(System.currentTimeMillis());
                shadowOf(gps).simulateLocation(at);
                idle();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // a fix each 5 s, as the tour asks for them
                if (i == 0 && s == 1) {
                    assertEquals("Old Mill Museum", PoiPlayer.instance.currentPoi.getTitle());
                    assertEquals(PoiPlayer.MediaType.MEDIA, PoiPlayer.instance.mediaType);
                }
            }
        }
        List<String> spoken = shadowOf(TextToSpeechHelper.InstanceHolder.instance.tts).getSpokenTextList();
        int church = spoken.indexOf("Gothic hall church with two towers");   // the next POIs have no audio: their text is read
        assertTrue(church >= 0 && church < spoken.indexOf("View over the old town from the castle walls"));
    }

    /** The slideshow of a POI pages through its pictures, then its video, loaded from the city's media. */
    @Test
    public void slideshowPagesThroughPoiImages() {
        PoiItem mill = AppData.getInstance().getPoiById("5f00000000000000000p0001");
        Intent show = new Intent(RuntimeEnvironment.getApplication(), SlideShowActivity.class).putExtra("KEY_POI_ID", mill.getId());
        SlideShowActivity slides = Robolectric.buildActivity(SlideShowActivity.class, show).setup().get();
        assertEquals(3, slides.viewPager.getAdapter().getCount());
        assertEquals("1/3", slides.pageNumberView.getText().toString());
        slides.findViewById(R.id.page_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2/3", slides.pageNumberView.getText().toString());
        assertTrue(shadowOf(slides.slides.get(2).videoView).getVideoPath().startsWith(slides.getCacheDir().getPath()));   // the fetched copy, not the bare name
    }

    /** Turned while open, the slideshow of a POI still has its video page after its pictures. */
    @Test
    public void slideshowKeepsItsVideoPageWhenTurned() {
        PoiItem mill = AppData.getInstance().getPoiById("5f00000000000000000p0001");
        Intent show = new Intent(RuntimeEnvironment.getApplication(), SlideShowActivity.class).putExtra("KEY_POI_ID", mill.getId());
        SlideShowActivity slides = Robolectric.buildActivity(SlideShowActivity.class, show).setup().recreate().get();   // as a turn of the phone does
        assertEquals(3, slides.viewPager.getAdapter().getCount());
        assertEquals("1/3", slides.pageNumberView.getText().toString());
        assertTrue(slides.slides.get(2).videoView != null);
    }

    /** The route map's + and - buttons zoom the map in and out by one level. */
    @Test
    public void routeMapZoomButtonsZoomInAndOut() throws Exception {
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ((RouteListFragment) list.getFragmentManager().findFragmentById(R.id.route_list)).getListView().performItemClick(null, 0, 0);
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.btn_start).performClick();
        RouteActivity tour = Robolectric.buildActivity(RouteActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        idle();
        View map = tour.mapFragment.getView();
        tour.mapFragment.mapView.setZoom(14f);
        map.findViewById(R.id.zoomControls2_in).performClick();
        assertEquals(15f, tour.mapFragment.mapView.getZoomLevel(), 0.01f);
        map.findViewById(R.id.zoomControls2_out).performClick();
        assertEquals(14f, tour.mapFragment.mapView.getZoomLevel(), 0.01f);
    }

    /** "City map" marks the city's POIs, the services' ones too; a web POI's marker opens its page, which takes a rating. */
    @Test
    public void cityMapMarksPoisAndAWebPoiTakesARating() throws Exception {
        FastMapActivity start = Robolectric.buildActivity(FastMapActivity.class).setup().get();
        start.openNode(AppData.getInstance().getNodeById("5f00000000000000000n0002"));   // as the city's grid opens it
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(11, markers(map).size());
        assertTrue(markers(map).containsAll(Arrays.asList("Old Mill Museum", "Riverton online", "Bridge Pharmacy", "Cash machine at the stone bridge")));
        VtmMapViewAdapter view = (VtmMapViewAdapter) map.mapView;
        for (Marker m : view.markers) if (m.getRelatedObject() instanceof PoiItem && "Riverton online".equals(((PoiItem) m.getRelatedObject()).getName())) view.mapViewListener.onTapMarker(view, m);
        HotelInfoPOIHtmlOfflineActivity web = Robolectric.buildActivity(HotelInfoPOIHtmlOfflineActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().endsWith("/pub/poi/1/5f00000000000000000p0005/5f00000000000000000p0005_en.html"));
        ((View) web.findViewById(R.id.textHeader).getParent()).performClick();   // "Rate it"
        web.rateView.star4.performClick();
        HotelEntryTest.click(ShadowDialog.getLatestDialog(), web.getString(R.string.rate_it));
        assertEquals(4, RatingHelper.getRating(web.poiId));
    }

    /** A web POI's page link that no installed app opens leaves the page as it is. */
    @Test
    public void webPoiLinkThatNoAppOpensLeavesThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // as a device: no app, no start
        HotelInfoPOIHtmlOfflineActivity web = Robolectric.buildActivity(HotelInfoPOIHtmlOfflineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelInfoPOIHtmlOfflineActivity.class).putExtra("poiId", "5f00000000000000000p0005")).setup().get();
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "whatsapp://send?text=Riverton"));
        assertFalse(web.isFinishing());
    }

    /** Opens the map on the user's own routes and starts a new one with the "add a route" card. */
    private static FastMapActivity newUserRoute() throws Exception {
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), FastMapActivity.class).putExtra("my_routes_key", true);
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class, mine).setup().get();
        idle();
        RecyclerView own = map.mapListFragment.userRoutesRecyclerView;   // the "add a route" card
        own.findViewHolderForAdapterPosition(own.getAdapter().getItemCount() - 1).itemView.performClick();
        return map;
    }

    /** A route of the user's own: three points, one moved, renamed and deleted, the ways routed. */
    @Test
    public void userRouteIsEditedAndRouted() throws Exception {
        FastMapActivity map = newUserRoute();
        VtmMapViewAdapter view = (VtmMapViewAdapter) map.mapView;
        for (double[] at : new double[][]{{49.448, 11.072}, {49.450, 11.076}, {49.452, 11.080}}) {
            map.addFavoriteButton.performClick();
            view.mapViewListener.onTapMap(view, new LatLng(at[0], at[1]));
            idle();
        }
        UserRoute route = AppData.getInstance().getEditedUserRoute();
        assertEquals(3, route.getPoints().size());
        Point second = (Point) route.getPoints().get(1);
        view.mapViewListener.onTapMarker(view, map.routeEditor.markers.get(1));
        map.editPanel.menuLayout.getChildAt(0).performClick();   // change location
        view.mapViewListener.onTapMap(view, new LatLng(49.454, 11.076));
        idle();   // the ways are routed again
        view.mapViewListener.onTapMarker(view, map.routeEditor.markers.get(1));
        map.editPanel.menuLayout.getChildAt(3).performClick();   // rename
        map.editPanel.editText.setText("Fountain");
        map.editPanel.menuTick.performClick();
        view.mapViewListener.onTapMarker(view, map.routeEditor.markers.get(2));
        ViewGroup menu = map.editPanel.menuLayout;
        menu.getChildAt(menu.getChildCount() - 1).performClick();   // delete
        idle();
        assertEquals(Arrays.asList(second), route.getPoints().subList(1, route.getPoints().size()));
        assertEquals("Fountain 49.454,11.076", second.getName() + " " + second.getLat() + "," + second.getLng());
        assertEquals(1, map.routeEditor.routeOverlays.size());   // the way left, routed along the streets
        assertTrue(map.routeEditor.routeOverlays.values().iterator().next().points.size() > 2);
    }

    /** A route of the user's own closed while its way is still being routed: the map keeps no way of it. */
    @Test
    public void userRouteClosedWhileItsWayIsRoutedLeavesNoWay() throws Exception {
        FastMapActivity map = newUserRoute();
        VtmMapViewAdapter view = (VtmMapViewAdapter) map.mapView;
        for (double[] at : new double[][]{{49.448, 11.072}, {49.450, 11.076}}) {
            map.addFavoriteButton.performClick();
            view.mapViewListener.onTapMap(view, new LatLng(at[0], at[1]));
        }
        map.routeEditor.closeButton.performClick();   // before the way between them is routed
        idle();
        assertEquals(0, map.routeEditor.routeOverlays.size());
    }

    /** The map's routes panel lists the free walk first, then the city's tours, and the user's saved routes. */
    @Test
    public void routesPanelListsUserRoutes() throws Exception {
        UserRoute saved = new UserRoute();
        saved.setId("evening");
        saved.setName("Evening walk");
        FavoritesHelper.addFavoriteRoute(saved);
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), FastMapActivity.class).putExtra("my_routes_key", true);
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class, mine).setup().get();
        idle();
        RecyclerView own = map.mapListFragment.userRoutesRecyclerView;
        own.measure(0, 0);
        own.layout(0, 0, 1000, 1000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < own.getChildCount(); i++) titles.add(((TextView) own.getChildAt(i).findViewById(R.id.title)).getText().toString());
        assertTrue(titles.contains("Evening walk"));
        List<Route> tours = ((RouteListMapAdapter) map.mapListFragment.routesRecyclerView.getAdapter()).routes;
        assertEquals("free_walk", tours.get(0).getId());
        assertEquals(AppData.getInstance().getDestination().getRoutes().size() + 1, tours.size());
    }

    /** A named favourite chosen as base point: routes start there; the bar's switch makes them start at the GPS fix. */
    @Test
    public void routesStartAtTheBasePointOrTheFix() throws Exception {
        AppData.getInstance().setEditedUserRoute(null);   // as at a start: no route of the user's being edited
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class).setup().get();
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.4540);
        fix.setLongitude(11.0780);
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        VtmMapViewAdapter view = (VtmMapViewAdapter) map.mapView;
        map.addFavoriteButton.performClick();
        view.mapViewListener.onTapMap(view, new LatLng(49.4493, 11.0712));
        map.editPanel.editText.setText("Base");
        map.editPanel.menuTick.performClick();
        HotelEntryTest.click(ShadowDialog.getLatestDialog(), map.getString(R.string.going_on));   // "Base point dialog set"
        assertEquals("Base", FavoritesHelper.getDistancePoi().getTitle());
        assertEquals(49.4493, routeStart(map).getLat(), 0.001);
        assertEquals(map.getString(R.string.route_from_base_point), map.distanceNotificationView.captionView.getText().toString());
        map.distanceNotificationView.buttonLayout.performClick();   // "From GPS"
        assertEquals(map.getString(R.string.route_from_gps), map.distanceNotificationView.captionView.getText().toString());
        assertEquals(49.4540, routeStart(map).getLat(), 0.001);
    }

    /** The route button, then a tap on the map: where the routed way starts. */
    static LatLng routeStart(FastMapActivity map) throws Exception {
        map.calcRouteLayout.performClick();
        VtmMapViewAdapter view = (VtmMapViewAdapter) map.mapView;
        view.mapViewListener.onTapMap(view, new LatLng(49.4520, 11.0760));
        idle();
        LatLng start = AppData.getInstance().getCalculatedRoutePath().points.get(0);
        map.calcRouteLayout.performClick();   // route mode off
        return start;
    }

    /** Public transport between two stops: walk, ride line 12, walk. */
    @Test
    public void transportItineraryIsListedBetweenTwoStops() throws Exception {
        FastMapActivity map = Robolectric.buildActivity(FastMapActivity.class).setup().get();
        idle();
        map.transportButton.performClick();
        AppData.getInstance().setTransportStartTimeUTC(java.time.Instant.parse("2026-06-01T10:00:00Z").toEpochMilli());   // the settings' start time
        VtmMapViewAdapter view = (VtmMapViewAdapter) map.mapView;
        view.mapViewListener.onTapMap(view, new LatLng(49.4502, 11.0741));   // by the Mill Bridge stop
        view.mapViewListener.onTapMap(view, new LatLng(49.4551, 11.0766));   // by the Castle Gate stop
        idle();
        assertEquals(1, map.transportSettingsView.routesRecyclerView.getAdapter().getItemCount());
        List<String> legs = new ArrayList<>();
        for (Leg leg : AppData.getInstance().getCurrentItinerary().getLegs()) {
            legs.add(leg.getMode() + (leg.getRoute() == null ? "" : " " + leg.getRoute() + " " + leg.getFrom().getName() + "-" + leg.getTo().getName()));
        }
        assertEquals(Arrays.asList("WALK", "BUS 12 Mill Bridge-Castle Gate", "WALK"), legs);
    }

    /** A router's answer with a walk sent without its line and a ride whose headsign is the line alone. */
    @Test
    public void transportAnswerWithoutWalkLineOrHeadsignSpaceIsListed() {
        String t = "'departure_time':'2026-06-01T10:00:00.000Z','arrival_time':'2026-06-01T10:05:00.000Z'";
        Graph graph = new Gson().fromJson("{'paths':[{'legs':[{'type':'walk'," + t + "},{'type':'pt','feed_id':'gtfs_0','route_id':'type3','trip_headsign':'12'," + t + "}]}]}", Graph.class);
        List<Leg> legs = TransportUtils.toTransportGraph(graph).getPlan().getItineraries().get(0).getLegs();
        assertEquals("WALK BUS 12", legs.get(0).getMode() + " " + legs.get(1).getMode() + " " + legs.get(1).getRoute());
    }
}
