/*
 * Forwards a click on a grid cell to its holder's adapter listener, cast to ItemClickCallback,
 * passing the clicked view and the held item's id.
 */
package app.guide.ui;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.hotels.ItemClickCallback;

public class HotelItemClickListener implements View.OnClickListener {

    public final PoiGridAdapter3.PoiViewHolder holder;

    public HotelItemClickListener(PoiGridAdapter3.PoiViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        // tell the listener that user has chosen a poi
        ((ItemClickCallback) this.holder.adapter.listener).onItemClick(view, this.holder.item.getId());
    }

}
