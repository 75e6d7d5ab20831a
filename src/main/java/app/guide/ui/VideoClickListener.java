/*
 * Opens a POI's video when its view is tapped, starting either an in-app web screen or an outside
 * viewer from the holder's adapter activity.
 */
package app.guide.ui;

import android.content.Intent;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.WebActivity2;

import app.guide.PoiItem;
import app.media.GeneralUtils;

public final class VideoClickListener implements View.OnClickListener {

    public final HotelPoiGridAdapter.PoiViewHolder holder;
    public final PoiItem item;

    public VideoClickListener(HotelPoiGridAdapter.PoiViewHolder holder, PoiItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        HotelPoiGridAdapter.PoiViewHolder holder = this.holder;
        PoiItem item = this.item;

        HotelPoiGridAdapter adapter = holder.adapter;
        String url = item.poi.getVideoUrl();

        // Dims the tapped view to 30% opacity before launching; nothing here restores it.
        view.setAlpha(0.3F);

        Intent i;
        // AppData decides for each URL: embedded ones go to WebActivity2 with the URL under
        // "key_url", and all others to an ACTION_VIEW intent on the parsed URI.
        if (AppData.useEmbededBrowser(url)) {
            i = new Intent(adapter.activity, WebActivity2.class);
            i.putExtra("key_url", url);
        } else {
            i = new Intent(Intent.ACTION_VIEW, GeneralUtils.parseUri(url));
        }
        adapter.activity.startActivity(i);
    }

}
