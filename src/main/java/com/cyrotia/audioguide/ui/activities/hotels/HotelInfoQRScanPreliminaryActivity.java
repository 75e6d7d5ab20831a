/*
 * Entry screen before QR scanning. When a token and a user id are already stored, the scan button
 * opens HotelInfoQRScanActivity directly. Otherwise it registers the device anonymously by its
 * Android id in RegisterAnonymTask, and onPostExecute stores the returned token and user id,
 * enqueues the user-message subscription worker and then opens the scanner. The screen also turns
 * part of a text into a bold, clickable link that leads to the partner search. It hosts the same
 * retained services list fragment as the profile screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;

import app.prefs.AppPreferences;
import app.settings.AppState;
import app.transport.LinkMovementHandler;

public class HotelInfoQRScanPreliminaryActivity extends TaskHostActivity {

	public boolean isScanning;
	public boolean isRegistering;
	public boolean resumeToScanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isScanning = false;
		isRegistering = false;
		resumeToScanner = false;
		setContentView(R.layout.activity_hotel_info_scan_preliminary);

		if (savedInstanceState == null) {

			File servicesCacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
			if (servicesCacheFile.exists() && servicesCacheFile.length() != 0 || AppState.isMobileDataConnected()) {

				serviceListFragment = new CommonServicesListFragment();
				serviceListFragment.activity = this;
				serviceListFragment.setRetainInstance(true);
				serviceListFragment.cacheFile = servicesCacheFile;
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.serviceListContainer, serviceListFragment, "777");

				ft.commit();
			} else {
				this.showServicesButton = false;
			}
		} else {
			try {
				FragmentManager fm = getSupportFragmentManager();
				serviceListFragment = (CommonServicesListFragment) fm.findFragmentByTag("777");
				serviceListFragment.activity = this;
			} catch (Exception ouchie) {
			}
		}

		// define screen title bar
		setupToolbar(ResourceProvider.getStringForCurrentLocale(R.string.scan_qr_code_2));
		TextView partnerID = (TextView) findViewById(R.id.findPartnerByNameTV);
		if (partnerID != null) {
			// Setting the link text in a Spannable object to get a clickable link
			String findPartnerText1 = getResources().getString(R.string.qr_code_scan_title_3_1);
			final String findPartnerText2 = getResources().getString(R.string.qr_code_scan_title_3_2);
			final SpannableString www = new SpannableString(findPartnerText1);
			// The span covers where the second string occurs inside the first. If it starts at
			// index 10 and is 7 characters long, characters 10 to 16 are styled and clickable.
			int start = findPartnerText1.indexOf(findPartnerText2);
			final int end = start + findPartnerText2.length();
			ClickableSpan clickableSpanNew = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// On tap, the link part is recolored violet and the text is set again before
					// the partner search opens.
					www.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_violet)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					partnerID.setText(www);
					Context context = widget.getContext();
					onClickGoToLoadPartner(widget);
				}
			};
			int hotelInfoHeaderColor = getResources().getColor(R.color.color_button_blue);
			www.setSpan(clickableSpanNew, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			www.setSpan(new ForegroundColorSpan(hotelInfoHeaderColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			www.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			partnerID.setText(www);
			partnerID.setLinksClickable(true);
			// The movement method is what routes taps to the ClickableSpan. The shared handler is
			// given this activity as its context first.
			LinkMovementHandler.context = this;
			partnerID.setMovementMethod(LinkMovementHandler.instance);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Records this screen as the last page, as "class:" followed by the relative activity
		// name.
		AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoQRScanPreliminaryActivity");
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onPostExecute(Object result, String reqCode) {

		ResponseHolder responseHolder = (ResponseHolder) result;
		String errMsg = null;

		if (responseHolder != null) {
			// A non-null response code is appended to the message. For example, code "401"
			// produces the wrong_response text followed by ", 401".
			if (responseHolder.getResponseCode() != null) {
				errMsg = getString(R.string.wrong_response) + ", " + responseHolder.getResponseCode();
			} else {
				if (responseHolder.getResponse() != null) {

					// Only "R_A" results are acted on. A payload arriving for any other request
					// code returns without a toast.
					if (reqCode.equals("R_A")) {

						HotelInfoPreferences.storeToken(((TokenHolder) responseHolder.getResponse()).getToken());
						HotelInfoPreferences.storeUserId(((TokenHolder) responseHolder.getResponse()).getUserId());
						try {
							// A failure to enqueue the worker is ignored, so the scanner still
							// opens after registration.
							FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);
						} catch (Exception e) {
							e.toString();
						}
						Intent intent = new Intent(HotelInfoQRScanPreliminaryActivity.this, HotelInfoQRScanActivity.class);
						startActivity(intent);
					}
					return;
				} else {
					errMsg = getString(R.string.wrong_response);
				}
			}
		} else {
			errMsg = getString(R.string.wrong_response);
		}

		showToast(errMsg);
	}

	@Override
	public void onBackPressed() {

		FrameLayout serviceList = (FrameLayout) findViewById(R.id.serviceListContainer);

		if (serviceListFragment != null && serviceListFragment.getView() != null && (serviceListFragment.getView().getVisibility() == View.VISIBLE) && serviceList != null) {

			hideServiceList();
		} else {

			super.onBackPressed();
		}
	}

	public void onClickGoToLoadPartner(View v) {
		// The partner search needs a connection and is opened with "isFromMenu" set to true.
		if (AppState.isMobileDataConnected()) {
			Intent intent = new Intent(this, HotelInfoStartPageLoadPartnerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromMenu", true);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			showToast(getString(R.string.network_unavailable));
		}
	}

	public void onClickQrCodeScan(View v) {

		String errMsg;

		if (AppState.isMobileDataConnected()) {

			// Both the token and the user id must be non-empty to skip registration. Otherwise the
			// device is registered first, and the scanner opens from onPostExecute.
			if (!HotelInfoPreferences.getToken().isEmpty() && !HotelInfoPreferences.getUserId().isEmpty()) {

				Intent intent = new Intent(HotelInfoQRScanPreliminaryActivity.this, HotelInfoQRScanActivity.class);
				startActivity(intent);
			} else {

				String androidId = getAndroidId();

				// Without an Android id, no registration is attempted and only the generic error
				// toast is shown.
				if (androidId != null) {

					DeviceForm dform = new DeviceForm(androidId);
					startTask(new RegisterAnonymTask(), dform, "R_A");

				} else {
					errMsg = getString(R.string.something_went_wrong);
					showToast(errMsg);
				}
			}

		} else {
			errMsg = getString(R.string.network_unavailable);
			showToast(errMsg);
		}
	}

	/**
	 * As an inner class, the task holds a reference to the activity. It sends the DeviceForm
	 * without installing a token first, and the reply is parsed as TokenHolder.
	 */
	public class RegisterAnonymTask extends AGAsyncTask {

		@Override
		public Object doInBackground(Object... data) {

			return HttpRequestHelper.sendHttpRequest("https://backend.example/rest/auth/registerAnonym", data[0],
					TokenHolder.class);
		}
	}
}
