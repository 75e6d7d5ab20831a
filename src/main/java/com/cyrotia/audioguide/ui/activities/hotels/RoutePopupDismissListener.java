/*
 * When a filter popup closes, resets its arrow's rotation and checks whether any child filter's
 * checked state differs from the states saved in activity.checkStates. Only when something changed
 * does it refresh the results. Small screens, and medium screens in portrait, refresh through
 * updateResultCount. Other layouts recount in place and update the count view, chips and adapter.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import app.filter.FilterItem2;

import java.util.List;

public class RoutePopupDismissListener implements PopupWindow.OnDismissListener {

    public final HotelInfoRouteActivity activity;
    public final ImageView arrowView;
    public final FilterItem2 items;

    public RoutePopupDismissListener(HotelInfoRouteActivity activity, ImageView arrowView, FilterItem2 items) {
        this.activity = activity;
        this.arrowView = arrowView;
        this.items = items;
    }

    @Override
    public void onDismiss() {
        arrowView.setRotation(0);
        if(activity.checkStates == null) // nothing to do
            return;
        
        final List<FilterItem2> subItems = items.getChildren();
        boolean changed = false;
        int k=0;
        // Children are compared by position k with checkStates. The first mismatch in either
        // direction sets changed and stops the scan.
        for(FilterItem2 it : subItems) {
            if((it.checked && !activity.checkStates.get(k)) 
                || (!it.checked && activity.checkStates.get(k))) {
                changed = true;
                break;
            }
            k++;
        }
        
        if(changed) {
            // screenSizeClass 0, or 1 in portrait, takes the updateResultCount(true) path.
            if(AGActionBarActivity.screenSizeClass==0 || (AGActionBarActivity.screenSizeClass==1 && activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)) {
                activity.updateResultCount(true);
            } else {
                // counter[0] is the filtered count shown in filteredCountView.
                final int[] counter = activity.applyFiltersAndCount();
                activity.filterViews.filteredCountView.setText(""+counter[0]);
                activity.rebuildFilterChips();
                activity.filterViews.filterAdapter.notifyDataSetChanged();
            }
        }
    }

}
