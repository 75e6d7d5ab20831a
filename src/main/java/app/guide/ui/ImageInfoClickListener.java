package app.guide.ui;

import android.view.View;

/**
 * The info badge of a grid image shows the image's info text.
 */
public class ImageInfoClickListener implements View.OnClickListener {

    private final HotelPoiGridAdapter.PoiViewHolder holder;
    private final String info;

    public ImageInfoClickListener(HotelPoiGridAdapter.PoiViewHolder holder, String info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        search.PoiSearch.showInfo(holder.itemView.getContext(), info);
    }
}
