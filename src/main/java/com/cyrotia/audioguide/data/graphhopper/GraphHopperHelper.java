/*
 * Wraps GraphHopper public-transit routing per destination. loadGraphStorage builds a
 * GraphHopperGtfs graph and its PtRouter in a background task and stores both in maps keyed by
 * destination id. The routing methods look the router up by the current destination id from
 * AppPreferences. calculateTransportGraph turns a filtered GHResponse into the app's
 * TransportGraph, Plan, Itinerary and Leg model. calcPath computes one path off the main thread,
 * either through an HTTP routing request when no graph is loaded but a data connection exists, or
 * through the local router, and passes its coordinates to a listener.
 */
package com.cyrotia.audioguide.data.graphhopper;

import android.graphics.Path;
import android.os.AsyncTask;

import util.MiscUtils;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopperConfig;
import com.graphhopper.ResponsePath;
import com.graphhopper.Trip;
import com.graphhopper.gtfs.GraphHopperGtfs;
import com.graphhopper.gtfs.PtRouter;
import com.graphhopper.gtfs.PtRouterImpl;
import com.graphhopper.gtfs.Request;
import com.graphhopper.util.Constants;
import com.graphhopper.util.PointList;
import com.graphhopper.util.StopWatch;
import com.graphhopper.util.TranslationMap;
import com.graphhopper.util.shapes.GHPoint;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.transport.From;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.data.transport.LegGeometry;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.data.transport.To;
import com.cyrotia.audioguide.data.transport.TransportGraph;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.utils.hotels.HttpRequestHelper;


import app.transport.TransportUtils;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import app.prefs.AppPreferences;
import app.settings.AppState;

import org.locationtech.jts.geom.Coordinate;

public class GraphHopperHelper {

    private static final String TAG = "GraphHopperHelper";

    /**
     * Default listener: it gets load-finished events from loadGraphStorage, and calcPath results
     * when no per-call listener is given.
     */
    private GraphHoperEventListener graphHopperEventListener;
    /**
     * Set from AppState's storage path and created on load if missing; the graph itself is placed
     * at the path from ResourceProvider.
     */
    private File mapsFolder;

    /**
     * Loaded graphs and their routers, keyed by destination id; concurrent maps because the
     * background load task writes them while other threads read them.
     */
    private ConcurrentMap<String, GraphHopperGtfs> hoppers = new ConcurrentHashMap<>();
    private ConcurrentMap<String, PtRouter> routers = new ConcurrentHashMap<>();
    /**
     * Per-destination flag set true while a load runs and false when it ends, fails or is skipped.
     */
    private ConcurrentMap<String, Boolean> preparesInProgress = new ConcurrentHashMap<>();

    /**
     * Routes between two points with the current destination's router and returns null when no
     * router is loaded or nothing usable is found. Paths made only of a walk leg, and paths with
     * any leg whose mode the app-wide transport flags disallow, are removed. If that leaves
     * nothing, routing is retried with mask 255, and the retry response is returned only if one of
     * its paths has exactly one leg.
     */
    private GHResponse getGraphHopperResponse(
            double lat1,
            double lon1,
            double lat2,
            double lon2,
            ZonedDateTime timeWithZone,
            int transportFlags,
            boolean isArrivalTime,
            String locale
    ) {

        // The router is chosen by the destination selected at call time, not by the coordinates.
        String destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
        PtRouter router = routers.get(destinationId);

        if (router == null) {
            return null;
        }

        final Request request = new Request(lat1, lon1, lat2, lon2);
        request.setEarliestDepartureTime(timeWithZone.toInstant());
        request.setProfileQuery(true);
        request.setIgnoreTransfers(false);
        // The mask derived from transportFlags tells the router which route types to exclude.
        request.setBlockedRouteTypes(TransportUtils.getTransportMask(transportFlags));

        GHResponse resp = router.route(request);

        // if tansport type is not allowed we should remove that path from result to avoid wrong display
        Iterator<ResponsePath> pathIterator = resp.getAll().iterator();
        // Removal goes through the iterator so the list from getAll can be changed while walking
        // it; continue and break make sure each path is removed at most once.
        while (pathIterator.hasNext()) {
            ResponsePath path = pathIterator.next();

            if (path.getLegs().size() == 1 && ("walk").equals(path.getLegs().get(0).type)) {
                pathIterator.remove();
                continue;
            }

            for (Trip.Leg leg : path.getLegs()) {
                String legType = TransportUtils.modeOfTripLeg(leg);
                // Checked against AppData's flags: one disallowed leg, for example a bus leg while
                // buses are off, removes the whole path.
                if (!TransportUtils.isModeAllowed(AppData.getInstance().getTransportFlags(), legType)) {
                    pathIterator.remove();
                    break;
                }
            }
        }

        if (resp.getAll().isEmpty()) {
            // The retry reuses the same request, with only the blocked-type mask replaced by 255.
            request.setBlockedRouteTypes(255);

            GHResponse response = router.route(request);
            // The first one-leg path makes the whole retry response the result, unfiltered, so its
            // other paths stay in it too.
            for (ResponsePath path : response.getAll()) {

                List<Trip.Leg> legs = path.getLegs();
                if (legs.size() == 1) {
                    return response;
                }
            }

            return null;
        }

        return resp;
    }

