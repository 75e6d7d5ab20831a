package com.cyrotia.audioguide.ui.activities.hotels;

import android.widget.PopupWindow;

import java.util.Iterator;

import app.filter.FilterItem;

/**
 * On dismiss, compares each child's checked flag with the saved state at the same index, and
 * refreshes the list only if any pair differs.
 */
public class PoiFilterDismissListener implements PopupWindow.OnDismissListener {
    public final HotelInfoPOIStaticGridActivity activity;
    public final FilterItem categoryGroup;

    public PoiFilterDismissListener(HotelInfoPOIStaticGridActivity hotelInfoPOIStaticGridActivity, FilterItem filterItem) {
        this.activity = hotelInfoPOIStaticGridActivity;
        this.categoryGroup = filterItem;
    }

    @Override
    public void onDismiss() {
        // Without saved states, nothing is compared or refreshed.
        if (this.activity.poiSelected != null) {


            int i = 0;
            Iterator it = this.categoryGroup.getChildren().iterator();

            boolean isChanged = false;
            while (it.hasNext()) {
                FilterItem filterItem = (FilterItem) it.next();

                // Index i follows the children's order. The saved list needs an entry for every
                // child scanned.
                if (filterItem.selected && !this.activity.poiSelected.get(i).booleanValue()) {
                    isChanged = true;
                    break;
                } else if (filterItem.selected || !this.activity.poiSelected.get(i).booleanValue()) {
                    i++;
                } else {
                    isChanged = true;
                    break;
                }
            }

            if (isChanged) {
                this.activity.filterView.adapter.notifyDataSetChanged();
                this.activity.filterView.gridView.setAdapter(this.activity.filterView.adapter);
                this.activity.refreshPoiList();
            }
        }
    }
}
