/*
 * Forwards a click on an image row to the callback of the adapter that owns the row's holder,
 * passing the clicked view and the image's id; the click does nothing when that adapter has no
 * callback.
 */
package app.guide.ui;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

public class FilterItemClickListener implements View.OnClickListener {
    public final HotelImageAdapter.ImageViewHolder holder;
    public final ILabelledImage image;

    public FilterItemClickListener(HotelImageAdapter.ImageViewHolder holder, ILabelledImage image) {
        this.holder = holder;
        this.image = image;
    }

    @Override
    public void onClick(View view) {
        ViewTextCallback cb = this.holder.adapter.callback;
        if (cb !=null) {
            cb.onValueChosen(view, image.getId());
        }
    }
}
