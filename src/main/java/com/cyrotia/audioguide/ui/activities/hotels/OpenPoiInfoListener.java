/*
 * Click handler that opens HotelInfoInformationActivity on one image of the business activity's
 * POI. It packs the POI id, title, image index and the fixed documentNumber "images_from_poi" into
 * a Bundle under the same keys as the POI view holder's image listener, but it sets no returning
 * flag before starting.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public final class OpenPoiInfoListener implements View.OnClickListener {
    public final HotelInfoPOIBusinessActivity activity;
    public final int imageIndex;
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, HotelInfoInformationActivity.class);
        Bundle b = new Bundle();
        b.putString("poiId", activity.poi.getId());
        b.putInt("node_image_index", imageIndex);
        b.putString("documentNumber", "images_from_poi");
        b.putString("activityTitle", activity.poi.getTitle());
        intent.putExtras(b);
        activity.startActivity(intent);
    }
    public OpenPoiInfoListener(HotelInfoPOIBusinessActivity activity, int index) {
        this.activity = activity;
        this.imageIndex = index;
    }
}
