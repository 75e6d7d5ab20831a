/*
 * Shows a grid of guide items (nodes, POIs and group headers) linked to the beacons currently in
 * range, and keeps it in step as beacon readings change. onCreate registers a beacon listener and
 * loads the items for all beacon item ids into a static id map. onStart builds the grid and an
 * adapter over the items list and calls refreshItems, which the listener also calls on the UI
 * thread after each beacon update. refreshItems compares the ids from the current beacons with
 * what was shown last time and sends insert, remove and change notifications. Clicks arrive
 * through onImageChosen, which opens an ad, a node, a POI screen or the map, or expands or
 * collapses a header in place.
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.hotels.BeaconNodeView;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;

import ads.AdvertisementManager;
import app.guide.PoiItem;
import app.guide.ui.PoiListAdapter;
import app.ui.handlers.IconProvider;
import app.ui.handlers.ShowOnMapListener;
import app.bus.RouteController;
import events.MusicEvent;
import app.settings.AppState;
import audio.playback.PlaybackController;
import audio.playback.PlaybackQueue;
import beacons.BeaconListener;
import beacons.BeaconManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelInfoBeaconItemsGridActivity extends AGActionBarActivity implements ItemImageCallback, ShowOnMapListener, IconProvider {
	
	public RecyclerView recyclerView;
	/**
	 * Replaced in onStart by the column count from getGridMetrics.
	 */
	public int spanCount = 1;
	/**
	 * The list the adapter renders, changed in place here, so every insert or removal must be
	 * followed by the matching adapter notification at the same index.
	 */
	public final List<ILabelledImage> items = new ArrayList<>();
	public PoiListAdapter adapter;
	public GridLayoutManager gridLayoutManager;
	
	/**
	 * Snapshot of the beacon-linked items from the last refresh, used as the baseline for the next
	 * comparison; header children added by expandHeader are not part of it.
	 */
	public List<ILabelledImage> shownItems = new ArrayList<>();
	/**
	 * Static, so entries outlive this activity and accumulate across instances; onCreate only adds
	 * to it.
	 */
	public static final Map<String, ILabelledImage> itemsById = new HashMap<>();
	
	public TextView noResultsText;
	public ImageView noResultsImage;
	
	public DisplayMetrics displayMetrics;
	
	/**
	 * Only onBeaconsUpdated does any work; the enter, exit and distance callbacks are left empty.
	 */
	public BeaconListener beaconListener = new BeaconListener() {
		@Override
		public void onBeaconsUpdated() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					//Refresh items
					if (adapter != null) {
						refreshItems();
					}
				}
			});
		}
		
		@Override
		public void onBeaconEntered(String beaconId) {
			
		}
		
		@Override
		public void onBeaconExited(String beaconId) {
			
		}
		
		@Override
		public void onDistanceUpdated(String beaconId, double distance) {
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BeaconManager2.listeners.add(beaconListener);
		AppData.getInstance().setBeaconsChildActive(false);

		hasSearch=false;
		showMenuButton=false;

		setContentView(R.layout.beacon_items_recycle_grid);
		
		displayMetrics = getResources().getDisplayMetrics();
		
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			@SuppressWarnings("unused")
			String activityTitle = extras.getString("activityTitle");
		}
		
		BeaconNodeView beaconNodeView = (BeaconNodeView) findViewById(R.id.beaconNodeView);
		beaconNodeView.setNode("informationassistant");
		
		noResultsText = (TextView) findViewById(R.id.no_results_text);
		noResultsImage = (ImageView) findViewById(R.id.no_results_image);
		
		//Fill map with items from DBs
		List<ILabelledImage> itemsFromDbs = GlobalSearchHelper.getFromDbsByIds(AppData.getInstance().getAllBeaconItemIds());
		
		for (ILabelledImage item : itemsFromDbs) {
			itemsById.put(item.getId(), item);
		}
		
		// Cleared here; each click in onImageChosen sets it again from the chosen item's database.
		AppData.getInstance().setCurrentSearchDbPath(null);
		setToolbarTitle("");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		BeaconManager2.listeners.remove(beaconListener);
		AppData.getInstance().setBeaconsGridActivityRunning(false);
		AppData.getInstance().setBeaconMaintenanceEnabled(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The same metrics object sets the span count and is handed to the adapter, so both agree
		// on the column count.
		GridMetrics metrics = getGridMetrics();
		spanCount = metrics.columnCount;
		
		recyclerView = (RecyclerView) findViewById(R.id.poiGridRecyclerView);
		recyclerView.setNestedScrollingEnabled(false);
		
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		int extraMargins = 0;
		// On API 21 and above each side gets an extra 2 dp, e.g. density 3.0 gives 6 px added to
		// half the grid spacing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			extraMargins = (int) (2 * displayMetrics.density);
		
		recyclerView.setPadding(gridSpacingPx / 2 + extraMargins, 0, gridSpacingPx / 2 + extraMargins, 0);
		gridLayoutManager = new GridLayoutManager(this, spanCount);
		gridLayoutManager.setSpanSizeLookup(new BeaconSpanSizeLookup(this));
		recyclerView.setLayoutManager(gridLayoutManager);
		
		// The adapter receives the items list itself, so later changes to items here are what it
		// displays.
		adapter = new PoiListAdapter(this, items, R.layout.beacon_item, metrics, this);
		recyclerView.setAdapter(adapter);
		
		refreshItems();
		
		// When the grid holds exactly one entry and it is a header, it is expanded automatically.
		if (items.size() == 1) {
			ILabelledImage firstItem = items.get(0);
			
			if (firstItem instanceof GlobalSearchHeader) {
				expandHeader((GlobalSearchHeader) firstItem);
			}
		}
	}
	
	/**
	 * Builds the ids to show from the beacons in range, then updates items as a difference against
	 * shownItems. Example: shown [A, B], new [B, C] gives C to add, A to remove and B to refresh.
	 * Each added item is inserted at position 0, so several new items end up in reverse order of
	 * newShownItems.
	 */
	public final void refreshItems() {
		//Refresh Adapter distances
		HashMap<String, Double> distances = new HashMap<>();
		ArrayList<String> itemIds = new ArrayList<>();
		for (String beaconId : BeaconManager2.currentBeaconIds) {
			List<String> poiIds = AppData.getInstance().getItemIdsFromBeacon(beaconId);
			if (poiIds != null) {
				itemIds.addAll(poiIds);
				for (String itemId : poiIds) {
					// Each item takes the distance of the beacon that listed it; when two beacons
					// list the same item, the one iterated last wins.
					distances.put(itemId, BeaconManager2.distances.get(beaconId));
				}
			}
		}
		
		// The adapter's distance map is replaced wholesale on each refresh.
		adapter.distances = distances;
		
		//Refresh Poi/Node links
		ArrayList<ILabelledImage> newShownItems = new ArrayList<>();
		
		for (String itemId : itemIds) {
			// Ids that were not loaded into itemsById in onCreate are dropped silently.
			if (itemsById.containsKey(itemId)){
				newShownItems.add(itemsById.get(itemId));
			}
		}
		
		//Items to be added
		ArrayList<ILabelledImage> toBeAdded = new ArrayList<>(newShownItems);
		// removeAll and retainAll rely on the equals of the item classes to match old and new
		// entries.
		toBeAdded.removeAll(shownItems);
		
		//Items to be removed
		ArrayList<ILabelledImage> toBeRemoved = new ArrayList<>(shownItems);
		toBeRemoved.removeAll(newShownItems);
		
		//Items to be refreshed
		ArrayList<ILabelledImage> toBeRefreshed = new ArrayList<>(newShownItems);
		toBeRefreshed.retainAll(shownItems);
		
		for (ILabelledImage item : toBeAdded) {
			items.add(0, item);
			adapter.notifyItemInserted(0);
		}
		
		for (ILabelledImage item : toBeRemoved) {
			int index = items.indexOf(item);
			
			// indexOf returns -1 when the item is not in the list; such items are skipped instead
			// of sending a bad notification.
			if (index >= 0 && index < items.size()) {
				items.remove(index);
				adapter.notifyItemRemoved(index);
			}
		}
		
		for (ILabelledImage item : toBeRefreshed) {
			int index = items.indexOf(item);
			
			if (index >= 0 && index < items.size()) {
				adapter.notifyItemChanged(index);
			}
		}

	    // The empty-state text and image appear only when the grid has no entries at all.
	    noResultsText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	    noResultsImage.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	    
		// Becomes the baseline for the next diff.
		shownItems = new ArrayList<>(newShownItems);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Marks the grid as running and clears the child flag that onImageChosen sets when it
		// navigates away.
		AppData.getInstance().setBeaconsGridActivityRunning(true);
		AppData.getInstance().setBeaconsChildActive(false);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Both flags are cleared again in onDestroy.
		AppData.getInstance().setBeaconsGridActivityRunning(false);
		AppData.getInstance().setBeaconMaintenanceEnabled(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Handles clicks on the grid items: nodes, POIs and group headers.
	 */
	@Override
	public void onImageChosen(View view, String param, String type, ILabelledImage item) {
		// The type string picks the branch; any other value still falls through to the transition
		// and child flag at the end.
		if (type.equals("node")) {

			// The database path is set before the debounce check, so even an ignored click changes
			// it.
			AppData.getInstance().setCurrentSearchDbPath(((NodeDocWrapper)item).getDatabaseName());

			long timeNow = SystemClock.elapsedRealtime();
			// Node and POI clicks share lastClickTime; a click at 5000 ms followed by one at 5800
			// ms gives 800, which is not above 1000, so the second is ignored.
			if (timeNow - lastClickTime > 1000) {
				lastClickTime = timeNow;

				// An ad id is checked first, so a param that names an ad opens the ad even if it
				// is also a node id.
				if(null!=AdvertisementManager.getInstance().getAdById(param)){
					openAd(param);
				}else if (param != null && !param.isEmpty()) {
					Node n = AppData.getInstance().getNodeById(param);
					if (n != null) {
						// Only nodes with a location become the current subdestination.
						if (n.getLocation()!=null)
							AppData.getInstance().setCurrentSubdestinationId(param);
				
						Map<String, Object> nodeParams = new HashMap<String, Object>();
						Map<String, Object> historyNodeParams = new HashMap<String, Object>();
						// Ensures the node carries a non-null params map before it is opened.
						if (n.getParams()==null){
							n.setParams(historyNodeParams);
						}
						// Attachment nodes open the information screen with document number "0"
						// and the node name as title instead of opening as a node.
						if (n.isFromAttachment()) {
							nodeParams.put("nodeId", n.getId());
							nodeParams.put("documentNumber", "0");
							nodeParams.put("activityTitle", n.getName());
							openActivity(".hotels.HotelInfoInformationActivity", nodeParams);
						} else {
							// When the offers root is clicked while a different subdestination is
							// current, it is replaced by the offers node built by
							// AdvertisementManager before opening.
							boolean shouldMerge = n.getId().equals(AppData.getInstance().getOffersRootNodeId())
														  && AppData.getInstance().getCurrentSubdestinationId() != null
														  && !AppData.getInstance().getCurrentSubdestinationId().equals(param);
							if (shouldMerge){
								n = AdvertisementManager.getInstance().createOffersNode(n);
							}
							openNode(n);
						}
					}
				}
			}
		} else if (type.equals("poi")) {

			AppData.getInstance().setCurrentSearchDbPath(((PoiDocWrapper)item).getDatabaseName());

			long timeNow = SystemClock.elapsedRealtime();
			if (timeNow - lastClickTime > 1000) {
				lastClickTime = timeNow;

				// show data about the POI
				Bundle extras = new Bundle();
				// If the app data has no POI for this id, one is built from the clicked item and
				// the screen is told it came from search; the item must then be a Poi for the cast
				// to succeed.
				PoiItem poiItem = AppData.getInstance().getPoiById(param);
				if (poiItem==null){
					poiItem = new PoiItem((Poi)item);
					extras.putBoolean("search_item", true);
				}

				final Intent poiIntent;
				PoiViewType viewType = poiItem.getViewType();

				// The view type chooses the screen: web opens the offline HTML screen, business
				// the business screen, and null or any other type the default POI screen.
				if (viewType != null && viewType.equals(PoiViewType.web)) {
					poiIntent = new Intent(this, HotelInfoPOIHtmlOfflineActivity.class);
				} else if (viewType != null && viewType.equals(PoiViewType.business)) {
					poiIntent = new Intent(this, HotelInfoPOIBusinessActivity.class);
				} else {
					poiIntent = new Intent(this, HotelInfoPOIActivity.class);
				}


				extras.putString("poiId", param);
				extras.putString("backgroundNodeId", backgroundNodeId);

				poiIntent.putExtras(extras);
				startActivity(poiIntent);
			}

		} else if (type.equals("header")) {

			GlobalSearchHeader header = (GlobalSearchHeader) item;

			AppData.getInstance().setCurrentSearchDbPath(header.getDatabaseName());

			List<ILabelledImage> headerItems = header.getChildItems();
			int headerType = header.getHeaderType();
			
			// Header type 0 opens the map with its children (nothing if it has none), type 1
			// toggles expansion, and other types do nothing.
			if (headerType == 0) {
				if (headerItems != null && !headerItems.isEmpty()) {
					openMapForItems(headerItems);
				}
			} else if (headerType == 1) {
				if (header.isExpanded()) {
					//hide content
					header.setExpanded(false);
					
					// The header's index is taken before its children are removed; the removed
					// range starts right after it because expandHeader inserted the children
					// there.
					int index = items.indexOf(header);
					
					items.removeAll(header.getChildItems());
					adapter.notifyItemChanged(index);
					adapter.notifyItemRangeRemoved(index + 1, header.getChildItems().size());
				} else {
					expandHeader(header);
				}
			}
		}
		// Runs after every branch, including ignored double clicks and header toggles.
		overridePendingTransition(R.anim.move_in, R.anim.move_out);
		AppData.getInstance().setBeaconsChildActive(true);
	}
	
	/**
	 * Inserts the header's children directly after the header and marks it expanded; the header
	 * must already be in items.
	 */
	public final void expandHeader(GlobalSearchHeader header) {
		//display hidden content
		header.setExpanded(true);
		
		int index = items.indexOf(header);
		items.addAll(index + 1, header.getChildItems());
		
		adapter.notifyItemChanged(index);
		adapter.notifyItemRangeInserted(index + 1, header.getChildItems().size());
	}
	
	@Override
	public void showOnMap(View view) {
		openMapForItems(null);
	}
	
	/**
	 * With null the map gets all current grid entries; only Poi entries contribute ids, so nodes
	 * and headers are skipped, and poiList is omitted when no POI is found. Audio is stopped first
	 * by clearing the queue and skipping the current track.
	 */
	public void openMapForItems(List<ILabelledImage> itemsToShow) {
		//stop any currently played audio
		PlaybackQueue.getInstance().queue.clear();
		PlaybackController.getInstance().skip();
		
		Intent mapIntent = new Intent(this, FastMapActivity.class);
		Bundle mapBundle = new Bundle();
		
		ArrayList<String> idsToShow = new ArrayList<>();
		
		final List<ILabelledImage> showableItems;
		
		if (itemsToShow == null) {
			showableItems = items;
		} else {
			showableItems = itemsToShow;
		}
		
		for (ILabelledImage item : showableItems) {
			if (item instanceof Poi) {
				idsToShow.add(item.getId());
			}
		}

		if (!idsToShow.isEmpty()) {
			mapBundle.putStringArrayList("poiList", idsToShow);
		}
		
		// With a network connection the online map is forced on; this method never turns it back
		// off.
		if(!AppData.getInstance().isForceOnlineMap() && AppState.instance.isNetworkConnected()) {
			AppData.getInstance().setForceOnlineMap(true);
		}

		mapBundle.putBoolean("search_item", true);
		mapBundle.putBoolean("zoomToPoi", true);
		
		mapBundle.putInt ("key_route_id", 0);

		mapIntent.putExtras(mapBundle);
		startActivity(mapIntent);
		
		// Sent after the map activity is started.
		RouteController.getInstance().dispatchEvent(new MusicEvent(false));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}

	@Override
	public Drawable getIcon() {
		// The background drawable is returned only when showBackground is set; running out of
		// memory while loading it falls back to no icon.
		if (showBackground) {
			try {
				return getResources().getDrawable(R.drawable.journal_background);
			} catch (OutOfMemoryError e) {
				
			}
		}
		
		return null;
	}

	/**
	 * Plays the click animation, then opens the map for all grid entries.
	 */
	public void showOnMapOrAnimation(View view){
		view.startAnimation(clickAnimation);
		showOnMap(view);
	}
}
