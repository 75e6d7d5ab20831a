/*
 * Opens the full-screen filter popup for HotelInfoRouteActivity when its filter control is
 * pressed. On ACTION_DOWN it rebuilds the popup from scratch: it reads the intersect-or-union mode
 * for the current node from AppData, copies the activity's filter tree into fresh FilterItem2
 * objects, fills the popup grid, sizes the window for the size class and orientation, then shows
 * it. The activity's helpShown flag is set true once the popup is shown, and while it stays true
 * further presses open no second popup. Most state lives on the activity, which the popup, the
 * search watcher and the dismiss listener all receive.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.guide.ui.HotelFilterAdapter;
import app.filter.FilterItem;
import app.filter.FilterItem2;
import app.filter.FilterFullScreenPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class FilterPopupTouchListener implements View.OnTouchListener
{
    public final HotelInfoRouteActivity activity;

    public FilterPopupTouchListener(HotelInfoRouteActivity activity)
    {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch( View v, MotionEvent event )
    {
        // The click animation and the hiding of the picture card run for every touch event passed
        // in, not only for the initial press.
        v.startAnimation(AGActionBarActivity.clickAnimation);
        activity.poiPicCardView.setVisibility(View.GONE);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // When favorites mode is on, the favorites button is clicked programmatically before
            // the popup is built.
            if (AppData.getInstance().isFavoritesMode())
            {
                activity.favoritesButton.performClick();
            }
            if (!activity.helpShown)
            {
                // A new popup object is made for each opening, so no items from an earlier popup
                // carry over.
                activity.filterViews = new FilterFullScreenPopup(activity, activity);
                // The selection set is created if missing and then emptied, so each opening starts
                // with no selected ids.
                if (activity.selectedIds == null)
                {
                    activity.selectedIds = new HashSet<>();
                }
                activity.selectedIds.clear();
                activity.searchText = activity.getSearchWord();
                boolean isIntersect = false;
                // Without a node id the mode stays union (false). With one, a FilterWrapper is
                // stored for the node if missing, so reading its intersect flag cannot hit a null
                // entry.
                if (activity.nodeId != null && !activity.nodeId.isEmpty())
                {
                    if (AppData.getInstance().getMapOfNodeFilters() == null)
                    {
                        AppData.getInstance().setMapOfNodeFilters(new HashMap<String, FilterWrapper>());
                    }
                    if (AppData.getInstance().getMapOfNodeFilters().get(activity.nodeId) == null)
                    {
                        AppData.getInstance().getMapOfNodeFilters().put(activity.nodeId, new FilterWrapper());
                    }
                    isIntersect = AppData.getInstance().getMapOfNodeFilters().get(activity.nodeId).isLatchIsIntersect();
                }
                activity.latchIsIntersect = isIntersect;
                if (activity.filterItems == null)
                {
                    activity.filterItems = new ArrayList<>();
                }
                activity.filterItems.clear();
                // Each filter and its direct children are copied into FilterItem2 objects; deeper
                // descendants are not copied, and poiIds is assigned by reference, so copy and
                // original share one collection.
                for (FilterItem filter : activity.getFilterItems())
                {
                    FilterItem2 newFilter = new FilterItem2(filter.key, filter.name, filter.checked, filter.nodeId);
                    newFilter.position = filter.position;
                    newFilter.poiIds = filter.poiIds;
                    if (filter.getChildren().size() > 0)
                    {
                        for (FilterItem subFilter : filter.getChildren())
                        {
                            FilterItem2 newSubFilter = new FilterItem2(subFilter.key, subFilter.name, subFilter.checked, subFilter.nodeId);
                            newSubFilter.position = subFilter.position;
                            newSubFilter.poiIds = subFilter.poiIds;
                            newFilter.getChildren().add(newSubFilter);
                        }
                    }
                    activity.filterItems.add(newFilter);
                }
                for (FilterItem2 filter : activity.filterItems)
                {
                    // The price-category filter, keyed as node id plus "_pricecategory" (node "n7"
                    // gives "n7_pricecategory"), stays in activity.filterItems but is left out of
                    // the popup grid.
                    if (!filter.key.equals(activity.nodeId + "_pricecategory"))
                    {
                        activity.filterViews.items.add(filter);
                    }
                }
                // The active mode is drawn at full opacity and the other at half; the icon is
                // turned 180 degrees for intersect.
                if (!activity.latchIsIntersect)
                {
                    activity.filterViews.intersectView.setAlpha(0.5f);
                    activity.filterViews.unionView.setAlpha(1.0f);
                    activity.filterViews.intersectOrUnionIcon.setRotation(0.0f);
                } else
                {
                    activity.filterViews.intersectView.setAlpha(1.0f);
                    activity.filterViews.unionView.setAlpha(0.5f);
                    activity.filterViews.intersectOrUnionIcon.setRotation(180.0f);
                }
                activity.filterViews.searchText.setText(activity.searchText);
                activity.clickState.startTime = 0L;
                // The watcher is attached after the saved search text is set, so filling the field
                // does not trigger it.
                activity.filterViews.searchText.addTextChangedListener(new RouteSearchTextWatcher(activity));

                // build the filter grid and show the popup sized for the screen
                FilterFullScreenPopup popup = activity.filterViews;
                int sizeClass = activity.sizeClass;
                int orientation = activity.getResources().getConfiguration().orientation;
                // Span count is 4 for size classes above 0 and 3 otherwise; a landscape class-0
                // screen whose popup reports fewer than 600 columns drops to 2.
                int spanCount = sizeClass > 0 ? 4 : 3;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && sizeClass == 0 && popup.columns < 600)
                {
                    spanCount = 2;
                }
                popup.recyclerView = popup.rootView.findViewById(R.id.hotelInfoFilterRecyclerView);
                popup.recyclerView.setNestedScrollingEnabled(false);
                int margin = AGActionBarActivity.gridSpacingPx;
                // Half the grid spacing on each side, triple spacing at the bottom.
                popup.recyclerView.setPadding(margin / 2, 0, margin / 2, margin * 3);
                popup.layoutManager = new GridLayoutManager(popup.context, spanCount);
                popup.layoutManager.setSmoothScrollbarEnabled(true);
                popup.recyclerView.setLayoutManager(popup.layoutManager);
                popup.filterAdapter = new HotelFilterAdapter(popup.activity, popup.items, spanCount, sizeClass);
                popup.recyclerView.setAdapter(popup.filterAdapter);
                popup.popupWindow.setOutsideTouchable(false);
                popup.popupWindow.setFocusable(true);
                popup.popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
                // -1 equals MATCH_PARENT, so the height fills the screen unless a portrait
                // size-class-2 screen sets it to 900 dp.
                int height = -1;
                int width;
                int x;
                // Size class 2 gets a 540 dp panel against the right edge: at density 2 on a 2560
                // px wide screen that is 1080 px wide, placed at x = 1480. Other classes fill the
                // width from x = 0.
                if (sizeClass == 2)
                {
                    width = (int) (popup.density * 540.0f);
                    x = popup.metrics.widthPixels - width;
                } else
                {
                    width = -1;
                    x = 0;
                }
                if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // In landscape, size class 1 makes the width equal to the screen height,
                    // giving a right-hand panel as wide as the screen is tall.
                    if (sizeClass == 1)
                    {
                        width = popup.metrics.heightPixels;
                        x = popup.metrics.widthPixels - width;
                    }
                } else if (sizeClass == 2)
                {
                    height = (int) (popup.density * 900.0f);
                }
                popup.popupWindow.setWidth(width);
                popup.popupWindow.setHeight(height);
                v.getLocationOnScreen(new int[2]);
                // Shown at x with y 0 and no gravity, so the offsets count from the screen's
                // top-left.
                popup.popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, 0);

                activity.filterViews.popupWindow.setOnDismissListener(new FilterDismissListener(activity));
                // The clear icon appears only when there is search text to clear.
                if (activity.searchText.isEmpty())
                {
                    activity.filterViews.clearIcon.setVisibility(View.GONE);
                } else
                {
                    activity.filterViews.clearIcon.setVisibility(View.VISIBLE);
                }
                // Set only after the window is shown; it blocks reopening until something resets
                // it.
                activity.helpShown = true;
                activity.updateResultCount(true);
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
