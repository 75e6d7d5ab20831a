/*
 * Shows one POI's detail page. The header takes the POI title, and the page address is the first
 * link found in the POI's HTML body, or the raw body when it has no link. When AppState reports a
 * data connection, a WebView with JavaScript, DOM storage, geolocation and cache-first loading
 * opens that address. Otherwise it shows a saved page.jpg snapshot from the POI's cache folder,
 * and a tap shows a network-unavailable toast. The toolbar handlers open the map, which is limited
 * by the city's view mode when offline, and show a rating dialog whose value goes through
 * RatingHelper.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.rating.RatingHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.RateView;
import com.cyrotia.audioguide.ui.components.RatingIconView;

import app.guide.PoiItem;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.ui.handlers.IconProvider;
import app.ui.handlers.ShowOnMapListener;
import dialogs.AlertDialogBuilder;

import java.io.File;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

public class HotelInfoPOIHtmlOfflineActivity extends AGActionBarActivity implements ShowOnMapListener, IconProvider {
    public boolean customLayoutMode;
    /**
     * Cleared by showOnMapOrAnimation before the click animation; nothing here sets it true.
     */
    public boolean clickPending;

	/**
	 * Tap-versus-drag state for the offline image's touch listener: 0 reset, 1 pressed after a
	 * finished gesture, 3 dragging after such a press, 2 finger lifted.
	 */
	public int touchState;
	public String activityTitle = "";
	public RatingIconView ratingIcon;
	
	/**
	 * Rebuilt on each onRatePressed; the dialog's positive button reads the rating from it.
	 */
	public RateView rateView;
	
	public WebView webView;
	
	/**
	 * Comes from the poiId extra and keys the POI lookup, the cache folder, the stored rating and
	 * the map request.
	 */
	public String poiId;
	/**
	 * The address the online WebView loads; it stays empty when no POI is found for poiId.
	 */
	public String pageUrl = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState){
    	// Set before super.onCreate so it is already true while the inherited onCreate runs.
    	customLayoutMode = true;
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_hotel_poi_html);

        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			poiId = extras.getString("poiId");
			// getString returns null for a missing extra, so this can replace the "" default with
			// null.
			activityTitle = extras.getString("activityTitle");
		}
		
		final ImageView activityBackground = (ImageView) findViewById(R.id.activityBackground);
		
		if (activityBackground != null) {
			activityBackground.setBackgroundColor(getResources().getColor(R.color.color_white_true));
		}

		TextView header = (TextView) findViewById(R.id.textHeader);

		// With no POI, the header keeps its layout text and pageUrl stays empty.
		PoiItem item = AppData.getInstance().getPoiById(poiId);
		if(item != null){
			// Text size is in sp and padding is in dp times density. The default is 22 sp with 12
			// dp on the left, top and bottom. For example, class 2 gives 26 sp and 22/22/8/26 dp,
			// which is 44/44/16/52 px at density 2.
			int headerTextSize = 22;
			header.setPadding(
	                (int)(12 * displayMetrics.density),
	                (int)(12 * displayMetrics.density),
	                0,
	                (int)(12 * displayMetrics.density));
			
			if (screenSizeClass == 2) {
				headerTextSize = 26;
				header.setPadding(
		                (int)(22 * displayMetrics.density),
		                (int)(22 * displayMetrics.density),
		                (int)(8 * displayMetrics.density),
		                (int)(26 * displayMetrics.density));
			}
			else if (screenSizeClass == 1) {
				headerTextSize = 24;
				header.setPadding(
						(int)(14 * displayMetrics.density),
						(int)(14 * displayMetrics.density),
						(int)(6 * displayMetrics.density),
						(int)(14 * displayMetrics.density));
			}
			
			header.setTextSize(headerTextSize);
			
			// unescapeJava turns Java-style escape sequences in the trimmed title back into real
			// characters.
			header.setText(StringEscapeUtils.unescapeJava(item.getTitle().trim()));
			
			String html = item.getBody();
			
			// Only the first link in the rendered HTML counts. A body with two anchors loads the
			// first href. A body with no anchor is passed to loadUrl as if it were an address
			// itself.
			Spanned spannedText = Html.fromHtml(html);
     		SpannableStringBuilder ssb = new SpannableStringBuilder(spannedText);
     		URLSpan[] urls = ssb.getSpans(0, spannedText.length(), URLSpan.class);
     		
     		if (urls.length != 0) {
     			URLSpan urlSpan = urls[0];
     			pageUrl = urlSpan.getURL();
			}
     		else {
     			pageUrl = html;
			}
		}
		
		// The folder is storage/cache/poiId/ with a trailing separator; the offline branch looks
		// for page.jpg inside it.
		StringBuilder path = new StringBuilder();
		path.append(AppState.getStoragePath()).append(File.separator).append("cache")
				.append(File.separator);
		String folder = path.append(poiId).append(File.separator).toString();
		
		webView = (WebView) findViewById(R.id.webView);
		ratingIcon = (RatingIconView) findViewById(R.id.ratingIcon);
		ratingIcon.setRating(RatingHelper.getRating(poiId));
		
		ScrollView webViewScroll = (ScrollView) findViewById(R.id.webViewScroll);

	
		// Online path: LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists and goes to
		// the network only on a miss.
		if (AppState.isMobileDataConnected()) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setAppCacheEnabled(true);
			webSettings.setAppCachePath(getApplicationContext().getCacheDir().getPath());
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webSettings.setDatabaseEnabled(true);
			webSettings.setGeolocationDatabasePath( AppState.getStoragePath() );
			webSettings.setDomStorageEnabled(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setSaveFormData(true);
			webSettings.setUserAgentString("Android");

			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			
			webSettings.setDefaultFontSize(16);

			WebViewClient webViewClient = new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops the WebView's default handling. http and https links
					// reload in this same view, so onBackPressed can step back through them. Other
					// schemes such as mailto or tel go to an outside app, and nothing happens if
					// no app accepts them.
					if (url.startsWith("http")) {
						webView.loadUrl(url);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						try {
							HotelInfoPOIHtmlOfflineActivity.this.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// no installed app handles this link
						}
					}
					return true;
				}

			};

			// The toast appears before loadUrl is called, since the page loads asynchronously.
			Toast.makeText(this, getResources().getString(R.string.wait_for_load), Toast.LENGTH_LONG).show();

			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onGeolocationPermissionsShowPrompt(final String origin,
                        final GeolocationPermissions.Callback callback) {
					// Each geolocation request asks the user. OK grants it; Cancel or dismissing
					// the dialog denies it. The final false means the answer is not kept, so the
					// next request asks again.
					new AlertDialog.Builder(HotelInfoPOIHtmlOfflineActivity.this)
							.setMessage("Allow " + origin + " to access your location?")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, true, false);
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, false, false);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									callback.invoke(origin, false, false);
								}
							})
							.show();
				}
			});
			
			// This chooses the default font from the screen size in dp and overrides the 16 set
			// above. Both sides over 500 dp give 20, otherwise 16. For example, 1200x1920 px at
			// density 2 is 600x960 dp, which gives 20.
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

			float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
			float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;

			boolean isBigDisplay = dpWidth > 500 && dpHeight > 500;

			if (isBigDisplay) {
				webSettings.setDefaultFontSize(20);
			}
			else {
				webSettings.setDefaultFontSize(16);
			}

			webView.loadUrl(pageUrl);
		}
		else {
			// Offline path: the wide viewport and overview mode scale the saved image to fit the
			// screen width.
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			
			File imageFile = new File(folder + File.separator + "page.jpg");
			// If there is no snapshot, the view is hidden. The toolbar is set here because the
			// early return skips the setupToolbar call at the end.
			if (!imageFile.exists()) {
				webView.setVisibility(View.GONE);
				setupToolbar(activityTitle);
				Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
				return;
			}
			
			webView.loadUrl( "file:///" + folder + File.separator + "page.jpg" );
			
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A new press counts as a fresh gesture (1) only after a lift (2);
						// otherwise it resets to 0.
						if (touchState == 2) {
							touchState = 1;
						}
						else {
							touchState = 0;
						}
						break;
						 
					case MotionEvent.ACTION_MOVE:
						// Movement keeps a drag only when it began from state 1 or 3. In practice
						// the very first gesture (from 0) never counts as a drag.
						if (touchState == 1 || touchState == 3) {
							touchState = 3;
						}
						else {
							touchState = 0;
						}
						break;
						 
					case MotionEvent.ACTION_UP:
						// A lift after a drag is silent; any other lift shows the toast. For
						// example, a tap after an earlier gesture goes 2→1→2 and shows it. Every
						// lift leaves state 2, ready for the next press.
						if (touchState == 3) {
							touchState = 2;
						}
						else {
							touchState = 2;
							Toast.makeText(HotelInfoPOIHtmlOfflineActivity.this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
						}
						break;

					default:
						// Cancel and multi-touch pointer actions reset the state machine.
						touchState = 0;
						break;
					}
					// Returning false lets the WebView still scroll and zoom the image.
					return false;
				}});
		}

		setupToolbar(activityTitle);
    }

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void showOnMap(View v) {
		// When connected, the map always opens. When offline with a null destination id, the check
		// is skipped and the map also opens.
		if (!AppState.isMobileDataConnected()) {
			String destinationId = AppPreferences.instance.getDestinationId();
			Map<String, String> cityParam = AppPreferences.instance.getJsonMap("citiesViewMode");

			// Only a city that is available offline ("100") may be shown on the map without network
			if ((destinationId != null) && (cityParam.get(destinationId) == null || !cityParam.get(destinationId).equals("100")))
			{
				showToast(getResources().getString(R.string.network_unavailable));
				return;
			}
		}

		// FastMapActivity gets route id 0 and this POI's id; search_item is added only when
		// isSearchItem is set.
		Intent intent = new Intent(this, FastMapActivity.class);
		Bundle bundle = new Bundle();
		if (isSearchItem) {
			bundle.putBoolean("search_item", true);
		}
		bundle.putInt("key_route_id", 0);
		bundle.putString("poiId", poiId);
		intent.putExtras(bundle);
		startActivity(intent);        	
	}
	
	public void showOnMapOrAnimation(View v) {
		// A null view does nothing, so no animation runs and the map does not open.
		if (v == null) {
			return;
		}

		clickPending = false;
        v.startAnimation(clickAnimation);
		showOnMap(v);
	}

	@Override
	public Drawable getIcon() {
		return null;
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through the WebView's page history first. Only once there is none left does
		// the activity close with the reverse slide animation.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
		    super.onBackPressed();
		    overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
		}
	}
	
	/**
	 * The dialog is created before show(), so the RateView in its custom layout can be found and
	 * preset with the stored rating. No listener is passed for cancel, so only the positive button
	 * stores a rating and refreshes the header icon.
	 */
	public void onRatePressed(View view) {
    	String title = "";
    	String message = getString(R.string.please_rate);
    	String buttonPositive = getString(R.string.rate_it);
    	String buttonNegative = getString(R.string.text_button_cancel);
    	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The guard covers a dialog layout that yielded no RateView.
				if (rateView != null) {
					RatingHelper.setRating(poiId, rateView.getRating());
					ratingIcon.setRating(RatingHelper.getRating(poiId));
				}
			}
    		
    	};
    	DialogInterface.OnClickListener negativeListener = null;
    	
    	int customLayoutId = R.layout.alert_dialog_rate_it;
    	
    	Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, title, message, buttonPositive, buttonNegative, positiveListener, negativeListener, customLayoutId);
    	
    	rateView = (RateView) dialog.findViewById(R.id.rateView);
    	rateView.setRating(RatingHelper.getRating(poiId));
    	
    	dialog.show();
    }
}
