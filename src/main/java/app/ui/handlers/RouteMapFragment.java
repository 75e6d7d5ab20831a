/*
 * Shows a route or a set of POIs on a map inside a RouteActivity. It keeps one Marker per POI id
 * in the markers map and swaps their icons as the zoom, the selection and the visible area change.
 * onCreateView wires up the map and centres it on one of these, in order: the route's first point,
 * a single focus POI, the average of poiList, or defaultMapCenter. It also binds the tap, zoom and
 * map-event listeners. Taps go through handleMapTap, which in route-setting mode checks
 * route-finding areas, places an end marker and asks GraphHopperHelper for a path, or hands the
 * point to an AppData position selector. The lowZoom flag, which is true below zoom 15.9, decides
 * across several methods between full and low-zoom icons, and listeners added to RouteController
 * in onCreate and onCreateView are removed in onDestroy.
 */
package app.ui.handlers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bus.PlayerController;
import app.bus.RouteController;
import app.event.EventListener;
import app.event.PoisChangedEvent;
import app.events.ConnectionEvent;
import app.filter.FilterItem;
import app.guide.ImageSet;
import app.guide.LocationPoint;
import app.guide.MapItem;
import app.guide.PoiItem;
import app.guide.RouteInfo;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.transport.MapLayerData;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.MarkerMapData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.RouteMapData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.map.BoundingBox;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;
import com.cyrotia.audioguide.ui.activities.hotels.JournalPlaybackActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.components.MapControl;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.favorites.Point;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;

/**
 * onCreateView reads routeActivity, route, curiousPoi and poiList, and in the route and
 * no-edited-route branches it dereferences routeActivity without a null check, so these public
 * fields are expected to be set before the view is created.
 */
public class RouteMapFragment extends Fragment {
    /**
     * Assigned in onCreateView; every marker and overlay method goes through it, so those methods
     * need the view to exist first.
     */
    public MapControl mapView;
    /**
     * Marker type for the default icon; markerTypeFor turns it into 3 while lowZoom is set, except
     * where it is passed directly, as for the hotel_location POI.
     */
    public static final int ZERO = 0;
    /**
     * Started on the zoom-in and zoom-out buttons each time they are clicked; starts as null.
     */
    public Animation zoomAnimation = null;

    public RouteMapListener mapListener = new RouteMapListener();
    /**
     * POI id to its Marker, at most one per id; addPoiMarker only re-icons an existing entry, and
     * clearPoiMarkers removes every entry from both the map view and this map.
     */
    public HashMap<String, Marker> markers = new HashMap<>();
    public ImageView animatedMarker;
    /**
     * Default of 17 is replaced in onCreateView by the map's own zoom whenever that is nonzero,
     * and is fed to onZoomChanged when state is restored.
     */
    public float zoomLevel = 17f;

    /**
     * Registered in onCreate and removed in onDestroy; each ConnectionEvent only refreshes the
     * location layer.
     */
    public EventListener<ConnectionEvent> connectionListener = new EventListener<ConnectionEvent>() {
        @Override
        public void onEvent(ConnectionEvent event) {
            AppState.instance.refreshLocationLayer();
        }
    };
    /**
     * On a POI change the drawn route is cleared and all markers are rebuilt, with getPOIs(true)
     * as the visible set and all other POIs hidden by showPoiMarkers.
     */
    public EventListener<PoisChangedEvent> poiChangeListener = new EventListener<PoisChangedEvent>() {
        @Override
        public void onEvent(PoisChangedEvent event) {
            RouteMapFragment.this.mapView.clearRoute();
            RouteMapFragment.this.showPoiMarkers(RouteMapFragment.this.mapView, AppData.getInstance().getPOIs(true));
        }
    };
    /**
     * Single POI to focus on: when set, onCreateView centres on it and shows only its marker,
     * updateMarkerIcons leaves it alone, and tapping it calls onBackPressed.
     */
    public PoiItem curiousPoi;
    public List<PoiItem> poiList;
    /**
     * When non-null this list wins over every other source in updateMarkerIcons.
     */
    public List<PoiItem> overridePoiList;
    public MapItem route = null;
    /**
     * Id of the highlighted POI, drawn with marker type 2; saved under "lastSelectedPoiId" and
     * re-selected in onCreateView.
     */
    public String selectedPoiId;
    public String lastTappedPoiId;
    public LinearLayout zoomControls;
    public LinearLayout zoomInControls;
    public LinearLayout zoomOutControls;
    /**
     * Taken from mapView in onCreateView; drawRouteLine keeps only coordinates inside it, so while
     * it is null no route point is drawn.
     */
    public BoundingBox mapBoundingBox;
    /**
     * True when zoom is below 15.9; onZoomChanged changes it only on a crossing of that threshold,
     * while showPoiMarkers recomputes it outright.
     */
    public boolean lowZoom = false;
    /**
     * Copied from routeActivity in onCreateView when one is set; a marker is clusterable only if
     * this is true and its POI is not flagged initialized.
     */
    public boolean clusteringEnabled = true;
    public RouteActivity routeActivity = null;

    /**
     * Returns true when the tap is consumed: a route request was made, an outside-area dialog was
     * shown, or the position selector accepted it. Returns false when the host is a journal
     * playback or no mode applies, and callers such as onTapMap then treat it as a plain map tap.
     */
    public static boolean handleMapTap(RouteMapFragment mapFragment, LatLng latLng, Marker marker) {
        RouteActivity activity = mapFragment.routeActivity;
        
        // Stays null when no route-finding areas are configured, and a null area turns off the
        // outside-area checks below.
        BoundingBox routeFindingArea = null;
        boolean mIscalculating = false;
        
        // Journal playback never creates routes or selects positions from taps.
        if (activity instanceof JournalPlaybackActivity ) {
        	return mIscalculating;
        }

        //Check if the calculating RouteFindingArea is set  
        if(AppData.getInstance().getContainer().mapArea!=null ) {
        	
    	    if (AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() != null) {
                String currentSubdestinationId = AppData.getInstance().getCurrentSubdestinationId();
                
                // Without a current subdestination, the first area containing the last location is
                // chosen, else the first area in the map's iteration order.
                if (currentSubdestinationId == null || currentSubdestinationId.isEmpty()) {
                  for (com.cyrotia.mtg.model.mobile.BoundingBox areaMtg : AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values()) {
                    BoundingBox area = new BoundingBox(areaMtg);
                    if (AppState.instance.getLastLocation() != null && area.contains(AppState.instance.getLastLocation())) {
                      routeFindingArea = area;
                      break;
                    }
                  }
                  if (routeFindingArea == null)
                    routeFindingArea = new BoundingBox(AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values().toArray(new com.cyrotia.mtg.model.mobile.BoundingBox[0])[0]);
                } else {
                  // With a subdestination, the first key that contains the node's destination id
                  // wins; keys "a_12" and "b_7" with id "12" pick "a_12". If the node or its
                  // location is missing, or no key matches, the area stays null and no bounds
                  // check applies.
                  Map<String, com.cyrotia.mtg.model.mobile.BoundingBox> routeFindingAreas = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas();
                  String areaId = currentSubdestinationId;
                  Node node = AppData.getInstance().getNodeById(areaId);

                  if (node != null && node.getLocation() != null) {
                    for (String key : routeFindingAreas.keySet()) {
                      if (key != null && key.contains(node.getLocation().getDestinationId())) {
                        com.cyrotia.mtg.model.mobile.BoundingBox saved = routeFindingAreas.get(key);
                        routeFindingArea = new BoundingBox(saved);
                        break;
                      }
                    }
                  }
                }
              }
        }

    	  //Use the distance location, or else the last known location
    	  LatLng currentViewCenter = AppData.getInstance().getDistanceLocation();
    	  // Origin for a new route; when both sources are null the route-setting branch is skipped
    	  // and only the position selector can use the tap.
    	  if (currentViewCenter == null)
    	    currentViewCenter = AppState.instance.getLastKnownLocation();
    	  
    	  //Create the route to the position selected with marker
          if (currentViewCenter != null && AppData.getInstance().isSettingRoute() && AppData.getInstance().getCalculatedRoutePath() == null) {
              // A point outside the chosen area shows a 3000 ms dialog and starts no route, yet
              // the method still returns true below.
              if (routeFindingArea != null && !routeFindingArea.contains(latLng)) {
                  AGActionBarActivity activityAG = mapFragment.routeActivity;
                  if (activityAG != null) {
                      activityAG.showInfoDialog(3000, mapFragment.getString(R.string.point_outside_area));
                  }
              } else {
                      // The end marker is placed before calculateRoute, so it shows even when
                      // calculateRoute declines because routing is not ready or the activity is
                      // outside the route area.
                      mapFragment.addRouteEndMarker(latLng);
                      mapFragment.calculateRoute(currentViewCenter, latLng);
              }
          } else if (AppData.getInstance().getPositionSelector() != null) {
              if (routeFindingArea != null && !routeFindingArea.contains(latLng)) {
                  AGActionBarActivity activityAG = mapFragment.routeActivity;
                  if (activityAG != null) {
                      activityAG.showInfoDialog(3000, mapFragment.getString(R.string.point_outside_area));
                  }
              } else {
                  // The selector's own result decides whether the tap counts as consumed.
                  return AppData.getInstance().getPositionSelector().accept(latLng, marker);
              }
          } else {
              return mIscalculating;
          }
        // Reached after either a route request or an outside-area dialog; both count as handled.
        mIscalculating = true;
        return mIscalculating;
    }

