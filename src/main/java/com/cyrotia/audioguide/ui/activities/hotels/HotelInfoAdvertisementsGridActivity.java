/*
 * Shows advertisement banners in a grid that the user can narrow by a tree of categories and by a
 * title search, with the filter state kept in the AppData singleton, either under the node id or,
 * when there is no node id, in its map entries. onCreate reads the intent extras and sets up the
 * search panel, the optional services fragment and the grid layout. onStart gathers the ads, works
 * out distance labels, binds a PoiGridAdapter to the pois list and calls applyFilters.
 * applyFilters merges the campaign ids of the selected filter items, matches titles against the
 * stored search word and passes the result to a PopulateListTask. showFilterPopup builds the
 * category popup, and closing it writes the search word and result count back to AppData.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.DistancePoiNotificationView;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;
import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.mtg.model.mobile.LatLng;

import ads.AdBanner;
import ads.AdvertisementManager;

import app.filter.FilterItem;
import app.filter.FilterView;
import app.filter.FilterViewHolder;
import app.guide.PoiItem;
import app.guide.ui.PoiGridAdapter;
import app.settings.AppState;
import app.task.PopulateListTask;
import app.task.SearchWordTask;
import app.task.TaskClosePopup;
import app.task.TaskResult;
import app.task.TimeStamp;
import listeners.DistancePoiChangeListener;
import app.ui.handlers.IconProvider;
import app.ui.handlers.Refreshable;

import geo.GeoUtils;

import events.Subscribe;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * The class shows the advertisements of a node in a grid that can be
 * searched and filtered.
 * 
 */
public class HotelInfoAdvertisementsGridActivity extends AGActionBarActivity implements ViewTextCallback, Refreshable, IconProvider {
	/**
	 * Set to true in onCreate; nothing else in this class reads it.
	 */
	public boolean hideCompass;
	public boolean showMap;

	/**
	 * Shared by every instance; onCreate draws the five session id characters from it.
	 */
	public static SecureRandom random = new SecureRandom();
	/**
	 * Holds the selection state of the children of the category whose sub-popup was opened last;
	 * it is cleared each time a sub-popup opens.
	 */
	public List<Boolean> itemSelections;

	/**
	 * The grid view; onCreate gives it a GridLayoutManager and onStart gives it an adapter.
	 */
	public RecyclerView poiGridRecyclerView;
	public PoiGridAdapter gridAdapter;
	/**
	 * The list that the grid adapter and the span lookup read. It is passed to PopulateListTask
	 * together with visiblePois and filteredPois.
	 */
	public List<AdBanner> pois = new ArrayList<AdBanner>();
	/**
	 * Every ad taken from AdvertisementManager, or only those whose id is in advIds when the
	 * intent supplied a list.
	 */
	public List<AdBanner> allPois;
	/**
	 * allPois narrowed by speType in onStart. applyFilters falls back to it when no category is
	 * selected.
	 */
	public List<AdBanner> visiblePois;

	/**
	 * Cleared whenever the distance notification view reports that the reference POI changed.
	 */
	public Map<String, String> distanceCache = new HashMap<String, String>();
	public int columnCount;
	public DistancePoiNotificationView distanceNotificationView;

	/**
	 * A single shared buffer that onStart empties and refills for each banner's distance label
	 * before copying it out with toString().
	 */
	public static StringBuilder distanceText = new StringBuilder();
	/**
	 * Resolved once, when the class loads, from the locale current at that time, so a later change
	 * of locale does not update it.
	 */
	public static String kmUnit = ResourceProvider.getStringForCurrentLocale(R.string.distance_km);
	public static String mUnit = ResourceProvider.getStringForCurrentLocale(R.string.distance_m);

	public String activityTitle = null;
	public boolean circleList = false;
	public boolean nodeMode = true;
	/**
	 * Starting ARGB colors. getIcon replaces them with node colors that parse correctly and leaves
	 * them unchanged when parsing fails.
	 */
	public int galleryGradientColor = 0xFF616261;
	public int galleryFontColor = 0xFFFFFFFF;
	public int galleryBgColor = 0xFFE0E0E0;
	public String searchText = "";
	/**
	 * Set by clearFilter so that the SearchWordTask result caused by emptying the search box does
	 * not run applyFilters a second time.
	 */
	public boolean clearingSearch;

	/**
	 * When true, clearing the search box closes the activity instead of showing the whole list
	 * again.
	 */
	public boolean startedBySearch = false;
	public FilterView filterView;
	/**
	 * Taken from AppData in onCreate. onStart keeps only the ads whose speType equals it, unless
	 * it is null or "ALL".
	 */
	public String speType = null;
	public GridLayoutManager gridLayoutManager;
	/**
	 * Saved in onStop and restored in onStart after the next layout pass, so the grid comes back
	 * to the same first visible item.
	 */
	public int savedScrollPosition;
	public List<AdBanner> spareList;
	/**
	 * The debounce stamp shared with SearchWordTask. A value of 0 means no search task is pending.
	 * It must exist before showFilterPopup runs, which is why onCreate creates it.
	 */
	public TimeStamp lastSearchStamp;
	/**
	 * Reused on each applyFilters call: it is cleared, then filled with the ads that match the
	 * selected categories and the search word.
	 */
	public List<AdBanner> filteredPois;
	/**
	 * Five random characters made in onCreate and passed to every PopulateListTask this activity
	 * starts.
	 */
	public String sessionId;
	/**
	 * The ids of visiblePois parsed as integers in onStart. The filter tree is cut down to these
	 * ids, so getFilterItems needs onStart to have run first.
	 */
	public List<Integer> campaignIds;
	/**
	 * Optional ad id list from the "advList" extra. It limits allPois and is passed on to the map
	 * as "poiList".
	 */
	public ArrayList<String> advIds;