    /**
     * Builds a TransportGraph with one Itinerary per routed path and one Leg per trip leg, or
     * returns null when getGraphHopperResponse yields null. Times are epoch milliseconds and
     * durations are in seconds.
     */
    public TransportGraph calculateTransportGraph(double lat1,
                                                  double lon1,
                                                  double lat2,
                                                  double lon2,
                                                  ZonedDateTime timeWithZone,
                                                  int transportFlags,
                                                  boolean isArrivalTime,
                                                  String locale) {

        GHResponse routeResponse = getGraphHopperResponse(lat1, lon1, lat2, lon2, timeWithZone, transportFlags, isArrivalTime, locale);

        if (routeResponse == null) {
            return null;
        }

        TransportGraph transportGraph = new TransportGraph();

        Plan plan = new Plan();

        List<ResponsePath> responsePaths = routeResponse.getAll();
        List<Itinerary> itineraries = new ArrayList<>();

        for (ResponsePath path : responsePaths) {

            Itinerary itinerary = new Itinerary();

            // Start and end come from the first leg's departure and the last leg's arrival; with
            // no legs they are left unset before the duration is computed.
            if (!path.getLegs().isEmpty()) {
                itinerary.setStartTime(path.getLegs().get(0).getDepartureTime().getTime());
                itinerary.setEndTime(path.getLegs().get(path.getLegs().size() - 1).getArrivalTime().getTime());
            }
            // Example: a start of 10:00:00.000 and an end of 10:25:30.000 differ by 1530000 ms,
            // giving 1530 seconds.
            itinerary.setDuration(TimeUnit.MILLISECONDS.toSeconds(itinerary.getEndTime() - itinerary.getStartTime()));

            List<Trip.Leg> legs = path.getLegs();
            List<Leg> responseLegs = new ArrayList<>();

            for (Trip.Leg leg : legs) {

                Leg responseLeg = new Leg();
                responseLeg.setStartTime(leg.getDepartureTime().getTime());
                responseLeg.setEndTime(leg.getArrivalTime().getTime());
                responseLeg.setDistance(leg.getDistance());
                responseLeg.setMode(TransportUtils.modeOfTripLeg(leg));

                if (leg instanceof Trip.PtLeg) {
                    String trip_headsign = ((Trip.PtLeg) leg).trip_headsign;
                    // Remove first part of text, split by whitespace
                    int routeNumTextEnd = trip_headsign.indexOf(" ");
                    // For example, the headsign "12 Central Station" gives route "12" and headsign
                    // "Central Station"; a headsign without a space becomes the route only, and
                    // the headsign is left unset.
                    if (routeNumTextEnd < 0) {
                        responseLeg.setRoute(trip_headsign);
                    } else {
                        responseLeg.setRoute(trip_headsign.substring(0, routeNumTextEnd));
                        responseLeg.setHeadsign(trip_headsign.substring(routeNumTextEnd + 1));
                    }
                }

                From from = new From();
                // The start point is the first geometry coordinate, with JTS x as longitude and y
                // as latitude; without geometry, lat and lon stay unset.
                if (leg.geometry != null && leg.geometry.getCoordinates().length > 0) {
                    from.setLat(leg.geometry.getCoordinates()[0].y);
                    from.setLon(leg.geometry.getCoordinates()[0].x);
                }
                // The start is always stop sequence 0; for transit legs that have stops, its name
                // is the first stop's name.
                from.setStopSequence(0);
                if (leg instanceof Trip.PtLeg && !((Trip.PtLeg) leg).stops.isEmpty()) {
                    Trip.PtLeg pLeg = (Trip.PtLeg) leg;
                    from.setName(pLeg.stops.get(0).stop_name);
                }
                responseLeg.setFrom(from);

                To to = new To();
                if (leg.geometry != null && leg.geometry.getCoordinates().length > 0) {
                    to.setLat(leg.geometry.getCoordinates()[leg.geometry.getCoordinates().length - 1].y);
                    to.setLon(leg.geometry.getCoordinates()[leg.geometry.getCoordinates().length - 1].x);
                }
                if (leg instanceof Trip.PtLeg) {
                    Trip.PtLeg pLeg = (Trip.PtLeg) leg;
                    // The end stop sequence is the last index of the stop list; it is set before
                    // the empty check, so an empty list gives -1.
                    to.setStopSequence(pLeg.stops.size() - 1);

                    if (!pLeg.stops.isEmpty()) {
                        to.setName(((Trip.Stop) MiscUtils.getFromEnd(pLeg.stops, -1)).stop_name);
                    }
                }
                responseLeg.setTo(to);

                // Leg duration in seconds, from arrival minus departure in milliseconds.
                responseLeg.setDuration(TimeUnit.MILLISECONDS.toSeconds(leg.getArrivalTime().getTime() - leg.getDepartureTime().getTime()));
                LegGeometry legGeometry = new LegGeometry();

                // Builds "POINTS" followed by "x y;" pairs, longitude first: stop coordinates for
                // a transit leg, and every geometry coordinate for any other leg. For example, two
                // points give "POINTS8.5 47.3;8.6 47.4;".
                String presicionPoints = "POINTS";
                if (leg instanceof Trip.PtLeg) {
                    Trip.PtLeg pLeg = (Trip.PtLeg) leg;
                    for (Trip.Stop stop : pLeg.stops) {
                        presicionPoints = presicionPoints + stop.geometry.getCoordinate().x + " " + stop.geometry.getCoordinate().y + ";";
                    }
                } else {
                    Coordinate[] coordinates = leg.geometry.getCoordinates();
                    for (Coordinate cp : coordinates) {
                        presicionPoints = presicionPoints + cp.x + " " + cp.y + ";";
                    }
                }
                legGeometry.setPoints(presicionPoints);
                // The length is the number of geometry coordinates, which for a transit leg can
                // differ from the number of stops written into the points string.
                legGeometry.setLength(leg.geometry.getCoordinates().length);
                responseLeg.setLegGeometry(legGeometry);

                responseLegs.add(responseLeg);
            }

            itinerary.setLegs(responseLegs);
            itineraries.add(itinerary);
        }

        plan.setItineraries(itineraries);
        transportGraph.setPlan(plan);

        return transportGraph;
    }

