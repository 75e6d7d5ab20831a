/*
 * Shows a grid of points of interest for a node, for the user's favourites, or for an id list
 * passed in the intent, with a search box, a popup of tag and price filters, and optional ordering
 * by distance. onCreate reads the extras to pick the mode, builds the views and chooses the column
 * count, and onStart loads allPois and calls refreshPoiList. refreshPoiList merges the selected
 * filter items, price grades and search word into filteredPois, then refills displayedPois, the
 * list the adapter draws, in place. Filter lists, search words, counts and the sorted distance map
 * live in the AppData singleton, either in a FilterWrapper keyed by nodeId or in global fields
 * when there is no node, so they outlast this activity instance. The searching flag keeps
 * refreshPoiList from running inside itself, and typing in the filter popup is throttled through
 * throttleTimeStamp and SearchWordTask, whose result event triggers the refresh.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.DistancePoiNotificationView;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import app.guide.ui.HotelPoiGridAdapter;
import app.filter.FilterItem;
import app.filter.FilterView;
import app.filter.FilterViewHolder;
import geo.GeoUtils;
import app.guide.PoiItem;
import app.ui.handlers.DestinationLogos;
import app.ui.handlers.IconProvider;
import app.ui.handlers.Refreshable;
import app.ui.handlers.ShowOnMapListener;
import listeners.DistancePoiChangeListener;
import location.LocationManager2;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.task.SearchWordTask;
import app.task.TaskClosePopup;
import app.task.TaskResult;
import app.task.TimeStamp;
import events.Subscribe;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;


/**
 * Acts as the search callback, a Refreshable screen, the handler for the show-on-map button and
 * the icon source for the toolbar. Most of its state is also mirrored in AppData so a new instance
 * can pick up the same filters and search word.
 */
