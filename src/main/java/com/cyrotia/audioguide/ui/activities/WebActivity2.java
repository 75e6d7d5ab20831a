/*
 * Shows one web page in a WebView created at runtime, alongside a retained services list fragment,
 * and lets the page upload files through a system chooser. When the page is the admin link,
 * onCreate may schedule a delayed background poll, and back or close goes through closeActivity.
 * closeActivity may show a dialog or start a background request instead of finishing. The static
 * helpers fetch partner history from the server, registering the device anonymously first if no
 * token is stored. They merge the first partner into the "partnersData" preference map and return
 * its id and destination id. localPartnerCount and serverPartnerCount are compared when closing.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.prefs.AppPreferences;
import app.settings.AppState;
import app.ui.handlers.DownloadHistoryPoller;
import app.ui.handlers.HandlerPollRunnable;
import app.ui.handlers.HistoryRedirectListener;
import app.ui.handlers.HotelRequestTask;
import app.ui.handlers.WebDismissListener;
import app.ui.handlers.WebDismissListener3;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import dialogs.AlertDialogBuilder;

import logging.Logger2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebActivity2 extends AGActionBarActivity {

	public WebView webView;
	/**
	 * Pending upload callback, kept from onShowFileChooser until onActivityResult answers it or a
	 * newer chooser replaces it.
	 */
	public ValueCallback<Uri[]> fileChooserCallback;
	public FrameLayout webContainer;
	public float topOffsetDp;
	public boolean hideToolbar = false;
	public static final int NONE = 0;
	/**
	 * volatile, so a write from another thread is visible here.
	 */
	public volatile boolean finishing;
	/**
	 * Size of the stored partner map when the admin link opened; stays 0 otherwise, which keeps
	 * the count dialog in closeActivity from showing.
	 */
	public int localPartnerCount;
	public volatile int serverPartnerCount;
	/**
	 * When true, back and close end in closeActivity instead of finishing directly.
	 */
	public boolean adminLinkOpened = false;

	public Activity hostActivity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Cleared before super.onCreate and again after it, so the value is false both while the
		// base setup runs and afterwards.
		toolbarEnabled = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser_2);
		toolbarEnabled = false;
		adminLinkOpened = false;
		hostActivity = this;
		finishing = false;
		localPartnerCount = 0;

		//WebView
		webContainer = (FrameLayout) findViewById(R.id.web_container);

		String page_to_load = "";
		// Despite its name this holds the toolbar title: a string resource by default, replaced by
		// the "title" extra when extras exist.
		String url = getString(R.string.external_web_link);

		boolean no_zoom = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			url = extras.getString("title", url);
			page_to_load = extras.getString("key_url", "");
			no_zoom = extras.getBoolean("key_no_zoom", false);
			hideToolbar = extras.getBoolean("key_hide_toolbar", false);
			showHomeButton = false;
			toolbarEnabled = false;
			// Admin link branch: it may schedule one of two delayed background tasks, or neither
			// if no stored history, a pending "hidAndCid" value or a missing token or user id
			// rules both out.
			if (page_to_load.contains("admin.portal.example"))
			{
				adminLinkOpened = true;
				Map<String, String> histMap = AppPreferences.instance.getJsonMap("partnersData");
				// No stored partners and no pending "hidAndCid" value: a fresh HandlerThread,
				// named from a random string that is also stored as the last thread name, runs
				// HandlerPollRunnable after 30000 ms, that is 30 seconds.
				if (histMap.isEmpty() && AppPreferences.instance.preferences.getString("hidAndCid", null) == null) {

					final String lastThreadName3 = AppData.getInstance().getRandomString();
					AppData.getInstance().setLastThreadName_3(lastThreadName3);
					HandlerThread ht3 = new HandlerThread(lastThreadName3 + "_getPartnersHistoryFromServer");
					ht3.start();
					final Handler handler3 = new Handler(ht3.getLooper());

					handler3.postDelayed(new HandlerPollRunnable(this, ht3, handler3), 30000L);

				} else if (!HotelInfoPreferences.getToken().isEmpty() && !HotelInfoPreferences.getUserId().isEmpty()) {

					//check history from server
					localPartnerCount = histMap.size();

					// Reached only when history or "hidAndCid" exists and both token and user id
					// are non-empty; the local count is recorded first, then DownloadHistoryPoller
					// is scheduled the same way.
					final String lastThreadName3 = AppData.getInstance().getRandomString();
					AppData.getInstance().setLastThreadName_3(lastThreadName3);
					HandlerThread ht3 = new HandlerThread(lastThreadName3 + "_getPartnersHistoryFromServer");
					ht3.start();
					final Handler handler3 = new Handler(ht3.getLooper());

					handler3.postDelayed(new DownloadHistoryPoller(this, ht3, handler3), 30000L);

				}
			}
		}

		//ADD SERVICES LIST
		if (savedInstanceState == null) {

			// The services list is added only on a fresh start; after recreation the retained
			// fragment is found again by its "777" tag.
			File file = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
			// Added when a non-empty cache file exists or mobile data is connected; otherwise the
			// services button is turned off.
			if ((file.exists() && file.length() != 0) || AppState.isMobileDataConnected()) {

				serviceListFragment = new CommonServicesListFragment();
				serviceListFragment.activity = this;
				serviceListFragment.setRetainInstance(true);
				serviceListFragment.cacheFile = file;
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();

				fragmentTransaction.add(R.id.serviceListContainer, serviceListFragment, "777");
				fragmentTransaction.commit();
			} else {
				showServicesButton = false;
			}
		} else {

			// If no fragment was added under "777", the lookup yields null and the resulting
			// exception is swallowed, leaving serviceListFragment null.
			try {
				//SET PARAMS TO THE LATEST SAVED SERVICESFRAGMENT
				serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
				serviceListFragment.activity = this;
			} catch (Exception ignore) {}
		}

		setupToolbar(url);

		//TOP_WEB_LAYOUT:_WEB_BACK_BTN__CLOSE_BTN
		if (hideToolbar){
			View bottom_toolbar = findViewById(R.id.bottom_toolbar);
			if (bottom_toolbar != null) {
				bottom_toolbar.setVisibility(View.GONE);
			}
		}

		//LOAD_WEB
		if (AppState.isMobileDataConnected())
		{
			// Created only when connected, so webView stays null offline; onBackPressed, onResume
			// and onDestroy all check for that.
			webView = new WebView(this);
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			webView.getSettings().setDomStorageEnabled(true);
			// With zoom allowed the page gets overview mode, a wide viewport and zoom controls.
			// With no_zoom the top bar is hidden and the web back and close buttons are shown.
			if (!no_zoom)
			{
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setBuiltInZoomControls(true);
			}
			else
			{
				//TOP_WEB_LAYOUT:_WEB_BACK_BTN__CLOSE_BTN
				View upperHLayout = findViewById(R.id.bar);
				if (upperHLayout != null){
					upperHLayout.setVisibility(View.GONE);
				}
				View backWebButton = findViewById(R.id.web_arrow_back);
				if (backWebButton != null){
					backWebButton.setVisibility(View.VISIBLE);
				}
				View closeWebButton = findViewById(R.id.web_close);
				if (closeWebButton != null){
					closeWebButton.setVisibility(View.VISIBLE);
				}

			}
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new GuideWebViewClient());
			// Handle uploading.
			webView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public boolean onShowFileChooser (WebView webView, ValueCallback< Uri[] > filePathCallback,
				                                  final FileChooserParams fileChooserParams)
				{
					// A chooser opened while another is pending answers the old callback with null
					// before taking the new one.
					if (fileChooserCallback != null)
					{
						fileChooserCallback.onReceiveValue(null);
						fileChooserCallback = null;
					}
					fileChooserCallback = filePathCallback;
					Intent intent = fileChooserParams.createIntent();
					try
					{
						// Request code 100 is the code onActivityResult checks before handing the
						// picked files to the callback.
						startActivityForResult(intent, 100);
					}
					catch (ActivityNotFoundException e)
					{
						// If no activity can handle the chooser intent, the callback is dropped
						// and false is returned.
						fileChooserCallback = null;
						Toast.makeText(AGApplication.instance,"Cannot Open File Chooser", Toast.LENGTH_LONG).show();
						return false;
					}
					return true;
				}
			});
			webContainer.addView(webView);

			if (Uri.parse(page_to_load).getScheme() == null)
				page_to_load = "https://" + page_to_load;

			webView.loadUrl(page_to_load);

			//SHOW_SPINNER_PROGRESSBAR
			RelativeLayout spinnerRL = findViewById(R.id.spinnerRL);
			if (spinnerRL != null){
				spinnerRL.setVisibility(View.VISIBLE);
			}

		}
		else
		{
			showToast(this.getResources().getString(R.string.network_unavailable));
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// From Lollipop on, a result for code 100 is parsed into URIs and handed to the pending
		// callback, which is then cleared. On older versions code 1 is ignored and any other code
		// shows an upload failure toast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			if (requestCode == 100)
			{
				if (null == this.fileChooserCallback)
				{
					return;
				}
				this.fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				this.fileChooserCallback = null;
			}
		}
		else
		{
			if (requestCode == 1)
			{
				return;
			}
			Toast.makeText(AGApplication.instance, "Failed to Upload Image", Toast.LENGTH_LONG).
					show();
		}
	}

	/**
	 * Copies every non-null field of the server response into a QRResponseDataHolder and passes it
	 * to pickPartnerUrl. Any exception, such as a null response, is logged and gives null.
	 */
	public static String[] pickPartnerUrlFromResponse(ResponseHolder<QRCodeData> responseFromServer){
		try {
			QRCodeData qrCodeData = responseFromServer.getResponse();
			QRResponseDataHolder responseDataHolder = new QRResponseDataHolder();

			if (qrCodeData.getDownloadPartnerHistory() != null) {
				responseDataHolder.setDownloadPartnerHistory(qrCodeData.getDownloadPartnerHistory());
			}
			if (qrCodeData.getFirstHotelId() != null) {
				responseDataHolder.setFirstHotelId(qrCodeData.getFirstHotelId());
			}
			if (qrCodeData.getFirstHotelName() != null) {
				responseDataHolder.setFirstHotelName(qrCodeData.getFirstHotelName());
			}
			if (qrCodeData.getFirstHotelImage() != null) {
				responseDataHolder.setFirstHotelImage(qrCodeData.getFirstHotelImage());
			}
			if (qrCodeData.getFirstHotelDestinationId() != null) {
				responseDataHolder.setFirstHotelDestinationId(qrCodeData.getFirstHotelDestinationId());
			}
			if (qrCodeData.getFirstHotelLanguage() != null) {
				responseDataHolder.setFirstHotelLanguage(qrCodeData.getFirstHotelLanguage());
			}
			if (qrCodeData.getFirstHotelStartpageViewType() != null) {
				responseDataHolder.setFirstHotelStartpageViewType(qrCodeData.getFirstHotelStartpageViewType());
			}
			if (qrCodeData.getFirstHotelGalleryFontColor() != null) {
				responseDataHolder.setFirstHotelGalleryFontColor(qrCodeData.getFirstHotelGalleryFontColor());
			}
			if (qrCodeData.getFirstHotelGradientBGColor() != null) {
				responseDataHolder.setFirstHotelGradientBGColor(qrCodeData.getFirstHotelGradientBGColor());
			}

			return pickPartnerUrl(responseDataHolder);
		} catch (Exception e) {
			Logger2.error(WebActivity2.class.getSimpleName(), "Exception!!!", e);
		}
		return null;
	}

	/**
	 * With a stored token and user id, sets the token and requests download history with the
	 * current language. Otherwise it registers the device anonymously by Android id, stores the
	 * returned token and user id, tries to enqueue the message subscription worker and picks from
	 * the returned partners. Returns null on any exception or when the Android id is null.
	 */
	public static String[] fetchDownloadPartners(){

		try {
			if (! HotelInfoPreferences.getToken().isEmpty() && ! HotelInfoPreferences.getUserId().isEmpty()) {
				HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
				Map<String, String> params = new HashMap<>();
				params.put("language", AppPreferences.instance.getCurrentLanguage());
				return pickPartnerUrlFromResponse(
						(
								HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/getDownloadHistory", params, QRCodeData.class)));
			}
			else // Not registered yet
			{
				String androidId = AppState.instance.getAndroidId();
				if (androidId != null) {
					final ResponseHolder<TokenHolder> response = HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/registerAnonym", new DeviceForm(androidId), TokenHolder.class);

					// Register user for push notifications
					HotelInfoPreferences.storeToken(response.getResponse().getToken());
					HotelInfoPreferences.storeUserId(response.getResponse().getUserId());
					// A failure to enqueue the worker is caught and does not stop the partner
					// lookup.
					try {
						FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);
					} catch (Exception e) {
						e.toString();
					}

					//**pick first partner History**
					return pickPartnerUrl(response.getResponse().getDownloadPartners());
				}
			}
		} catch (Exception e) {
			Logger2.error(WebActivity2.class.getSimpleName(), "Exception!!!", e);
		}
		return null;
	}

	/**** helper static methods ******/
	// Returns the first download partner id and its destination id, or null
	public static String[] pickPartnerUrl(QRResponseDataHolder qrResponseDataHolder) {

		try {
			if (qrResponseDataHolder != null) {

				if (qrResponseDataHolder.getDownloadPartnerHistory() != null && !qrResponseDataHolder.getDownloadPartnerHistory().isEmpty()) {

					Map<String, String> histMap = buildPartnersMap(qrResponseDataHolder);

					final String downloadPartnerPrefs = AppPreferences.instance.getFirstDownloadPartner();
					if (downloadPartnerPrefs != null) {

						final String valStr = histMap.get(downloadPartnerPrefs);
						if (valStr != null) {

							final String[] split = valStr.split("@@");
							// An entry with fewer than six fields makes split[5] throw; the
							// exception is caught below and null is returned.
							if (split[5] != null) {

								final String[] ret = new String[2];
								ret[0] = downloadPartnerPrefs;
								ret[1] = split[5];
								return ret;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger2.error(WebActivity2.class.getSimpleName(), "Exception!!!", e);
		}
		return null;
	}

	/**
	 * Starts from the map returned by updatePartnersData and adds the first partner only when its
	 * id, name, image, language and destination id are all non-empty. An existing entry for that
	 * id is left unchanged, but the first partner id and colors are still stored.
	 */
	public static Map<String, String> buildPartnersMap(QRResponseDataHolder qrResponseDataHolder) {
		//**Map history of scanned partners
		Map<String, String> histMap = updatePartnersData(qrResponseDataHolder);

		final String firstHotelId = qrResponseDataHolder.getFirstHotelId();
		final String firstHotelName = qrResponseDataHolder.getFirstHotelName();
		final String firstHotelImage = qrResponseDataHolder.getFirstHotelImage();

		final String firstHotelDestinationId = qrResponseDataHolder.getFirstHotelDestinationId();
		final String firstHotelLanguage = qrResponseDataHolder.getFirstHotelLanguage();
		final String firstHotelStartpageViewType = qrResponseDataHolder.getFirstHotelStartpageViewType();

		if (firstHotelId != null && ! firstHotelId.isEmpty() && firstHotelName != null && ! firstHotelName.isEmpty() &&
				firstHotelImage != null && ! firstHotelImage.isEmpty() &&
				firstHotelLanguage != null && ! firstHotelLanguage.isEmpty() && firstHotelDestinationId != null && ! firstHotelDestinationId.isEmpty() ){

			//***  Partner entry: "name@@language@@0123456789@@imageUrl@@timestamp@@destinationId@@locale@@startpageViewType"

			//if absent in the hist map - add
			if (histMap.get(firstHotelId) == null) {
				// Field 4 is the current time in milliseconds and field 5 the destination id. A
				// null startpage view type ends up as the text "null" in field 7.
				final String newIn = firstHotelName + "@@" + firstHotelLanguage + "@@" + "0123456789" + "@@" + firstHotelImage + "@@" + System.currentTimeMillis() + "@@" + firstHotelDestinationId + "@@" + AppPreferences.instance.getCurrentLanguage() + "@@" + firstHotelStartpageViewType;
				histMap.put(firstHotelId, newIn);

				// Remove from removed
				Map<String, String> removedMap = AppPreferences.instance.getJsonMap("removedPartners");
				// Adding a partner also takes it off the "removedPartners" map, and both maps are
				// saved.
				removedMap.remove(firstHotelId);
				AppPreferences.instance.putJsonMap(removedMap, "removedPartners"); //save
				AppPreferences.instance.putJsonMap(histMap, "partnersData"); //save
			}
			AppPreferences.instance.setFirstDownloadPartner(firstHotelId);

			//**set font color and bg color of the first download partner
			String fontColor = qrResponseDataHolder.getFirstHotelGalleryFontColor();
			if (fontColor != null){
				AppPreferences.instance.setFirstDownloadPartnerFontColor(fontColor);
			}
			String tempBgColor = qrResponseDataHolder.getFirstHotelGradientBGColor();
			if (tempBgColor != null){
				AppPreferences.instance.setFirstDownloadPartnerBgColor(tempBgColor);
			}
		}

		return histMap;
	}

	/**
	 * Checked in order: a pending "hidAndCid" value, then more partners on the server than stored
	 * locally, then a connection plus token; each case returns without finishing. Only when none
	 * applies, or the first dialog fails to build, does the base back handling run.
	 */
	public void closeActivity(){

		if (AppPreferences.instance.preferences.getString("hidAndCid", null) != null )
		{
			try {
				Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithPositiveButton(this,
						getString(R.string.information),
						getString(R.string.new_infopartner),
						getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							// The OK and dismiss handlers do nothing; only cancelling the dialog
							// with back or an outside touch opens the partner start page.
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// The stored value is "hid@@cid": part 0 is the partner id and part 1 the
						// destination id. It is cleared after the new activity starts.
						String cidStr = AppPreferences.instance.preferences.getString("hidAndCid", null).split("@@")[1];
						String hidStr = AppPreferences.instance.preferences.getString("hidAndCid", null).split("@@")[0];
						Intent iFirst = new Intent(AGApplication.instance, HotelInfoStartPageLoadPartnerActivity.class);
						Bundle b = new Bundle();
						b.putInt("heightOfWelcomeLL", 0);
						b.putString("destinationIdFromWebLink", cidStr);
						b.putString("partnerIdFromWebLink", hidStr);
						iFirst.putExtras(b);
						startActivity(iFirst);
						finish();
						overridePendingTransition(0, 0);
						AppPreferences.instance.preferences.edit().putString("hidAndCid", null).commit();
					}
				});
				dialog.setCancelable(true);
				dialog.show();
				return;
			} catch (Exception | Error e){ Logger2.error(WebActivity2.class.getSimpleName(), "Exception!!!", e); }
		}
		else
		if (serverPartnerCount > 0 && localPartnerCount > 0 && serverPartnerCount > localPartnerCount){ //display dialog, if more are on server

			//**show alert dialog on close
			final int layout;
			// The vertical layout is used only for screen size class 0 in portrait.
			if (screenSizeClass == 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				layout = R.layout.alert_dialog_vertical_2;
			}
			else {
				layout = R.layout.alert_dialog;
			}
			Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, "",
					getString(R.string.partner_recognized),
					getString(R.string.open_favorites), getString(R.string.cancel), new HistoryRedirectListener(this), WebDismissListener3.instance, layout);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new WebDismissListener(this));
			dialog.show();
			return;
		}else{
			// The spinner is shown and HotelRequestTask runs on a new HandlerThread; the activity
			// stays open while it runs.
			if (AppState.isMobileDataConnected() && ! HotelInfoPreferences.getToken().isEmpty()){

				//show spinner
				RelativeLayout spinnerRL = (RelativeLayout) findViewById(R.id.spinnerRL);
				if (spinnerRL != null){
					spinnerRL.setVisibility(View.VISIBLE);
				}

				final String lastThreadName = AppData.getInstance().getRandomString();
				HandlerThread ht = new HandlerThread(lastThreadName + "_closeWebActivity2");
				ht.start();
				Handler handler = new Handler(ht.getLooper());
				handler.post(new HotelRequestTask(this, spinnerRL, ht, 0));
				return;
			}
		}
		super.onBackPressed();
	}

	/**
	 * Sets the finishing flag, then calls the base back handling directly, skipping web history
	 * and closeActivity.
	 */
	public void leaveWithoutDialog()
	{
		finishing = true;
		super.onBackPressed();
	}

	/**
	 * Unlike onBackPressed, the close button ignores the page's web history.
	 */
	public void closeWebActivity(View v){
		if (adminLinkOpened)
		{
			closeActivity();
		}
		else
		{
			super.onBackPressed();
		}
	}

	public void goBack(View v){
		onBackPressed(); //use back button
	}

	public void noAction(View v) {}

	/**
	 * Walks back through web history first; only at its start does it close, through closeActivity
	 * when the admin link is open.
	 */
	@Override
	public void onBackPressed()
	{
		if (webView != null)
		{
			if (webView.canGoBack())
			{
				webView.goBack();
				return;
			}
		}
		if (adminLinkOpened)
		{
			closeActivity();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// The WebView is detached from its container before it is destroyed.
		if (webContainer != null && webView != null) {
			webContainer.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (webView != null) {

			//SEND WEBHEIGHT
			webView.getLayoutParams().height = this.getResources().getDisplayMetrics().heightPixels;
			webView.requestLayout();
		}
	}

	public class GuideWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			//SEND WEBHEIGHT
			view.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
			view.requestLayout();
			//HIDE_SPINNER_PROGRESSBAR
			RelativeLayout spinnerRL = (RelativeLayout) findViewById(R.id.spinnerRL);
			if (spinnerRL != null){
				spinnerRL.setVisibility(View.GONE);
			}

			// The page's HTML is requested, but the callback discards the result.
			view.evaluateJavascript(
					"(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
					new ValueCallback<String>()
					{
						@Override
						public void onReceiveValue(String html)
						{
						}
					});

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load instead of proceeding.
			if (handler != null)
				handler.cancel();
		}
	}

}
