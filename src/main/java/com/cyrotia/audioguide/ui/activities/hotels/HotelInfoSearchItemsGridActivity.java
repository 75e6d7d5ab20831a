/*
 * Runs a global search for the "search_word" extra within "nodeId" and shows nodes, POIs and group
 * headers in a RecyclerView grid. searchItems is filled in onCreate and handed to PoiGridAdapter2
 * in onStart. Later header expand and collapse edit that same list in place and send the adapter
 * matching change notifications. onImageChosen routes each tap by item type. A node opens as an
 * ad, an information page or a node view. A POI opens one of three detail activities chosen by its
 * view type. A header either opens the map with its children or toggles them inline. Opening the
 * map clears playback and passes the ids of the POIs shown.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdvertisementManager;
import app.bus.RouteController;
import app.guide.PoiItem;
import app.guide.ui.PoiGridAdapter2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.ui.handlers.IconProvider;
import app.ui.handlers.ShowOnMapListener;
import audio.playback.PlaybackController;
import audio.playback.PlaybackQueue;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;
import events.MusicEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelInfoSearchItemsGridActivity extends AGActionBarActivity implements ItemImageCallback, ShowOnMapListener, IconProvider {

    public DisplayMetrics displayMetrics;
    public GridLayoutManager gridLayoutManager;
    public int spanCount = 1;
    public RecyclerView resultsRecycler;
    public TextView noResultsText;
    public ImageView noResultsImage;
    public PoiGridAdapter2 resultsAdapter;
    public String nodeId;
    public String searchWord = "";

    /**
     * The instance given to resultsAdapter; expandHeader and the collapse branch change it in
     * place, so it must stay the list the adapter was built with.
     */
    public List<ILabelledImage> searchItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        isCityNode = false;
        featureFlag = false;

        setContentView(R.layout.search_items_recycle_grid);
        displayMetrics = getResources().getDisplayMetrics();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            b.getString("activityTitle"); //We don't need the activity title here
            nodeId = b.getString("nodeId");
            searchWord = b.getString("search_word");
            b.getString("destinationId");
        }

        noResultsText = findViewById(R.id.no_results_text);
        noResultsImage = findViewById(R.id.no_results_image);

        // The search runs only for a non-empty word; otherwise the list stays empty and the
        // no-results text and image are shown.
        if (searchWord != null && !searchWord.isEmpty()) {
            searchItems = GlobalSearchHelper.searchHotelsFirst(searchWord, nodeId);
        }

        noResultsText.setVisibility(searchItems.isEmpty() ? View.VISIBLE : View.GONE);
        noResultsImage.setVisibility(searchItems.isEmpty() ? View.VISIBLE : View.GONE);

        // Reset here; onImageChosen sets it again from the tapped item's database name before
        // anything is opened.
        AppData.getInstance().setCurrentSearchDbPath(null);

        String header =  getResources().getString(R.string.results_for) + ": " + searchWord;

        if (header == null) {
            header = "";
        }

        setupToolbar(header);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Built in onStart, so each return to the foreground creates a new layout manager and
        // adapter over the current searchItems, keeping any expanded headers.
        final GridMetrics config = getGridMetrics();
        spanCount = config.columnCount;

        resultsRecycler = (RecyclerView) findViewById(R.id.poiGridRecyclerView);
        resultsRecycler.setNestedScrollingEnabled(false);

        // On Lollipop and newer, 2 dp is added to each side. At density 3 with gridSpacingPx 8,
        // the left and right padding is 6 + 4 = 10 px and the bottom is 64 px.
        int extraPadding = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (int) (displayMetrics.density * 2) : 0;
        final int padding = gridSpacingPx;
        resultsRecycler.setPadding(extraPadding + padding / 2, 0, extraPadding + padding / 2, padding * 8);

        gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new SearchGridSpanSizeLookup(this));
        resultsRecycler.setLayoutManager(gridLayoutManager);
        resultsAdapter = new PoiGridAdapter2(this, searchItems, R.layout.global_search_item, config, this);
        resultsRecycler.setAdapter(resultsAdapter);

        // A lone header result is opened automatically. This must follow setAdapter because
        // expandHeader notifies resultsAdapter.
        if (searchItems.size() == 1 && searchItems.get(0) instanceof GlobalSearchHeader) {
            final GlobalSearchHeader parent = (GlobalSearchHeader) searchItems.get(0);
            expandHeader(parent);
        }
    }

    @Override
    public void showOnMap(View v) {
        // Without mobile data the map opens only if the current destination's "citiesViewMode"
        // entry is "100"; otherwise a toast is shown. A null destination id skips the check.
        if (!AppState.isMobileDataConnected()) {
            final String destinationId = AppPreferences.instance.getDestinationId();
            final Map<String, String> citiesMaps =  AppPreferences.instance.getJsonMap("citiesViewMode");
            if (destinationId != null && (citiesMaps.get(destinationId) == null
                    || !citiesMaps.get(destinationId).equals("100"))) {
                showToast(getResources().getString(R.string.network_unavailable));

                return;
            }
        }

        // null makes openMapWithPois use every POI in searchItems.
        openMapWithPois(null);
    }

    public void showOnMapOrAnimation(View v) {
        v.startAnimation(clickAnimation);
        showOnMap(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onImageChosen(View imageView, String index, String cliche_type, final ILabelledImage child) {
        Intent intent;
        Bundle b = new Bundle();

        // cliche_type picks the branch: "node", "poi" or "header". Node and POI taps are ignored
        // within 1000 ms of the last accepted tap, measured with elapsedRealtime, and any other
        // type does nothing except the transition at the end.
        if (cliche_type.equals("node")) {
            AppData.getInstance().setCurrentSearchDbPath(((NodeDocWrapper)child).getDatabaseName());

            final long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastClickTime > 1000) {
                lastClickTime = currentTime;

                // index is tried as an ad id first, and only then as a node id.
                if (AdvertisementManager.getInstance().getAdById(index) != null) {
                    openAd(index);
                } else if (index != null && !index.isEmpty()) {
                    Node n = AppData.getInstance().getNodeById(index);
                    if (n != null) {
                        // The current subdestination changes only for nodes that have a location.
                        if (n.getLocation() != null) {
                            AppData.getInstance().setCurrentSubdestinationId(index);
                        }
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        HashMap<String, Object> defaultParams = new HashMap<String, Object>();
                        // Gives the node an empty params map when it has none, before any of the
                        // paths below read it.
                        if (n.getParams() == null) {
                            n.setParams(defaultParams);
                        }

                        // Attachment nodes open HotelInfoInformationActivity through openActivity
                        // with the node id, document number "0" and name. Other nodes go through
                        // prepareNodeParams and openNode.
                        if (n.isFromAttachment()) {
                            params.put("nodeId", n.getId());
                            params.put("documentNumber", "0");
                            params.put("activityTitle", n.getName());

                            openActivity(".hotels.HotelInfoInformationActivity", params);
                        } else {
                            prepareNodeParams(n);

                            Node node;
                            // The offers root node is replaced by a generated offers node only
                            // when a subdestination is set and differs from the tapped index.
                            if (n.getId().equals(AppData.getInstance().getOffersRootNodeId()) && (AppData.getInstance().getCurrentSubdestinationId() != null && !AppData.getInstance().getCurrentSubdestinationId().equals(index))) {
                                node = AdvertisementManager.getInstance().createOffersNode(n);
                            } else {
                                node = n;
                            }

                            openNode(node);
                        }
                    }
                }
            }
        } else if (cliche_type.equals("poi")) {
            AppData.getInstance().setCurrentSearchDbPath(((PoiDocWrapper)child).getDatabaseName());

            final long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastClickTime > 1000) {
                lastClickTime = currentTime;

                // A POI not found in AppData is rebuilt from the search result itself and flagged
                // with "search_item" so the detail screen knows it came from search.
                PoiItem pi = AppData.getInstance().getPoiById(index);
                if (pi == null) {
                    pi = new PoiItem((Poi)child);
                    b.putBoolean("search_item", true);
                }

                // web opens the offline HTML view and business opens the business view; any other
                // type, null included, opens the standard POI view.
                PoiViewType viewType = pi.getViewType();
                if (viewType != null && viewType.equals(PoiViewType.web)) {
                    intent = new Intent(this, HotelInfoPOIHtmlOfflineActivity.class);
                } else if (viewType != null && viewType.equals(PoiViewType.business)) {
                    intent = new Intent(this, HotelInfoPOIBusinessActivity.class);
                } else {
                    intent = new Intent(this, HotelInfoPOIActivity.class);
                }

                b.putString("poiId", index);
                b.putString("backgroundNodeId", backgroundNodeId);
                intent.putExtras(b);

                startActivity(intent);
            }
        } else if (cliche_type.equals("header")) {
            final GlobalSearchHeader parent = (GlobalSearchHeader) child;
            AppData.getInstance().setCurrentSearchDbPath(parent.getDatabaseName());

            final List<ILabelledImage> childItems = parent.getChildItems();

            // Type 0 opens the map with the header's children, and nothing happens when it has
            // none. Type 1 toggles inline expansion, and other types are ignored.
            if (parent.getHeaderType() == 0) {
                if (childItems != null && !childItems.isEmpty()) {
                    openMapWithPois(childItems);
                }
            } else if (parent.getHeaderType() == 1) {
                if (parent.isExpanded()) {
                    parent.setExpanded(false);
                    // The index is read before removal; the header row is rebound, and the child
                    // range right after it is reported removed.
                    final int indexOfSelectedParent = searchItems.indexOf(parent);
                    searchItems.removeAll(parent.getChildItems());
                    resultsAdapter.notifyItemChanged(indexOfSelectedParent);
                    resultsAdapter.notifyItemRangeRemoved(indexOfSelectedParent + 1, parent.getChildItems().size());
                } else {
                    expandHeader(parent);
                }
            }
        }

        // Applied after every branch, even when no activity was started.
        overridePendingTransition(R.anim.move_in, R.anim.move_out);
    }

    /**
     * Inserts the header's children right after it and reports the change. The header must already
     * be in searchItems, and onImageChosen calls this only for a header that is not expanded, so
     * the children are not inserted twice.
     */
    public final void expandHeader(GlobalSearchHeader parent) {
        parent.setExpanded(true);
        final int indexOfSelectedParent = searchItems.indexOf(parent);
        searchItems.addAll(indexOfSelectedParent + 1, parent.getChildItems());
        resultsAdapter.notifyItemChanged(indexOfSelectedParent);
        resultsAdapter.notifyItemRangeInserted(indexOfSelectedParent + 1, parent.getChildItems().size());
    }

    public void openMapWithPois(List<ILabelledImage> items) {
        //clear the playing queue and skip the current playing item so we can start a new routeId
        PlaybackQueue.getInstance().queue.clear();
        PlaybackController.getInstance().skip();

        Intent intent = new Intent(HotelInfoSearchItemsGridActivity.this, FastMapActivity.class);

        final Bundle b = new Bundle();
        final ArrayList<String> idPool = new ArrayList<>();

        // Only Poi instances contribute ids, so headers and nodes are skipped; with no POIs the
        // "poiList" extra is left out.
        final List<ILabelledImage> list = items != null ? items : searchItems;
        for (ILabelledImage item : list) {
            if (item instanceof Poi) {
                idPool.add(item.getId());
            }
        }

        if (!idPool.isEmpty()) {
            b.putStringArrayList("poiList", idPool);
        }

        // The online map is forced only when a network is connected, and the flag is left set
        // after the map opens.
        if (!AppData.getInstance().isForceOnlineMap() && AppState.instance.isNetworkConnected()) {
            //enforce online map for this search query if there are internet connection
            AppData.getInstance().setForceOnlineMap(true);
        }

        b.putBoolean("search_item", true);
        b.putBoolean("zoomToPoi", true);
        // Route id 0 plus "zoomToPoi" and "search_item" tell FastMapActivity to show this POI set
        // rather than a route.
        b.putInt("key_route_id", 0);

        intent.putExtras(b);

        startActivity(intent);
        RouteController.getInstance().dispatchEvent(new MusicEvent(false));
    }

    @Override
    public Drawable getIcon() {
        // The background is returned only when showBackground is set; an OutOfMemoryError while
        // loading it falls through to null.
        if (showBackground) {
            try {
                return getResources().getDrawable(R.drawable.journal_background);
            }
            catch (OutOfMemoryError e) {}
        }

        return null;
    }
}
