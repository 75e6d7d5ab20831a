/*
 * Click handler for a POI image. It sets the activity's returning flag, builds a key from the POI
 * id and the clicked view's tag, and splits that key back into id and index. It then starts
 * SlideShowActivity for result, passing the image index, POI id and POI title as extras.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.view.View;

import app.guide.PoiItem;

import com.cyrotia.audioguide.ui.activities.SlideShowActivity;

public class SlideShowClickListener implements View.OnClickListener {
    public final HotelInfoPOIActivity.PoiViewHolder host;
	public final PoiItem poi;

	public SlideShowClickListener(HotelInfoPOIActivity.PoiViewHolder poiViewHolder,
			PoiItem p) {
		host = poiViewHolder;
		poi = p;
	}

	@Override
	public void onClick(View v) {
        host.activity.returning = true;
        String index = poi.getId() + ":" + v.getTag();
        String title = poi.getTitle();

        String indexKey = index;
        int imageIndex = 0;
        String poiId = null;
        if (indexKey == null || indexKey.isEmpty()) {
            return;
        }
        // For example, id "42" and tag 3 give "42:3", so poiId is "42" and imageIndex is 3; a tag
        // that does not parse as an int, including a null tag that becomes "null", leaves
        // imageIndex at 0.
        final String[] parts = indexKey.split(":");

        if (parts.length >= 2) {
            poiId = parts[0];
            try {
                imageIndex = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
            }

            final Intent intent =
                    new Intent(host.activity, SlideShowActivity.class);

            intent.putExtra("KEY_IMAGEINDEX", imageIndex);
            intent.putExtra("KEY_POI_ID", poiId);

            intent.putExtra("title", title);

            host.activity.startActivityForResult(intent, 0);
        }

	}

}
