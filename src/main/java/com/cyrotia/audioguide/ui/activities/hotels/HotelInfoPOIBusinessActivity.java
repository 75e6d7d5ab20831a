package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.model.VideoFile;

import chat.ActionRunnable;

/**
 * The POI screen of a business (PoiViewType.business): the POI page, whose images open the
 * information screen's gallery at the tapped image and whose videos open the slideshow. The app
 * data and chat are synced on a background thread when the screen opens.
 */
public class HotelInfoPOIBusinessActivity extends HotelInfoPOIActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        HandlerThread syncThread = new HandlerThread("HotelInfoPOIBusinessActivity");
        syncThread.start();
        new Handler(syncThread.getLooper()).post(new SyncDataRunnable(this, syncThread));
    }

    @Override
    public void onResume() {
        super.onResume();
        new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 3));
    }

    /** Rebuilds the image strip: images first, then video thumbnails, tagged by their index. */
    public void showImages() {
        if (poiHolder == null) {
            return;
        }
        poiHolder.clearImages();
        int index = 0;
        for (Drawable[] pic : AppData.getInstance().getImages(poi, AppData.ImageFilter.MOBILE, Integer.MAX_VALUE)) {
            ImageView picture = addImage(pic[AppData.ImageFilter.MOBILE.ordinal()], index, false);
            picture.setOnClickListener(new OpenPoiInfoListener(this, index++));
        }
        SlideShowClickListener2 slideShowListener = new SlideShowClickListener2(this);
        for (VideoFile video : poi.getVideoFiles()) {
            addImage(AppData.getInstance().getVideoThumbnail(video.getThumbnail()), index++, true).setOnClickListener(slideShowListener);
        }
    }

    public ImageView addImage(Drawable drawable, int index, boolean video) {
        View item = poiHolder.inflater.inflate(R.layout.poi_image_list_item, null);
        ImageView picture = item.findViewById(R.id.picture);
        picture.setImageDrawable(drawable);
        picture.setTag(index);
        item.findViewById(R.id.videoIcon).setVisibility(video ? View.VISIBLE : View.GONE);
        poiHolder.imagesList.addView(item);
        return picture;
    }
}