    /**
     * Fallback order: the current subdestination node's location; a stored position from
     * preferences if it lies strictly inside the first destination map's bounds; that map's
     * centre; the mean of the destination POIs; and finally (0,0).
     */
    public static LatLng defaultMapCenter() {
        boolean result = false;

        if (AppData.getInstance().getCurrentSubdestinationId() != null) {
          Node currentSubdestination = AppData.getInstance().getNodeById(AppData.getInstance().getCurrentSubdestinationId());
          if (currentSubdestination != null && currentSubdestination.getLocation() != null) {
            double lat = currentSubdestination.getLocation().getLat();
            double lng = currentSubdestination.getLocation().getLng();
            return new LatLng(lat, lng);
          }
        }
        
        // Written by onDestroy, which stores -1 first, so only values greater than zero count here
        // and the -1 placeholder is rejected.
        float storedLat = AppPreferences.instance.preferences.getFloat("stored_latitude", 0.0F);
        float storedLng = AppPreferences.instance.preferences.getFloat("stored_longitude", 0.0F);
        if(storedLat > 0 && storedLng > 0){
            //Check if the position is in loaded map bounding box.
        
            if(AppData.getInstance().getDestination() !=null) {
                
                List<MapArea> destinationMaps = AppData.getInstance().getDestination().getMaps();
                if(destinationMaps !=null && destinationMaps.size()>0&& destinationMaps.get(0)!=null) {
                    com.cyrotia.mtg.model.mobile.BoundingBox area =  destinationMaps.get(0).getBoundingBox();
                    // Strict bounds: with west 10, east 12, south 40, north 42, a stored (41, 11)
                    // is used, but (41, 12) is rejected because it equals the east edge.
                    if ( storedLng<area.getEast() && storedLng >area.getWest() &&
                        storedLat<area.getNorth() && storedLat >area.getSouth())
                        result = true;
                }  
            }
            
        }
        if(result)
            return  new LatLng(storedLat, storedLng);
        
      //Else try to use MapArea lat and lng center
        if(AppData.getInstance().getDestination() !=null) {
          List<MapArea> destinationMaps = AppData.getInstance().getDestination().getMaps();
          if(destinationMaps !=null && destinationMaps.size()>0&& destinationMaps.get(0)!=null) {
              double lat = destinationMaps.get(0).getCenterLat();
              double lng = destinationMaps.get(0).getCenterLng();
              return new LatLng(lat, lng);
          }
          
        }
        
        //Else use the center calculated from all destination POI        
        List<PoiItem> destinationPois = new ArrayList<PoiItem>();
        if(AppData.getInstance().getDestination() !=null)
            destinationPois = AppData.getInstance().getDestAGPOIs();   
        double latSum = 0;
        double lngSum = 0;
        
        Iterator iterator = destinationPois.iterator();

        // Each POI here needs a non-null latLng; POIs at (10,20) and (12,24) give the centre
        // (11,22).
        while(iterator.hasNext()){
            PoiItem poiItem = (PoiItem) iterator.next();
            latSum += poiItem.latLng.getLat();
            lngSum += poiItem.latLng.getLng();
        }
          
        if (!destinationPois.isEmpty())
            return new LatLng(latSum / destinationPois.size(), lngSum / destinationPois.size());
        
        //By default...
        return new LatLng(0, 0);
    }