    /**
     * The graph for the destination currently set in AppPreferences, or null if it has not been
     * loaded.
     */
    public GraphHopperGtfs getCurrentHopper(){
        return hoppers.get(AppPreferences.instance.getDestinationIdOrEmpty());
    }

    /**
     * loadGraphStorage and setGraphHopperEventListener use this to decide whether to signal
     * readiness at once.
     */
    public boolean isReady() {
        // a loaded graph for the current destination, or a connection for online routing
        GraphHopperGtfs hopper = hoppers.get(AppPreferences.instance.getDestinationIdOrEmpty());

        if (hopper != null) {
            return true;
        }
        return AppState.isMobileDataConnected();
    }

    /**
     * A null destinationId means the current destination. If that destination's graph is already
     * loaded, or no graph is loaded and a data connection is available, both listeners are
     * notified at once and nothing is loaded.
     */
    public void loadGraphStorage(GraphHoperDataLoadedListener graphHoperDataLoadedListener, String destinationId) {

        if (destinationId == null) {
            destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
        }

        // The path is for the requested destination, while the check below compares it with the
        // current destination's loaded graph.
        final String ghPath = ResourceProvider.getLocalGraphHopperPath(destinationId);

        // If a graph for another location is loaded, getCurrentHopper is non-null and its location
        // differs, so loading goes ahead even though isReady is true.
        if (isReady() && (getCurrentHopper() == null || ghPath.equals(getCurrentHopper().getGraphHopperLocation()))) {
            preparesInProgress.put(destinationId, false);

            if (graphHopperEventListener != null) {
                graphHopperEventListener.onDataLoadingFinished();
            }

            if (graphHoperDataLoadedListener != null) {
                graphHoperDataLoadedListener.onDataLoaded();
            }
            return;
        }
        // Marks the load as running; both the failure branch and onPostExecute set it back to
        // false.
        preparesInProgress.put(destinationId, true);

        mapsFolder = new File(AppState.getStoragePath());
        if (!mapsFolder.exists()) {
            mapsFolder.mkdirs();
        }
        logUser("loading graph (" + Constants.VERSION + ") ... ");

        // Copied into a final local so the anonymous task can capture it.
        final String finalDestinationId = destinationId;
        // saveDoInBackground runs off the main thread; onPostExecute then checks hasError and
        // getErrorMessage to report the outcome.
        new GHAsyncTask<Void, Void, Path>() {
            @Override
            public Path saveDoInBackground(Void... v) {
                try {

                    GraphHopperConfig config = new GraphHopperConfig();
                    // The graph is set up with foot encoding and memory-mapped storage at ghPath,
                    // and the folder is created before loading if missing.
                    config.putObject("graph.flag_encoders", "foot");

                    config.putObject("graph.location", ghPath);
                    config.putObject("graph.dataaccess", "MMAP");

                    File file = new File(ghPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    GraphHopperGtfs hopper = new GraphHopperGtfs(config);
                    hopper.init(config);
                    // load reads the graph stored at ghPath; the router factory is then built from
                    // the hopper's location index and GTFS storage, without a realtime feed.
                    hopper.load(ghPath);

                    PtRouter router = PtRouterImpl.createFactory(new TranslationMap().doImport(),
                            hopper, hopper.getLocationIndex(),
                            hopper.getGtfsStorage()).createWithoutRealtimeFeed();

                    log("found graph " + hopper.getGraphHopperStorage().toString() + ", nodes:" + hopper.getGraphHopperStorage().getNodes());
                    // Both maps are keyed by the destination current when loading finishes;
                    // getGraphHopperResponse and getCurrentHopper look up the same key.
                    hoppers.put(AppPreferences.instance.getDestinationIdOrEmpty(), hopper);
                    routers.put(AppPreferences.instance.getDestinationIdOrEmpty(), router);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The flag is reset and the exception is rethrown wrapped in a
                    // RuntimeException so that the task's error handling sees it.
                    preparesInProgress.put(finalDestinationId, false);
                    throw new RuntimeException(e);
                }

                // The Path result carries nothing; only completion matters.
                return null;
            }

            @Override
            public void onPostExecute(Path whateverItReturns) {
                if (hasError()) {
                    logUser("An error happened while creating graph:"
                            + getErrorMessage());
                } else {
                    logUser("Finished loading graph. Long press to define where to start and end the route.");
                }

                // Runs after success and failure alike, so listeners are notified either way and
                // must check isReady or getCurrentHopper to tell which happened.
                preparesInProgress.put(finalDestinationId, false);


                if (graphHopperEventListener != null) {
                    graphHopperEventListener.onDataLoadingFinished();
                }

                if (graphHoperDataLoadedListener != null) {
                    graphHoperDataLoadedListener.onDataLoaded();
                }
            }
        }.execute();
    }

    /**
     * Copies each point of the path geometry, in order, into a LatLng built from latitude and
     * longitude.
     */
    private ArrayList<LatLng> createLatLngList(ResponsePath path) {
        ArrayList<LatLng> latLngList = new ArrayList<>();

        PointList pointList = path.getPoints();
        for (int i = 0; i < pointList.getSize(); i++) {
            LatLng ll = new LatLng(pointList.getLatitude(i), pointList.getLongitude(i));
            latLngList.add(ll);
        }
        return latLngList;
    }

    /**
     * LazyHolder delays creating the single instance until the first call, and class
     * initialisation makes sure it is created only once.
     */
    public static final GraphHopperHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    private void log(String main) {
    }

    private void log(String main, Throwable doNotWriteToScreenButHere) {
    }

    private void logUser(String message) {
        log(message);
    }


    /**
     * Results go to the default listener set through setGraphHopperEventListener.
     */
    public void calcPath(final double fromLat, final double fromLon,
                         final double toLat, final double toLon) {
        calcPath(fromLat, fromLon, toLat, toLon, null);
    }

    /**
     * Computes one route in an AsyncTask and gives its points, distance and time to listener, or
     * to the default listener when listener is null.
     */
    public void calcPath(final double fromLat, final double fromLon,
                         final double toLat, final double toLon, final GraphHoperEventListener listener) {
        log("calculating path ...");
        new AsyncTask<Void, Void, ResponsePath>() {
            // Local routing time in seconds, written in doInBackground and read only for logging.
            public float time;

            @Override
            public ResponsePath doInBackground(Void... v) {
                try {

                    // if no current map is loaded let's try to use internet
                    if (hoppers.get(AppPreferences.instance.getDestinationIdOrEmpty()) == null && AppState.isMobileDataConnected()) {
                        // The online request sends the sub-destination picked from the user's
                        // position, plus start and end points as lat/lng maps.
                        HashMap<String, Object> request = new HashMap<>();
                        request.put("destinationId", getSubdestinationIdByUserPosition());

                        HashMap<String, Object> startPoint = new HashMap<>();
                        startPoint.put("lat", fromLat);
                        startPoint.put("lng", fromLon);
                        request.put("startPoint", startPoint);

                        HashMap<String, Object> endPoint = new HashMap<>();
                        endPoint.put("lat", toLat);
                        endPoint.put("lng", toLon);
                        request.put("endPoint", endPoint);

                        // The hotel-info token is set on the helper before the POST is sent.
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                        Map<String, Object> result = HttpRequestHelper.sendPostRequest("https://routing.example/rest/datapub/calculateRoute", request).getBody();

                        // The reply must hold an int time, a double distance and a wayPoints list
                        // of lat/lng maps; other types throw ClassCastException, which the catch
                        // below turns into a null result.
                        int time = (int) result.get("time");
                        double distance = (double) result.get("distance");
                        ArrayList wayPointsObj = (ArrayList) result.get("wayPoints");
                        // Points are stored in 2D, without elevation, with capacity for every
                        // waypoint.
                        PointList pointsList = new PointList(wayPointsObj.size(), false);

                        for (Object o : wayPointsObj) {
                            Map point = (Map) o;
                            double lat = (double) point.get("lat");
                            double lng = (double) point.get("lng");

                            pointsList.add(new GHPoint(lat, lng));
                        }

                        // This path has no legs, only time, distance and points, which is what
                        // onPostExecute needs for the listener.
                        ResponsePath responsePath = new ResponsePath();
                        responsePath.setTime(time);
                        responsePath.setDistance(distance);
                        responsePath.setPoints(pointsList);
                        return responsePath;
                    }

                    StopWatch stopWatch = new StopWatch().start();
                    // Local routing always uses the current time, transport flags 2, departure
                    // mode and English.
                    GHResponse routeResponse = getGraphHopperResponse(fromLat, fromLon, toLat, toLon, ZonedDateTime.now(), 2, false, "en");

                    if (routeResponse == null) {
                        return null;
                    }

                    time = stopWatch.stop().getSeconds();

                    if (routeResponse.getAll().isEmpty()) {
                        return null;
                    }

                    // A one-leg path wins over the best-ranked one; for example, paths with 3, 1
                    // and 2 legs yield the second.
                    for (ResponsePath path : routeResponse.getAll()) {
                        if (path.getLegs().size() == 1) {
                            return path; // top priority
                        }
                    }

                    return routeResponse.getBest();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onPostExecute(ResponsePath path) {

                // A failed or empty route goes to the default listener only, with null points and
                // zero distance and time.
                if (path == null) {
                    if (graphHopperEventListener != null) {
                        graphHopperEventListener.onPathCalculated(null, 0, 0);
                    }
                    return;
                }

                log("from:" + fromLat + "," + fromLon + " to:" + toLat + ","
                        + toLon + " found path with distance:"
                        + path.getDistance() / 1000.0 + ", nodes:"
                        + path.getPoints().getSize() + ", time:" + time + " "
                        + path.getDebugInfo());
                // Distance is truncated to hundreds of metres and then divided by 10: 12345 m
                // gives 123 / 10 = 12.3 km. Time in ms divided by 60000 gives minutes.
                logUser("the route is "
                        + (int) (path.getDistance() / 100) / 10f
                        + "km long, time:" + path.getTime() / 60000f + "min, debug:" + time);

                // The per-call listener takes precedence; the default listener gets the result
                // only when none was passed.
                if (listener != null) {
                    listener.onPathCalculated(createLatLngList(path), path.getDistance(), path.getTime());
                } else {
                    if (graphHopperEventListener != null) {
                        graphHopperEventListener.onPathCalculated(createLatLngList(path), path.getDistance(), path.getTime());
                    }
                }

                if (path.hasErrors()) {
                    logUser("Errors:" + path.getErrors());
                }

            }
        }.execute();
    }

    /**
     * Returns the key of the route-finding area whose bounding box contains the user's distance
     * location, cut before "_10-gh", so "abc_10-gh" gives "abc". With no location or no matching
     * box, the first key in the map's key order is used. An empty map, or a key without the
     * marker, makes this throw.
     */
    public String getSubdestinationIdByUserPosition() {

        for (String destinationKey : AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().keySet()) {
            BoundingBox bb = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().get(destinationKey);
            // The model bounding box is wrapped in the map package's BoundingBox, which provides
            // contains.
            com.cyrotia.audioguide.data.map.BoundingBox bounds = new com.cyrotia.audioguide.data.map.BoundingBox(bb);

            if (AppData.getInstance().getDistanceLocation() != null && bounds.contains(AppData.getInstance().getDistanceLocation())) {
                return destinationKey.substring(0, destinationKey.indexOf("_10-gh"));
            }
        }

        String key = (String) AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().keySet().toArray()[0];
        return key.substring(0, key.indexOf("_10-gh"));
    }

    /**
     * Unpacks the LatLng pair and sends the result to the default listener.
     */
    public void calcPath(LatLng from, LatLng to) {
        calcPath(from.getLat(), from.getLng(), to.getLat(), to.getLng());
    }

    /**
     * Replays the load-finished event at once when routing is already possible, so a listener
     * registered after loading still receives it.
     */
    public void setGraphHopperEventListener(GraphHoperEventListener graphHopperEventListener) {
        this.graphHopperEventListener = graphHopperEventListener;

        if (graphHopperEventListener != null && isReady()) {
            graphHopperEventListener.onDataLoadingFinished();
        }
    }

    public static class LazyHolder {
        private static final GraphHopperHelper INSTANCE = new GraphHopperHelper();

        private LazyHolder() {
        }
    }
}
