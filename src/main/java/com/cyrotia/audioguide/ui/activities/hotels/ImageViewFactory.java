/*
 * ViewSwitcher factory that builds each image view the switcher asks for. Each view keeps its
 * aspect ratio, fits inside its bounds and fills the parent frame.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class ImageViewFactory implements ViewSwitcher.ViewFactory {

    public final HotelInfoHotelAndCityEnterActivity activity;

    public ImageViewFactory(HotelInfoHotelAndCityEnterActivity activity) {
        this.activity = activity;
    }

    @Override
    public View makeView() {
        // create a new ImageView for every image
        final ImageView iv = new ImageView(activity.getApplicationContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Lets the view adjust its bounds to the drawable's aspect ratio.
        iv.setAdjustViewBounds(true);
        iv.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        return iv;
    }

}