    /**
     * Picks the icon: the hotel_location POI gets type ZERO unchanged, so it keeps its full icon
     * at low zoom. With marker true the POI gets the empty drawable and is flagged initialized,
     * which makes taps on it ignored and keeps it out of clustering. Otherwise it gets the default
     * type through markerTypeFor.
     */
    public Marker addPoiMarker(MapControl mapView, PoiItem poi, boolean marker) {
        Marker poiMarker = new Marker(poi.latLng);
        poiMarker.setRelatedObject(poi);
        
        if (poi.getId().equals("hotel_location")) {
          poiMarker.setMarker(ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), ZERO));
        }else if (marker) {
          poi.initialized = true;
          poiMarker.setMarker(getResources().getDrawable(R.drawable.empty));
        } else {
          poiMarker.setMarker(ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), markerTypeFor(ZERO)));
        }
      

      // The bottom centre of the icon is placed on the POI's coordinate.
      poiMarker.setAnchor(new PointF(0f, 0f));
      poiMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);

      // Hidden (initialized) POIs never join clusters.
      poiMarker.setClusterable(!poi.initialized && clusteringEnabled);

      // When the id already has a marker, only that marker's icon is updated. The returned poiMarker is
      // not the one stored in markers.
      if (markers.containsKey(poi.getId())) {
        Marker storedMarker = markers.get(poi.getId());
        storedMarker.setMarker(poiMarker.getDrawable());
        mapView.setMarkerIcon(storedMarker, poiMarker.getDrawable());
      } else {
        markers.put(poi.getId(), poiMarker);
        // selectMarker is the call this class uses to put a new marker onto the map view.
        mapView.selectMarker(poiMarker);
      }
      return poiMarker;
    }

    /**
     * Drops the selection when its POI is no longer in the given list; membership uses PoiItem
     * equality via contains.
     */
    public void removeStaleSelection(List<PoiItem> polyPois) {
        if (this.selectedPoiId != null) {
            if (!polyPois.contains(AppData.getInstance().getPoiById(this.selectedPoiId))) {
                this.selectedPoiId = null;
            }
        }
    }

    /**
     * Does nothing when there is no activity, the activity reports it is outside the route area,
     * or the helper is not ready. Otherwise it hides the tip, relabels the button to removal and
     * passes both points to calcPath; drawing the result is not done here.
     */
    public void calculateRoute(LatLng src, LatLng dst) {
        if (routeActivity != null && !routeActivity.outsideRouteArea && GraphHopperHelper.getInstance().isReady()) {
            routeActivity.calcRouteTipText.setVisibility(View.GONE);
            routeActivity.calcRouteButton.setText(R.string.route_remove);
            GraphHopperHelper.getInstance().calcPath(src, dst);
        }
    }

    /**
     * Returns early for a null or empty array. Only non-null coordinates inside mapBoundingBox go
     * into the line and arrow layers, but the start and end markers always use the array's first
     * and last elements and are stored in AppData.
     */
    public void drawRouteLine(MapControl mapView, LatLng[] coordinates, int color, int lineWidth, boolean arrowheads) {
        if (coordinates == null) {
          return;
        }

        MapLayerData overlay = new MapLayerData();
        MapLayerData arrowsLayer = new MapLayerData();
        if (coordinates.length < 1) {
          return;
        }

        // With five coordinates of which two fall outside mapBoundingBox, three points go into the
        // overlay, and the same three into the arrow layer when arrowheads is true.
        for (int i = 0; i < coordinates.length; i++) {
          if (coordinates[i] != null && mapBoundingBox != null && mapBoundingBox.contains(coordinates[i])) {
            overlay.points.add(coordinates[i]);
            if (arrowheads)
              arrowsLayer.points.add(coordinates[i]);
          }
        }

        Paint linePaint = new Paint();
        linePaint.setColor(color);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        overlay.paint = linePaint;

        mapView.addOverlay(overlay);

        if (arrowheads) {
          Paint arrowPaint = new Paint();
          arrowPaint.setColor(Color.BLUE);
          arrowPaint.setAntiAlias(true);
          arrowPaint.setStyle(Paint.Style.STROKE);
          arrowPaint.setStrokeWidth(lineWidth);
          // This second setStyle overrides STROKE, so the arrows are filled.
          arrowPaint.setStyle(Paint.Style.FILL);
          // Arrow shape for lineWidth 3: size 6, overlap 12, a triangle through (-2,-6), (-14,0)
          // and (-2,6), stamped every 90 units along the path and rotated to follow it.
          int size = lineWidth * 2;
          float mGraphHopperClosePointOverlap = size + 6;
          Path path = new Path();
          path.moveTo(-2, -(mGraphHopperClosePointOverlap / 2f));
          path.lineTo(-(float) (size + 8), 0);
          path.lineTo(-2, mGraphHopperClosePointOverlap / 2f);
          path.lineTo(-2, -(mGraphHopperClosePointOverlap / 2f));
          path.close();
          arrowPaint.setPathEffect(new PathDashPathEffect(path, 90, 0, PathDashPathEffect.Style.ROTATE));
          arrowsLayer.paint = arrowPaint;

          mapView.addOverlay(arrowsLayer);
        }

        // Start and end markers use a centred hotspot, unlike the bottom-centred POI pins.
        Marker startMarker = new Marker(coordinates[0]);
        Drawable startIcon = getActivity().getResources().getDrawable(R.drawable.ic_startpoint);
        startMarker.setAnchor(new PointF(0f, 0f));
        startMarker.setHotspot(Marker.HotspotPlace.CENTER);
        startMarker.setMarker(startIcon);
        AppData.getInstance().setStartPoint(startMarker);

        mapView.selectMarker(startMarker);


        Marker endMarker = new Marker(coordinates[coordinates.length - 1]);
        Drawable endIcon = getActivity().getResources().getDrawable(R.drawable.ic_endpoint);
        endMarker.setAnchor(new PointF(0f, 0f));
        endMarker.setHotspot(Marker.HotspotPlace.CENTER);
        endMarker.setMarker(endIcon);
        AppData.getInstance().setEndPoint(endMarker);
        mapView.selectMarker(endMarker);
    }

    /**
     * Removes the marker from both the map view and the markers map, so a later addPoiMarker for
     * this id creates a new one.
     */
    public void removePoiMarker(String poiId) {
        Marker marker = markers.get(poiId);
        this.mapView.removeMarker(marker);
        markers.remove(poiId);
    }

    /**
     * A route assigned before creation is kept; only a missing one is taken from AppData's
     * selected route, and if that is also null a message is logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      if (route == null) {
        route = AppData.getInstance().getSelectedRoute();
        if (route == null)
          Logger2.userMessage("RouteMapFragment", "no IWalk object obtained from the AppData.getSelectedRoute()");
        else
          route.toString();
      }

      // Paired with the removal in onDestroy.
      RouteController.getInstance()
              .addListener(ConnectionEvent.class, connectionListener);
    }

    /**
     * The cast requires mapView to be a VtmMapViewAdapter.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((VtmMapViewAdapter) this.mapView).saveMapPosition();
        outState.putString("lastSelectedPoiId", this.selectedPoiId);

        PoiItem poiItem = this.curiousPoi;
        // An empty string, not null, stands for no focus POI, because onCreateView calls isEmpty
        // on the restored value.
        outState.putString("curiousPoiId", poiItem != null ? poiItem.getId() : "");
    }

    /**
     * Wires the map, restores earlier route overlays, picks the centre and the markers from route,
     * curiousPoi or poiList, and installs the click, zoom and map-event listeners; it ends with
     * onZoomChanged so lowZoom matches the starting zoom.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_route_map, parent, false);

        mapView = ((MapControl) v.findViewById(R.id.mapView));
        ((VtmMapViewAdapter) this.mapView).restoreMapPosition();
        zoomControls = (LinearLayout) v.findViewById(R.id.zoomControls2);
        zoomInControls = (LinearLayout) v.findViewById(R.id.zoomControls2_in);
        zoomOutControls = (LinearLayout) v.findViewById(R.id.zoomControls2_out);
        animatedMarker = (ImageView) v.findViewById(R.id.animatedMarker);

        TextView copyright = (TextView) v.findViewById(R.id.text_openstreetmap_copyright);

        HorizontalScrollView imagesScrollView = (HorizontalScrollView) v.findViewById(R.id.journalImageslScrollView);
        LinearLayout imagesLayout = (LinearLayout) v.findViewById(R.id.journalImagesList);

        this.mapView.setMapViewListener(mapListener);
        // Captured before drawRoutePath runs below, which filters route points against it.
        mapBoundingBox = this.mapView.getMapBoundingBox();
        if (routeActivity != null)
          clusteringEnabled = routeActivity.clusteringEnabled;
        try {
          AppState.instance.refreshLocationLayer();
          AppState.instance.refreshLocationLayer();
          if (mapView != null) {
            // The accuracy circle follows the preference, default false; any exception in this
            // block is logged and view creation goes on.
            this.mapView.setDrawAccuracyEnabled(AppPreferences.instance.preferences.getBoolean("gps_show_accuracy_circle", false));
          } else {
            Logger2.userMessage("RouteMapFragment", "mMapView is null");
          }
        } catch (Exception ex) {
          Logger2.error("RouteMapFragment", "initMapLayers()", ex);
        }
       
        RouteController.getInstance().addListener(PoisChangedEvent.class, poiChangeListener);
        
        LatLng location = null;
        
        // A path and end marker already stored in AppData are put back, so a calculated route
        // outlasts re-creation of the view.
        if (AppData.getInstance().getCalculatedRoutePath() != null) {
            mapView.addOverlay(AppData.getInstance().getCalculatedRoutePath());
        }
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.selectMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }

        // For a RouteInfo the map centres on its first point and the route is drawn light blue, 3
        // wide, without arrowheads; routeActivity must be non-null here.
        if (this.route != null && (this.route instanceof RouteInfo)) {

          location = ((RouteInfo) this.route).getPoints()[0];
          this.drawRoutePath(this.mapView, (RouteInfo) this.route, getResources().getColor(R.color.color_light_blue), 3);
          routeActivity.showRouteEditor((RouteInfo) route);

        } else {
          // With no route, the editor panel and favourite button stay visible only while a user
          // route is being edited.
          if (AppData.getInstance().getEditedUserRoute() == null) {
            routeActivity.routeEditorPanel.setVisibility(View.GONE);
            routeActivity.addFavoriteButton.setVisibility(View.GONE);
          }

          // Restores the focus POI; the empty string saved by onSaveInstanceState means there was
          // none.
          if (savedInstanceState != null && !savedInstanceState.getString("curiousPoiId").isEmpty())
            this.curiousPoi = AppData.getInstance().getPoiById(savedInstanceState.getString("curiousPoiId"));
          if (this.curiousPoi != null) {
            location = this.curiousPoi.latLng;
          } else if (this.poiList != null && !this.poiList.isEmpty()) {
            int count = 0;
            double latSum = 0;
            double lngSum = 0;

            for (LocationPoint p : this.poiList) {
              if (p == null || p.latLng == null) {
                count++;
                continue;
              }
              latSum += p.latLng.getLat();
              lngSum += p.latLng.getLng();
            }
            location = new LatLng(latSum / (double) (this.poiList.size() - count), lngSum / (double) (this.poiList.size() - count));
          } else {
            location = defaultMapCenter();
          }

          if (this.curiousPoi == null) {
            if (this.poiList != null && !this.poiList.isEmpty()) {
              showPoiMarkers(this.mapView, this.poiList);
            }
          } else {
            // In focus mode markers is emptied and only the focus POI's marker, with its default
            // icon, is stored and shown.
            this.markers.clear();
            Marker marker = new Marker(this.curiousPoi.latLng);
            marker.setRelatedObject(this.curiousPoi);

            marker.setMarker(ResourceProvider.getInstance().provideDrawableSignForMarker(this.curiousPoi, this.getActivity(), this.markerTypeFor(ZERO)));
            marker.setAnchor(new PointF(0f, 0f));
            marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
            this.markers.put(this.curiousPoi.getId(), marker);
            this.mapView.selectMarker(marker);
            this.mapView.invalidate();
          }
        }

        // A map zoom of 0 is taken as unset and the default of 17 is kept.
        if (this.mapView.getZoomLevel() != 0) {
          this.zoomLevel = this.mapView.getZoomLevel();
        }

        // On re-creation the zoom-dependent icons are reapplied and the earlier selection is read
        // back.
        if (savedInstanceState != null) {
          this.onZoomChanged(this.zoomLevel);
          this.selectedPoiId = savedInstanceState.getString("lastSelectedPoiId");
        }

        // A (0,0) result from any branch is replaced by defaultMapCenter.
        if (location.getLat() == 0 && location.getLng() == 0) {
          location = defaultMapCenter();
        }

        this.mapView.setMapCenter(location);
        // Type 2 highlights the restored selection and sets selectedPoiId again.
        if (this.selectedPoiId != null) {
          this.selectPoi(this.selectedPoiId, 2);
        }

        // Scale, move and rotate events from the map reach MapEventListener.
        MapEventListener listener1 = new MapEventListener();
        this.mapView.getMap().events.bind(listener1);

        // The host activity must be a HotelInfoRouteActivity. A click first closes a visible
        // picture card; only when none is shown is the selection reset, with resetMarkerIcon
        // before selectedPoiId is cleared because it reads that id.
        this.mapView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (((HotelInfoRouteActivity) RouteMapFragment.this.getActivity()).poiPicCardView.getVisibility() == View.VISIBLE) {
              ((HotelInfoRouteActivity) RouteMapFragment.this.getActivity()).poiPicCardView.setVisibility(View.GONE);
            } else {
              Marker marker = RouteMapFragment.this.markers.get(RouteMapFragment.this.selectedPoiId);
              RouteMapFragment.this.resetMarkerIcon(marker);
              RouteMapFragment.this.selectedPoiId = null;
            }
          }
        });
        // Both zoom buttons animate, zoom, then call onZoomChanged at once so icons switch without
        // waiting for a map event.
        this.zoomInControls.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            view.startAnimation(RouteMapFragment.this.zoomAnimation);
            RouteMapFragment.this.mapView.zoomIn();
            RouteMapFragment.this.onZoomChanged(RouteMapFragment.this.mapView.getZoomLevel());
          }
        });
        this.zoomOutControls.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            view.startAnimation(RouteMapFragment.this.zoomAnimation);
            RouteMapFragment.this.mapView.zoomOut();
            RouteMapFragment.this.onZoomChanged(RouteMapFragment.this.mapView.getZoomLevel());
          }
        });
        this.onZoomChanged(this.mapView.getZoomLevel());

        return v;
    }

    /**
     * Stored position is first set to -1 so a stale value is not reused. The last location is kept
     * only when this fragment showed neither a route nor a POI list and location is enabled, and
     * defaultMapCenter uses it only if it falls inside the first map.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        AppPreferences.instance.setStoredLatitude(-1.0f);
        AppPreferences.instance.setStoredLongitude(-1.0f);

        if ((this.route == null) && (this.poiList == null) && (AppState.instance.isLocationEnabled())) {
          LatLng lastLocation = AppState.instance.getLastLocation();
          if (lastLocation != null) {
            AppPreferences.instance.setStoredLatitude((float) lastLocation.getLat());
            AppPreferences.instance.setStoredLongitude((float) lastLocation.getLng());
          }
        }

        // Listeners are removed straight from RouteController's listener lists, which may be
        // absent for an event type.
        List connectionListeners = RouteController.getInstance().listeners.get(ConnectionEvent.class);
        if (connectionListeners != null) {
          connectionListeners.remove(this.connectionListener);
        }
        List poiListeners = RouteController.getInstance().listeners.get(PoisChangedEvent.class);
        if (poiListeners != null) {
          poiListeners.remove(this.poiChangeListener);
        }
    }

    /**
     * Saves the map position, then removes from the map every marker and path listed in AppData's
     * display route data and display marker data, and sets those references to null.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((VtmMapViewAdapter) this.mapView).saveMapPosition();
        Map<String, RouteMapData> displayRouteMapData = AppData.getInstance().getDisplayRouteMapData();
        
        if (displayRouteMapData.size() != 0) {
            Iterator<String> routeMapDataIterator = displayRouteMapData.keySet().iterator();

            while (routeMapDataIterator.hasNext()) {
                String key = routeMapDataIterator.next();
                
                RouteMapData routeMapData = displayRouteMapData.get(key);

                if (routeMapData.getMarkers().size() > 0) {
                    for(Marker marker:routeMapData.getMarkers()){
                        this.mapView.removeMarker(marker);
                    }
                }
              
                if (routeMapData.getPaths().size() > 0) {
                    for(MapLayerData path:routeMapData.getPaths()){ 
                        this.mapView.removeOverlay(path);
                    }
                }

                routeMapData.setMarkers(null);
                routeMapData.setPaths(null);
            }
        }
        Map<String, MarkerMapData> displayMarkerMapData = AppData.getInstance().getDisplayMarkerMapData();

        if (displayMarkerMapData.size() != 0) {
            Iterator<String> markerMapDataIterator = displayMarkerMapData.keySet().iterator();

            while (markerMapDataIterator.hasNext()) {
                String key = markerMapDataIterator.next();
                
                MarkerMapData markerMapData = displayMarkerMapData.get(key);

                if (markerMapData.getMarker() != null) {
                    this.mapView.removeMarker(markerMapData.getMarker());
                }
              
                markerMapData.setMarker(null);
            }
        }
    }

    /**
     * The accuracy-circle preference is read again because it may have changed while paused.
     */
    @Override
    public void onResume() {
      super.onResume();
      ((VtmMapViewAdapter) this.mapView).restoreMapPosition();
      this.mapView.setDrawAccuracyEnabled(AppPreferences.instance.preferences.getBoolean("gps_show_accuracy_circle", false));
    }

    /**
     * Does nothing without a hotel id, or when the hotel is the focus POI. The old entry is
     * dropped from markers so addPoiMarker builds a new marker with the hotel's full icon rather
     * than only changing an icon.
     */
    public void refreshHotelMarker() {
      if (AppPreferences.instance.getHotelId() == null) {
        return;
      }
      if (this.curiousPoi != null && this.curiousPoi.getId().equals("hotel_location")) {
        return;
      }

      PoiItem hotel = new PoiItem(AppData.getInstance().getHotelPoi());
      if (this.markers.keySet().contains(hotel.getId())) {
        this.markers.remove(hotel.getId());
      }
      this.addPoiMarkerAndRefresh(this.mapView, hotel, false);
    }

    /**
     * Clears all markers and recomputes lowZoom. POIs in polyPois get visible icons: type 2 if
     * selected, 3 at low zoom, else 0. Every other POI from getPOIs(false) gets the empty icon and
     * the initialized flag, unless it is the selected one. With getPOIs(false) = A, B, C and
     * polyPois [A], A is visible while B and C are hidden.
     */
    public void showPoiMarkers(MapControl mapView, List<PoiItem> polyPois) {
        this.clearPoiMarkers(mapView);
        this.lowZoom = (mapView.getZoomLevel() < (15.9d));

        List<PoiItem> remainingPois = new ArrayList<>(AppData.getInstance().getPOIs(false));

        remainingPois.removeAll(polyPois);
        
        // When polyPois is empty, the visible-marker loop is skipped and every POI goes
        // through the hidden-marker loop below.
        if (!polyPois.isEmpty()) {
          for (int i = 0; i < polyPois.size(); i++) {
            PoiItem poi = polyPois.get(i);
            int type;

            Marker mapMarker = markers.get(poi);
            if (mapMarker == null) {
              mapMarker = new Marker(poi.latLng);
              mapMarker.setRelatedObject(poi);
            }
            if (this.selectedPoiId != null && this.selectedPoiId.equals(poi.getId())) {
              type = markerTypeFor(2);
              mapMarker.setMarker(ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), type));
            } else if (this.lowZoom) {
              type = markerTypeFor(3);
              mapMarker.setMarker(ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), type));
            } else {
              type = markerTypeFor(0);
              mapMarker.setMarker(ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), type));
            }

            mapMarker.setAnchor(new PointF(0f, 0f));
            mapMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
            // initialized is only ever set to true in this class, so a POI hidden once stays out
            // of clustering even when shown here.
            mapMarker.setClusterable(!poi.initialized && clusteringEnabled);

            markers.put(poi.getId(), mapMarker);
            mapView.selectMarker(mapMarker);
          }
        } else
          remainingPois = new ArrayList<>(AppData.getInstance().getPOIs(false));

        for (int i = 0; i < remainingPois.size(); i++) {
          PoiItem poi = remainingPois.get(i);
          Marker mapMarker = markers.get(poi);
          if (mapMarker == null) {
            mapMarker = new Marker(poi.latLng);
            mapMarker.setRelatedObject(poi);
          }
          if (selectedPoiId != null && selectedPoiId.equals(poi.getId())) {
            Drawable d = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, getActivity(), markerTypeFor(2));
            mapMarker.setMarker(d);
          } else {
            // The flag makes onTapMarker ignore this POI and makes updateMarkerIcons keep it empty
            // unless it is in poiList.
            poi.initialized = true;
            mapMarker.setMarker(getResources().getDrawable(R.drawable.empty));
          }

          mapMarker.setAnchor(new PointF(0f, 0f));
          mapMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
          mapMarker.setClusterable(!poi.initialized && clusteringEnabled);

          markers.put(poi.getId(), mapMarker);
          mapView.selectMarker(mapMarker);
        }


        // The route end marker is not in markers, so it is put onto the map again after the POI
        // markers.
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.selectMarker(AppData.getInstance().getCalculatedRouteEndMarker());
        }


        mapView.invalidate();
    }

    /**
     * Runs on map move and on zoom threshold crossings. Only POIs inside the screen box expanded
     * by 100 are touched. The selected, hotel, focus and marker-less POIs are skipped.
     */
    public void updateMarkerIcons() {
      BoundingBox bbox = mapView.getScreenBoundingBox().expand(100f);
      List<PoiItem> polyPois = null;
      if (this.overridePoiList != null) {
        polyPois = this.overridePoiList;
      } else if (this.route != null) {
        if (route instanceof RouteInfo)
          polyPois = AppData.getInstance().getPOIs(false);
        else
          polyPois = AppData.getInstance().getPOIs(false);
      } else
        polyPois = AppData.getInstance().getPOIs(false);

      // overridePoiList is the only source that can be null here; getPOIs(false) covers every
      // other branch.
      if (polyPois == null) {
        return;
      }

      for (int i = 0; i < polyPois.size(); i++) {
        PoiItem poi = polyPois.get(i);
        if (poi == null || !bbox.contains(poi.latLng) || poi.getId().equals(this.selectedPoiId) || poi.getId().equals("hotel_location")) {
          continue;
        }

        if (this.curiousPoi != null && poi.getId().equals(curiousPoi.getId())) {
          continue;
        }

        Marker marker = markers.get(poi.getId());

        if (marker == null) {
          continue;
        }

        Drawable drawable = null;
        // Visible POIs (in poiList or not initialized) get a micro icon at low zoom, their full
        // icon when clustering is off, or a green pin when clustering is on; all others get the
        // empty icon.
        if ((this.poiList != null && this.poiList.contains(poi)) || !poi.initialized) {
          if (lowZoom) {
            drawable = this.getResources().getDrawable(R.drawable.ic_micro_poi);
          } else if (!clusteringEnabled) {
              drawable = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), markerTypeFor(0));
          } else {
            drawable = this.getResources().getDrawable(R.drawable.ic_pin_green);
          }
        } else {
          drawable = this.getResources().getDrawable(R.drawable.empty);
        }

        // setMarkerIcon is called only when the new drawable is not equal to the current one.
        if (!marker.getDrawable().equals(drawable)) {
          mapView.setMarkerIcon(marker, drawable);
        }
      }
    }

    /**
     * Same as addPoiMarker but redraws the map view right away.
     */
    public Marker addPoiMarkerAndRefresh(MapControl mapView, PoiItem poi, boolean marker) {
        Marker mapMarker = this.addPoiMarker(mapView, poi, marker);
        mapView.invalidate();
        return mapMarker;
    }

    /**
     * Blanks the icon but keeps the marker in markers; onTapMarker then ignores it because its
     * drawable matches the empty resource. Unknown ids are ignored.
     */
    public void hidePoiMarker(String markerId) {
        if (markerId != null && this.markers != null) {
      
                Marker marker = this.markers.get(markerId);

                if (marker == null) {
                  return;
                }

                Drawable d = this.getResources().getDrawable(R.drawable.empty);
                mapView.setMarkerIcon(marker, d);

        }
    }

    /**
     * Each marker gets the empty icon before it is removed; the map is redrawn and markers emptied
     * only after the loop, and any exception is swallowed.
     */
    public void clearPoiMarkers(MapControl mapView) {
        try {

                Drawable d = this.getResources().getDrawable(R.drawable.empty);
                Collection<Marker> overlays = markers.values();
                for (Marker m : overlays) {
                  mapView.setMarkerIcon(m, d);
                  mapView.removeMarker(m);
                }
                mapView.invalidate();
                markers.clear();

        } catch (Exception e) {
        }
    }

    /**
     * Scale events update lowZoom through onZoomChanged. Move and rotate events switch tracking
     * off, and rotate events also store the bearing in AppData.
     */
    public class MapEventListener implements org.oscim.map.Map.UpdateListener {
      public MapEventListener() {}

      @Override
      public void onMapEvent(Event e, MapPosition mapViewPosition) {
        if (e.equals(org.oscim.map.Map.SCALE_EVENT)) {
          onZoomChanged((float) mapViewPosition.getZoomLevel());
        } else if (e.equals(org.oscim.map.Map.MOVE_EVENT)) {
          if (RouteMapFragment.this.routeActivity != null)
            RouteMapFragment.this.routeActivity.toggleTracking(TrackingMode.NONE);
        } else if (e.equals(org.oscim.map.Map.ROTATE_EVENT)) {
          AppData.getInstance().setSavedBearing(mapViewPosition.getBearing());
          if (RouteMapFragment.this.routeActivity != null)
            RouteMapFragment.this.routeActivity.toggleTracking(TrackingMode.NONE);
        }
      }
    }

    public class RouteMapListener implements MapViewListener {
        public RouteMapListener() {}

        /**
         * The rotation runnable is posted to the UI thread only while the activity's map fragment
         * and its map view exist; exceptions are ignored.
         */
        @Override
        public void onMapRotate(MapControl mapView, float angle) {
          RouteActivity activity = RouteMapFragment.this.routeActivity;
          if (activity != null) {
            try {
              RouteMapFragment fragment = activity.mapFragment;
              if (fragment != null && fragment.mapView != null) {
                activity.runOnUiThread(new RouteRotationRunnable(activity));
              }
            } catch (Exception e) {
            }
          }
        }

        @Override
        public void onTapMap(MapControl mapView, LatLng coord) {
          // handleMapTap gets first claim on the tap; only an unconsumed tap closes the picture
          // card or clears the selection.
          if (RouteMapFragment.handleMapTap(RouteMapFragment.this, coord, null)) {
            return;
          }

          if (((HotelInfoRouteActivity) getActivity()).poiPicCardView.getVisibility() == View.VISIBLE) {
            ((HotelInfoRouteActivity) getActivity()).poiPicCardView.setVisibility(View.GONE);
            return;
          }

          Marker marker = RouteMapFragment.this.markers.get(selectedPoiId);
          // resetMarkerIcon reads selectedPoiId, so it must run before the id is cleared.
          resetMarkerIcon(marker);
          selectedPoiId = null;
        }

        @Override
        public void onTapMarker(MapControl mapView, Marker item) {

          // Taps on hidden (initialized) POIs do nothing.
          if (item.getRelatedObject() instanceof PoiItem && ((PoiItem) item.getRelatedObject()).initialized) {
            return;
          }
          LatLng currentViewSavedLocation = AppData.getInstance().getDistanceLocation();
          if (currentViewSavedLocation == null)
            currentViewSavedLocation = AppState.instance.getLastKnownLocation();

          // In route-setting mode, with an origin, no stored path and no journal playback, a
          // marker tap is used as a route destination.
          if (currentViewSavedLocation != null && !(RouteMapFragment.this.routeActivity instanceof JournalPlaybackActivity)
                  && AppData.getInstance().isSettingRoute() && AppData.getInstance().getCalculatedRoutePath() == null) {

                    // In route-setting mode, when route-finding areas are defined, the tapped point
                    // and the current location must both lie in one of them. Lying in two different
                    // areas does not count.
                    boolean contains = AppData.getInstance().getContainer().mapArea == null
                            || AppData.getInstance().getContainer().mapArea.getRouteFindingAreas() == null;
                  LatLng point = item.getPoint();
                  if (!contains)
                  for (com.cyrotia.mtg.model.mobile.BoundingBox dbArea : AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().values()) {
                    BoundingBox area = new BoundingBox(dbArea);
                    if (area.contains(point) && area.contains(currentViewSavedLocation)) {
                      contains = true;
                      break;
                    }
                  }
                  if (!contains) {
                    if (RouteMapFragment.this.routeActivity != null) {
                      RouteMapFragment.this.routeActivity.showInfoDialog(5000, RouteMapFragment.this.getString(R.string.point_outside_area));
                    }
                  } else {
                    RouteMapFragment.this.addRouteEndMarker(point);
                    RouteMapFragment.this.calculateRoute(currentViewSavedLocation, point);
                  }


            // Route-setting taps never fall through to POI handling, whether a route was requested
            // or the dialog was shown.
            return;
          }

          final Object data = item.getRelatedObject();
          if (data != null && data instanceof PoiItem) {
            // getDrawable returns a new object on each call, so empty-icon markers are recognised
            // by their shared ConstantState and ignored.
            if (item.getDrawable().getConstantState() == RouteMapFragment.this.routeActivity.getResources().getDrawable(R.drawable.empty).getConstantState()) {
              return;
            }
            // An active position selector takes the tap before any POI screen opens.
            if (AppData.getInstance().getPositionSelector() != null) {
              RouteMapFragment.handleMapTap(RouteMapFragment.this, item.getPoint(), item);
              return;
            }

            // With a focus POI set, only a tap on that POI does anything, and it leaves the
            // screen.
            if (RouteMapFragment.this.curiousPoi == null) {
              // In favourites mode a user favourite opens its menu instead of its content.
              if ((AppData.getInstance().isFavoritesMode()) &&
                      FavoritesHelper.isUserFavorite(((PoiItem) data).getId())) {
                ((HotelInfoRouteActivity) getActivity()).showPoiMenu((PoiItem) data);
                return;
              }
              RouteMapFragment.this.lastTappedPoiId = ((PoiItem) data).getId();
              PoiViewType viewType = ((PoiItem) data).getViewType();
              boolean userDefined = ((PoiItem) data).isUserDefined();

              //Open web view
              if (!userDefined && viewType != null) {
                HashMap<String, Object> p = new HashMap<>();
                p.put("poiId", ((PoiItem) data).getId());

                // Web and business POIs open their own activity by name, passing the id under
                // "poiId".
                if (viewType.equals(PoiViewType.web)) {
                  ((HotelInfoRouteActivity) getActivity()).openActivity(".hotels.HotelInfoPOIHtmlOfflineActivity", p);
                  return;
                }
                  else if (viewType.equals(PoiViewType.business)) {
                    ((HotelInfoRouteActivity) getActivity()).openActivity(".hotels.HotelInfoPOIBusinessActivity", p);
                    return;
                }

              }

              List<ImageSet> imageSets = ((PoiItem) data).getPhotoImages();

              //do not show window with images
              if (!userDefined && (viewType == null || imageSets == null || imageSets.isEmpty() ||
                      viewType.equals(PoiViewType.audio) || viewType.equals(PoiViewType.picture) ||
                      viewType.equals(PoiViewType.standard))) {

                ((HotelInfoRouteActivity) getActivity()).poiPicCardView.setVisibility(View.GONE);
                PlayerController.instance.navigateToPoi(((PoiItem) data).getId());


              } else {
                HotelInfoRouteActivity activity = (HotelInfoRouteActivity) getActivity();
                PoiItem poiItem = (PoiItem) data;
                // A user-defined POI with video or audio opens a slideshow at index 0 holding only
                // this POI.
                if (poiItem.isUserDefined() && (!poiItem.getVideoFiles().isEmpty() || !poiItem.getAudioFiles().isEmpty())) {

                  Intent slideShowActivityIntent = new Intent(activity, SlideShowCommentActivity.class);
                  Bundle slideShowActivityArgs = new Bundle();
                  int slideNumber = 0;


                  slideShowActivityArgs.putInt("KEY_IMAGEINDEX", slideNumber);
                  slideShowActivityArgs.putBoolean("slideOpenedFromMap", true);
                  ArrayList<String> poiList = new ArrayList<String>();
                  poiList.add(poiItem.getId());
                  slideShowActivityArgs.putStringArrayList("poiList", poiList);
                  slideShowActivityIntent.putExtras(slideShowActivityArgs);
                  activity.startActivity(slideShowActivityIntent);

                } else {

                  // Otherwise a picture card shows the first photo, loaded by its tabletUrl; a
                  // missing image or a load error returns without showing the card.
                  List<ImageSet> photoImages = ((PoiItem) data).getPhotoImages();
                  if (!photoImages.isEmpty()) {
                    ImageSet photoImage = photoImages.get(0);
                    Drawable photo = null;

                    try {
                      String drawableName = photoImage.tabletUrl;
                      photo = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(drawableName);
                      if (photo == null) {
                        return;
                      }
                    } catch (Exception e) {
                      return;
                    }

                    activity.poiPicCardView.setCardBackgroundColor(activity.getResources().getColor(R.color.color_blue));
                    activity.poiPicCardView.setVisibility(View.VISIBLE);
                    final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    float screenWidth = dm.widthPixels;
                    float screenHeight = dm.heightPixels;
                    final float scale = dm.density;
                    // The card is 75% of the shorter screen side: 1080 by 1920 gives 810, and so
                    // does 1920 by 1080.
                    int maxDimension = (int) (screenWidth * 0.75f);

                    if (screenHeight > screenWidth) {
                      maxDimension = (int) (screenWidth * 0.75f);
                    } else {
                      maxDimension = (int) (screenHeight * 0.75f);
                    }

                    //Picture
                    ViewGroup.LayoutParams pl = activity.poiPicImageView.getLayoutParams();
                    pl.width = maxDimension;
                    activity.poiPicImageView.setImageDrawable(photo);

                    //Text
		                  String title = (((PoiItem) data).getTitle() != null) ? ((PoiItem) data).getTitle() : "";
                      if (((PoiItem) data).isUserDefined()) {
                        // A user-defined POI's id is read as epoch milliseconds and shown as a
                        // formatted date in place of the title.
                        long timestamp = Long.valueOf(((PoiItem) data).getId());
                        SimpleDateFormat sdf = new SimpleDateFormat("E, MMM d, yyyy HH:mm", Locale.getDefault());
                        Date resultdate = new Date(timestamp);
                        title = sdf.format(resultdate);
                      }

                    activity.poiPicTextView.setText(title);
                    // Text is 15, or 19 when sizeClass is above 0.
                    float textSize = 15f;
                    if (activity.sizeClass > 0)
                      textSize = 19f;
                    activity.poiPicTextView.setTextSize(textSize);

                    //Tags
                    activity.iconsPanel1.setVisibility(View.GONE);
                    activity.iconsPanel2.setVisibility(View.GONE);

                    if (!((PoiItem) data).isUserDefined()) {
                      // The title is measured at textSize times density pixels to decide where the
                      // tag icons fit.
                      Paint p = new Paint();
                      p.setTextSize(textSize * scale);
                      int textWidth = (int) p.measureText(title);

                      activity.iconsPanel1.removeAllViews();
                      activity.iconsPanel1.removeAllViewsInLayout();
                      activity.iconsPanel2.removeAllViews();
                      activity.iconsPanel2.removeAllViewsInLayout();
                      activity.iconsPanel1.setVisibility(View.VISIBLE);

                      // With maxDimension 810, icons are 67 with margin 11, or 101 with margin 25
                      // when sizeClass is 0.
                      int imageSize = maxDimension / 12;
                      int imageMargin = imageSize / 6;
                      if (activity.sizeClass == 0) {
                        imageSize = maxDimension / 8;
                        imageMargin = imageSize / 4;
                      }
                      // At most ten tag icons: the array holds ten and both loops stop once
                      // imagesNum passes 9.
                      int imagesNum = 0;
                      ImageView[] imageViews = new ImageView[10];
                      LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize,
                              imageSize);
                      imageParams.leftMargin = imageMargin;
                      imageParams.bottomMargin = imageMargin;
                      imageParams.topMargin = imageMargin / 2;

                      List<FilterItem> filterMenu = activity.getFilterMenuItems();

                      // One icon per top-level filter and per child filter that lists this POI's
                      // id, tagged with the filter key; top-level filters use
                      // RouteTagClickListener and children RouteTagClickHandler.
                      for (FilterItem f : filterMenu) {
                        if (imagesNum > 9)
                          break;
                        if (f.poiIds.contains(((PoiItem) data).getId())) {
                          imageViews[imagesNum] = new ImageView(activity);
                          imageViews[imagesNum].setImageDrawable(f.loadImage(imageViews[imagesNum], null));
                          imageViews[imagesNum].setTag(f.key);
                          imageViews[imagesNum].setLayoutParams(imageParams);
                          imageViews[imagesNum].setOnClickListener(new RouteTagClickListener(activity));
                          imagesNum++;
                        }

                        for (FilterItem child : f.getChildren()) {
                          if (imagesNum > 9)
                            break;
                          if (child.poiIds.contains(((PoiItem) data).getId())) {
                            imageViews[imagesNum] = new ImageView(activity);
                            imageViews[imagesNum].setImageDrawable(child.loadImage(imageViews[imagesNum], null));
                            imageViews[imagesNum].setTag(child.key);
                            imageViews[imagesNum].setLayoutParams(imageParams);
                            imageViews[imagesNum].setOnClickListener(new RouteTagClickHandler(activity));
                            imagesNum++;
                          }
                        }
                      }
                      // Example: 3 icons of 101 with margin 25 take (101 + 25) × 3 = 378.
                      int iconsWidth = (imageSize + imageMargin) * imagesNum;

                      // Three layouts. Icons go beside the title if title width plus icons plus 30
                      // fits; otherwise, if the icons take under 60% of maxDimension, the title is
                      // narrowed to make room; otherwise they move to the second panel. With 810,
                      // icons 378 and title 500, the total 908 is too wide, 378 is under 486, and
                      // the title becomes 810 − 378 − 30 = 402.
                      if (textWidth + iconsWidth + 30 < maxDimension) {
                        for (int counter = 0; counter < imagesNum; counter++)
                          activity.iconsPanel1.addView(imageViews[counter]);
                      } else {
                        if (iconsWidth < 0.6 * maxDimension) {
                          ViewGroup.LayoutParams pl1 = activity.poiPicTextView.getLayoutParams();
                          pl1.width = maxDimension - iconsWidth - 30;
                          for (int counter = 0; counter < imagesNum; counter++)
                            activity.iconsPanel1.addView(imageViews[counter]);
                        } else {
                          activity.iconsPanel1.setVisibility(View.GONE);
                          activity.iconsPanel2.setVisibility(View.VISIBLE);
                          for (int counter = 0; counter < imagesNum; counter++)
                            activity.iconsPanel2.addView(imageViews[counter]);

                        }
                      }
                    }



                  }
                }
              }
            } else if (data.equals(RouteMapFragment.this.curiousPoi)) {
              // Tapping the focus POI's own marker leaves the screen.
              getActivity().onBackPressed();
            }
          } else if (data != null && data instanceof Tracker) {
            if (AppData.getInstance().getPositionSelector() != null) {
              RouteMapFragment.handleMapTap(RouteMapFragment.this, item.getPoint(), item);
              return;
            }
          } else if (data != null && data instanceof Point && AppData.getInstance().getEditedUserRoute() != null) {

            final Point p0 = (Point) data;


            // The menu is cleared and rebuilt on each tap so the move options match the point's
            // current position.
            routeActivity.editPanel.reset();
            routeActivity.editPanel.setEditMode(false);
            routeActivity.editPanel.menuLayout.removeAllViews();

            routeActivity.editPanel.addMenuItem(R.drawable.ic_fav_move_point_wrapper, R.string.menu_change_location,
                    new RouteAddPointListener(routeActivity, p0));
            if (routeActivity.routeEditorPanel.canMoveDown(p0)) {
              routeActivity.editPanel.addMenuItem(R.drawable.ic_fav_forvard_wrapper, R.string.menu_move_forward,
                      new RouteSelectPointListener(routeActivity, p0));
            }
            if (routeActivity.routeEditorPanel.canMoveUp(p0))
              routeActivity.editPanel.addMenuItem(R.drawable.ic_fav_back_wrapper, R.string.menu_move_back,
                      new RouteDeselectPointListener(routeActivity, p0));

            routeActivity.editPanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename,
                    new RouteEditPointListener(routeActivity, p0));
            routeActivity.editPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete,
                    new RouteRemovePointListener(routeActivity, p0));

            routeActivity.editPanel.showRoutePoint(p0);

          }
        }

        @Override
        public void onHidemarker(MapControl mapView, Marker item) {

        }

        @Override
        public void onShowMarker(MapControl mapView, Marker item) {

        }

        /**
         * Long presses on the map or on a marker go straight to handleMapTap and ignore its
         * result.
         */
        @Override
        public void onLongPressMap(MapControl mapView, LatLng latLng) {
            RouteMapFragment.handleMapTap(RouteMapFragment.this, latLng, null);
        }

        @Override
        public void onLongPressMarker(MapControl mapView, Marker item) {
            RouteMapFragment.handleMapTap(RouteMapFragment.this, item.getPoint(), item);
        }

        /**
         * Moving the map brings a new area into the expanded screen box, so icons there are
         * recomputed.
         */
        @Override
        public void onMapMove(MapControl mapView) {
            RouteMapFragment.this.updateMarkerIcons();
        }
    }

    /**
     * Icons are recomputed only when the zoom crosses 15.9: going from 16 to 15.5 sets lowZoom and
     * reloads, but going from 15.5 to 15.0 changes nothing.
     */
    public void onZoomChanged(float zoom) {
        boolean reloadPins = false;

        if (zoom != this.mapView.getMaxZoomLevel()) {
          this.mapView.getMinZoomLevel();
        }

        if (zoom < (15.9) && !lowZoom) {
          lowZoom = true;
          reloadPins = true;
        } else if (zoom >= (15.9) && lowZoom) {
          lowZoom = false;
          reloadPins = true;
        }

        if (reloadPins) {
          this.updateMarkerIcons();
        }
    }

    public void addRouteEndMarker(LatLng latLng) {
        // Only one calculated route end marker exists at a time. The previous one is removed
        // from the map view and forgotten before the new one is made.
        if (AppData.getInstance().getCalculatedRouteEndMarker() != null) {
            mapView.removeMarker(AppData.getInstance().getCalculatedRouteEndMarker());
            AppData.getInstance().setCalculatedRouteEndMarker(null);
        }

        Marker routeEndMarker = new Marker(latLng);
        // The cast requires the resource to be a bitmap drawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.redpinshadowed);
        Bitmap b = bitmapDrawable.getBitmap();
        int scaledWidth = (int) getResources().getDimension(R.dimen.map_marker_selected_size);
        // The height keeps the aspect ratio: a 60 by 90 bitmap with a size of 40 becomes 40 by 60,
        // since 90 × 40 / 60 = 60.
        int scaledHeight = b.getHeight() * scaledWidth / b.getWidth();
        final Bitmap bitmap = Bitmap.createScaledBitmap(b, scaledWidth, scaledHeight, false);
        routeEndMarker.setAnchor(new PointF(0f, 0f));
        routeEndMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
        routeEndMarker.setMarker(new BitmapDrawable(getResources(), bitmap));
        
        mapView.selectMarker(routeEndMarker);

        // Stored in AppData so onCreateView and showPoiMarkers can put it back, and so the next
        // call here can remove it.
        AppData.getInstance().setCalculatedRouteEndMarker(routeEndMarker);
        mapView.invalidate();
    }

    /**
     * Draws a route without arrowheads; a null route draws nothing.
     */
    public void drawRoutePath(MapControl mapView, RouteInfo route, int color, int lineWidth) {

      if (route == null) {
        return;
      }

      this.drawRouteLine(mapView, route.getPoints(), color, lineWidth, false);
    }

    /**
     * Only type 0 changes, becoming 3 at low zoom; markerTypeFor(2) always gives 2.
     */
    public int markerTypeFor(int markerType) {
      if (markerType == 0 && this.lowZoom) {
        markerType = 3;
      }
      return markerType;
    }


    /**
     * Does nothing for an unknown POI or one without a marker. With track 2 the previously
     * selected marker is reset and this POI becomes the selection. Any other value only sets the
     * icon of that type and leaves the selection unchanged.
     */
    public void selectPoi(String poiId, int track) {
        PoiItem poi = AppData.getInstance().getPoiById(poiId);
        if (poi == null) {
          return;
        }

        Marker mapMarker = markers.get(poiId);
        if (mapMarker == null) {
          return;
        }

        Drawable d;
        if (track == 2) {
            d = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), markerTypeFor(track));
            // Reset happens before selectedPoiId is reassigned, because resetMarkerIcon reads the
            // old id.
            resetMarkerIcon(markers.get(this.selectedPoiId));
            this.selectedPoiId = poiId;
        } else {
            d = ResourceProvider.getInstance().provideDrawableSignForMarker(poi, this.getActivity(), track);
        }
        mapView.setMarkerIcon(mapMarker, d);

    }

    /**
     * Draws the default icon of the POI named by selectedPoiId, not of the marker's own POI, so
     * callers pass the selected marker and change selectedPoiId only after this call.
     */
    public void resetMarkerIcon(Marker marker){
      if (marker!=null) {
        PoiItem selectedPoiItem = AppData.getInstance().getPoiById(selectedPoiId);

        mapView.setMarkerIcon(marker, ResourceProvider.getInstance().provideDrawableSignForMarker(selectedPoiItem, getActivity(), markerTypeFor(0)));
      }
    }
}
