/*
 * Click handler that opens SlideShowActivity on a picture of the business activity's POI. It joins
 * the POI id and the clicked view's tag into "id:tag", then splits that string to read the image
 * index back from the tag.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.view.View;

import com.cyrotia.audioguide.ui.activities.SlideShowActivity;

public final class SlideShowClickListener2
        implements View.OnClickListener {
    public final HotelInfoPOIBusinessActivity activity;

    @Override
    public final void onClick(View v) {
        String id = activity.poi.getId() + ":" + v.getTag();
        String title = activity.poi.getTitle();
        if (id == null || id.isEmpty()) {
            return;
        }
        // For POI id "42" and tag 3, the string "42:3" splits into "42" and "3", giving index 3;
        // only parts[0] and parts[1] are used.
        String[] parts = id.split(":");
        if (parts.length < 2) {
            return;
        } else {
            // parse parts
            int index = 0;
            id = parts[0];
            // A tag that is not a number, such as a null tag giving "42:null", leaves index at 0.
            try {
                index = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {}
            // start SlideShowActivity
            Intent i = new Intent(activity, SlideShowActivity.class);
            i.putExtra("KEY_IMAGEINDEX", index);
            i.putExtra("KEY_POI_ID", id);
            i.putExtra("title", title);
            // Started for a result with request code 0.
            activity.startActivityForResult(i, 0);
        }
    }
    public SlideShowClickListener2(
            HotelInfoPOIBusinessActivity activity) {
        this.activity = activity;
    }
}
