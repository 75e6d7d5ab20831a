/*
 * Click handler for the route sub-filter popup's select-all button that uses the button's tag to
 * record whether all children are checked. A tag of ic_background_square_2, as resource id or path
 * string, means all are checked, so a click unchecks every child; any other non-null tag checks
 * them all. The new state is written back as both background and integer tag, and the list adapter
 * is then reattached to redraw the rows.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;

import app.filter.FilterItem2;

public class ToggleBackgroundListener implements View.OnClickListener {
    public final HotelInfoRouteActivity activity;
    public final FilterItem2 item;
    @Override
    public void onClick(View v) {
        Object originalTag = activity.subFilterPopup.selectAllButton.getTag();
        // With no tag set the click does nothing, so the button's tag must be set when the popup
        // is built.
        if (originalTag != null) {
            // For example, a tag of R.drawable.ic_background_square gives false, which is flipped
            // to true, so every child is checked and the tag becomes ic_background_square_2.
            boolean mode = (originalTag instanceof String && originalTag.equals("res/drawable/ic_background_square_2.xml")) || (originalTag instanceof Integer && ((int) originalTag) == R.drawable.ic_background_square_2);
            mode = !mode;
            if (mode) {
                for (FilterItem2 filterGroup : item.getChildren()) {
                    filterGroup.checked = true;
                }
                activity.subFilterPopup.selectAllButton.setBackgroundResource(R.drawable.ic_background_square_2);
                activity.subFilterPopup.selectAllButton.setTag(R.drawable.ic_background_square_2);
            } else {
                for (FilterItem2 filterGroup : item.getChildren()) {
                    filterGroup.checked = false;
                }
                activity.subFilterPopup.selectAllButton.setBackgroundResource(R.drawable.ic_background_square);
                activity.subFilterPopup.selectAllButton.setTag(R.drawable.ic_background_square);
            }
            activity.subFilterPopup.adapter.notifyDataSetChanged();
            activity.subFilterPopup.listView.setAdapter(activity.subFilterPopup.adapter);
        }
    }
    public ToggleBackgroundListener(HotelInfoRouteActivity owner, FilterItem2 filterGroup) {
        this.activity = owner;
        this.item = filterGroup;
    }
}
