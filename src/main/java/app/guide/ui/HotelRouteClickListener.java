/*
 * Handles a tap on a hotel filter row by checking which activity owns the adapter and acting on
 * that activity.
 */
package app.guide.ui;

import android.view.View;

import app.filter.FilterItem2;

import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;

import java.util.Objects;

public class HotelRouteClickListener implements View.OnClickListener {

    private final HotelFilterAdapter.FilterViewHolder holder;
    private final FilterItem2 item;

    public HotelRouteClickListener(HotelFilterAdapter.FilterViewHolder holder, FilterItem2 item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {

        // For a HotelInfoRouteActivity the captured FilterItem2 is marked checked. For a
        // FastMapActivity only a null check of its filterView runs, which throws if the field is
        // null. Any other activity gets no action.
        if(holder.adapter.activity instanceof  HotelInfoRouteActivity)
            ((HotelInfoRouteActivity) holder.adapter.activity).setFilterChecked(item, true);
        else if(holder.adapter.activity instanceof FastMapActivity)
            Objects.requireNonNull(((FastMapActivity) holder.adapter.activity).filterView);
    }
}
