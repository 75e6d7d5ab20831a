/*
 * Dismiss handler for the route activity's filter popup. It clears the help flag, closes any open
 * sub-filter popup, and saves the intersect latch and search text into the node's stored filter.
 * It then copies the checked state of each on-screen filter entry, and of its children, back onto
 * the activity's filter items by position. Finally it calls applyFiltersAndCount when
 * AGActionBarActivity.screenSizeClass is 0, or is 1 in portrait orientation.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.widget.PopupWindow;

import app.filter.FilterItem2;
import app.filter.FilterItem;
import app.filter.RouteViewHolder;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.List;

public class FilterDismissListener implements PopupWindow.OnDismissListener {

	  public final HotelInfoRouteActivity activity;

	  @Override
	  public void onDismiss() {
		  activity.helpShown = false;

		  RouteViewHolder subFilterPopup = activity.subFilterPopup;
		  if (subFilterPopup != null) {
			  subFilterPopup.popup.dismiss();
		  }
		  // The latch and search word below are saved only when nodeId is mapped in
		  // getMapOfNodeFilters; otherwise they are skipped.
		  activity.subFilterNodeId = null;

		  FilterWrapper nodeFilter = AppData.getInstance().getMapOfNodeFilters().get(activity.nodeId);
		  if (nodeFilter != null) {
			  nodeFilter.setLatchIsIntersect(activity.latchIsIntersect);
			  nodeFilter.setSearchWord(activity.searchText);
		  }
		  List<FilterItem> fitems = activity.getFilterItems();

		  int i = 0;
		  // Items are matched purely by index, so filterItems and getFilterItems() must have the
		  // same order and size, and their child lists must line up as well; otherwise get(i)
		  // throws or updates the wrong entry.
		  for (FilterItem2 fg : activity.filterItems) {
			  if (fg.checked) {
				  fitems.get(i).selected = true;
			  } else {
				  fitems.get(i).selected = false;
			  }
			  if (fg.getChildren().size() > 0) {
				  int j = 0;
				  for (FilterItem2 sub : fg.getChildren()) {
					  if (sub.checked) {
						  fitems.get(i).getChildren().get(j).selected = true;
					  } else {
						  fitems.get(i).getChildren().get(j).selected = false;					
					  }
					  j++;
				  }
			  }
			  i++;
		  }
			// Because && binds tighter than ||, the test reads as class 0 in any orientation, or
			// class 1 in portrait only.
			int latchMode = AGActionBarActivity.screenSizeClass;
			if (latchMode == 0 || latchMode == 1 && 
					activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				activity.applyFiltersAndCount();
			}
	  }

	public FilterDismissListener(HotelInfoRouteActivity hotelInfoRouteActivity) {
		activity = hotelInfoRouteActivity;
	}
}
