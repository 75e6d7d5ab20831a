/*
 * Opens the info view for a hotel service name, using the owning adapter's activity as the context
 * for PoiSearch.showInfo.
 */
package app.guide.ui;

import android.app.Activity;
import android.view.View;

public class LinkClickListener implements View.OnClickListener {

    private final HotelInfoServicesAdapter.ServiceViewHolder holder;
    private final String name;

    public LinkClickListener(HotelInfoServicesAdapter.ServiceViewHolder holder, String name) {
        this.holder = holder;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        Activity activity = holder.adapter.activity;
        search.PoiSearch.showInfo(activity, name);
    }
}
