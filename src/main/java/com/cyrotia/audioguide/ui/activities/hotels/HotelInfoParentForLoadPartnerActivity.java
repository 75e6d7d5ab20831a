/*
 * Resolves hotel QR codes against the server and switches the app to the returned partner.
 * resolveQrCode and resolveQrWithCredentials wrap the code, and the optional password, in QRData
 * and start ValidateQrTask, which posts it with the stored token. applyResponseHolder takes the
 * parsed response and saves questions, destination and hotel settings, and the partner record. It
 * decides the first and second download partners and clears cached destination data. It then
 * starts a data load on a new thread and restarts the task at the hotel-and-city entry screen.
 * RegisterAnonymousTask posts registration data and attaches auxiliary text to the returned token.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.prefs.AppPreferences;
import chat.LoadDataRunnable;
import logging.Logger2;

import java.util.Map;
import java.util.Random;

public class HotelInfoParentForLoadPartnerActivity extends TaskHostActivity {
	
	public static final int INITIAL_STATE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void resolveQrWithCredentials(String qrCode, String password) {
		QRData qrData = new QRData(qrCode, password);
		// Both resolve methods use the same "scan" label; they differ only in whether QRData
		// carries a password.
		startTask(new ValidateQrTask(), qrData, "scan");
	}

	public void resolveQrCode(String qrCode) {
		QRData qrData = new QRData(qrCode);
		startTask(new ValidateQrTask(), qrData, "scan");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	// ---------------------------------------------------------------------------------------------
	// QR Scan
	// ---------------------------------------------------------------------------------------------

	/**
	 * Background Task that registers an anonymous user (queries the REST service of our server)
	 */
	public static class RegisterAnonymousTask extends AGAsyncTask {

		public RegisterAnonymousTask() {
		}

		@Override
		public Object doInBackground(Object[] params) {
			// params[0] must be an Object[]: element 0 is the request body, and element 1 a String
			// stored on the token as auxiliary data. A null holder or response is returned as is.
			// Any failure while attaching, such as a non-String element 1, is swallowed and the
			// holder is returned unchanged.
			ResponseHolder th = HttpRequestHelper.sendHttpRequest(
					"https://tour-server.example/rest/auth/registerAnonym", ((Object[]) params[0])[0], TokenHolder.class);
			if (th != null) {
				try {
					if (th.getResponse() != null) {
						((TokenHolder) th.getResponse()).setAuxiliaryData((String) ((Object[]) params[0])[1]);
					}
				} catch (Exception e) {
					// ignore ...
				}
			}
			return th;
		}
		
	}

	/**
	 * Background Task for QR-Scan (queries the REST service of our server)
	 */
	public static class ValidateQrTask extends AGAsyncTask {
		
		@Override
		public Object doInBackground(Object[] params) {
			// this task needs a valid authentication token (TOKEN-PROTECTED)
			HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
			
			// params[0], the QRData, is the request payload; the reply is parsed into a
			// QRResponseDataHolder.
			return HttpRequestHelper.sendHttpRequest(
					"https://tour-server.example/rest/qrresolver/validateWithConfirmation", params[0], QRResponseDataHolder.class);
		}
	}
	
	/**
	 * Builds 10 lowercase letters. nextFloat is in [0,1), so the product truncates to 0..25; for
	 * example, 0.5 gives 13, which is 'n'. It names the HandlerThread in applyResponseHolder.
	 */
	public static String generateRandomName() {
		Random r = new Random();
	    StringBuilder s = new StringBuilder(10);
	    char rnd;
	    for (int i = 0; i < 10; ++i) {
	    	rnd = (char) ('a' + (int) (r.nextFloat() * 26));
	    	s.append(rnd);
	    }
	    return s.toString();
	}

	/**
	 * Makes the QR response the current partner. The earlier hotel id and destination id are read
	 * before setHotelId and setDestinationId overwrite them, and they later decide isNewPartner
	 * and the first-download-partner rule. The method ends by finishing every activity in the task
	 * and opening the entry screen.
	 */
	public void applyResponseHolder(QRResponseDataHolder responseHolder) {
		// A failed question import is logged and does not stop the partner switch.
		try {
			if (responseHolder.getQuestionAnswers() != null) {
				for (Question question : responseHolder.getQuestionAnswers()) {
					QuestionsHelper.addQuestionToLocalDb(question);
				}	
			}
		}
		catch(Exception ex) {
			Logger2.error("HotelInfoParentForLoadPartnerActivity", "Exception!!!", ex);
		}
		String destinationName = responseHolder.getDestinationName();
		String destinationLanguage = responseHolder.getDestinationLanguage().toString();
		String destinationPassword = responseHolder.getDestinationPassword();
		String destinationImage = responseHolder.getDestinationImage();
		String stayId = responseHolder.getUserStayId();
		String currentLanguage = AppPreferences.instance.getCurrentLanguage();
		Map<String, String> citiesData = AppPreferences.instance.getJsonMap("citiesData");
		String destinationId = responseHolder.getDestinationId();
		// This is the citiesData entry keyed by destination id. It holds six fields joined with
		// @@: name, language, password, image, stay id and current app language. For example:
		// Town@@de@@p1@@img.jpg@@42@@en.
		String cityReciveData = destinationName+"@@"+destinationLanguage+"@@"+destinationPassword+"@@"+destinationImage+"@@"+stayId+"@@"+currentLanguage;
		citiesData.put(destinationId, cityReciveData);
		AppPreferences.instance.putJsonMap(citiesData, "citiesData");
		
		AppPreferences.instance.setStayId(responseHolder.getUserStayId());
		String lastPartner;

		if(AppPreferences.instance.getHotelId() != null){
			// The previous hotel id is copied here because setHotelId below replaces it.
			lastPartner = new String(AppPreferences.instance.getHotelId());
		}
		else{
			lastPartner = null;
		}	
		
		String destinationIdFroCheck;

		// An empty stored destination id becomes null, meaning no destination was set before this
		// scan.
		if(!AppPreferences.instance.getDestinationIdOrEmpty().isEmpty()){
			destinationIdFroCheck = AppPreferences.instance.getDestinationIdOrEmpty();
		}
		else{
			destinationIdFroCheck = null;
		}	

		// This drops cached destination content, filters and timers and stops the AppData update,
		// so the new destination starts empty. cachingFinished is cleared only after the new id is
		// set.
		AppPreferences.instance.resetDestinationState();
		AppData.getInstance().setContainer(null);
		AppData.getInstance().setDestination(null);
		AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
		AppData.getInstance().setMapOfNodeFilters(null);
		AppData.getInstance().setMapFilter(null);
		AppData.getInstance().setTimeOfLastCheckOfDbTimestamp(0);
		AppData.getInstance().setTimeOfLastCycle(0l);
		AppData.getInstance().setCurrentSubdestinationId(null);
		AppPreferences.instance.setLastPageIdValue(null);
		AppData.getInstance().clearAppDataUpdateHandler();
		AppData.getInstance().stopAppDataUpdate();
		
		AppPreferences.instance.setDestinationId(responseHolder.getDestinationId());
		AppData.cachingFinished = false;
		AppData.clearFilter();

		AppPreferences.instance.setRealDestinationName(responseHolder.getDestinationName());
		AppPreferences.instance.setDestinationLanguage(responseHolder.getDestinationLanguage().toString());
		AppPreferences.instance.setDestinationPassword(responseHolder.getDestinationPassword());
		AppPreferences.instance.setDestinationImage(responseHolder.getDestinationImage());
		AppPreferences.instance.setHotelId(responseHolder.getHotelId());

		try {
			// Subscribes to hotel system messages; a failure here is ignored so the switch still
			// completes.
			FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
		}
		catch(Exception ex) {
			ex.toString();
		}
		// A missing hotel language falls back to "en", both here and in the partner record below.
		AppPreferences.instance.setHotelLanguage(responseHolder.getHotelLanguage() != null ? responseHolder.getHotelLanguage().toString() : "en");
		AppPreferences.instance.setHotelPassword(responseHolder.getHotelPassword());
		AppPreferences.instance.setHotelName(responseHolder.getHotelName());
		AppPreferences.instance.setHotelImage(responseHolder.getHotelImage());
		AppPreferences.instance.setHotelCityId(responseHolder.getHotelDestinationId());

		// Read before this scan's record is added: false only when partnersData was empty, meaning
		// no partner had been saved yet.
		boolean isFirstRecive = true;
		if(AppPreferences.instance.getJsonMap("partnersData").isEmpty()){
			isFirstRecive = false;
		}

		AGActionBarActivity.updatePartnersData(responseHolder);
		// The partner record has nine @@ fields: name, language, password, image, save time in ms,
		// destination id, app language, start page view type and start page image size.
		StringBuilder partnersDataForSave = new StringBuilder();
		partnersDataForSave.append(responseHolder.getHotelName());
		partnersDataForSave.append("@@");
		partnersDataForSave.append(responseHolder.getHotelLanguage() != null ? responseHolder.getHotelLanguage().toString() : "en");
		partnersDataForSave.append("@@");
		partnersDataForSave.append(responseHolder.getHotelPassword());
		partnersDataForSave.append("@@");
		partnersDataForSave.append(responseHolder.getHotelImage());
		partnersDataForSave.append("@@");
		partnersDataForSave.append(System.currentTimeMillis());
		partnersDataForSave.append("@@");
		partnersDataForSave.append(responseHolder.getDestinationId());
		partnersDataForSave.append("@@");
		partnersDataForSave.append(AppPreferences.instance.getCurrentLanguage());
		partnersDataForSave.append("@@");
		partnersDataForSave.append(responseHolder.getHotelStartpageViewType());
		partnersDataForSave.append("@@");
		partnersDataForSave.append(responseHolder.getHotelStartpageImageSize());
		Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");
		String partnersDataForSave2 = partnersDataForSave.toString();
		// Keyed by hotel id, so scanning the same hotel again replaces its record with a new
		// timestamp. The id is also deleted from removedPartners.
		partnersData.put(responseHolder.getHotelId(), partnersDataForSave2);
		Map<String, String> removedPartners = AppPreferences.instance.getJsonMap("removedPartners");
		removedPartners.remove(responseHolder.getHotelId());
		AppPreferences.instance.putJsonMap(removedPartners, "removedPartners");
		AppPreferences.instance.putJsonMap(partnersData, "partnersData");
		// True unless the previous hotel id equals the scanned one; a null previous id also gives
		// true.
		boolean isNewPartner = false;

		if(lastPartner != null){
			if(lastPartner.equals(responseHolder.getHotelId())){
				isNewPartner = false;
			}
			else{
				isNewPartner = true;
			}
		}	
		else{
			isNewPartner = true;
		}


		String firstPartnerServer = responseHolder.getFirstHotelId();

		// This applies when a first download partner is already stored and the server names none
		// or the same one. An empty server value locks the stored one to noFDPForever. Any
		// non-empty scanned hotel that differs from the stored value, checked after that update,
		// becomes the second download partner.
		if(AppPreferences.instance.getFirstDownloadPartner() != null &&
				(firstPartnerServer == null || firstPartnerServer.isEmpty() || firstPartnerServer
						.equals(AppPreferences.instance.getFirstDownloadPartner()))) {
			// firstPartnerServer исчезает или не изменяется
			if(!AppPreferences.instance.getFirstDownloadPartner().equals("noFDPForever")) {
				 if (firstPartnerServer == null || firstPartnerServer.isEmpty()) {
					// firstPartnerServer исчез с сервера
					AppPreferences.instance.setFirstDownloadPartner("noFDPForever");
				}
			}
			if (responseHolder.getHotelId() != null && !responseHolder.getHotelId().isEmpty()) {
				if (!responseHolder.getHotelId().equals(AppPreferences.instance.getFirstDownloadPartner())) {
					AppPreferences.instance.setSecondDownloadPartner(responseHolder.getHotelId());
				}
			}

		}
		else {
			// Otherwise, the server's first-hotel fields decide. It counts as complete only when
			// the id, name, image, language and destination id are all non-empty; the view type is
			// not checked.
			String firstPartnerName = responseHolder.getFirstHotelName();
			String firstPartnerImage = responseHolder.getFirstHotelImage();
			String firstPartnerDestinationId = responseHolder.getFirstHotelDestinationId();
			String firstPartnerLanguage = responseHolder.getFirstHotelLanguage();
			String firstPartnerStartpageViewType = responseHolder.getFirstHotelStartpageViewType();

			boolean isFullFirstPartnerInfo = true;

			if (firstPartnerServer == null || firstPartnerServer.isEmpty() || firstPartnerName == null || firstPartnerName.isEmpty()
					|| firstPartnerImage == null || firstPartnerImage.isEmpty() || firstPartnerLanguage == null || firstPartnerLanguage.isEmpty()
					|| firstPartnerDestinationId == null || firstPartnerDestinationId.isEmpty()) {
				isFullFirstPartnerInfo = false;
			}

			if (isFullFirstPartnerInfo) {
				// Complete info naming a different hotel than the scanned one makes that hotel the
				// first download partner and the scanned one the second, provided the scanned id
				// is non-empty. For example, server first A and scan B give first A and second B.
				// A record for A is added only if none is saved.
				if (responseHolder.getHotelId() == null || responseHolder.getHotelId().isEmpty() || !firstPartnerServer.equals(responseHolder.getHotelId())) {
					if (responseHolder.getHotelId() != null && !responseHolder.getHotelId().isEmpty()) {
						if (partnersData.get(firstPartnerServer) == null) {
							StringBuilder firstPartnerData = new StringBuilder();
							firstPartnerData.append(firstPartnerName).append("@@");
							firstPartnerData.append(firstPartnerLanguage).append("@@");
							// The password slot of this record holds a fixed literal rather than a
							// value from the response.
							firstPartnerData.append("0123456789").append("@@");
							firstPartnerData.append(firstPartnerImage).append("@@");
							firstPartnerData.append(System.currentTimeMillis()).append("@@");
							firstPartnerData.append(firstPartnerDestinationId).append("@@");
							firstPartnerData.append(AppPreferences.instance.getCurrentLanguage());
							firstPartnerData.append("@@");
							firstPartnerData.append(firstPartnerStartpageViewType);
							firstPartnerData.append("@@");
							firstPartnerData.append(responseHolder.getFirstHotelStartpageImageSize());

							partnersData.put(firstPartnerServer, firstPartnerData.toString());
							Map<String, String> removedPartners2 = AppPreferences.instance.getJsonMap("removedPartners");
							removedPartners2.remove(firstPartnerServer);
							AppPreferences.instance.putJsonMap(removedPartners2, "removedPartners");
							AppPreferences.instance.putJsonMap(partnersData, "partnersData");
						}

						AppPreferences.instance.setFirstDownloadPartner(firstPartnerServer);
						AppPreferences.instance.setSecondDownloadPartner(responseHolder.getHotelId());
						String fontColorHex = responseHolder.getFirstHotelGalleryFontColor();
						// Colors are stored only when the server sends them, so earlier values
						// stay otherwise.
						if (fontColorHex != null) {
							AppPreferences.instance.setFirstDownloadPartnerFontColor(fontColorHex);
						}
						String bgColorHex = responseHolder.getFirstHotelGradientBGColor();
						if (bgColorHex != null) {
							AppPreferences.instance.setFirstDownloadPartnerBgColor(bgColorHex);
						}
					}
				}
				else {
					// hotelId == firstPartnerServer
					AppPreferences.instance.setFirstDownloadPartner(responseHolder.getHotelId());
				}
			}
			else {
				// firstPartner неполноценный изначально ...
				if (responseHolder.getHotelId() == null || responseHolder.getHotelId().isEmpty()) {
					AppPreferences.instance.setFirstDownloadPartner("noFDPForever");
				}
				else {
					// With incomplete first-hotel info, the scanned hotel becomes first download
					// partner only when partnersData was empty before this scan and no destination
					// id was stored. For example, a second hotel scanned later gets noFDPForever.
					if (!isFirstRecive && (destinationIdFroCheck == null)) {
						AppPreferences.instance.setFirstDownloadPartner(responseHolder.getHotelId());
					}
					else {
						AppPreferences.instance.setFirstDownloadPartner("noFDPForever");
					}

				}
			}

		}

		// The download base path is built from the hotel id and ends with a slash.
		AppPreferences.instance.setObbUriPath("http://tour-server.example/static/mtg/output/" + "/" + responseHolder.getHotelId() + "/");
		AppData.getInstance().setWasContainerUpdated(false);
		if (AppData.getInstance().getContainer() != null) {
			AppData.getInstance().getContainer().hotelInfo = null;
		}
		// getLooper waits for the started thread's looper, so start() must come first.
		// LoadDataRunnable receives its own thread and the argument 2.
		HandlerThread handlerThread = new HandlerThread(generateRandomName());	
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		Handler handler = new Handler(looper);
		LoadDataRunnable loadDataRunnable = new LoadDataRunnable(handlerThread, 2);
		handler.post(loadDataRunnable);

		FirebaseService.partnerContextState.set(1);
		FirebaseService.requestPartnerContextValues();
		// Records when this container fill was started.
		AppPreferences.instance.setLastTimeStartFillAppContainerValue(System.currentTimeMillis());
		// The entry screen gets startGetFullCouchJson and hotelContentAutoStart as true.
		// finishAffinity closes the activities below in this task, so back from the entry screen
		// does not return to the scan flow.
		Intent intent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("startGetFullCouchJson", true);
		bundle.putBoolean("hotelContentAutoStart", true);
		intent.putExtras(bundle);
		finishAffinity();
		startActivity(intent);
		finish();
	}

}
