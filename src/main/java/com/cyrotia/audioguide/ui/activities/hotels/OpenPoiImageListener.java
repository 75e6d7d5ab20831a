/*
 * Click handler for an image in a POI view holder that opens HotelInfoInformationActivity on the
 * image at imageIndex. The Bundle carries the POI id and title from the holder's activity, the
 * image index and the fixed documentNumber "images_from_poi".
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class OpenPoiImageListener implements View.OnClickListener {

    public final HotelInfoPOIActivity.PoiViewHolder owner;
    public final int imageIndex;

    @Override
    public void onClick(View v) {
        // The returning flag is set before startActivity, so it is already true by the time the
        // activity leaves the foreground.
        this.owner.activity.returning = true;
        int nodeImageIndex = imageIndex;
        Intent intent = new Intent(owner.activity, HotelInfoInformationActivity.class);
        Bundle b = new Bundle();
        b.putString("poiId", owner.activity.poi.getId());
        b.putInt("node_image_index", nodeImageIndex);
        b.putString("documentNumber", "images_from_poi");
        b.putString("activityTitle", owner.activity.poi.getTitle());
        intent.putExtras(b);
        owner.activity.startActivity(intent);
    }
    public OpenPoiImageListener(HotelInfoPOIActivity.PoiViewHolder owner, int index) {
        this.owner = owner;
        this.imageIndex = index;
    }
}