public class HotelInfoPOIStaticGridActivity extends AGActionBarActivity
    implements ViewTextCallback, Refreshable, ShowOnMapListener, IconProvider {
    public boolean dataLoaded;

  public RecyclerView poiRecyclerView;

  public HotelPoiGridAdapter adapter;
  /**
   * The full set of items for this screen, reloaded on every onStart. The sorted distance map
   * stores positions in this list, so its order must stay the same between updateDistances and
   * refreshPoiList.
   */
  public List<PoiItem> allPois;
  /**
   * The adapter is built over this list object, and the span lookup reads it by position.
   * refreshPoiList therefore clears and refills it in place instead of replacing it. In favourites
   * mode onStart points it at allPois before the adapter is built.
   */
  public List<PoiItem> displayedPois = new ArrayList<>();

  public FilterView filterView;

  /**
   * A startTime of 0 means no search task is pending. The filter text watcher starts a
   * SearchWordTask only when it finds 0, and onAsyncTaskResult resets it to 0.
   */
  public TimeStamp throttleTimeStamp;
  /**
   * Set by clearFilter so that the next search-task result does not run a second refresh.
   * onAsyncTaskResult clears it after skipping once.
   */
  public boolean skipSearchRefresh;

  /**
   * Maps a poi id to its formatted distance text, filled by storeDistance and handed to the
   * adapter.
   */
  public Map<String, String> distancesCache = new HashMap<String, String>();
  /**
   * Scratch buffer reused by storeDistance and cleared at the start of each call.
   */
  public StringBuilder distanceTextBuilder = new StringBuilder();

  /**
   * The first visible grid position, saved in onStop and scrolled back to in onStart after the
   * list is rebuilt.
   */
  public int scrollPosition;
  public GridLayoutManager gridLayoutManager;
  public String savedSearchWord;
  public DistancePoiNotificationView distanceNotificationView;
  public CardView buttonShowOnMapCV;

  public Node node;
  /**
   * Items that pass the current filters and search word. refreshPoiList rebuilds it, and the
   * ordering code checks membership in it.
   */
  public List<PoiItem> filteredPois;
  /**
   * Ids of allPois in the same order. getFilterItems uses them to cut the tag index down to this
   * screen's items.
   */
  public List<String> poiIds;
  /**
   * Explicit ids from the intent or from the favourites. onStart can also fill it from the node's
   * own ids. The adapter is only created when it is non-null.
   */
  public ArrayList<String> poiList;
  public String activityTitle = null;
  /**
   * Shared generator for the per-instance token built in onCreate.
   */
  public static SecureRandom rnd = new SecureRandom();
  /**
   * A five-character token stored in AppData next to the sorted distance map. refreshPoiList
   * recomputes the map when the stored token differs, so an instance never reuses an ordering
   * built by another instance over another allPois.
   */
  public String randomToken;
  /**
   * Set when the node's lview is ROND, selecting the circle-list column count.
   */
  public boolean circleList = false;
  /**
   * Set for GALLERY nodes and favourites. It enables the search box, the grid-metrics column count
   * and the two-column span for type 4 items.
   */
  public boolean galleryMode = false;
  public int columnCount;
  /**
   * Default gallery colours. getIcon overwrites them, and onStart passes the current values to the
   * adapter.
   */
  public int gradientBgColor = 0xff616261;
  public int fontColor = 0xffFFFFFF;
  public int bgColor = 0xffe0e0e0;
  public boolean startedBySearch = false;
  /**
   * Re-entry guard for refreshPoiList, which searchPois and clearSearch also check.
   * onAsyncTaskResult clears it when the static-filter task reports.
   */
  public boolean searching = false;
  public String gridDisplay;
  public List<Boolean> poiSelected;
  public boolean favoritesMode = false;
  /**
   * Unit suffixes resolved once, at construction, for the current locale.
   */
  public String kmUnit = ResourceProvider.getStringForCurrentLocale(R.string.distance_km);
  public String meterUnit = ResourceProvider.getStringForCurrentLocale(R.string.distance_m);

  @Override
  public Drawable getIcon() {
    String bgColorStr = node != null && node.getGalleryBGColor() != null
        ? node.getGalleryBGColor() : getGalleryBgColor();
    String fontColorStr = node != null && node.getGalleryFontColor() != null
        ? node.getGalleryFontColor() : getGalleryFontColor();
    String gradientColorStr = node != null && node.getGalleryGradientBGColor() != null
        ? node.getGalleryGradientBGColor() : getGalleryGradientColor();

    // A colour string that fails to parse is ignored, so the field keeps its earlier value, such
    // as the 0xffe0e0e0 default.
    try {
      bgColor = Color.parseColor(bgColorStr);
    } catch (Exception ignore) {
    }
    try {
      fontColor = Color.parseColor(fontColorStr);
    } catch (Exception ignore) {
    }
    try {
      gradientBgColor = Color.parseColor(gradientColorStr);
    } catch (Exception ignore) {
    }

    // This override needs both the text and the colour preference. These values are parsed without
    // the fallback used for the node colours above.
    if (AppPreferences.instance.getOverwriteDestColorText() != null && AppPreferences.instance.getOverwriteDestColor() != null) {
      gradientBgColor = Color.parseColor(AppPreferences.instance.getOverwriteDestColor());
      fontColor = Color.parseColor(AppPreferences.instance.getOverwriteDestColorText());
    }

    Drawable bri = getCustomBackground();
    if (bri != null)
      return bri;

    DestinationDAO dest = AppData.getInstance().getDestination();
    String destImage = null;
    // With a destination and logos, only the first logo name is used. Without a destination or
    // logos, the stored destination image name is used instead.
    if (dest != null && DestinationLogos.getLogo2() != null) {
      String[] logos = DestinationLogos.getLogo2();

      if (logos != null && logos.length > 0)
        destImage = logos[0];
    } else {
      destImage = AppPreferences.instance.getDestinationImage();
    }

    Drawable previousBri = null;
    // The literal text "null" is treated as no image.
    if (destImage != null && !destImage.isEmpty() && !destImage.equals("null")) {
      // Every occurrence of "mobile" in the name becomes "tablet" before the image is looked up.
      destImage = destImage.replace("mobile", "tablet");
      previousBri = AppData.getInstance().getBackgroundImageByName(destImage, null, null, true, true, true, false);
    }

    if (previousBri != null)
      return previousBri;

    return new ColorDrawable(bgColor);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    displayMetrics = getResources().getDisplayMetrics();

    hasFilter = false;

    searching = false;

    // Asks for location updates every 60000 ms, one minute.
    LocationManager2.instance.setUpdateInterval(60000L);

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {

      gridDisplay = bundle.getString("poiGridDisplay", null);

      // Favourites mode always uses the gallery layout without tag filters, and takes its ids from
      // the keys of the favourite map.
      if (bundle.getBoolean("my_points_key")) {

        favoritesMode = true;
        galleryMode = true;

        hasFilter = false;
        poiList = new ArrayList<>(FavoritesHelper.getFavoritePois().keySet());

        nodeId = bundle.getString("nodeId");
        if (nodeId != null) {
          node = AppData.getInstance().getNodeById(nodeId);
          if (node != null)
            activityTitle = node.getName();
        }
        FavoritesHelper.loadFavoritesContainer();
      } else {
        activityTitle = bundle.getString("activityTitle");
        nodeId = bundle.getString("nodeId");

        startedBySearch = bundle.getBoolean("startedBySearch");
        // The grid offers its tag filters unless the link says "no_filter", as it tells the map.
        hasFilter = !bundle.getBoolean("no_filter");

        if (nodeId != null) {
          node = AppData.getInstance().getNodeById(nodeId);
          if (node != null) {
            activityTitle = node.getName();

            // A GALLERY node gets a FilterWrapper created on demand, so its stored search word can
            // be restored into the search box below. A missing word becomes "".
            if ("GALLERY".equals(node.getLview())){

              galleryMode = true;
              if (AppData.getInstance().getMapOfNodeFilters() == null)
                AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());

              if (AppData.getInstance().getMapOfNodeFilters().get(node.getId()) == null)
                AppData.getInstance().getMapOfNodeFilters().put(node.getId(), new FilterWrapper());

              FilterWrapper fw = AppData.getInstance().getMapOfNodeFilters().get(node.getId());
              if (fw != null) {
                if (fw.getSearchWord() == null)
                  fw.setSearchWord("");

                savedSearchWord = fw.getSearchWord();
              }
            } else if ("ROND".equals(node.getLview())) {
              circleList = true;
            }
          }

          // The open action is logged for any nodeId in the extras, even when no node with that id
          // is found.
          ActionLog actionLog = new ActionLog();
          actionLog.setDate(new Date().getTime());
          actionLog.setObjecttype(ActionLog.ObjectType.Node);
          actionLog.setObjectAction(ActionLog.ObjectAction.Open);
          actionLog.setObjectId(nodeId);

          UserCacheDb.getInstance(this).saveActionLog(actionLog);
        }
        // May be null when the extra is absent. onStart then falls back to the node's ids or to
        // all destination pois.
        poiList = bundle.getStringArrayList("poiList");
      }
    }

    setContentView(R.layout.activity_hotel_poi_recycle_grid_static_nd);

    distanceNotificationView = findViewById(R.id.distanceNotificationView);
    // When the reference point for distances changes, every distance is recomputed from scratch
    // and the adapter is rebound to the refilled cache.
    distanceNotificationView.setDistancePoiChangeListener(
        new DistancePoiChangeListener() {
          @Override
          public void onDistancePoiChanged() {

            distancesCache.clear();
            updateDistances(AppData.getInstance().getDistanceLocation());

            adapter.distances = distancesCache;
            adapter.notifyDataSetChanged();
          }
        });

    distanceNotificationView.updateDistanceInfo();

    // On size class 2 with the distance bar visible, the bar gets a fixed height of 60 dp and
    // grid-spacing margins on every side except the right. For example, density 2.0 gives 120 px.
    if (screenSizeClass == 2 && distanceNotificationView.getVisibility() == View.VISIBLE) {
      int height = (int) (displayMetrics.density * 60.0F);
      if (screenSizeClass == 2) {
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.leftMargin = gridSpacingPx;
        params.bottomMargin = gridSpacingPx;
        params.topMargin = gridSpacingPx;
        params.rightMargin = 0;
        distanceNotificationView.mainLayout.setLayoutParams(params);
      }
    }

    buttonShowOnMapCV = findViewById(R.id.buttonShowOnMapCV);

    setupShowOnMapButton();
    updateLayoutWeights();

    if (galleryMode) {
      final RelativeLayout simpleSearchViewRL = findViewById(R.id.simpleSearchViewRL);
      // The search row exists only in gallery mode and is hidden again for favourites.
      simpleSearchViewRL.setVisibility(favoritesMode ? View.GONE : View.VISIBLE);
      final EditText searchView = (EditText) findViewById(R.id.simpleSearchView);
      searchView.addTextChangedListener(new TextWatcher() {

        public void afterTextChanged(Editable s) {
          ImageView clearIcon = findViewById(R.id.clear_icon);
          // The clear icon shows only while the box has text.
          clearIcon.setVisibility(searchView.getText().length() == 0 ? View.GONE : View.VISIBLE);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
      });

      // clearSearch sets this one-shot flag, and it is consumed here so that the recreated screen
      // starts with an empty search box.
      if (AppData.getInstance().isClearSearch()) {
        savedSearchWord = "";
        AppData.getInstance().setClearSearch(false);
      }

      searchView.setText(savedSearchWord);

      searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

          if (hasFocus) {
            String text = searchView.getText().toString();
            // The text "NAME" is wiped when the box gains focus. Any other text stays.
            if (text.equals("NAME"))
              searchView.setText("");
          }
        }
      });

      searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Only the Done key starts a search. Returning false for other actions leaves them to
          // the default handling.
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            searchPois(v);
            return true;
          }
          return false;
        }
      });
    }

    // On a fresh start the services fragment is added only when a non-empty servicesCache.json
    // exists or mobile data is connected; otherwise the services button is turned off. The
    // fragment retains its instance and is registered under the tag "777".
    if (savedInstanceState == null) {
      File cacheFile =
          new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
      if (cacheFile.exists() && cacheFile.length() != 0 || AppState.isMobileDataConnected()) {
        serviceListFragment = new CommonServicesListFragment();
        serviceListFragment.activity = this;
        serviceListFragment.setRetainInstance(true);
        serviceListFragment.cacheFile = cacheFile;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.add(R.id.serviceListContainer, serviceListFragment, "777");

        transaction.commit();
      }
      else {
        showServicesButton = false;
      }
    } else {
      // After recreation the retained fragment is found again by tag "777". Its activity field is
      // pointed at the new instance, because the retained object still holds the old one.
      try {
        serviceListFragment =
            (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
        if (serviceListFragment != null)
          serviceListFragment.activity = this;
      } catch (Exception e) {
      }
    }


    dataLoaded = false;
    showPlayButton = AppData.getInstance().isShowPlay();

    // The toolbar title falls back to the attractions string when no title came from the extras or
    // the node.
    if (activityTitle == null)
      setupToolbar(getResources().getString(R.string.attractions));
    else
      setupToolbar(activityTitle);

    // The token has five characters, each drawn from the 35-character alphabet by the SecureRandom
    // instance.
    StringBuilder tokenBuilder = new StringBuilder();
    String chars = "0123456789abcdefghiklmnopqrstuvwxyz";
    for (int i = 0; i < 5; i++) {
      tokenBuilder.append(chars.charAt(rnd.nextInt(chars.length())));
    }
    randomToken = tokenBuilder.toString();

    int deviceWidth = displayMetrics.widthPixels;
    float factor = displayMetrics.density;

    // Circle and plain lists take their column count from integer resources, and gallery mode
    // takes it from getGridMetrics.
    columnCount = 1;
    if (circleList)
      columnCount = getResources().getInteger(R.integer.cirle_list_column_number);
    else if (galleryMode) {
      GridMetrics config = getGridMetrics();
      columnCount = config.columnCount;
    } else
      columnCount = getResources().getInteger(R.integer.normal_list_column_number);

    poiRecyclerView = (RecyclerView) findViewById(R.id.poiGridRecyclerView);

    poiRecyclerView.setNestedScrollingEnabled(false);

    gridLayoutManager =
        new GridLayoutManager(this, columnCount);

    gridLayoutManager.setSmoothScrollbarEnabled(true);

    for (PoiItem poiItem : displayedPois) {
      poiItem.fallbackType = 3;
    }

    // Items with type code 1, 6 or 8 span the full row. In gallery mode a type 4 item spans two
    // columns. Everything else, including positions beyond the list, spans one. With 3 columns, a
    // header at position 0 takes all 3 cells.
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        if (position >= displayedPois.size())
          return 1;
        if (displayedPois.get(position).getTypeCode() == 1
            || displayedPois.get(position).getTypeCode() == 6
            || displayedPois.get(position).getTypeCode() == 8)
          return columnCount;
        else {
          if (galleryMode && displayedPois.get(position).getTypeCode() == 4)
            return 2;
          else
            return 1;
        }
      }
    });
    poiRecyclerView.setLayoutManager(gridLayoutManager);

    // The throttle starts idle, so the first keystroke in the filter popup starts a search task.
    throttleTimeStamp = new TimeStamp();
    throttleTimeStamp.startTime = 0L;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (nodeId != null)
      AppPreferences.instance.setLastPageIdValue("node:" + nodeId);
  }

  @Override
  public void onStart() {
    super.onStart();

    if (!favoritesMode) {
      allPois = new ArrayList<>();

      // The assignment inside the condition runs only when poiList is null and a node exists. It
      // fills poiList from the node's ids. If those ids are empty, the test fails and all
      // destination pois load, but poiList is now an empty, non-null list, so the adapter below is
      // still created.
      if (poiList != null || ((node != null) &&
          !(poiList = new ArrayList<String>(node.getPoiIds())).isEmpty())) {
        allPois = AppData.getInstance().getDestAGPOIsShrunk(poiList);
      } else {
        allPois = AppData.getInstance().getDestAGPOIs();
      }

      // poiIds must be filled before refreshPoiList, because getFilterItems reads it when it
      // builds the filters.
      poiIds = new ArrayList<>();
      for (PoiItem poiItem : allPois) {
        poiIds.add(poiItem.getId());
      }
    } else {
      allPois = new ArrayList<>(FavoritesHelper.getFavoritePois().values());

      // Favourites share one list object for allPois and displayedPois, and refreshPoiList is not
      // run for them.
      displayedPois = allPois;

      distancesCache.clear();
      updateDistances(AppData.getInstance().getDistanceLocation());
    }

    GridMetrics config = getGridMetrics();
    // The grid metrics are fetched afresh and their column count is replaced with the one chosen
    // in onCreate.
    config.columnCount = columnCount;
    boolean showMoreItem =
        ((node != null) && (node.getMoreInfoLink() != null && node.getMoreInfoLinkTitle() != null));

    // A new adapter is created on every start, but only when poiList is set. It takes the current
    // colours, the distance cache and whether the node has a more-info link with a title.
    if (poiList != null) {
      LinearLayout backgroundLL = (LinearLayout) findViewById(R.id.backgroundImageLL);
      ImageView fondoView = findViewById(R.id.activityBackground);

      if (backgroundLL != null && fondoView != null) {
        fondoView.setAlpha(1.0f);
      }

      adapter =
          new HotelPoiGridAdapter(this, displayedPois, config, R.layout.grid_item_nd,
              distancesCache, gradientBgColor, fontColor, showMoreItem, gridDisplay);
      poiRecyclerView.setAdapter(adapter);

      poiRecyclerView.setPadding(gridSpacingPx / 2, 0, gridSpacingPx / 2, 0);

      // On size class 0 the search row height in the existing layout params becomes 40 dp, for
      // example 120 px at density 3.
      if (screenSizeClass == 0) {

        RelativeLayout simpleSearchViewRl = findViewById(R.id.simpleSearchViewRL);
        ViewGroup.LayoutParams params = simpleSearchViewRl.getLayoutParams();
        float factor = displayMetrics.density;
        int height = (int) (factor * 40.0F);
        params.height = height;
      }
    }

    // Favourites skip refreshPoiList, so their order is the order of the favourite map's values.
    if (!favoritesMode) {

      refreshPoiList();

      gridLayoutManager.scrollToPosition(scrollPosition);

      // The filter icon in the main menu shows complete when isReady finds a search word or a
      // selected filter, and empty otherwise.
      if (mainMenu != null) {
        if (isReady())
          mainMenu.setItemIcon(1, R.drawable.filter_128_gold_complete);
        else
          mainMenu.setItemIcon(1, R.drawable.filter_128_gold_empty);

        mainMenu.adapter.notifyDataSetChanged();
        mainMenu.gridView.setAdapter(mainMenu.adapter);
      }
    }
  }

  @Override
  public void showOnMap(View view) {

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      if (bundle.getBoolean("mapGrid", false)) {
        onBackPressed();
        return;
      }
    }

    if (!AppState.isMobileDataConnected()) {
      String primaryKey = AppPreferences.instance.getDestinationId();
      Map<String, String> valueMap = AppPreferences.instance.getJsonMap("citiesViewMode");
      if (primaryKey != null && (valueMap.get(primaryKey) == null || !valueMap.get(primaryKey).equals("100"))) {
        AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
        return;
      }
    }

    Intent intent = new Intent(this, FastMapActivity.class);
    bundle = new Bundle();

    // isSearchItem is inherited from the base activity.
    if (isSearchItem)
      bundle.putBoolean("search_item", true);

    AppData.getInstance().setSelectedPoiId(null);
    bundle.putBoolean("zoomToPoi", true);
    bundle.putInt("key_route_id", 0);
    bundle.putString("nodeId", nodeId);

    // This local node, fetched again by nodeId, hides the field of the same name.
    Node node = AppData.getInstance().getNodeById(nodeId);
    if (node != null)
      bundle.putString("activityTitle", node.getName());
    bundle.putBoolean("fromGrid", true);

    if (node instanceof NodeDocWrapper) {

      boolean clustering = ((NodeDocWrapper) node).getMapClustering();

      if (clustering)
        bundle.putBoolean("map_clustering_key", true);
    }

    if (favoritesMode)
      bundle.putBoolean("my_points_key", true);

    // Ids are taken from displayedPois, so the map gets the filtered and ordered selection, not
    // allPois.
    ArrayList<String> poiList = new ArrayList<>();

    for (PoiItem item : displayedPois)
      poiList.add(item.getId());

    bundle.putStringArrayList("poiList", poiList);

    if (!hasFilter)
      bundle.putBoolean("no_filter", true);

    intent.putExtras(bundle);
    startActivity(intent);

  }

  /**
   * Applies only to size class 2, where the distance bar and the map button share a row. If the
   * button is gone, the bar takes weight 1 and gets margins on all sides. If the bar is gone, the
   * button takes weight 1. In portrait with both visible they split 0.6 to 0.4, and in landscape
   * the weights are left as they are. Weights are changed on the existing params, so they take
   * effect on the next layout pass; only the margin branch requests one itself.
   */
  public final void updateLayoutWeights() {
    if (screenSizeClass == 2) {
      if (distanceNotificationView == null) 
          return;

      int visibility =  buttonShowOnMapCV.getVisibility();
      if (visibility == View.GONE) {
        LinearLayout.LayoutParams notificationLayoutParam =
            (LinearLayout.LayoutParams) distanceNotificationView.getLayoutParams();
        notificationLayoutParam.weight = 1f;
        ViewGroup.LayoutParams distanceParams = distanceNotificationView.getLayoutParams();
        if (distanceParams instanceof ViewGroup.MarginLayoutParams) {
          ((ViewGroup.MarginLayoutParams) distanceParams).leftMargin = gridSpacingPx;
          ((ViewGroup.MarginLayoutParams) distanceParams).topMargin = gridSpacingPx;
          ((ViewGroup.MarginLayoutParams) distanceParams).rightMargin = gridSpacingPx;
          ((ViewGroup.MarginLayoutParams) distanceParams).bottomMargin = gridSpacingPx;
          distanceNotificationView.requestLayout();
        }
      } else {
        LinearLayout.LayoutParams buttonLayoutParam;
        int notifVis = distanceNotificationView.getVisibility();
        if (notifVis == View.GONE) {
          buttonLayoutParam = (LinearLayout.LayoutParams)buttonShowOnMapCV.getLayoutParams();
          buttonLayoutParam.weight = 1f;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

          LinearLayout.LayoutParams notificationLayoutParam =
              (LinearLayout.LayoutParams) distanceNotificationView.getLayoutParams();
          notificationLayoutParam.weight = 0.6F;

          buttonLayoutParam =
              (LinearLayout.LayoutParams) buttonShowOnMapCV.getLayoutParams();
          buttonLayoutParam.weight = 0.4F;
        } else {
          return;
        }
      }
    }
  }

  /**
   * Computes each item's distance from newLocation and stores its formatted text in
   * distancesCache. It also builds a map from whole meters to the item's index in allPois and
   * saves it as a TreeMap, so iteration runs nearest first. The map goes into the node's
   * FilterWrapper or the global field, together with newLocation and randomToken, and
   * refreshPoiList uses them to judge whether the map is stale. A null allPois clears all three
   * instead.
   */
  public final void updateDistances(LatLng newLocation) {
    if (allPois != null) {

      Map<Integer, Integer> distances = new HashMap<>();

      int index = 0;

      for (PoiItem poiItem : allPois) {
        if (poiItem == null)
          continue;

        // Stays -1 when there is no location or the distance call throws. All such items then
        // collide and take the next free keys, for example -1, 0 and 1 for three items.
        int distanceMeters = -1;

        if (newLocation != null) {
          try {
            double distance = GeoUtils.distance(poiItem.latLng.getLat(), poiItem.latLng.getLng(),
                newLocation.getLat(), newLocation.getLng());
            distanceMeters = (int) distance;

            // A zero distance is formatted as 1.0, so storeDistance writes "1" with the meter unit
            // instead of an empty string.
            if (distanceMeters == 0)
              distance = 1.0;

            try {
              storeDistance(poiItem, distance);
            } catch (Exception ex) {
            }
          } catch (Exception ex) {
          }
        }

        // A zero key also becomes 1, so key 0 is only taken through the collision step.
        if (distanceMeters == 0)
          distanceMeters = 1;

        // The distance is the sort key; on a collision the next free meter (up to 30 tries) is taken
        boolean slotFound = true;

        // Example: keys 250 and 251 are taken and another item is 250 m away. It checks 250, then
        // 251, then takes 252. Only 30 keys are tried, from the start value up to 29 above it. If
        // all of them are taken the item is not put into the map, so it is missing from the
        // distance-ordered list.
        if (distances.containsKey(distanceMeters)) {
          slotFound = false;

          for (int i = 0; i < 30; i++) {
            if (!distances.containsKey(distanceMeters)) {
              slotFound = true;
              break;
            }
            distanceMeters++;
          }
        }

        if (slotFound)
          distances.put(distanceMeters, index);

        index++;
      }

      // A non-empty nodeId keeps the map per node, and otherwise the global slot is used. The same
      // rule holds in refreshPoiList when the map is read back.
      if (nodeId != null && !nodeId.isEmpty()) {

        if (AppData.getInstance().getMapOfNodeFilters() == null)
          AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());

        if (AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null)
          AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());

        FilterWrapper fw = AppData.getInstance().getMapOfNodeFilters().get(nodeId);
        fw.setSortedDistanceMap(new TreeMap<>(distances));
      } else
        AppData.getInstance().setSortedDistanceMap(new TreeMap<>(distances));


      AppData.getInstance().setLastUserLocation(newLocation);
      AppData.getInstance().setRandomToken(randomToken);
    } else {
      // Without items, any old ordering, location and token are dropped, so refreshPoiList
      // recomputes next time.
      if (nodeId != null && !nodeId.isEmpty()) {

        if (AppData.getInstance().getMapOfNodeFilters() == null)
          AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());

        if (AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null)
          AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());

        FilterWrapper fw = AppData.getInstance().getMapOfNodeFilters().get(nodeId);
        fw.setSortedDistanceMap(null);
      } else
        AppData.getInstance().setSortedDistanceMap(null);

      AppData.getInstance().setLastUserLocation(null);
      AppData.getInstance().setRandomToken(null);
    }
  }

  /**
   * Builds the price filter for the node's own tag. It is keyed nodeId plus "_pricecategory" and
   * has five grade children, for grades 1 to 5, each holding that grade's ids or null. The item is
   * appended to the node's filter list, or to the global one when nodeId is null. getFilterItems
   * creates the node's FilterWrapper before calling this, which the lookup here depends on.
   */
  public final void addPriceCategoryFilter(PoiTagIndex index) {
    FilterItem priceCategoryFilterItem = new FilterItem();
    priceCategoryFilterItem.nodeId = index.getDictionaryNodeId();
    priceCategoryFilterItem.priceCategory = index.isPriceCategory();

    priceCategoryFilterItem.priceItems = new ArrayList<>();
    for (int k = 1; k < 6; k++) {

      if (index.getPriceCategoryIndex() != null &&
          index.getPriceCategoryIndex().get(k) != null) {
        priceCategoryFilterItem.priceItems.add(
            createPriceItem(nodeId + "_pricecategory", k,
                new ArrayList<>(index.getPriceCategoryIndex().get(k))));
      } else
        priceCategoryFilterItem.priceItems.add(
            createPriceItem(nodeId + "_pricecategory", k, null));

    }

    priceCategoryFilterItem.key = nodeId + "_pricecategory";

    List<FilterItem> filterItems = null;

    if (nodeId != null) {
      FilterWrapper fw = AppData.getInstance().getMapOfNodeFilters().get(nodeId);
      filterItems = fw.getListOfItems();
    } else
      filterItems = AppData.getInstance().getMapFilter();

    filterItems.add(priceCategoryFilterItem);
  }

  /**
   * Creates one price grade child. It shares its parent's key, its nodeId is "coin_" plus the
   * grade (for example "coin_3"), and it has size bounds of 100 and 200.
   */
  public final FilterItem createPriceItem(String key, int grade, List<String> poiIds) {

    FilterItem priceItem = new FilterItem();
    priceItem.key = key;
    priceItem.nodeId = "coin_" + grade;
    priceItem.minSize = 100;
    priceItem.maxSize = 200;

    priceItem.poiIds = poiIds;

    return priceItem;
  }

  /**
   * Turns a tag index into filter items. Each top tag with a dictionary node becomes an item
   * titled with that node's name, its child tags become children, and when a price index exists it
   * gets five grade children. Items are appended to the stored list, the node's or the global one,
   * and that same list is returned. Because it appends, getFilterItems calls it only while the
   * stored list is empty.
   */
  public final List<FilterItem> buildFilterTree(PoiTagIndex truncatedTagTree, String nodeId) {
    if (!truncatedTagTree.getChildTags().isEmpty()) {
      for (String topTagKey : truncatedTagTree.getChildTags().keySet()) {
        PoiTagIndex topTagIndex = truncatedTagTree.getChildTags().get(topTagKey);
        if (topTagIndex.getDictionaryNodeId() == null)
          continue;

        Node topTagNode = AppData.getInstance().getNodeById(topTagIndex.getDictionaryNodeId());

        // Tags are skipped when no destination is loaded or when their dictionary node is not
        // found.
        if (AppData.getInstance().getDestination() == null || topTagNode == null)
          continue;

        FilterItem topFilterItem = new FilterItem();
        topFilterItem.nodeId = topTagIndex.getDictionaryNodeId();
        topFilterItem.priceCategory = topTagIndex.isPriceCategory();

        if (topTagIndex.getPriceCategoryIndex() != null) {
          topFilterItem.priceItems = new ArrayList<>();
          for (int k = 1; k < 6; k++) {

            if (topTagIndex.getPriceCategoryIndex() != null &&
                topTagIndex.getPriceCategoryIndex().get(k) != null) {
              topFilterItem.priceItems.add(
                  createPriceItem(topTagKey, k,
                      new ArrayList<>(topTagIndex.getPriceCategoryIndex().get(k))));
            } else
              topFilterItem.priceItems.add(
                  createPriceItem(topTagKey, k, null));

          }
        }

        topFilterItem.title = topTagNode.getName();
        topFilterItem.key = topTagKey;
        // The id lists are copied into new ArrayLists, so the filter items hold their own lists,
        // separate from the tag index.
        topFilterItem.poiIds = new ArrayList<>(topTagIndex.getPoiIds());

        for (String childTagKey : topTagIndex.getChildTags().keySet()) {
          PoiTagIndex childTagIndex = topTagIndex.getChildTags().get(childTagKey);
          Node childTagNode = AppData.getInstance().getNodeById(childTagIndex.getDictionaryNodeId());

          // Child tags whose dictionary node is not found are left out.
          if (childTagNode == null)
            continue;

          FilterItem childFilterItem = new FilterItem();
          childFilterItem.nodeId = childTagIndex.getDictionaryNodeId();

          childFilterItem.title = childTagNode.getName();
          childFilterItem.key = childTagKey;
          childFilterItem.poiIds = new ArrayList<>(childTagIndex.getPoiIds());
          topFilterItem.getChildren().add(childFilterItem);
        }

        List<FilterItem> filterItems = null;

        if (nodeId != null) {
          FilterWrapper fw = AppData.getInstance().getMapOfNodeFilters().get(nodeId);
          filterItems = fw.getListOfItems();
        } else
          filterItems = AppData.getInstance().getMapFilter();

        filterItems.add(topFilterItem);
      }
    }
    List<FilterItem> filterItems = null;

    if (nodeId != null) {
      FilterWrapper fw = AppData.getInstance().getMapOfNodeFilters().get(nodeId);
      filterItems = fw.getListOfItems();
    } else
      filterItems = AppData.getInstance().getMapFilter();

    return filterItems;
  }

  /**
   * Returns the filter items for this screen and builds them on first use. With a nodeId they live
   * in that node's FilterWrapper, and otherwise in the global map filter. They are built only
   * while the stored list is empty, poiIds is non-empty and hasFilter is set. The cached tag index
   * is cloned, cut down to this screen's poi ids, extended with the node's price category, reduced
   * in depth and turned into items. Selections stay on the cached items, so they persist between
   * visits. If nothing is built, the attempt repeats on each call. It relies on poiIds from
   * onStart.
   */
  public final List<FilterItem> getFilterItems() {
    if (nodeId != null && !nodeId.isEmpty()) {
      if (AppData.getInstance().getMapOfNodeFilters() == null)
        AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());

      if (AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null)
        AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());

      if (AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems() == null)
        AppData.getInstance().getMapOfNodeFilters().get(nodeId).
            setListOfItems(new ArrayList<FilterItem>());

      if (AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems().isEmpty()) {
        if (!poiIds.isEmpty() && hasFilter)
          try {
            // filterByPoiIds works on the object returned by clone(), not on the cached index
            // itself.
            PoiTagIndex topLevelTags = (PoiTagIndex) AppData.getInstance().getFilterPoiCache().clone();
            HashSet idSets = new HashSet(poiIds);
            topLevelTags.filterByPoiIds(idSets);
            if (node != null) {
              // The node's own tag is looked up before reduceTreeLevels runs, and if it is a price
              // category it gets its own price filter.
              PoiTagIndex tagIndex = topLevelTags.getChildTagRecursive(node.getKey());

              if (tagIndex != null) {
                if (tagIndex.isPriceCategory()) {
                  addPriceCategoryFilter(tagIndex);
                }
              }

            }

            topLevelTags.reduceTreeLevels();
            buildFilterTree(topLevelTags, nodeId);

          } catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
      }
      return AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems();
    } else {
      if (AppData.getInstance().getMapFilter() == null || AppData.getInstance().getMapFilter().isEmpty()) {

        if (AppData.getInstance().getMapFilter() == null)
          AppData.getInstance().setMapFilter(new ArrayList<FilterItem>());

        if (!poiIds.isEmpty() && hasFilter)
          try {
            PoiTagIndex topLevelTags = (PoiTagIndex) AppData.getInstance().getFilterPoiCache().clone();
            HashSet idSets = new HashSet(poiIds);
            topLevelTags.filterByPoiIds(idSets);
            topLevelTags.reduceTreeLevels();
            buildFilterTree(topLevelTags, null);

          } catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
      }

      return AppData.getInstance().getMapFilter();
    }
  }

  /**
   * Creates a display-only row with a title and fallbackType 1. It shows texts such as "no
   * results" and the empty header above the type 5 items.
   */
  public final PoiItem createHeaderPoi(String title) {
    Poi headerPoi = new Poi();
    headerPoi.setTitle(title);
    headerPoi.setLocation(new LatLng(1, 1));
    PoiItem headerPoiItem = new PoiItem(headerPoi);
    headerPoiItem.fallbackType = 1;
    return headerPoiItem;
  }

  /**
   * Creates an untitled row with fallbackType 8. refreshPoiList puts one at position 0 of every
   * rebuilt list.
   */
  public final PoiItem createSpacerPoi() {
    Poi headerPoi = new Poi();
    headerPoi.setLocation(new LatLng(1, 1));
    PoiItem headerPoiItem = new PoiItem(headerPoi);
    headerPoiItem.fallbackType = 8;
    return headerPoiItem;
  }

  /**
   * Returns the stored search word and never returns null. Missing node maps, wrappers or words
   * are created, and an absent word is set to "".
   */
  public final String getSearchWord() {
    if (nodeId != null && !nodeId.isEmpty()) {
      if (AppData.getInstance().getMapOfNodeFilters() == null)
        AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());

      if (AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null)
        AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());

      if (AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord() == null)
        AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord("");

      return AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord();
    } else {
      if (AppData.getInstance().getMapSearchWordFilter() == null)
        AppData.getInstance().setMapSearchWordFilter("");

      return AppData.getInstance().getMapSearchWordFilter();
    }
  }

  /**
   * Rebuilds filteredPois and displayedPois from the filter selections, the price grades and the
   * search word. The selected items' ids are merged into one set, any selected price grades then
   * narrow it, and the search word must match the title or the city and street. If a distance
   * location is known, the list follows the sorted distance map and is recomputed when that map is
   * stale; otherwise appendPoisToList keeps the allPois order. It then updates the count, the
   * clear button, the more-info row and the visibility of the map button.
   */
  public final void refreshPoiList() {
    // Returns at once if a rebuild is already in progress. The flag is cleared after the list is
    // rebuilt.
    if (searching)
      return;

    searching = true;

    String searchWord = "";

    // The search word comes from the node's wrapper or the global field and defaults to "". Unlike
    // getSearchWord, nothing is created here.
    if (nodeId != null && !nodeId.isEmpty()) {
      if (AppData.getInstance().getMapOfNodeFilters() != null) {
        FilterWrapper fw = AppData.getInstance().getMapOfNodeFilters().get(nodeId);
        if (fw != null && fw.getSearchWord() != null)
          searchWord = fw.getSearchWord();
      }
    } else if (AppData.getInstance().getMapSearchWordFilter() != null)
      searchWord = AppData.getInstance().getMapSearchWordFilter();

    boolean atLeastOneSelectedFilter = false;

    HashSet<String> filteredByFilterItems = new HashSet<>();
    ArrayList<String> selectedPriceTags = new ArrayList<>();
    Map<String, HashSet<String>> pricePOIs = new HashMap<>();

    // Selections combine as a union. On node screens, each selected item other than the node's
    // price category adds its ids. If any of its price grades are selected, only the ids in those
    // grades are added. For example, selecting a tag and its grades 2 and 3 adds only that tag's
    // ids from grades 2 and 3. A selected child of any item also adds all its ids.
    for (FilterItem item : getFilterItems()) {
      if (nodeId != null) {
        if (item.selected && !item.key.equals(nodeId + "_pricecategory")) {
          HashSet<String> poiIdsFiltered = null;

          if (item.priceCategory || (item.priceItems != null && item.priceItems.size() > 0)) {
            int k = 1;
            for (FilterItem child : item.priceItems) {

              if (child.selected) {
                if (poiIdsFiltered == null) {
                  poiIdsFiltered = new HashSet<>();
                }

                if (child.poiIds != null)
                  poiIdsFiltered.addAll(child.poiIds);
              }

              // pricePOIs gathers ids by grade position, "1" to "5", from every price child of a
              // selected item, whether that child is selected or not. The position counter k must
              // match the grade order of priceItems.
              if (child.poiIds != null) {
                if (pricePOIs.get(String.valueOf(k)) != null)
                  pricePOIs.get(String.valueOf(k)).addAll(child.poiIds);
                else
                  pricePOIs.put(String.valueOf(k), new HashSet<>(child.poiIds));
              }

              k++;
            }
          }

          if (poiIdsFiltered == null)
            filteredByFilterItems.addAll(item.poiIds);
          else
            filteredByFilterItems.addAll(poiIdsFiltered);

          atLeastOneSelectedFilter = true;
        }
        // The node's own price category adds nothing to the id set. Its selected grades go into
        // selectedPriceTags, which later keeps only ids found in any selected grade.
        if (item.key.equals(nodeId + "_pricecategory")) {
          int k = 1;
          for (FilterItem child : item.priceItems) {
            if (child.selected) {
              selectedPriceTags.add(String.valueOf(k));

              if (child.poiIds != null) {
                if (pricePOIs.get(String.valueOf(k)) != null)
                  pricePOIs.get(String.valueOf(k)).addAll(child.poiIds);
                else
                  pricePOIs.put(String.valueOf(k), new HashSet<>(child.poiIds));
              }
            }
            k++;
          }

        }
      }
      for (FilterItem child : item.getChildren()) {
        if (child.selected) {
          filteredByFilterItems.addAll(child.poiIds);
          atLeastOneSelectedFilter = true;
        }
      }
    }

    if (filteredPois == null)
      filteredPois = new ArrayList<>();

    filteredPois.clear();

    StringBuilder textBuilder = new StringBuilder();
    // With ids from the filters, each id must pass the price grades, if any are selected, and then
    // the search word. poiCount counts only the items added. Ids with no poi in AppData are
    // skipped.
    if (filteredByFilterItems.size() > 0) {
      int poiCount = 0;

      for (String item : filteredByFilterItems) {
        if (selectedPriceTags.size() > 0) {
          boolean priceFilter = false;
          for (String selectedPriceTag : selectedPriceTags) {
            if (pricePOIs.get(selectedPriceTag) != null && pricePOIs.get(selectedPriceTag).contains(item)) {
              priceFilter = true;
              break;
            }
          }

          if (!priceFilter)
            continue;
        }

        PoiItem poiItem = AppData.getInstance().getAGPoiById(item);

        if (poiItem != null) {
          // The title is lowercased with the device locale and the word with the default locale,
          // then a substring is tested. For example, the title "Café Luna" matches "luna".
          if (searchWord.isEmpty() ||
              (poiItem.getTitle() != null && poiItem.getTitle()
                  .toLowerCase(getResources().getConfiguration().locale)
                  .contains(searchWord.toLowerCase()))) {
            filteredPois.add(poiItem);
          } else {
            if (poiItem.getContact() == null)
              continue;

            Contact contact = poiItem.getContact();

            // The address test uses the city followed directly by the street, with no separator.
            // For example, "Springfield" and "Main St 5" give "SpringfieldMain St 5", so
            // "fieldmain" matches.
            if (contact.getCity() == null ||
                contact.getStreet() == null)
              continue;

            try {
              textBuilder.delete(0, textBuilder.length());

              textBuilder.append(contact.getCity());
              textBuilder.append(contact.getStreet());

              final String addressStr = textBuilder.toString().trim();
              // An address made only of spaces, or containing the text "null", is never searched.
              if (addressStr.isEmpty() || addressStr.contains("null")) {
                continue;
              } else if (!textBuilder.toString()
                  .toLowerCase(getResources().getConfiguration().locale)
                  .contains(searchWord.toLowerCase()))
                continue;

              filteredPois.add(poiItem);
            } catch (Exception ex) {
              continue;
            }
          }

          poiCount++;
        }
      }

      if (filterView != null && filterView.filteredCountView != null)
        filterView.filteredCountView.setText("" + poiCount);

    } else {
      int poiCount;

      // With no filter ids, an empty search and no price grades, every item counts and
      // filteredPois stays empty, so nothing is excluded later. Otherwise each item is tested and
      // atLeastOneSelectedFilter is set, which hides the items that do not match.
      if (searchWord.isEmpty() && selectedPriceTags.size() <= 0) {
        poiCount = allPois.size();
      } else {
        poiCount = 0;

        for (PoiItem item : allPois) {

          boolean priceFilter = false;
          if (selectedPriceTags.size() > 0) {
            for (String selectedPriceTag : selectedPriceTags) {
              if (pricePOIs.get(selectedPriceTag) != null && pricePOIs.get(selectedPriceTag).contains(item.getId())) {
                priceFilter = true;
                break;
              }
            }

            if (!priceFilter)
              continue;
          }

          if (item.getTitle() != null && item.getTitle()
              .toLowerCase(getResources().getConfiguration().locale)
              .contains(searchWord.toLowerCase())) {
            filteredPois.add(item);
          } else if (item.getContact() != null) {
            Contact contact = item.getContact();

            if (contact.getCity() == null ||
                contact.getStreet() == null)
              continue;

            try {
              textBuilder.delete(0, textBuilder.length());

              textBuilder.append(contact.getCity());
              textBuilder.append(contact.getStreet());

              final String addressStr = textBuilder.toString().trim();

              if (addressStr.isEmpty() || addressStr.contains("null")) {
                continue;
              } else if (!textBuilder.toString()
                  .toLowerCase(getResources().getConfiguration().locale)
                  .contains(searchWord.toLowerCase()))
                continue;

              filteredPois.add(item);
            } catch (Exception ex) {
              continue;
            }
          } else {
            continue;
          }

          poiCount++;
        }

        atLeastOneSelectedFilter = true;
      }

      if (filterView != null && filterView.filteredCountView != null)
        filterView.filteredCountView.setText("" + poiCount);
    }

    // Only index 1, the no-results text, is used below.
    final String[] searchStrings = new String[]{
        getResources().getString(R.string.search_results),
        getResources().getString(R.string.search_no_results),
        getResources().getString(R.string.out_of_search_results)
    };

    // The list is reset to a single spacer and the adapter is told the whole data set changed
    // before any rows are added.
    displayedPois.clear();

    displayedPois.add(createSpacerPoi());

    if (adapter != null) adapter.notifyDataSetChanged();

    Map<Integer, Integer> sortedMap;

    if (nodeId != null && !nodeId.isEmpty()) {
      sortedMap = AppData.getInstance().getMapOfNodeFilters() != null &&
          AppData.getInstance().getMapOfNodeFilters().get(nodeId) != null ?
          AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSortedDistanceMap() : null;
    } else
      sortedMap = AppData.getInstance().getSortedDistanceMap();

    LatLng loadedLatLng = AppData.getInstance().getLastUserLocation();
    LatLng distLatLng = AppData.getInstance().getDistanceLocation();

    String savedToken = AppData.getInstance().getRandomToken();

    // Distance ordering needs a distance location. Without one, appendPoisToList keeps the order
    // of allPois.
    if (distLatLng != null) {

      // The map is recomputed when there is no map, no stored location, a token from another
      // instance, or a move of more than 100 m. For example, 150 m from the last computed point
      // triggers a rebuild, while 80 m reuses the old map.
      if (sortedMap == null || loadedLatLng == null || savedToken == null ||
          !savedToken.equals(randomToken) ||
          (int) GeoUtils.distance(loadedLatLng.getLat(), loadedLatLng.getLng(),
              distLatLng.getLat(), distLatLng.getLng()) > 100) {

        distancesCache.clear();
        updateDistances(distLatLng);

      }

      // The map is read again because updateDistances may have just replaced it.
      Map<Integer, Integer> sortedMapItems;
      if (nodeId != null && !nodeId.isEmpty()) {
        if (AppData.getInstance().getMapOfNodeFilters() != null &&
            AppData.getInstance().getMapOfNodeFilters().get(nodeId) != null)
          sortedMapItems = AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSortedDistanceMap();
        else
          sortedMapItems = null;
      } else
        sortedMapItems = AppData.getInstance().getSortedDistanceMap();

      if (sortedMapItems == null) {
        appendPoisToList(atLeastOneSelectedFilter, searchStrings);
      } else {
        ArrayList<PoiItem> inFilterPois = new ArrayList<>();
        ArrayList<PoiItem> notFilterPois = new ArrayList<>();

        for (Map.Entry<Integer, Integer> entry : sortedMapItems.entrySet()) {
          Integer index = entry.getValue();

          try {
            // Each value is a position in allPois, visited nearest first. The item is wrapped in a
            // new PoiItem, but membership is tested with the original. A position out of range is
            // logged and skipped.
            PoiItem poiItem = new PoiItem(allPois.get(index));

            if (filteredPois.contains(allPois.get(index)))
              inFilterPois.add(poiItem);
            else
              notFilterPois.add(poiItem);
          } catch (Exception ex) {
            Logger2.logError("HotelInfoPOIStaticGridActivity", "Exception!!!", ex);
          }
        }

        // Matching items come first. If a filter or search is active and nothing matches, a single
        // no-results row is shown instead.
        if (!filteredPois.isEmpty()) {

          for (PoiItem item : inFilterPois) {

            displayedPois.add(item);

            if (adapter != null)
              adapter.notifyItemInserted(displayedPois.size() - 1);
          }
        } else if (atLeastOneSelectedFilter) {
          PoiItem filterPoi = createHeaderPoi(searchStrings[1]);
          displayedPois.add(filterPoi);
          if (adapter != null)
            adapter.notifyItemInserted(displayedPois.size() - 1);
        }

        // Items that do not match are only listed when nothing is selected or searched, so the
        // unfiltered screen shows every item nearest first.
        if (!atLeastOneSelectedFilter) {
          for (PoiItem item : notFilterPois) {

            displayedPois.add(item);

            if (adapter != null)
              adapter.notifyItemInserted(displayedPois.size() - 1);
          }
        }

        // With a current subdestination, sortSubdestinationPois regroups the list. Otherwise the
        // list is rebuilt behind a fresh spacer, with web view items moved after all others and
        // each group keeping its order.
        if (AppData.getInstance().getCurrentSubdestinationId() != null) {
          sortSubdestinationPois();
        } else {
          ArrayList<PoiItem> poisList = new ArrayList<>();
          ArrayList<PoiItem> webList = new ArrayList<>();

          for (PoiItem item : displayedPois)
            if (item.getViewType().equals(PoiViewType.web)) {
              webList.add(item);
            } else {
              poisList.add(item);
            }

          displayedPois.clear();
          displayedPois.add(createSpacerPoi());
          displayedPois.addAll(poisList);
          displayedPois.addAll(webList);

        }

        // Items of view type 5 are moved to the end, behind an empty header
        ArrayList<PoiItem> htmlList = new ArrayList<>();
        ArrayList<PoiItem> poisList = new ArrayList<>();

        for (PoiItem item : displayedPois) {
          if (item.getTypeCode() == 5)
            htmlList.add(item);
          else
            poisList.add(item);
        }

        displayedPois.clear();
        displayedPois.add(createSpacerPoi());
        displayedPois.addAll(poisList);

        if (!htmlList.isEmpty()) {
          PoiItem htmlHeader = createHeaderPoi("");
          displayedPois.add(htmlHeader);
          displayedPois.addAll(htmlList);
        }
      }
    } else {
      appendPoisToList(atLeastOneSelectedFilter, searchStrings);
    }

    searching = false;

    if (filterView != null && filterView.clearButton != null) {
      if (atLeastOneSelectedFilter) {
        filterView.clearButton.setVisibility(View.VISIBLE);
      } else {
        filterView.clearButton.setVisibility(View.GONE);
      }
    }

    if (filterView != null && filterView.filteredCountView != null) {
      if (atLeastOneSelectedFilter) {
        filterView.filteredCountView.setVisibility(View.VISIBLE);
      } else {
        filterView.filteredCountView.setVisibility(View.INVISIBLE);
      }
    }

    // The more-info row, which has fallbackType 6 and spans the full row, is added only for
    // gallery screens with a poiList and a node whose more-info link and title are both set.
    if (galleryMode && poiList != null
        && node != null
        && node.getMoreInfoLink() != null
        && node.getMoreInfoLinkTitle() != null) {
      String moreInfoTitle = node.getMoreInfoLinkTitle();

      Poi moreInfoPoi = new Poi();
      moreInfoPoi.setTitle(moreInfoTitle);
      moreInfoPoi.setLocation(new LatLng(1, 1));
      PoiItem moreInfoItem = new PoiItem(moreInfoPoi);
      moreInfoItem.fallbackType = 6;
      displayedPois.add(moreInfoItem);

      if (adapter != null)
        adapter.notifyItemInserted(displayedPois.size() - 1);
    }

    // The map button is shown only if at least one displayed row has isShowOnMap set. The layout
    // weights are then recomputed, because they depend on this visibility.
    buttonShowOnMapCV.setVisibility(View.GONE);

    for (PoiItem poiItem : displayedPois) {
      if (poiItem.isShowOnMap()) {
        buttonShowOnMapCV.setVisibility(View.VISIBLE);
        break;
      }
    }
    updateLayoutWeights();
  }

  /**
   * Fills displayedPois without distance ordering. It adds the non-null matches in filteredPois
   * order, or a no-results row when isSelected is true and nothing matched. When isSelected is
   * false, every allPois item not already in filteredPois follows in allPois order. Each append is
   * reported to the adapter when one exists.
   */
  public final void appendPoisToList(boolean isSelected, String[] strings) {

    if (!filteredPois.isEmpty()) {

      for (PoiItem item : filteredPois) {

        if (item != null) {
          displayedPois.add(item);

          if (adapter != null)
            adapter.notifyItemInserted(displayedPois.size() - 1);
        }
      }
    } else if (isSelected) {
      PoiItem listHeader = createHeaderPoi(strings[1]);
      displayedPois.add(listHeader);
      if (adapter != null)
        adapter.notifyItemInserted(displayedPois.size() - 1);
    }


    if (allPois != null) {
      for (PoiItem item : allPois) {
        if (!filteredPois.contains(item) &&
            !isSelected) {

          displayedPois.add(item);

          if (adapter != null)
            adapter.notifyItemInserted(displayedPois.size() - 1);
        }
      }
    }

    // With a current subdestination, the list is regrouped again after the rows are appended.
    if (AppData.getInstance().getCurrentSubdestinationId() != null) {
      sortSubdestinationPois();
    }
  }

  /**
   * Keeps only the rows that belong to the current subdestination. A row's own subDestinationId
   * decides when it is set. Otherwise the row's destination id must equal the one on the
   * subdestination node's location. Rows stay in order behind a fresh spacer, with web view rows
   * after the others. If the subdestination node is not found, the list is left unchanged.
   */
  public final void sortSubdestinationPois() {
    ArrayList<PoiItem> poisList = new ArrayList<>();
    ArrayList<PoiItem> otherPoisList = new ArrayList<>();
    ArrayList<PoiItem> webList = new ArrayList<>();
    ArrayList<PoiItem> otherWebList = new ArrayList<>();

    Node subdestNode = AppData.getInstance().getNodeById(AppData.getInstance().getCurrentSubdestinationId());

    if (subdestNode == null)
      return;

    for (PoiItem item : displayedPois) {
      boolean belongsToSerie = false;

      if (item.getSubDestinationId() != null && !item.getSubDestinationId().isEmpty()) {
        belongsToSerie = item.getSubDestinationId().equals(subdestNode.getId());
      } else if (subdestNode.getLocation() != null && subdestNode.getLocation().getDestinationId() != null) {
        belongsToSerie = subdestNode.getLocation().getDestinationId().equals(item.poi.getDestinationId());
      }

      if (belongsToSerie) {
        if (PoiViewType.web.equals(item.getViewType())) {
          webList.add(item);
        } else {
          poisList.add(item);
        }
      } else {
        if (PoiViewType.web.equals(item.getViewType())) {
          otherWebList.add(item);
        } else {
          otherPoisList.add(item);
        }
      }
    }

    String subdestTitle = subdestNode.getName();

    if (subdestNode.getLocation() != null &&
        subdestNode.getLocation().getName() != null &&
        !subdestNode.getLocation().getName().isEmpty())
      subdestTitle = subdestNode.getLocation().getName();


    displayedPois.clear();

    displayedPois.add(createSpacerPoi());
    displayedPois.addAll(poisList);
    displayedPois.addAll(webList);

  }

  /**
   * Deselects every filter item, child and price grade, which are the cached items in AppData, and
   * empties the search text and the stored search word. It also hides the price rows and the clear
   * button, rebinds both popup grids and refreshes once.
   */
  public void clearFilter(View view) {

    for (FilterItem item : getFilterItems()) {
      if (item.getChildren().size() > 0) {
        for (FilterItem child : item.getChildren()) {
          child.selected = false;
        }
      }
      if (item.priceItems != null && item.priceItems.size() > 0) {
        for (FilterItem child : item.priceItems) {
          child.selected = false;
        }
      }

      item.selected = false;
    }

    // Set before the text is cleared. The next TaskHandleQuickClickOnSearchWord result is then
    // consumed by onAsyncTaskResult without a second refresh.
    skipSearchRefresh = true;

    filterView.searchText.setText("");

    if (nodeId != null && !nodeId.isEmpty()) {
      // A node's stored word is reset only when it already exists. Without a node, the global word
      // is reset.
      if (AppData.getInstance().getMapOfNodeFilters() != null &&
          AppData.getInstance().getMapOfNodeFilters().get(nodeId) != null &&
          AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord() != null)
        AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord("");
    } else
      AppData.getInstance().setMapSearchWordFilter("");

    if (filterView.itemsByKey != null)
      filterView.itemsByKey.clear();
    if (filterView.visibleKeys != null)
      filterView.visibleKeys.clear();

    filterView.clearButton.setVisibility(View.GONE);

    filterView.adapter.notifyDataSetChanged();
    filterView.gridView.setAdapter(filterView.adapter);

    filterView.priceAdapter.notifyDataSetChanged();
    filterView.priceGridView.setAdapter(filterView.priceAdapter);

    refreshPoiList();

  }

  /**
   * Ignored while a rebuild runs. It empties the box and sets the clearSearch flag, so a recreated
   * screen also starts empty. A screen opened from a search then goes back, and any other screen
   * searches again with the empty text.
   */
  public void clearSearch(View view) {
    if (searching)
      return;

    EditText searchView = (EditText) findViewById(R.id.simpleSearchView);
    searchView.setText("");

    AppData.getInstance().setClearSearch(true);

    if (startedBySearch)
      onBackPressed();
    else
      searchPois(view);
  }

  @Override
  public boolean isReady() {
    String searchWord = getSearchWord();

    boolean filtered = true;

    if (searchWord == null || searchWord.isEmpty()) {
      filtered = false;

      for (FilterItem item : getFilterItems()) {
        if (filtered)
          break;

        if (item.getChildren().size() > 0) {
          for (FilterItem child : item.getChildren()) {
            if (child.selected) {
              filtered = true;
            }
          }
        } else {
          if (item.selected) {
            filtered = true;
          }
        }
      }
    }

    return filtered;
  }

  @Override
  public void refresh() {
    setupFilterView(menuAnchor);

    (new TaskClosePopup(mainMenu)).execute();
  }

  @Override
  public void onValueChosen(View view, String poiId) {

    long thisClickTime = SystemClock.elapsedRealtime();
    if ((thisClickTime - lastClickTime) > 1000) {
      lastClickTime = thisClickTime;
    } else {
      return;
    }

    Bundle b = new Bundle();

    if (favoritesMode) {

      b.putBoolean("my_points_key", true);

      if (FavoritesHelper.isUserFavorite(poiId)) {
        String primaryKey = AppPreferences.instance.getDestinationId();

        if (primaryKey != null && !AppState.isMobileDataConnected()) {
          Map<String, String> valueMap = AppPreferences.instance.getJsonMap("citiesViewMode");
          if (valueMap.get(primaryKey) == null || !valueMap.get(primaryKey).equals("100")) {
            AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
            return;
          }

        }

        b.putString("poiId", poiId);
        b.putInt("key_route_id", 0);

        Intent intent = new Intent(this, FastMapActivity.class);

        intent.putExtras(b);
        startActivity(intent);
        return;
      }
    }

    PoiItem selPoi = AppData.getInstance().getPoiById(poiId);

    // A poi id not known to AppData opens nothing.
    if (selPoi == null)
      return;

    PoiViewType viewType = selPoi.getViewType();
    Intent intent;

    if (viewType != null && viewType.equals(PoiViewType.web)) {
      intent = new Intent(this, HotelInfoPOIHtmlOfflineActivity.class);
    } else if (viewType != null && viewType.equals(PoiViewType.business)) {
      intent = new Intent(this, HotelInfoPOIBusinessActivity.class);
    } else {
      intent = new Intent(this, HotelInfoPOIActivity.class);
    }

    b.putString("poiId", poiId);
    if (node != null)
      b.putString("activityTitle", node.getName());
    // The background node id is passed on, so the detail screen can use the same background as
    // this grid.
    b.putString("backgroundNodeId", backgroundNodeId);
    if (favoritesMode)
      b.putBoolean("my_points_key", true);

    intent.putExtras(b);
    startActivity(intent);
    overridePendingTransition(R.anim.move_in, R.anim.move_out);
  }


  @Override
  @Subscribe
  public void onAsyncTaskResult(TaskResult result) {

    super.onAsyncTaskResult(result);

    if (result.message.equals("Executed TaskRefreshStaticFilteredPOIs")) {
      searching = false;
    } else if (result.message.equals("Executed TaskHandleQuickClickOnSearchWord")) {

      if (!skipSearchRefresh)
        refreshPoiList();
      else
        skipSearchRefresh = false;

      throttleTimeStamp.startTime = 0L;
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (gridLayoutManager != null)
      scrollPosition = gridLayoutManager.findFirstVisibleItemPosition();
  }

  /**
   * Ignored while a rebuild runs. The trimmed text from the search box becomes the stored search
   * word, kept globally or in the node's FilterWrapper. The keyboard is hidden using the window
   * token of the view passed in, so that view must be attached. Focus is cleared and the list
   * rebuilt.
   */
  public void searchPois(View view) {
    if (searching)
      return;

    EditText searchView = (EditText) findViewById(R.id.simpleSearchView);
    String search = searchView.getText().toString().trim();

    final InputMethodManager inputManager =
        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    if (inputManager != null)
      inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    searchView.clearFocus();

    if (nodeId == null || nodeId.isEmpty()) {
      AppData.getInstance().setMapSearchWordFilter(search);
    } else {
    if (AppData.getInstance().getMapOfNodeFilters() == null)
      AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());

    if (AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null)
      AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());

    if (AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord() == null)
      AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord("");

    AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord(search);
    }
    refreshPoiList();
  }

  @Override
  public void onBackPressed() {

    FrameLayout flCommonServicesListFragmentContainer =
        (FrameLayout) findViewById(R.id.serviceListContainer);
    if (serviceListFragment != null &&
        serviceListFragment.getView() != null &&
        serviceListFragment.getView().getVisibility() == View.VISIBLE &&
        flCommonServicesListFragmentContainer != null) {
      this.hideServiceList();
    } else {
      super.onBackPressed();
      overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
      return;
    }
  }

  public void showOnMapOrAnimation(View view) {
    // Plays the shared click animation on the tapped view, then opens the map.
    view.startAnimation(clickAnimation);
    showOnMap(view);
  }

  public void hideFilter(View view) {
    if (filterView != null)
      filterView.popupWindow.dismiss();
  }

  /**
   * Switches the stored presentation between "grid" and "list" and rebuilds the popup. Any stored
   * value other than "grid" becomes "grid".
   */
  public void switchFilterView(View view) {
    if (filterView != null) {
      filterView.popupWindow.dismiss();

      if (AppData.getInstance().getFilterViewPresentation().equals("grid")) {
        AppData.getInstance().setFilterViewPresentation("list");
      } else {
        AppData.getInstance().setFilterViewPresentation("grid");
      }

      setupFilterView(menuAnchor);
    }
  }

  /**
   * Formats whole kilometres and the remaining meters, leaving out a part that is zero. For
   * example, 2345.6 m gives "2", the km unit, a space, "345" and the m unit. 3000 m gives only the
   * km part with a trailing space, and 0.4 m gives an empty string.
   */
  public final void storeDistance(PoiItem poiItem, double distanceMeters) {
    distanceTextBuilder.delete(0, distanceTextBuilder.length());

    int distanceKm = (int) (distanceMeters / 1000.0);

    int meters = (int) (distanceMeters % 1000.0);

    if (distanceKm > 0) {
      distanceTextBuilder.append(distanceKm);
      distanceTextBuilder.append(kmUnit);
      distanceTextBuilder.append(" ");
    }
    if (meters > 0) {
      distanceTextBuilder.append(meters);
      distanceTextBuilder.append(meterUnit);
    }

    distancesCache.put(poiItem.getId(), distanceTextBuilder.toString());
  }

  /**
   * Creates a new FilterView each time it is called and fills it from getFilterItems. It restores
   * the search text and the last saved count, then attaches three handlers: a click handler for
   * the items, a throttled watcher for the search text, and a dismiss handler that saves the
   * search word and count and updates the menu icon. The gallery flag is passed to the FilterView
   * constructor.
   */
  public final void setupFilterView(View view) {
    int dialogSize = getResources().getInteger(R.integer.tablet);
    if (galleryMode)
      filterView = new FilterView(this, dialogSize, getFilterItems().size(), 0,
          AppData.getInstance().getFilterViewPresentation(), true);
    else
      filterView = new FilterView(this, dialogSize, getFilterItems().size(), 0,
          AppData.getInstance().getFilterViewPresentation(), false);

    boolean atLeastOneSelectedFilter = false;

    for (FilterItem filterItem : getFilterItems()) {

      // The node's own price category never appears as a tag button. Its price row is always
      // listed. A tag with price grades gets a row only while it is selected.
      if (!filterItem.key.equals(nodeId + "_pricecategory")) {
        filterView.addFilterItem(filterItem);

        if (filterItem.selected && filterItem.priceItems != null && filterItem.priceItems.size() > 0) {
          filterView.itemsByKey.put(filterItem.key, filterItem);
          filterView.visibleKeys.add(filterItem.key);
        }
      } else {
        filterView.itemsByKey.put(filterItem.key, filterItem);
        filterView.visibleKeys.add(filterItem.key);
      }

      // An item with children counts as active through a selected child. A leaf item counts
      // through its own selection.
      if (filterItem.getChildren().size() > 0) {

        for (FilterItem child : filterItem.getChildren()) {
          if (child.selected)
            atLeastOneSelectedFilter = true;
        }
      } else {
        if (filterItem.selected)
          atLeastOneSelectedFilter = true;
      }
    }

    // The text is restored before the watcher is attached further down, so restoring it does not
    // start a search task.
    filterView.searchText.setText(getSearchWord());

    if (!getSearchWord().isEmpty())
      atLeastOneSelectedFilter = true;

    filterView.filteredCountView.setVisibility(View.INVISIBLE);

    String filteredCount = null;

    if (nodeId != null && !nodeId.isEmpty()) {
      if (AppData.getInstance().getMapOfNodeFilters() != null &&
          AppData.getInstance().getMapOfNodeFilters().get(nodeId) != null) {
        filteredCount = AppData.getInstance().getMapOfNodeFilters().get(nodeId).getNbrPOIFiltered();
      }
    } else
      filteredCount = AppData.getInstance().getMapPOIFiltered();

    // The saved count shows only when something is selected or searched and a count was stored
    // when the popup last closed.
    if (atLeastOneSelectedFilter && filteredCount != null) {
      filterView.filteredCountView.setVisibility(View.VISIBLE);
      filterView.filteredCountView.setText(filteredCount);
    }

    filterView.itemClickListener = new FilterView.ItemListener() {


      @Override
      public boolean onItemClicked(FilterItem filterItem, Rect buttonRect) {

        filterView.titleView.setText(filterItem.title);

        // An item with children opens a second popup listing the children. Each child is 50 dp
        // high, for example 150 px at density 3. poiSelected records their starting states, and
        // the reset button shows if any child is already selected.
        if (filterItem.getChildren().size() > 0) {

          FilterViewHolder filterViewHolder =
              new FilterViewHolder(HotelInfoPOIStaticGridActivity.this, filterItem.title,
                  getResources().getInteger(R.integer.tablet), 0);

          if (poiSelected != null) {
            poiSelected.clear();
          } else {
            poiSelected = new ArrayList<Boolean>();
          }

          filterViewHolder.resetButton.setVisibility(View.GONE);

          for (FilterItem child : filterItem.getChildren()) {
            child.maxSize = (int) (filterViewHolder.density * 50.0F);
            child.indent = 0;
            filterViewHolder.items.add(child);
            poiSelected.add(child.selected);

            if (child.selected)
              filterViewHolder.resetButton.setVisibility(View.VISIBLE);
          }

          filterViewHolder.toggleListener =
              new PoiCategoryToggleListener(HotelInfoPOIStaticGridActivity.this, filterItem, filterViewHolder);
          filterViewHolder.selectAllButton.setOnClickListener(
              new SelectAllClickListener(HotelInfoPOIStaticGridActivity.this, filterItem, filterViewHolder));
          filterViewHolder.dismissButton.setOnClickListener(
              new DismissClickListener(HotelInfoPOIStaticGridActivity.this, filterViewHolder));
          filterViewHolder.resetButton.setOnClickListener(
              new ResetFilterClickListener(HotelInfoPOIStaticGridActivity.this, filterItem, filterViewHolder));

          int orientation = getResources().getConfiguration().orientation;

          filterViewHolder.showAt(view, buttonRect);
          filterViewHolder.popupWindow.setOnDismissListener(new PoiFilterDismissListener(HotelInfoPOIStaticGridActivity.this, filterItem));

        } else {
          // A leaf item toggles its selection. If it has price grades, its price row is shown or
          // hidden to match. The grids are rebound and the list is rebuilt at once.
          if (filterItem.selected) {
            filterItem.selected = false;

            if (filterItem.priceCategory || (filterItem.priceItems != null && filterItem.priceItems.size() > 0)) {
              filterView.itemsByKey.remove(filterItem.key);
              filterView.visibleKeys.remove(filterItem.key);
            }
          } else {
            filterItem.selected = true;

            if (filterItem.priceCategory || (filterItem.priceItems != null && filterItem.priceItems.size() > 0)) {
              filterView.itemsByKey.put(filterItem.key, filterItem);
              filterView.visibleKeys.add(filterItem.key);
            }
          }

          filterView.adapter.notifyDataSetChanged();
          filterView.gridView.setAdapter(filterView.adapter);

          if (filterItem.priceCategory || (filterItem.priceItems != null && filterItem.priceItems.size() > 0)) {
            filterView.priceAdapter.notifyDataSetChanged();
            filterView.priceGridView.setAdapter(filterView.priceAdapter);
          }

          refreshPoiList();
        }
        return true;
      }

      @Override
      public boolean onChanged() {

        refreshPoiList();

        return true;
      }
    };

    // Throttle: the first change after an idle period starts a SearchWordTask with the shared
    // TimeStamp and the current text. Later changes only move startTime until onAsyncTaskResult
    // resets it to 0. Typing "abc" quickly starts one task on "a", and "b" and "c" only update the
    // timestamp.
    throttleTimeStamp.startTime = 0L;
    filterView.searchText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        long now = (new Date()).getTime();
        long previous = throttleTimeStamp.startTime;

        throttleTimeStamp.startTime = now;

        if (previous == 0) {
          SearchWordTask tr = new SearchWordTask(throttleTimeStamp, nodeId, filterView.searchText.getText());
          tr.execute();
        }
      }
    });

    int orientation = getResources().getConfiguration().orientation;

    filterView.showAtAnchor(view, dialogSize);
    // On close, the trimmed search text and the shown count are stored per node or globally, which
    // is where the next setupFilterView reads the count back. The menu filter icon is then brought
    // up to date.
    filterView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {

        if (nodeId != null && !nodeId.isEmpty()) {

          if (AppData.getInstance().getMapOfNodeFilters() == null)
            AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());

          if (AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null)
            AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());

          FilterWrapper fw = AppData.getInstance().getMapOfNodeFilters().get(nodeId);

          if (fw != null) {
            fw.setSearchWord(filterView.searchText.getText().toString().trim());
            fw.setNbrPOIFiltered(filterView.filteredCountView.getText().toString().trim());
          }
        } else {
          AppData.getInstance().setMapSearchWordFilter(filterView.searchText.getText().toString().trim());
          AppData.getInstance().setMapPOIFiltered(filterView.filteredCountView.getText().toString().trim());
        }

        if (mainMenu != null) {
          if (isReady())
            mainMenu.setItemIcon(1, R.drawable.filter_128_gold_complete);
          else
            mainMenu.setItemIcon(1, R.drawable.filter_128_gold_empty);

          mainMenu.adapter.notifyDataSetChanged();
          mainMenu.gridView.setAdapter(mainMenu.adapter);
        }


      }
    });

    // The clear button shows when the popup opens with any selection or search word.
    if (filterView.clearButton != null) {
      filterView.clearButton.setVisibility(atLeastOneSelectedFilter ? View.VISIBLE : View.GONE);
    }

  }
}
