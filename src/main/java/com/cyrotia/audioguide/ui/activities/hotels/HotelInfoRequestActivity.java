/*
 * Shows one node's description as HTML in a WebView, and puts the node's name in the toolbar. The
 * node id comes from the "nodeId" extra and is looked up in AppData. The WebView is built in code
 * and added to a container. Caching, storage, geolocation, form saving and JavaScript are all
 * turned off. Its client sends http links that AppData selects to WebActivity2 instead of loading
 * them in place. onDestroy detaches and destroys the WebView that onCreate created.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.mtg.model.hotel.Node;

public class HotelInfoRequestActivity extends AGActionBarActivity {

    public Node node;
    public FrameLayout webContainer;
    public WebView webView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_hotel_info_request);
        setupToolbar(null);

        // Everything below runs only when the launching intent carries extras; without them
        // webContainer and webView stay null, which is why onDestroy checks both.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String nodeId = extras.getString("nodeId");
            node = AppData.getInstance().getNodeById(nodeId);
            if (node != null) {
                isCityNode = AppData.getInstance().isCityNode(node.getId());
            }

            webContainer = (FrameLayout) findViewById(R.id.web_container);
            // The WebView uses the activity context and is attached to the container by hand, so
            // onDestroy must undo both.
            webView = new WebView(this);


            WebViewClient client = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Any URL starting with "http" (https included) that useEmbededBrowser accepts
                    // is passed to WebActivity2 as "key_url"; returning true keeps this WebView
                    // from loading it, and other URLs get the default handling.
                    if (url.startsWith("http") && AppData.useEmbededBrowser(url)) {
                        Intent i = new Intent(HotelInfoRequestActivity.this, WebActivity2.class);
                        i.putExtra("key_url", url);
                        startActivity(i);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            };
            webView.setWebViewClient(client);


            webContainer.addView(webView);

            WebSettings webSettings = webView.getSettings();
            webSettings.setAppCacheEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDatabaseEnabled(false);
            webSettings.setDomStorageEnabled(false);
            webSettings.setGeolocationEnabled(false);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(false);

            // Pixels are divided by density to get dp. A 1080x1920 px screen at density 3 is
            // 360x640 dp and gets size 16; both sides must exceed 500 dp for size 20, so
            // orientation does not change the result.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float width = metrics.widthPixels;
            float height = metrics.heightPixels;
            width /= metrics.density;
            height /= metrics.density;

            if (width > 500 && height > 500) {
                webSettings.setDefaultFontSize(20);
            } else {
                webSettings.setDefaultFontSize(16);
            }

            // The description is inserted as raw HTML; a missing node still produces the grey
            // page, just with an empty body.
            String summary = "<html><body bgcolor=#F1F1F1>" + (node != null ? node.getDescription() : "") + "</body></html>";
            webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

            if (node != null && node.getName() != null) {
                toolbarTitle.setText(node.getName());
                // Called after setText so the size adjustment sees the final title.
                adjustTitleSize();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webContainer != null && webView != null) {
            // The view is removed from its parent before destroy() so the container no longer
            // holds a destroyed WebView.
            webContainer.removeAllViews();
            webView.destroy();
        }
    }
}
