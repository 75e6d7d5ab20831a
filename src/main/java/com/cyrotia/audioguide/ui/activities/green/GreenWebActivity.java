/*
 * Shows the URL passed in the KEY_URL extra, falling back to a default address, in a WebView whose
 * height leaves room for a button bar of buttonSizeInDp. onCreate reads the screen size in dp to
 * choose a size tier, which sets the bar height, title text size and button padding. It then hides
 * the bottom toolbar and menu buttons, shows home and back, sets up the WebView and loads the
 * page. Back steps through the WebView's history before closing, and onDestroy detaches and
 * destroys the WebView.
 */
package com.cyrotia.audioguide.ui.activities.green;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;

import base.BaseActivity;
import logging.Logger2;

public class GreenWebActivity extends BaseActivity {

    public static final String KEY_URL = "key_url";
    private static final String TAG = "WebActivity";
    private WebView mWebView;
    private FrameLayout mWebContainer;
    /**
     * Size tier: 0 by default, 1 when both dp dimensions exceed 500, 2 when both are at least 800;
     * the title text size is 20, 24 or 28 accordingly.
     */
    private int size = 0;
    /**
     * Loading overlay, shown before the load starts and hidden when a page finishes or the
     * activity closes.
     */
    private RelativeLayout spinnerRL;

    /**
     * Height in dp reserved below the WebView, either 45 or 80, subtracted from the available
     * height whenever the WebView is sized.
     */
    public float buttonSizeInDp;