	/**
	 * Builds the filter items from the child tags of the given index and adds
	 * them to the filter list of the node (or to the map filter without a node).
	 * 
	 * @param node
	 * @param nodeId
	 * @return the filter list
	 */
	public final List<FilterItem> buildFilterTree(final AdsNodeTagIndex node, final String nodeId) {

		// Only two levels are read: the direct children of the index become top-level items, and
		// their children become sub-items. Anything deeper is not turned into filter items.
		if (!node.getChildTags().isEmpty()) {
			final Iterator<String> childKeys = node.getChildTags().keySet().iterator();
			while(childKeys.hasNext()) {
				final String key = childKeys.next();
				// Order of the items follows the iteration order of the map returned by
				// getChildTags.
				final AdsNodeTagIndex childAdsTag = node.getChildTags().get(key);
				final FilterItem item = new FilterItem();
				item.dictionaryNodeId = childAdsTag.getDictionaryNodeId();
				String nid = childAdsTag.getDictionaryNodeId();

				// A dictionary id made of exactly two dash-separated parts is reduced to its
				// second part before the node lookup: "abc-42" looks up "42", while "a-b-c" or
				// "42" are used as they are.
				String nodeNanmeId[] = nid.split("-");
				if (nodeNanmeId.length == 2)
					nid = nodeNanmeId[1];

				// The display name comes from the destination node, so every id in the tree has to
				// resolve to a node; a null result would throw here.
				item.name = AppData.getInstance().getDestination().getNodeById(nid).getName();
				item.key = key;
				// Each item gets its own copy of the campaign ids. applyFilters merges these lists
				// for the selected items.
				item.campaignIds = new ArrayList<Integer>(childAdsTag.getCampaignIds());

				final Iterator<String> subChildKeys = childAdsTag.getChildTags().keySet().iterator();
				while(subChildKeys.hasNext()) {
					final String subKey = subChildKeys.next();
					final AdsNodeTagIndex subChildAdsTag = childAdsTag.getChildTags().get(subKey);
					final FilterItem subItem = new FilterItem();
					subItem.dictionaryNodeId = subChildAdsTag.getDictionaryNodeId();
					String nidS = subChildAdsTag.getDictionaryNodeId();

					String nodeNanmeId1[] = nidS.split("-");
					if (nodeNanmeId1.length == 2)
						nidS = nodeNanmeId1[1];

					subItem.name = AppData.getInstance().getDestination().getNodeById(nidS).getName();
					subItem.key = subKey;
					subItem.campaignIds = new ArrayList<Integer>(subChildAdsTag.getCampaignIds());
					item.getChildren().add(subItem);
				}

				// Items are appended, not replaced. getFilterItems calls this only while the
				// target list is empty, which keeps duplicates out. In node mode the FilterWrapper
				// for nodeId must already exist, and getFilterItems creates it first.
				if (nodeId == null)
					AppData.getInstance().getMapFilter().add(item);
				else
					AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems().add(item);

			}
		}

		if (nodeId == null)
			return AppData.getInstance().getMapFilter();
		else
			return AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems();
	}


	/**
	 * Returns the category tree for the current scope and builds it lazily. Map scope (no node id)
	 * builds it only when the map filter is still null. Node scope makes sure the wrapper and list
	 * exist and builds whenever the list is empty. Selections live on the returned FilterItem
	 * objects, so they persist in AppData between visits.
	 */
	public final List<FilterItem> getFilterItems() {
		if(nodeId == null || nodeId.isEmpty()) {
			if(AppData.getInstance().getMapFilter() == null) {
				AppData.getInstance().setMapFilter(new ArrayList<FilterItem>());

				// With no campaign ids (for example no visible ads) the list stays empty and no
				// popup categories appear.
				if(!campaignIds.isEmpty()) {
					AdsNodeTagIndex node = null;
					try {
						// Pruning and level reduction run on the object returned by clone(), not
						// on the cache object itself, so each build starts from the cached index.
						node = (AdsNodeTagIndex) AppData.getInstance().getFilterAdsCache().clone();
						node.filterByCampaignIds(new HashSet<Integer>(campaignIds));
						node.reduceTreeLevels();
						buildFilterTree(node,null);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}

			return AppData.getInstance().getMapFilter();
			
		} else {

			if(AppData.getInstance().getMapOfNodeFilters() == null)
				AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());

			if(AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null) {
				AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());
			}

			if(AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems() == null) {
				AppData.getInstance().getMapOfNodeFilters().get(nodeId).setListOfItems(new ArrayList<FilterItem>());
			}

			if(AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems().isEmpty()) {
				
				if(!campaignIds.isEmpty()) {
					AdsNodeTagIndex node = null;
					try {
						node = (AdsNodeTagIndex) AppData.getInstance().getFilterAdsCache().clone();
						node.filterByCampaignIds(new HashSet<Integer>(campaignIds));
						node.reduceTreeLevels();
						buildFilterTree(node,nodeId);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}

			return AppData.getInstance().getMapOfNodeFilters().get(nodeId).getListOfItems();
		}
	}

	/**
	 * Returns the stored search word for the current scope and first sets an empty string where
	 * none is stored, so callers never get null.
	 */
	public final String getSearchWord() {
		if (nodeId == null || nodeId.isEmpty()) {
			if (AppData.getInstance().getMapSearchWordFilter() == null) {
				AppData.getInstance().setMapSearchWordFilter("");
			}

			return AppData.getInstance().getMapSearchWordFilter();
		} else {
			if (AppData.getInstance().getMapOfNodeFilters() == null)
				AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());

			if (AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null) {
				AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());
			}
			if (AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord() == null) {
				AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord("");

			}

			return AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord();
		}


	}

