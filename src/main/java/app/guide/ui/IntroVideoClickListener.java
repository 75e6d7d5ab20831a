/*
 * Handles a tap on the intro video area of HotelInfoIntroAdapter. On the first tap with mobile
 * data, it hides the adapter's placeholder container and empties the holder's web container. It
 * then adds a full-width 16:9 WebView loading the video URL and stores it as the adapter's
 * webView. Without mobile data, it shows a network-unavailable toast instead.
 */
package app.guide.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.settings.AppState;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public class IntroVideoClickListener implements View.OnClickListener {
    public final HotelInfoIntroAdapter.IntroViewHolder holder;
    public final String videoUrl;

    public IntroVideoClickListener(HotelInfoIntroAdapter.IntroViewHolder holder, String videoUrl) {
        this.holder = holder;
        this.videoUrl = videoUrl;
    }

    @Override
    public void onClick(View v) {
        // The flag is shared by the whole adapter, so once one video loads, further taps do
        // nothing until a rebind resets it.
        if (!holder.adapter.videoLoaded) {
            if (AppState.isMobileDataConnected()) {
                holder.adapter.videoContainer.setVisibility(View.GONE);

                holder.webContainer.removeAllViews();
                holder.adapter.webView = new WebView(this.holder.adapter.activity);
                holder.adapter.webView.setBackgroundColor(Color.BLACK);
                ViewGroup.LayoutParams lp =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                holder.adapter.displayMetrics.widthPixels / 16 * 9);
                holder.adapter.webView.setLayoutParams(lp);

                holder.webContainer.addView(holder.adapter.webView);
                holder.adapter.webView.loadUrl(videoUrl);
                // Set only on success, so a tap made without network can be retried.
                holder.adapter.videoLoaded = true;
            } else {
                AGActionBarActivity.showToast(holder.adapter.activity.getResources()
                                .getString(R.string.network_unavailable));
            }
        }
    }
}