    /**
     * Reads mWebView, so it must run after the view is found; below API 21 it does nothing.
     */
    @SuppressLint("NewApi")
    private void setAcceptCookiesNewApi(CookieManager instance){
        // new API 21
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            instance.setAcceptThirdPartyCookies(mWebView, true);
        }
    }

    private void setListenerToRootView(){
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Registered only in landscape, this runs on every layout pass and resizes to the root
        // view's current height. Example: root 1000px, density 2, bar 45dp gives 1000 - 90 =
        // 910px.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        DisplayMetrics rootDm= getResources().getDisplayMetrics();
                        int h = activityRootView.getHeight()-(int)(buttonSizeInDp * rootDm.density);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, h);
                        params.gravity = Gravity.CENTER_HORIZONTAL;

                        mWebContainer.setLayoutParams(params);
                        // The same params object goes to both the container and the WebView, so
                        // both get the same height and horizontal centring.
                        mWebView.setLayoutParams(params);
                    }
                });

    }

    public void closeActivity() {
        if (spinnerRL != null) spinnerRL.setVisibility(View.GONE);
        // Calls the superclass directly because this class's onBackPressed calls closeActivity
        // when there is no history; calling the override here would loop.
        super.onBackPressed();
    }

    public void goHome(View view){
        Intent intent = new Intent(this,GreenLaunchPageActivity.class);
        // CLEAR_TOP makes the launch page the top activity, removing those above it if it is
        // already in the task; finish then also ends this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void levelUp(View v){
        // Goes through the override, so web history is used before the activity closes.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A page that has history steps back inside the WebView; only without history does the
        // activity close.
        if (( mWebView != null)
                && (mWebView.canGoBack())) {
            mWebView.goBack();
        } else
            closeActivity();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_browser_3);
        mWebContainer = (FrameLayout) findViewById(R.id.web_container);
        mWebView = (WebView) findViewById(R.id.webView);
        // Any exception during setup shows a toast and is logged, and the activity stays open in
        // whatever state was reached.
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Dividing by density converts pixels to dp. Example: 1080x1920px at density 3 is
            // 360x640dp, below both thresholds, so tier 0 and a 45dp bar.
            float dpWidth  = dm.widthPixels / dm.density;
            int htPixels = dm.heightPixels;
            float dpHeight = htPixels / dm.density;
            buttonSizeInDp = 45;
            int padding = 5;
            // The large tier needs both sides at least 800dp; otherwise both above 500dp gives
            // tier 1. A 600x960dp screen is tier 1.
            if (dpWidth >= 800 && dpHeight >= 800){
                buttonSizeInDp = 80;
                size = 2;
                padding = 26;
            } else
            if (dpWidth > 500 && dpHeight > 500){
                buttonSizeInDp = 80;
                size = 1;
                padding = 26;
            }
            // The initial height uses the display height rather than the root view. Example:
            // 1920px minus 45dp at density 3 (135px) is 1785px.
            int h = htPixels-(int)(buttonSizeInDp * dm.density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, h);

            mWebContainer.setLayoutParams(params);
            mWebView.setLayoutParams(params);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                setListenerToRootView();
            }

            // HIDE BOTTOM TOOLBAR
            BottomToolbar mBottomToolbar = (BottomToolbar) findViewById(R.id.bottom_toolbar);
            if (mBottomToolbar != null) mBottomToolbar.setVisibility(View.GONE);

            // HIDE CAMERA, SHARE, WHERE AM I BUTTONS
            LinearLayout buttonsMenuLL = (LinearLayout) findViewById(R.id.buttonsMenuLL);
            if (buttonsMenuLL != null) buttonsMenuLL.setVisibility(View.GONE);

            // SET TITLE
            TextView mTitle = (TextView)findViewById(R.id.toolbar_title);
            Intent intent = getIntent();
            String url = intent.getStringExtra(KEY_URL);
            if (url == null){
                url = "https://app.example";
            }
            if (mTitle != null){
                int endIndex = url.lastIndexOf("?");
                mTitle.setText(endIndex > 0 ? url.substring(0, endIndex) : url);
                // The title gets 70% of the width stored in AGActionBarActivity's static
                // displayMetrics.
                mTitle.getLayoutParams().width = (int)(AGActionBarActivity.displayMetrics.widthPixels * 0.7f);
                if (size == 2)
                    mTitle.setTextSize(28);
                else if (size == 1)
                    mTitle.setTextSize(24);
                else mTitle.setTextSize(20);
            }

            // SHOW HOME BUTTON
            LinearLayout mHome = (LinearLayout) findViewById(R.id.homeLL);
            if (mHome != null){
                mHome.setVisibility(View.VISIBLE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mHome.setBackgroundResource(R.drawable.ripple_effect_bar);
                }
            }

            // SHOW BACK BUTTON
            LinearLayout mBack = (LinearLayout) findViewById(R.id.back_toolbarLL);
            if (mBack != null){
                mBack.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBack.setBackgroundResource(R.drawable.ripple_effect_bar);
                }
            }

            // SET SIZE FOR BACK AND HOME BUTTONS
            if (buttonSizeInDp > 45){
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) (buttonSizeInDp * dm.density),
                        (int) (buttonSizeInDp * dm.density)
                );
                int pad = (int) (padding * dm.density);
                ImageView back = (ImageView)findViewById(R.id.back_toolbar);
                if (back != null){
                    back.setLayoutParams(lp);
                    // Back keeps full side padding and 90% top and bottom; home uses 90% at the
                    // sides and 80% top and bottom.
                    back.setPadding(pad,(int)(pad*0.9f),pad,(int)(pad*0.9f));
                }
                ImageView home = (ImageView)findViewById(R.id.home);
                if (home != null) {
                    home.setLayoutParams(lp);
                    home.setPadding((int)(pad*0.9f),(int)(pad*0.8f),(int)(pad*0.9f),(int)(pad*0.8f));
                }
            }


            spinnerRL = (RelativeLayout)findViewById(R.id.spinnerRL);
            if (spinnerRL != null) spinnerRL.setVisibility(View.VISIBLE);

            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String urll) {
                    if (spinnerRL != null) spinnerRL.setVisibility(View.GONE);
                }

                private boolean shouldOverrideUrlLoading2(WebView view, String url) {
                    // Links containing play.google.com, in any case, go to an ACTION_VIEW intent,
                    // and returning true stops the WebView from loading them; every other URL
                    // returns false, so the WebView loads it itself.
                    if (url.toLowerCase().contains("play.google.com")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            ((Activity) view.getContext()).startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Google Play app is not installed, open the store link in the WebView
                            Uri uri = Uri.parse(url);
                            // With no app to take the intent, a store URL is built from the link's
                            // host and query and loaded in the WebView.
                            view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                            return false;
                        }
                        return true;
                    }
                   return false;
                }

                // The request-based overload is overridden and passes the URL on as a string.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return shouldOverrideUrlLoading2(view, request.getUrl().toString());
                }

            };
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.setWebViewClient(webViewClient);

            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);

            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            // Mixed content is never allowed, so HTTP resources on HTTPS pages are blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            settings.setLoadWithOverviewMode(true);
            // Wide viewport together with overview mode makes the page zoom out to fit its width.
            settings.setUseWideViewPort(true);

            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies are switched on for this WebView before cookies in general are
            // enabled.
            setAcceptCookiesNewApi(cookieManager);
            cookieManager.setAcceptCookie(true);

            // LOAD WEBVIEW
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

            settings.setDomStorageEnabled(true);
            intent = getIntent();
            // Reads the extra again; the result equals the url above, which already holds the
            // fallback when the extra is absent.
            url = intent.getStringExtra(KEY_URL) != null ? intent.getStringExtra(KEY_URL) : url;
            mWebView.loadUrl(url);
        } catch (Exception e) {
            AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ((mWebContainer != null) && (mWebView != null)) {
            // The WebView is removed from its container before destroy is called, and only when
            // both views were found.
            mWebContainer.removeAllViews();
            mWebView.destroy();
        }
    }
}