	/**
	 * Applies the selected filter items and the search word to the ads and
	 * populates the grid with the result.
	 */
	public final void applyFilters() {

		//filter based on selected categories
		boolean applied = false;
		// The stored word overrides the field, so a word saved by searchAds or by closing the
		// popup is always the one matched here.
		if (nodeId != null && !nodeId.isEmpty()) {

			if(AppData.getInstance().getMapOfNodeFilters()!=null && AppData.getInstance().getMapOfNodeFilters().get(nodeId)!=null && AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord()!=null)
				searchText = AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord();

		}
		else
			if(AppData.getInstance().getMapSearchWordFilter()!=null)
				searchText = AppData.getInstance().getMapSearchWordFilter();

		// A set, so an ad that sits under several selected categories is added only once.
		// Iterating a HashSet also means the filtered grid order does not follow visiblePois.
		final Set<Integer> campaignIds = new HashSet<Integer>();

		final Iterator<FilterItem> categories = getFilterItems().iterator();
		while(categories.hasNext()) {
			final FilterItem fi = categories.next();

			// A parent counts on its own selected flag, and each child counts separately. For
			// example, a parent with ids {1,2} plus a selected child with {3} yields {1,2,3} only
			// if the parent flag is also set.
			if(fi.selected) {
				//get all ads ids for current category
				campaignIds.addAll(fi.campaignIds);
				applied = true;
			}

			//loop in all sub categories
			final Iterator<FilterItem> fiIt = fi.getChildren().iterator();
			while(fiIt.hasNext()) {
				final FilterItem subFi = fiIt.next();

				if(subFi.selected) {
					campaignIds.addAll(subFi.campaignIds);
					applied = true;
				}
			}
		}

		if(filteredPois == null)
			filteredPois = new ArrayList<AdBanner>();
		filteredPois.clear();

		if(spareList == null)
			spareList = new ArrayList<AdBanner>();
		spareList.clear();

		int filteredNumberResults = 0;
		// Starts as true when any item is selected, even if those items carry no ids and the code
		// below ends up in the show-all branch.
		boolean isSearching = applied;

		if(campaignIds.size() > 0) {
			//loop over found ads ids and find the ads
			final Iterator<Integer> idsIt = campaignIds.iterator();
			while(idsIt.hasNext()) {
				final Integer id = idsIt.next();
				// Ads are looked up by id across all of AdvertisementManager, not only inside
				// visiblePois. Ids with no ad are skipped.
				AdBanner adBanner = AdvertisementManager.getInstance().getAdById(id.toString());
				if(adBanner != null) {
					if(!searchText.isEmpty()) {
						if(adBanner.title != null) {
							// Case-insensitive substring match. The title is lowered with the
							// configuration locale and the search word with the default locale, so
							// "Spa" matches a title "Hotel SPA Deluxe".
							if (adBanner.title.toLowerCase(getResources().getConfiguration().locale).contains(searchText.toLowerCase())) {
								filteredPois.add(adBanner);
								filteredNumberResults++;
							}
						} else {
							// When the banner has no title, it is fetched once and stored on the
							// banner, so later searches use the stored title.
							final String title = AdvertisementManager.getInstance().getAdTitle(id.toString());
							if (title != null && title.toLowerCase(getResources().getConfiguration().locale).contains(searchText.toLowerCase())) {
								adBanner.title = title;
								filteredPois.add(adBanner);
								filteredNumberResults++;
							}
						}
					} else {
						filteredPois.add(adBanner);
						filteredNumberResults++;
					}
				}
			}

			//update nbr of filtered items
			if (filterView != null && filterView.filteredCountView != null)
				filterView.filteredCountView.setText("" + filteredNumberResults);

		} else {
			//show all
			if(searchText.isEmpty()) {
				// With no categories and no search, filteredPois stays empty and the count shows
				// every visible ad. PopulateListTask receives visiblePois as well.
				filteredNumberResults =  visiblePois.size();
			} else {
				for (final AdBanner adBanner : visiblePois) {
					if(adBanner.title != null) {
						if (adBanner.title.toLowerCase(getResources().getConfiguration().locale).contains(searchText.toLowerCase())) {
							filteredPois.add(adBanner);
							filteredNumberResults++;
						}
					} else {
						final String title = AdvertisementManager.getInstance().getAdTitle(adBanner.getId());
						if (title != null && title.toLowerCase(getResources().getConfiguration().locale).contains(searchText.toLowerCase())) {
							adBanner.title = title;
							filteredPois.add(adBanner);
							filteredNumberResults++;
						}
					}
				}
				// A text search over all visible ads counts as searching, so the clear button and
				// the count become visible.
				isSearching = true;
			}

			//update nbr of filtered items
			if (filterView != null && filterView.filteredCountView != null)
				filterView.filteredCountView.setText("" + filteredNumberResults);
		}

		// Order matters to PopulateListTask: results label, no-results label, out-of-results
		// label.
		final String[] searchStrings = new String[3];
		searchStrings[0] = getResources().getString(R.string.search_results);
		searchStrings[1] = getResources().getString(R.string.search_no_results);
		searchStrings[2] = getResources().getString(R.string.out_of_search_results);

		// Runs asynchronously, so the grid refreshes after this method returns. The button and
		// count visibility below are set straight away.
		new PopulateListTask(isSearching, this.pois, gridAdapter, nodeId, sessionId, visiblePois, filteredPois, searchStrings).execute();

		//update icon for filter and the number
		if (filterView != null && filterView.clearButton != null) {
			if (isSearching) {
				filterView.clearButton.setVisibility(View.VISIBLE);
			} else {
				filterView.clearButton.setVisibility(View.GONE);
			}
		}

		if (filterView != null && filterView.filteredCountView != null) {
			if (isSearching) {
				filterView.filteredCountView.setVisibility(View.VISIBLE);
			} else {
				filterView.filteredCountView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public final void showFilterPopup(final View anchor) {
		if(nodeMode) {
			// The last constructor argument is nodeMode; the two branches differ only in that
			// argument.
			filterView = new FilterView(this, 0, getFilterItems().size(), 0, AppData.getInstance().getFilterViewPresentation(), true);
		} else {
			filterView = new FilterView(this, 0, getFilterItems().size(), 0, AppData.getInstance().getFilterViewPresentation(), false);
		}

		boolean isSearching = false;

		//build filters
		final Iterator<FilterItem> filters = getFilterItems().iterator();
		while(filters.hasNext()) {
			final FilterItem type = filters.next();
			filterView.addFilterItem(type);

			// A category with children counts as active through its children only; its own
			// selected flag counts only when it has no children.
			if (type.getChildren().size() > 0) {
				final Iterator<FilterItem> subTypes = type.getChildren().iterator();
				while(subTypes.hasNext()) {
					final FilterItem subType = subTypes.next();

					if (subType.selected) {
						isSearching = true;
					}
				}

			} else if (type.selected) {
				isSearching = true;
			}
		}

		// The text is set before the TextWatcher is added further down, so filling in the saved
		// word here does not start a SearchWordTask.
		filterView.searchText.setText(getSearchWord());
		if(!getSearchWord().isEmpty())
			isSearching = true;

		//if search text not empty or filters are applied show the stored number of filtered items
		String filteredPOINumber;

		filterView.filteredCountView.setVisibility(View.INVISIBLE);

		// The count shown when the popup opens is the string saved when the popup last closed, not
		// a fresh count. It stays hidden unless a filter or search is active.
		if (nodeId == null || nodeId.isEmpty()) {
			filteredPOINumber = AppData.getInstance().getMapPOIFiltered();
		} else {
			if(AppData.getInstance().getMapOfNodeFilters()!=null && AppData.getInstance().getMapOfNodeFilters().get(nodeId)!=null)
				filteredPOINumber = AppData.getInstance().getMapOfNodeFilters().get(nodeId).getNbrPOIFiltered();
			else
				filteredPOINumber = null;
		}

		if (isSearching && filteredPOINumber != null) {
			filterView.filteredCountView.setVisibility(View.VISIBLE);
			filterView.filteredCountView.setText(filteredPOINumber);
		}

		// onChanged and every selection change call applyFilters at once, so the grid follows each
		// tap instead of waiting for the popup to close.
		filterView.itemClickListener = new FilterView.ItemListener() {
			@Override
			public boolean onChanged() {
				applyFilters();
				return true;
			}

			@Override
			public boolean onItemClicked(final FilterItem item, Rect rect) {

				// The popup title is set to the name of the tapped category whether it opens a
				// sub-list or is toggled directly.
				filterView.titleView.setText(item.name);
				//show the list of child items

				if (item.getChildren().size() > 0) {
					final FilterViewHolder filterViewHolderItemList = new FilterViewHolder(HotelInfoAdvertisementsGridActivity.this, item.name, 0, 0);

					//restore selected items
					if (itemSelections != null){
						itemSelections.clear();
					} else {
						itemSelections = new ArrayList<Boolean>();
					}

					filterViewHolderItemList.resetButton.setVisibility(View.GONE);

					final Iterator<FilterItem> itemIt = item.getChildren().iterator();
					while(itemIt.hasNext()) {
						final FilterItem filterItem = itemIt.next();

						filterItem.level = 0;

						// Each row height is 50 dp turned into pixels, for example 100 px at
						// density 2.
						filterItem.height = (int) (50.0f * filterViewHolderItemList.density);

						filterViewHolderItemList.items.add(filterItem);
						itemSelections.add(filterItem.selected);
						if (filterItem.selected) {
							// The reset button stays hidden unless at least one child is already
							// selected when the sub-popup opens.
							filterViewHolderItemList.resetButton.setVisibility(View.VISIBLE);
						}
					}

					filterViewHolderItemList.listener = new FilterViewHolder.Listener() {
						@Override
						public boolean onItemPressed(final FilterItem filterType, Rect rect) {
							return false;
						}

						@Override
						public boolean onItemClicked(final FilterItem filterType, Rect rect) {
							// Toggles the child. When it becomes unselected, the reset button
							// hides only if no sibling is still selected.
							filterType.selected = !filterType.selected;
							if (filterType.selected) {
								filterViewHolderItemList.resetButton.setVisibility(View.VISIBLE);
							} else {

								boolean checkedBox = false;
								final Iterator<FilterItem> checkIt = item.getChildren().iterator();
								while(checkIt.hasNext()) {
									final FilterItem checkItem = checkIt.next();

									if (checkItem.selected) {
										checkedBox = true;
									}
								}

								if (!checkedBox) {
									filterViewHolderItemList.resetButton.setVisibility(View.GONE);
								}
							}

							filterViewHolderItemList.adapter.notifyDataSetChanged();
							// Both adapters are set again after the notify call so the child list
							// and the parent grid redraw their checkbox states.
							filterViewHolderItemList.recyclerView.setAdapter(filterViewHolderItemList.adapter);

							filterView.adapter.notifyDataSetChanged();
							filterView.gridView.setAdapter(filterView.adapter);

							applyFilters();
							return false;
						}
					};

					filterViewHolderItemList.selectAllButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							//select or deselect all the checkboxes
							boolean allSelected = true;

							Iterator<FilterItem> it = item.getChildren().iterator();
							while(it.hasNext()) {
								final FilterItem childItem = it.next();

								if (!childItem.selected) {
									allSelected = false;
								}
							}

							it = item.getChildren().iterator();
							while(it.hasNext()) {
								final FilterItem childItem = it.next();

								childItem.selected = !allSelected;
								filterViewHolderItemList.adapter.notifyDataSetChanged();
							}

							if (!allSelected) {
								filterViewHolderItemList.resetButton.setVisibility(View.VISIBLE);
							} else {
								filterViewHolderItemList.resetButton.setVisibility(View.GONE);
							}

							//update select all checkbox with current status
							filterViewHolderItemList.recyclerView.setAdapter(filterViewHolderItemList.adapter);

							filterView.adapter.notifyDataSetChanged();
							filterView.gridView.setAdapter(filterView.adapter);
							applyFilters();
						}
					});

					filterViewHolderItemList.dismissButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							//dismiss without any changes
							filterViewHolderItemList.dismiss();
						}
					});

					filterViewHolderItemList.resetButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							//reset selection and dismiss
							final Iterator<FilterItem> resetIt = item.getChildren().iterator();
							while(resetIt.hasNext()) {
								final FilterItem resetItem = resetIt.next();

								resetItem.selected = false;
								filterViewHolderItemList.resetButton.setVisibility(View.GONE);
							}

							filterViewHolderItemList.adapter.notifyDataSetChanged();
							filterViewHolderItemList.recyclerView.setAdapter(filterViewHolderItemList.adapter);

							filterView.adapter.notifyDataSetChanged();
							filterView.gridView.setAdapter(filterView.adapter);

							applyFilters();
							filterViewHolderItemList.dismiss();
						}
					});
					final int ori = getResources().getConfiguration().orientation;
					// Shown next to the rect of the tapped category within the anchor.
					filterViewHolderItemList.showAt(anchor, rect);

					filterViewHolderItemList.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// The parent's selected flag is recomputed as "any child selected",
							// which is the rule isReady and applyFilters depend on.
							boolean checkedBox = false;
							final Iterator<FilterItem> dismissIt = item.getChildren().iterator();
							while(dismissIt.hasNext()) {
								final FilterItem dismissItem = dismissIt.next();

								if (dismissItem.selected) {
									checkedBox = true;
								}
							}

							item.selected = checkedBox;
							filterView.adapter.notifyDataSetChanged();
							filterView.gridView.setAdapter(filterView.adapter);
							applyFilters();
						}
					});
				} else {
					// A category without children simply toggles its own flag.
					if (item.selected) {
						item.selected = false;
					} else {
						item.selected = true;
					}
					filterView.adapter.notifyDataSetChanged();
					filterView.gridView.setAdapter(filterView.adapter);
					applyFilters();
				}

				return true;
			}
		};

		// Reset before the watcher is added, so the first keystroke in a reopened popup always
		// starts a new search task, even if an earlier one never reported back.
		lastSearchStamp.startTime = 0L;

		filterView.searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Debounce for the popup search field. Only the first change after the stamp is
				// reset to 0 starts a SearchWordTask. Later keystrokes only move
				// lastSearchStamp.startTime forward, and the task holds that same stamp object. The
				// stamp goes back to 0 when the task's result arrives in onAsyncTaskResult, or
				// when the popup is reopened.
				final long newStamp = (new Date()).getTime();
				long oldStamp = lastSearchStamp.startTime;
				lastSearchStamp.startTime = newStamp;
				if(oldStamp == 0) {
					new SearchWordTask(lastSearchStamp, nodeId,filterView.searchText.getText()).execute();
				}

			}
		});

		final int ori = getResources().getConfiguration().orientation;
		filterView.showAtAnchor(anchor, 0);
		filterView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
				// On close, the trimmed search word and the count text currently shown are saved,
				// so the next popup or visit starts from this state.
				if (nodeId == null || nodeId.isEmpty()) {
					AppData.getInstance().setMapSearchWordFilter(filterView.searchText.getText().toString().trim());
					AppData.getInstance().setMapPOIFiltered(filterView.filteredCountView.getText().toString().trim());
				} else {
					if(AppData.getInstance().getMapOfNodeFilters() == null)
						AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
	
					if(AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null) {
						AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());
					}
					AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord(filterView.searchText.getText().toString().trim());
					AppData.getInstance().getMapOfNodeFilters().get(nodeId).setNbrPOIFiltered(filterView.filteredCountView.getText().toString().trim());

				}

				//update the filter icon of the popup menu
				if (mainMenu != null)
				{
					// Menu item 1 shows the filled filter icon while isReady reports an active
					// search or selection.
					int pool = R.drawable.filter_128_gold_empty;

					if (isReady()) {
						pool = R.drawable.filter_128_gold_complete;
					}

					mainMenu.setItemIcon(1, pool);
					mainMenu.adapter.notifyDataSetChanged();
					mainMenu.gridView.setAdapter(mainMenu.adapter);
				}
			}
		});

		// The clear button shows only while the saved search word or a selection is active.
		if (filterView.clearButton != null)
			if (isSearching) {
				filterView.clearButton.setVisibility(View.VISIBLE);
			} else {
				filterView.clearButton.setVisibility(View.GONE);
			}
	}

	/**
	 * Clears every category and sub-category and empties both the popup search box and the stored
	 * word, then reapplies. Needs filterView, so it only works after showFilterPopup has run.
	 */
	public void clearFilter(View view) {

		//reset selection for all nodes
		final Iterator<FilterItem> fit = getFilterItems().iterator();
		while(fit.hasNext()) {
			final FilterItem type = fit.next();

			if (type.getChildren().size() > 0) {
				final Iterator<FilterItem> subTypes = type.getChildren().iterator();
				while(subTypes.hasNext()) {
					final FilterItem subType = subTypes.next();

					subType.selected = false;
				}

			}
			type.selected = false;
		}

		//reset the search box too
		clearingSearch = true;
		filterView.searchText.setText("");

		if (nodeId == null || nodeId.isEmpty()) {
			AppData.getInstance().setMapSearchWordFilter("");
		} else {
			if(AppData.getInstance().getMapOfNodeFilters() != null
					&& AppData.getInstance().getMapOfNodeFilters().get(nodeId) != null
					&& AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord() != null) {
				AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord("");
			}
		}

		//update view and reapply filters
		filterView.adapter.notifyDataSetChanged();
		filterView.gridView.setAdapter(filterView.adapter);
		applyFilters();
	}

	@Override
	public boolean isReady() {
		//check if search text or any filters are applied
		boolean isSearching = false;

		if (getSearchWord() != null && !getSearchWord().isEmpty()) {
			isSearching = true;
		} else {
			final Iterator<FilterItem> fit = getFilterItems().iterator();
			while(fit.hasNext()) {
				final FilterItem type = fit.next();

				// The break is checked only at the start of each category, so the children of the
				// category that set the flag are still scanned.
				if (isSearching) break;

				if (type.getChildren().size() > 0) {
					final Iterator<FilterItem> subTypes = type.getChildren().iterator();
					while(subTypes.hasNext()) {
						final FilterItem subType = subTypes.next();

						if (subType.selected) {
							isSearching = true;
						}
					}

				} else if (type.selected) {
					isSearching = true;
				}
			}
		}

		return isSearching;
	}

	@Override
	public void onValueChosen(View view, String value) {
		// Taps less than 1000 ms after the last accepted one are ignored. For example, taps at
		// 5000 and 5600 ms open one ad, while a tap at 6100 ms opens another.
		final long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime > 1000) {
			lastClickTime = now;
			openAd(value);
		}
	}

	@Override
	@Subscribe
	public void onAsyncTaskResult(TaskResult taskResult) {

		super.onAsyncTaskResult(taskResult);

		//apply filters to retrieved ads
		if (taskResult.message.equals("Executed TaskHandleQuickClickOnSearchWord")) {
			if (!clearingSearch) {
				applyFilters();
			} else {
				clearingSearch = false;
			}
			lastSearchStamp.startTime = 0L;
		}
	}


	/**
	 * onCreate method for this class. This method sets the layout of the grid
	 * and the search panel.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		displayMetrics = getResources().getDisplayMetrics();

		setContentView(R.layout.activity_hotel_poi_recycle_grid_static_nd);
		displayMetrics = getResources().getDisplayMetrics();

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			activityTitle = extras.getString("activityTitle");
			// A null node id puts every filter and search-word lookup into map scope.
			nodeId = extras.getString("nodeId");
			startedBySearch = extras.getBoolean("startedBySearch");
			circleList = "ROND".equals(extras.getString("listViewType"));
			// Node mode is set again for every intent that carries extras; it controls the search
			// panel, the filter popup style, the span sizes and the icon.
			nodeMode = true;

			if (nodeId != null) {
				final Node node = AppData.getInstance().getNodeById(nodeId);
				if (node != null) {
					activityTitle = node.getName();
					if(node.getLink() != null && node.getLink().getParams() != null) {
						String speType = (String) node.getLink().getParams().get("type");
						
						if ("SPE".equals(speType)) {

						}
					}
				}
				// Opening a node is recorded as an action log entry in the user cache database.
				ActionLog al = new ActionLog();
				al.setDate(new Date().getTime());
				al.setObjecttype(ActionLog.ObjectType.Node);
				al.setObjectAction(ActionLog.ObjectAction.Open);
				al.setObjectId(nodeId);
				UserCacheDb.getInstance(this).saveActionLog(al);
			}
			advIds = extras.getStringArrayList("advList");
			speType = AppData.getInstance().getCurrentSpeType();
		}

		// show the search panel in node mode
		if (nodeMode) {
			final RelativeLayout searchLayout = (RelativeLayout)findViewById(R.id.simpleSearchViewRL);
			searchLayout.setVisibility(View.VISIBLE);

			// search filter
			final EditText c = (EditText)findViewById(R.id.simpleSearchView);
			c.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// icon clear visibility
					final ImageView clearIcon = (ImageView) findViewById(R.id.clear_icon);
					// The clear icon shows only while the search box has text.
					clearIcon.setVisibility(c.getText().length() == 0? View.GONE : View.VISIBLE);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {}
			});

			// if changed from map clear search
			if (AppData.getInstance().isClearSearch()) {
				// A one-shot flag in AppData: it is consumed here, so the search text is cleared
				// only once per request.
				searchText = "";
				AppData.getInstance().setClearSearch(false);
			}

			c.setText(searchText);
			c.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The literal text "NAME" is treated as placeholder text and removed when the
					// field gains focus.
					if(hasFocus && c.getText().toString().equals("NAME"))
						c.setText("");
				}
			});
			// setup the search button
			c.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(final TextView v, final int actionId,final KeyEvent id) {
					// The search runs only on the Done action from the keyboard; other editor
					// actions are passed on.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						searchAds(v);
						return true;
					}
					return false;
				}
			});
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// On recreation the retained fragment is looked up by the same "777" tag used when it
			// was added. If it is missing, the assignment throws, the exception is caught, and the
			// fragment stays unset.
			if (savedInstanceState != null){ //reuse the fragment
				try {
					serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
					serviceListFragment.activity = this;
				} catch (Exception e) {
				}
			} else { //check if cache exists before creating the fragment
				File jsonFile = new File(AppState.getDataDir() + File.separator + "servicesCache.json");
				// With no cache file, or an empty one, the services list is created only when the
				// app enables it; otherwise the services button is hidden. An existing non-empty
				// cache always gets the fragment.
				if (!jsonFile.exists() || jsonFile.length() == 0) {
					if (!AppState.isServiceListEnabled()) {
						showServicesButton = false;
					} else {
						serviceListFragment = new CommonServicesListFragment();
						serviceListFragment.activity = this;
						// Retaining the instance keeps the fragment across configuration changes,
						// which is what makes the lookup by tag above work.
						serviceListFragment.setRetainInstance(true);
						serviceListFragment.cacheFile = jsonFile;
						FragmentManager fragmentManager = getSupportFragmentManager();
						FragmentTransaction ft = fragmentManager.beginTransaction();
						ft.add(R.id.serviceListContainer, serviceListFragment, "777");
						ft.commit();
					}
				} else {
					serviceListFragment = new CommonServicesListFragment();
					serviceListFragment.activity = this;
					serviceListFragment.setRetainInstance(true);
					serviceListFragment.cacheFile = jsonFile;
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.add(R.id.serviceListContainer, serviceListFragment, "777");
					ft.commit();
				}
			}
		}
		else
			showServicesButton = false;

		hideCompass = true;

		showMap = false;

		setupToolbar(activityTitle!=null?activityTitle:getResources().getString(R.string.special_offers));

		findViewById(R.id.buttonShowOnMapCV).setVisibility(View.GONE);

		//set session id
		StringBuffer sessionIdBuffer = new StringBuffer();
		// Five characters, each drawn from the 35-character alphabet by index 0 to 34.
		for(int i=0;i<5;i++){
			sessionIdBuffer.append("0123456789abcdefghiklmnopqrstuvwxyz".charAt(random.nextInt(35)));
		}
		sessionId = sessionIdBuffer.toString();

		// width and density from display metrics
		final int width = displayMetrics.widthPixels;
		final float density = displayMetrics.density;

		//define the number of columns
		columnCount = 1;
		if (circleList) {
			columnCount = getResources().getInteger(R.integer.cirle_list_column_number);
		} else if (nodeMode) {
			columnCount = getGridMetrics().columnCount;
		} else {
			columnCount = getResources().getInteger(R.integer.normal_list_column_number);
		}

		distanceNotificationView = (DistancePoiNotificationView)findViewById(R.id.distanceNotificationView);
		distanceNotificationView.setDistancePoiChangeListener(new DistancePoiChangeListener(){
			@Override
			public void onDistancePoiChanged() {
				distanceCache.clear();
			}
		});
		distanceNotificationView.updateDistanceInfo();
		//update the common fields
		poiGridRecyclerView = (RecyclerView)findViewById(R.id.poiGridRecyclerView);
		poiGridRecyclerView.setNestedScrollingEnabled(false);
		gridLayoutManager = new GridLayoutManager(this, columnCount);
		gridLayoutManager.setSmoothScrollbarEnabled(true);

		for(AdBanner poi : pois)
			poi.layoutType = 4;

		// Reads this.pois, the list the adapter shows. Layout types 1 and 6 span the full row,
		// type 4 spans two columns in node mode, and all other items take one cell. Positions past
		// the list end get one cell.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (position >= pois.size())
					return 1;
				AdBanner poi = pois.get(position);
				if (poi.layoutType == 1 || poi.layoutType == 6)
					return columnCount;
				else if (nodeMode && poi.layoutType == 4)
					return 2;
				else
					return 1;
			}
		});
		poiGridRecyclerView.setLayoutManager(gridLayoutManager);

		// Created after the views, before showFilterPopup can first run, because the popup and the
		// search task both use it.
		lastSearchStamp = new TimeStamp();
		lastSearchStamp.startTime = 0L;
	}

	@Override
	public void onStart() {

		super.onStart();

		//get all the ads, limited to the given ids if any
		if(advIds != null) {
			// The getInstance call comes before reading the static ads list.
			AdvertisementManager.getInstance();
			ArrayList<AdBanner> adsWithIds = new ArrayList<AdBanner>();
			// Keeps the manager's order, limited to ids in advIds. An id that matches no ad is
			// simply missing from the result.
			for (AdBanner banner : AdvertisementManager.ads) {
				if (advIds.contains(banner.getId())) {
					adsWithIds.add(banner);
				}
			}
			allPois = adsWithIds;
		} else {
			AdvertisementManager.getInstance();
			allPois = AdvertisementManager.ads;
		}

		//update margins
		poiGridRecyclerView.setPadding(gridSpacingPx / 2, 0, gridSpacingPx / 2, 0);

		// set 40 dp height for search bar
		final RelativeLayout searchLayout = (RelativeLayout)findViewById(R.id.simpleSearchViewRL);
		// screenSizeClass 0 gets a 40 dp search bar, for example 120 px at density 3.
		if (screenSizeClass == 0) 
			searchLayout.getLayoutParams().height = (int) (40 * displayMetrics.density);

		final int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			getResources().getDimensionPixelSize(resourceId);
		}

		final GridMetrics gm = getGridMetrics();

		//set the column number
		gm.columnCount = columnCount;

		//update the width
		//check that the cells do not surpass the screen width
		final float parentWidth = gm.cellWidth * gm.columnCount;
		// Shrinks the cell width if the cells plus the gaps between and around them would be wider
		// than the screen. For example, width 1080, spacing 16 and 2 columns give cellWidth (1080
		// - 48) / 2 = 516.
		if (parentWidth + gridSpacingPx * (gm.columnCount + 1) > displayMetrics.widthPixels) {
			gm.cellWidth = (displayMetrics.widthPixels - gridSpacingPx * (gm.columnCount + 1)) / gm.columnCount;
		}

		// A local list that shadows the field. The filtering below never changes this.pois, which
		// is bound to the adapter.
		List<AdBanner> pois = allPois;
		
		if(speType != null && !speType.equals("ALL")) {

			ArrayList<AdBanner> poisList = new ArrayList<AdBanner>();
			Iterator<AdBanner> itNodeName = pois.iterator();
			while(itNodeName.hasNext()) {
				final AdBanner poi = itNodeName.next();

				if(speType.equals(poi.speType)) {
					poisList.add(poi);
				}
			}
			pois = poisList;
		} 
		
		visiblePois = pois;

		//build the distance info
		final HashMap<String, String> distanceInfoMap = new HashMap<String, String>();

		campaignIds = new ArrayList<Integer>();

		final Iterator<AdBanner> it = visiblePois.iterator();
		while(it.hasNext()) {
			final AdBanner banner = it.next();
			// Ad ids must be decimal integers; any other id makes parseInt throw and stops
			// onStart.
			campaignIds.add(Integer.parseInt(banner.getId()));
			final String lid = banner.landing;
			String distance = null;
			// A null landing or "node" means the banner points at a set of target POIs; any other
			// value is taken as a single POI id.
			if(lid == null || lid.equals("node")) {
				//get linked POI's with associated node
				ArrayList<PoiItem> linkedPois = new ArrayList<PoiItem>();
				final Iterator<String> itPois = banner.getTargetIds().iterator();
				while(itPois.hasNext()) {
					final String poiid = itPois.next();
					final PoiItem linkedPoi = AppData.getInstance().getDestinationPoiById(poiid);
					if(linkedPoi != null) {
						linkedPois.add(linkedPoi);
					}
				}

				//get nearest of linked POI's
				if(!linkedPois.isEmpty()) {
					final LatLng userLocation = AppData.getInstance().getDistanceLocation();
					if(userLocation != null) {

						// Start value for the minimum. A distance is shown only if at least one
						// linked POI is closer than this value.
						double minDistance = 100000000d;

						final Iterator<PoiItem> linkedPoiIterator = linkedPois.iterator();
						while(linkedPoiIterator.hasNext()) {
							final PoiItem linkedPoi = linkedPoiIterator.next();

							final LatLng poiLatLng = linkedPoi.latLng;
							double distNew = GeoUtils.distance(poiLatLng.getLat(), poiLatLng.getLng(), userLocation.getLat(), userLocation.getLng());
							if(distNew < minDistance) {
								minDistance = distNew;
							}
						}

						if(minDistance < 100000000d) {
							distanceText.delete(0, distanceText.length());
							distanceText.append("");
							// The distance is split into whole thousands and a remainder: 2345.6
							// gives "2" plus kmUnit, a space, and "345" plus mUnit. An exact 2000
							// gives only the thousands part followed by the space.
							int kmDist = (int)(minDistance / 1000.0d);
							int mDist  = (int)(minDistance % 1000.0d);
							if(kmDist > 0) {
								distanceText.append(kmDist);
								distanceText.append(kmUnit);
								distanceText.append(" ");
							}

							if(mDist > 0) {
								distanceText.append(mDist);
								distanceText.append(mUnit);
							}

							distance = distanceText.toString();
						}
					}
				}
			} else {
				final PoiItem poi = AppData.getInstance().getDestinationPoiById(lid);
				if(poi != null) {
					final LatLng userLocation = AppData.getInstance().getDistanceLocation();
					if(userLocation != null) {

						// POIs without a location get no distance label, and banners without a
						// label are left out of the map.
						if (!poi.isLocationMissing()) { //avoid showing when no location available for current POI
							double distNew = GeoUtils.distance(poi.latLng.getLat(), poi.latLng.getLng(), userLocation.getLat(), userLocation.getLng());

							distanceText.delete(0, distanceText.length());
							distanceText.append("");
							int kmDist = (int)(distNew / 1000.0d);
							int mDist  = (int)(distNew % 1000.0d);
							if(kmDist > 0) {
								distanceText.append(kmDist);
								distanceText.append(kmUnit);
								distanceText.append(" ");
							}

							if(mDist > 0) {
								distanceText.append(mDist);
								distanceText.append(mUnit);
							}

							distance = distanceText.toString();
						}
					}
				}
			}

			if (distance != null)
				distanceInfoMap.put(banner.getId(), distance);
		}

		//update the adapter
		gridAdapter = new PoiGridAdapter(this, this.pois, displayMetrics.density,  galleryFontColor, galleryGradientColor, gm, distanceInfoMap, R.layout.grid_item_nd, speType);
		poiGridRecyclerView.setAdapter(gridAdapter);

		applyFilters();

		// Posted so the scroll runs after the adapter and layout manager have laid out the new
		// items.
		poiGridRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				gridLayoutManager.scrollToPosition(savedScrollPosition);
			}
		});

		//update the filter icon of the popup menu
		if (mainMenu != null)
		{
			int pool = R.drawable.filter_128_gold_empty;

			if (isReady()) {
				pool = R.drawable.filter_128_gold_complete;
			}

			mainMenu.setItemIcon(1, pool);
			mainMenu.adapter.notifyDataSetChanged();
			mainMenu.gridView.setAdapter(mainMenu.adapter);
		}
	}

	@Override
	public Drawable getIcon() {

		// In node mode, the node's gallery colors win, and the class getters supply defaults when
		// the node or a color is missing. Outside node mode there is no icon.
		if (nodeMode) {
			//load gallery colors
			final Node node = AppData.getInstance().getNodeById(nodeId);
			String galleryBG = (node != null && node.getGalleryBGColor() != null)
					? node.getGalleryBGColor() : getGalleryBgColor();

			String galleryFont = (node != null && node.getGalleryFontColor() != null)
					? node.getGalleryFontColor() : getGalleryFontColor();

			String galleryGradient = (node != null && node.getGalleryGradientBGColor() != null)
					? node.getGalleryGradientBGColor() : getGalleryGradientColor();

			//parse the colors
			try {
				// A color string that does not parse leaves the previous field value in place,
				// either the start color or a color parsed earlier.
				galleryBgColor = Color.parseColor(galleryBG);
			} catch (Exception e) {
				//Ignore
			}

			try {
				galleryFontColor = Color.parseColor(galleryFont);
			} catch (Exception e) {
				//Ignore
			}

			try {
				galleryGradientColor = Color.parseColor(galleryGradient);
			} catch (Exception e) {
				//Ignore
			}

			return new ColorDrawable(galleryBgColor);
		}

		return null;
	}

	public void clearAds(final View v) {
		((EditText)findViewById(R.id.simpleSearchView)).setText("");
		// Emptying the field either returns to the calling search or stores an empty search word
		// and shows every ad again.
		if (startedBySearch) {
			onBackPressed();
		} else {
			searchAds(v);
		}
	}

	public void clearSearch(final View v) {

		clearAds(v);
	}

	@Override
	public void refresh() {
		// Opens the filter popup at the menu anchor and starts a task to close the main menu
		// popup.
		showFilterPopup(menuAnchor);
		new TaskClosePopup(mainMenu).execute();
	}

	/**
	 * hide the filter container.
	 * 
	 * @param v
	 *            the view
	 */
	public void hideFilter(final View v) {
		if (filterView != null) {
			filterView.popupWindow.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_back_in,R.anim.move_back_out);
	}

	public void onclickAds(final View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (gridLayoutManager != null)
			savedScrollPosition = gridLayoutManager.findFirstVisibleItemPosition();
	}

	public void searchAds(final View v) {

		//update filter
		final EditText c = (EditText)findViewById(R.id.simpleSearchView);
		// The trimmed text becomes the stored search word for the current scope, and applyFilters
		// reads it back from AppData.
		final String text = c.getText().toString().trim();
		//hide the keyboard
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the window token of the view passed in.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		//release the focus from text field
		c.clearFocus();

		//set the filter
		if (nodeId == null || nodeId.isEmpty()) {
			AppData.getInstance().setMapSearchWordFilter(text);
		} else {
				if(AppData.getInstance().getMapOfNodeFilters() == null)
					AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());

				if(AppData.getInstance().getMapOfNodeFilters().get(nodeId) == null) {
					AppData.getInstance().getMapOfNodeFilters().put(nodeId, new FilterWrapper());
				}
				if(AppData.getInstance().getMapOfNodeFilters().get(nodeId).getSearchWord() == null) {
					AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord("");
				}
				
			AppData.getInstance().getMapOfNodeFilters().get(nodeId).setSearchWord(text);
		}

		applyFilters();
	}

	public void searchPois(View view) {
		searchAds(view);
	}

	public void setType(View view) {
	}

	/**
	 * Display the map with all ads in grid list.
	 * 
	 * @param v
	 *            the view
	 */
	public void showOnMap(View v) {

		final Intent i = new Intent(this, FastMapActivity.class);

		final Bundle b = new Bundle();
		// Route id 0 and the node id go along, and the ad id list is sent as "poiList". The filter
		// flag is added only while isReady is true.
		b.putInt("key_route_id", 0);
		b.putString("nodeId", nodeId);
		b.putStringArrayList("poiList", advIds);
		if (isReady())
			b.putBoolean("isFilterAppliedForNode",true);
		i.putExtras(b);

		startActivity(i);
	}

	/**
	 * Animates the view and displays the map with all ads in grid list.
	 * 
	 * @param v
	 *            the view
	 */
	public void showOnMapOrAnimation(View v) {
		// The animation is started and the map opens straight away, without waiting for the
		// animation to end.
		v.startAnimation(clickAnimation);
		showOnMap(v);
	}

	public void switchFilterView(final View v) {

		// Only works while a filter popup exists. It closes the popup, switches the stored
		// presentation between "grid" and "list" (any value other than "grid" becomes "grid"), and
		// reopens the popup at the menu anchor.
		if (filterView != null) {
			filterView.popupWindow.dismiss();
			final String format = AppData.getInstance().getFilterViewPresentation();
			if (format.equals("grid")) 
				AppData.getInstance().setFilterViewPresentation("list");
			else 
				AppData.getInstance().setFilterViewPresentation("grid");
			showFilterPopup(menuAnchor);
		}
	}

}
