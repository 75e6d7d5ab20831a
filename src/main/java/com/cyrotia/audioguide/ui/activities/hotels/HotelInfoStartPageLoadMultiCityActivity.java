/*
 * Loading screen that works out which city, and optionally which hotel, to open, then hands over
 * to HotelInfoHotelAndCityEnterActivity. onCreate takes one of three routes: it opens a city
 * straight from the "citiesData" preference cache, registers an anonymous user first, or asks the
 * server to validate the destination through ValidateConfirmationTask. A language change also
 * starts a city-list request through CitiesRequestCallable. Each task is started with a task ID,
 * and onPostExecute dispatches on that ID. The handlers rewrite the "@@"-joined city and partner
 * entries in AppPreferences and end by replacing the whole task with the enter screen, usually
 * after starting a container fill on a one-shot HandlerThread. A rejected response, or a missing
 * network when no usable cache exists, shows a toast and goes back.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.download.DMDownloadManager;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.mtg.model.hotel.ConfirmDataForm;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.trncic.library.DottedProgressBar;

import app.prefs.AppPreferences;
import app.settings.AppState;
import ads.AdvertisementManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;

public class HotelInfoStartPageLoadMultiCityActivity extends TaskHostActivity {
	
	/**
	 * Drops the in-memory city state held by AppData and resets ads; with fullyRestart it first
	 * resets all of AppPreferences. It differs from the inline reset blocks in onPostExecute and
	 * handleCityWithHotel: it also clears the node filters, the map filter, the last-call time and
	 * the selected route, but it leaves the container-updated flag alone. openCity and the G_C and
	 * G_C_N_L paths therefore set that flag to false themselves. Only G_C passes true; openCity,
	 * G_C_N_L and handleHotelLanguageChange keep the stored preferences.
	 */
	public static void clearAppData(boolean fullyRestart) {
		if (fullyRestart) {
			AppPreferences.instance.reset();
		}
		AppData.getInstance().setContainer(null);
		AppData.getInstance().setDestination(null);
		AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
		AppData.getInstance().setMapOfNodeFilters(null);
		AppData.getInstance().setMapFilter(null);
		AppData.getInstance().clearAppDataUpdateHandler();
		AppData.getInstance().stopAppDataUpdate();
		
		AppData.getInstance().setTimeOfLastCall(0);
		AppData.getInstance().setTimeOfLastCheckOfDbTimestamp(0);		
		AppData.getInstance().setTimeOfLastCycle(0);
		
		AppData.getInstance().setSelectedRouteId(0);
		AppData.getInstance().setCurrentSubdestinationId(null);
		
		AppPreferences.instance.setLastPageIdValue(null);
		
		AdvertisementManager.reset();
	}
	
	
	/**
	 * Zero base value that each navigation path ORs with FLAG_ACTIVITY_NEW_TASK and
	 * FLAG_ACTIVITY_CLEAR_TASK before the flags are applied to its intent.
	 */
	public static final int DEFAULT_FLAGS = 0;

	/** Set when the stored city data was dropped and the city list must be fetched again. */
	public static boolean citiesReloadNeeded;

	public static void setCitiesReloadNeeded(boolean value) {
		citiesReloadNeeded = value;
	}
	/**
	 * City id from the launching intent's "cityId" extra; it is null when the intent has no
	 * extras. The path without a language change uses it as the destination to open or validate.
	 */
	public String cityId;
	public String hotelId;
	/**
	 * Holds the requested city id while the anonymous registration (R_A) runs, so the G_C
	 * validation started from its result targets the same city.
	 */
	public String pendingDestinationId;
	/**
	 * Both flags come from the launching intent and are passed unchanged to
	 * HotelInfoHotelAndCityEnterActivity; showCityInUpperContainer is only put as an extra when it
	 * is true.
	 */
	public boolean autoReturnToCitiesList;
	public boolean showCityInUpperContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		showMenuButton = false;
		hasSearch = false;
		showHomeButton = false;
		// Read before any layout is set. In landscape the splash image below is sized from
		// displayMetrics.heightPixels instead of widthPixels.
		int defaultOrientation = getResources().getConfiguration().orientation;

	    City city = null;
	    String newLang = null;
	    // Extras are optional. Without them city and newLang stay null, the title falls back to
	    // the stored real destination name, and the path without a language change runs with a
	    // null cityId.
	    Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cityId = extras.getString("cityId");
			city = AppData.getInstance().getCityInfoById(cityId);
			newLang = extras.getString("newLang", null);
			autoReturnToCitiesList = extras.getBoolean("autoReturnToCitiesList", false);
			showCityInUpperContainer = extras.getBoolean("showCityInUpperContainer", false);
		}
	    
	    String textToShow = null;
	    if (city != null) {
    		textToShow = city.getName();
	    }
	    else {
    		textToShow = AppPreferences.instance.getRealDestinationName();
	    }
		
    	// Stored hotel id, sent with the language-change confirmation below; it may be null.
    	hotelId = AppPreferences.instance.getHotelId();
		
		setContentView(R.layout.activity_hotel_info_start_page_second);

		try {
			// make the splashImage a percentage of the screen size
			ImageView imgV = (ImageView) this.findViewById(R.id.splashImage);
			
			// The image width is 30, 40 or 50 percent of the chosen screen dimension for size
			// class 2, 1 or any other, and the height is 1.42 times that width. Example: class 1
			// and 1080 px give 432 px wide and (int)(0.4 × 1080 × 1.42) = 613 px tall. Any
			// exception here is caught and ignored, so the layout keeps its own size.
			int sizeCategory = AGActionBarActivity.screenSizeClass;
			float proc = sizeCategory == 2 ? 0.3f : sizeCategory == 1 ? 0.4f : 0.5f;

			int screenWidth = AGActionBarActivity.displayMetrics.widthPixels;
			if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE) screenWidth = AGActionBarActivity.displayMetrics.heightPixels;
			imgV.getLayoutParams().width = (int) (proc * screenWidth);
			imgV.getLayoutParams().height = (int) (proc * screenWidth * 1.42f);
		}
		catch (Exception e) { }
		
		// Screen width in density-independent pixels drives the text layout below. Example: 1080
		// px at density 2.75 is about 392 dp, which shows the full "searching : name" text at the
		// default size. Below 340 dp only the name, or nothing, is shown. From 500 dp the
		// container gets a 20 dp bottom padding and 24sp text, and from 800 dp the later
		// setTextSize raises the text to 36sp.
		float dpiWidth = ((float) AGActionBarActivity.displayMetrics.widthPixels / AGActionBarActivity.displayMetrics.density);

		TextView tv = (TextView) findViewById(R.id.textView);		    
	    tv.setVisibility(View.GONE);
	    
    	LinearLayout ll = (LinearLayout) findViewById(R.id.multi_use_LL);
    	ll.setVisibility(View.VISIBLE);
    	
    	if ((int)dpiWidth >= 500) {
    		ll.setPadding(0, 0, 0, (int)(20*AGActionBarActivity.displayMetrics.density));
    	}

    	tv = (TextView) findViewById(R.id.multi_use_tv_1);
	    // A language change takes priority over the city title. getDisplayLanguage(loc) names the
	    // language in that same language, so "de" shows "Deutsch" after the change_language label.
	    if (newLang != null) {
	    	Locale loc = new Locale(newLang);
	    	String dispLang = loc.getDisplayLanguage(loc);
	    	textToShow = getResources().getString(R.string.change_language)+" : "+dispLang;
			tv.setText(textToShow);
	    }
	    else if (textToShow != null && !textToShow.isEmpty()) {
			tv.setText(getResources().getString(R.string.searching)+" : "+textToShow);
			if ((int)dpiWidth < 340) {
				tv.setText(textToShow);
    		}   
	    }
	    else {
			tv.setText(getResources().getString(R.string.searching));
			if ((int)dpiWidth < 340) {
    			tv.setText("");
    		}   
	    }
    	if ((int)dpiWidth >= 500) {
    		tv.setTextSize(24f);
    	}
    	if ((int)dpiWidth >= 800) {
    		tv.setTextSize(36f);
    	}
    	
    	DottedProgressBar dp = (DottedProgressBar) findViewById(R.id.progress);
    	dp.startProgress();
    	
    	// Language-change path: the current destination is re-confirmed in newLang under task ID
    	// N_L. confirmState is 1 only when the stored hotel city id equals the destination and 0
    	// otherwise, the same rule the R_A handler applies.
    	if (newLang != null) {
    		String cityIdToUse = AppPreferences.instance.getDestinationIdOrEmpty();
    		
			ConfirmDataForm confirmData = new ConfirmDataForm();
			confirmData.setLanguage(newLang);
			confirmData.setDestinationId(cityIdToUse);
			confirmData.setHotelId(hotelId);
			if (AppPreferences.instance.getHotelCityId() != null && AppPreferences.instance.getHotelCityId().equals(cityIdToUse)) confirmData.setConfirmState(1);
			else confirmData.setConfirmState(0);
			
			startTask(new ValidateConfirmationTask(), confirmData, "N_L");
			
			// Builds the JSON request body by hand from the keys of the "scannedCities" preference
			// map. Example: keys A and B give {"withDestinationIds": ["A","B"],
			// "getActive":"true"}, and an empty map gives an empty id array. The counter i only
			// decides whether a comma comes before the next id.
			StringBuilder idString = new StringBuilder();
			int i = 0;				
			idString.append("{\"withDestinationIds\": [");
			Set<String> scannedCitiesKeySet = AppPreferences.instance.getJsonMap("scannedCities").keySet();
			for (String k : scannedCitiesKeySet) {
				if (i > 0) idString.append(",");
				idString.append("\"").append(k).append("\"");
				i++;
			}
			idString.append("], \"getActive\":\"true\"}");
			
			// The city request runs on the RxJava io scheduler, and its result is delivered on the
			// Android main thread to HotelTextUtils. This file sets no order between it and the
			// N_L validation started above.
			CitiesRequestCallable call = new CitiesRequestCallable(newLang, idString);			
			Observable.fromCallable(call)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new HotelTextUtils(this));
		}
		else {
			// Normal path: a user with no stored token or user id must first register anonymously
			// (R_A), and the R_A result then starts the G_C validation for pendingDestinationId.
			// When isMobileDataConnected is false, or getAndroidId returns null, no request is
			// made.
			final String cityIdToUse = cityId;
		    try {
				pendingDestinationId = cityIdToUse;
				if (HotelInfoPreferences.getToken().isEmpty() || HotelInfoPreferences.getUserId().isEmpty()) {
					if (AppState.isMobileDataConnected()) {
						String deviceId = getAndroidId();
						if (deviceId != null) {
							DeviceForm devForm = new DeviceForm(deviceId);					
							startTask(new RegisterAnonymTask(), devForm, "R_A");
						}
						else {
							AGActionBarActivity.showToast(getString(R.string.something_went_wrong));
						}
					}
					else {
						AGActionBarActivity.showToast(getString(R.string.network_unavailable));
						onBackPressed();
					}
				}
				else {
					// cached city data exists but was stored for another app language
			    	boolean differentLang = false;
	
					// cached city data matches the current app language
			    	boolean goWithCachedCity = false;
					
					// Cached city entries are stored as
					// name@@language@@password@@image@@stayId@@appLanguage. Only an entry that
					// splits into exactly six parts is used: its first five fields are written
					// back into the current destination preferences, and the sixth is compared
					// with the app language. Example: "N@@de@@p@@i.png@@7@@en" sets
					// goWithCachedCity when the app language is en and sets differentLang when it
					// is fr. String.split drops trailing empty fields, so an entry whose last
					// field is empty gives fewer than six parts and counts as no cache.
					String cityMapData = AppPreferences.instance.getJsonMap("citiesData").get(cityIdToUse);
					if (cityMapData != null) {
						try {
							String[] arr = cityMapData.split("@@");
							if (arr.length == 6) {
								AppPreferences.instance.setRealDestinationName(arr[0]);
								AppPreferences.instance.setDestinationLanguage(arr[1]);
								AppPreferences.instance.setDestinationPassword(arr[2]);
								AppPreferences.instance.setDestinationImage(arr[3]);
								AppPreferences.instance.setStayId(arr[4]);
		
								if (arr[5].equals(AppPreferences.instance.getCurrentLanguage())) goWithCachedCity = true;
								else differentLang = true;
							}
						}
						catch (Exception e) {
							Logger2.error("HotelInfoStartPageLoadMultiCityActivity", "Exception!!!", e);
						}
					}
	
					// With a matching cache the city opens at once. Otherwise, when connected, the
					// city is validated as G_C (no usable cache) or as G_C_N_L (cache in another
					// language). Offline, a cache in another language is still opened as it is,
					// and with no usable cache the screen shows a toast and goes back.
					if (goWithCachedCity) {
						openCity(cityIdToUse);
					}
					else {
						boolean mobileDataConnected = AppState.isMobileDataConnected();							
						if (mobileDataConnected) {
							ConfirmDataForm confirmData = new ConfirmDataForm();
							confirmData.setLanguage(AppPreferences.instance.getCurrentLanguage());
							confirmData.setDestinationId(cityIdToUse);
							confirmData.setConfirmState(0);
							
							if (!differentLang) startTask(new ValidateConfirmationTask(), confirmData, "G_C");
							else startTask(new ValidateConfirmationTask(), confirmData, "G_C_N_L");
						}
						else {
							if (differentLang) {
								openCity(cityIdToUse);
							}
							else {
								AGActionBarActivity.showToast(getString(R.string.network_unavailable));
								onBackPressed();
							}
						}
					}
				}
		    } 
		    catch (Exception e) {
				Logger2.error("HotelInfoStartPageLoadMultiCityActivity", "error load travel purpose", e);
		    }
		}
	}
	
	
	@Override
	public void onPostExecute(Object result, String taskID) {
		ResponseHolder resHolder = (ResponseHolder) result;
		if (resHolder != null && resHolder.getResponseCode() == null && resHolder.getResponse() != null) {
			if (taskID.equals("G_L")) {
				QRResponseDataHolder qrDH = (QRResponseDataHolder)resHolder.getResponse();		
				handleHotelLanguageChange(qrDH);
			}
			else if (taskID.equals("N_L")) {
				QRResponseDataHolder qrDH = (QRResponseDataHolder)resHolder.getResponse();		
				
				if (qrDH != null) {
					// The two flags have opposite senses: updateHotelStartpageMapLanguage stays 1
					// when the destination language changed, while updateHotelStartpageLanguage
					// drops to 0 when the hotel language changed. Both comparisons read the stored
					// languages before anything below overwrites them. Example: a response with no
					// destination language falls back to the stored one, compares equal and sets
					// the map flag to 0.
					int updateHotelStartpageLanguage = 1; 
					int updateHotelStartpageMapLanguage = 1; 
					
					String destinationLanguage = AppPreferences.instance.getDestinationLanguage();
					String hotelLanguage = AppPreferences.instance.getHotelLanguage();
					if (qrDH.getDestinationLanguage() != null) destinationLanguage = qrDH.getDestinationLanguage().toString();
					if (qrDH.getHotelLanguage() != null) hotelLanguage = qrDH.getHotelLanguage().toString();
					String currentLocationLanguage = AppPreferences.instance.getDestinationLanguage();
					String currentHotelLanguage = AppPreferences.instance.getHotelLanguage();
					
					// destination language check
					if (currentLocationLanguage.equals(destinationLanguage)) updateHotelStartpageMapLanguage = 0;	 
					
					// hotel language check
					if (AppPreferences.instance.hasHotelId() && qrDH.getHotelId() != null && !qrDH.getHotelId().isEmpty() && !currentHotelLanguage.equals(hotelLanguage)) updateHotelStartpageLanguage = 0;					
					
					// destination check
					String currentDest = AppPreferences.instance.getDestinationIdOrEmpty();
					Map<String, String> citiesData = AppPreferences.instance.getJsonMap("citiesData");	
					
					boolean failedUpdate = false;
	
					// the city language changes: reset the cached city state
					if (updateHotelStartpageMapLanguage != 0) {
						Map<String, String> citiesViewModeUI = AppPreferences.instance.getJsonMap("citiesViewMode");
						if (citiesViewModeUI.get(currentDest) != null) {
							String vU = citiesViewModeUI.get(currentDest);
							
							if (!vU.equals("online")) {
								citiesViewModeUI.put(currentDest, "0");
								AppPreferences.instance.putJsonMap(citiesViewModeUI, "citiesViewMode");
							}
						}
						
						try {
							AppPreferences.instance.setRealDestinationName(qrDH.getDestinationName());
							AppPreferences.instance.setDestinationLanguage(destinationLanguage);
							AppPreferences.instance.setDestinationPassword(qrDH.getDestinationPassword());					
							AppPreferences.instance.setDestinationImage(qrDH.getDestinationImage());
							AppPreferences.instance.setStayId(qrDH.getUserStayId());
								
							// Same six-field format as the cache that onCreate reads, ending with
							// the current app language.
							String destValue = qrDH.getDestinationName()+"@@"+destinationLanguage+"@@"+qrDH.getDestinationPassword()+"@@"+qrDH.getDestinationImage()+"@@"+qrDH.getUserStayId()+"@@"+AppPreferences.instance.getCurrentLanguage();
							citiesData.put(qrDH.getDestinationId(), destValue);
							AppPreferences.instance.putJsonMap(citiesData, "citiesData");
												
							Timer tF = AppData.getInstance().getCheckDlsTimerForMap2().get(currentDest);
							if (tF != null) {
				        		tF.cancel();
								AppData.getInstance().getCheckDlsTimerForMap2().remove(currentDest);
				        	}
							Timer tF2 = AppData.getInstance().getCheckDlsTimer2().get(currentDest);
							if (tF2 != null) {
				        		tF2.cancel();
								AppData.getInstance().getCheckDlsTimer2().remove(currentDest);
				        	}
							AppData.getInstance().getCitiesTotalPercents().remove(currentDest);
							AppData.getInstance().isInterruptLoading.put(currentDest, Boolean.TRUE);
						}
						catch (Exception e) {
							Logger2.error("HotelInfoStartPageLoadMultiCityActivity", "Exception!", e);
							failedUpdate = true;
						}
					}
					else {
						// Destination language unchanged: only the cities entry is rewritten. Its
						// last field now holds the current app language, so the next onCreate can
						// open the city from cache.
						String destValue = qrDH.getDestinationName()+"@@"+destinationLanguage+"@@"+qrDH.getDestinationPassword()+"@@"+qrDH.getDestinationImage()+"@@"+qrDH.getUserStayId()+"@@"+AppPreferences.instance.getCurrentLanguage();
						citiesData.put(qrDH.getDestinationId(), destValue);
						AppPreferences.instance.putJsonMap(citiesData, "citiesData");
					}
					
					Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");	
					
					// Hotel language changed: the hotel preferences and the partner entry are
					// rewritten. Partner entries have nine "@@" fields, and the values at index 4
					// and 5 (timestamp and city id) are copied from the stored entry. A hotel with
					// no stored partner entry, or with fewer than six fields, throws here and sets
					// failedUpdate.
					if (qrDH.getHotelId() != null && !qrDH.getHotelId().isEmpty() && updateHotelStartpageLanguage == 0) {
						try {
							AppPreferences.instance.setHotelLanguage(hotelLanguage);
							AppPreferences.instance.setHotelPassword(qrDH.getHotelPassword());	
							AppPreferences.instance.setHotelName(qrDH.getHotelName());
							AppPreferences.instance.setHotelImage(qrDH.getHotelImage());
	
							String partnerValue = partnersData.get(qrDH.getHotelId());
							String[] inis = partnerValue.split("@@");
							String phValue = qrDH.getHotelName()+"@@"+
											 hotelLanguage+"@@"+
											 qrDH.getHotelPassword()+"@@"+
											 qrDH.getHotelImage()+"@@"+
											 inis[4]+"@@"+
											 inis[5]+"@@"+
											 AppPreferences.instance.getCurrentLanguage()+"@@"+
											 qrDH.getHotelStartpageViewType()+"@@"+
											 qrDH.getHotelStartpageImageSize();
							partnersData.put(qrDH.getHotelId(), phValue);
							
					    	Map<String, String> hotelsRemoved = AppPreferences.instance.getJsonMap("removedPartners");
							hotelsRemoved.remove(qrDH.getHotelId());
							AppPreferences.instance.putJsonMap(hotelsRemoved, "removedPartners");
																	
							AppPreferences.instance.putJsonMap(partnersData, "partnersData");		
	
							Timer t = AppData.getInstance().getCheckDlsTimerForHotel2().get(qrDH.getHotelId());
							if (t != null) {
				        		t.cancel();
								AppData.getInstance().getCheckDlsTimerForHotel2().remove(qrDH.getHotelId());
				        	}
						}
						catch (Exception e) {
							Logger2.error("HotelInfoStartPageLoadMultiCityActivity", "Exception!", e);
							failedUpdate = true;
						}
					}
					else if (qrDH.getHotelId() != null && !qrDH.getHotelId().isEmpty()) {
						try {
							String partnerValue = partnersData.get(qrDH.getHotelId());
							String[] inis = partnerValue.split("@@");
							String phValue = qrDH.getHotelName()+"@@"+
											 qrDH.getHotelLanguage().toString()+"@@"+
											 qrDH.getHotelPassword()+"@@"+
											 qrDH.getHotelImage()+"@@"+
											 inis[4]+"@@"+
											 inis[5]+"@@"+
											 AppPreferences.instance.getCurrentLanguage()+"@@"+
											 qrDH.getHotelStartpageViewType()+"@@"+
											 qrDH.getHotelStartpageImageSize();
							partnersData.put(qrDH.getHotelId(), phValue);
							
					    	Map<String, String> hotelsRemoved = AppPreferences.instance.getJsonMap("removedPartners");
							hotelsRemoved.remove(qrDH.getHotelId());
							AppPreferences.instance.putJsonMap(hotelsRemoved, "removedPartners");
																	
							AppPreferences.instance.putJsonMap(partnersData, "partnersData");
						}
						catch (Exception e) {
							Logger2.error("HotelInfoStartPageLoadMultiCityActivity", "Exception!", e);
							failedUpdate = true;
						}
					}
										
					// The in-memory reset and AppDataFillTask run only when a language changed.
					// Otherwise the existing container is kept and only the enter screen is
					// reopened.
					if (!failedUpdate) {
						if (updateHotelStartpageMapLanguage != 0 || updateHotelStartpageLanguage == 0) {
							AppData.getInstance().setContainer(null);
							AppData.getInstance().setDestination(null);
							AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
							AppData.getInstance().clearAppDataUpdateHandler();
							AppData.getInstance().stopAppDataUpdate();
							AppData.getInstance().setWasContainerUpdated(false);
							AppData.getInstance().setTimeOfLastCheckOfDbTimestamp(0);		
							AppData.getInstance().setTimeOfLastCycle(0);
							AppPreferences.instance.setLastPageIdValue(null);
							AppData.getInstance().setCurrentSubdestinationId(null);
							
							AdvertisementManager.reset();					
							
							AppDataFillTask task = new AppDataFillTask(this);
							String threadName = randomThreadName();
					        // One-shot worker thread: the task is posted first and quitSafely is
					        // called right after. The looper still handles the task already queued
					        // and then ends, so the thread exits without any later cleanup step.
					        HandlerThread thread = new HandlerThread(threadName);
					        
					        thread.start();
					        Handler localHandler = new Handler(thread.getLooper());
					        localHandler.post(task);
					        thread.quitSafely();
						}
						
						// Stamped on every path that opens the enter screen, even when no fill was
						// started here.
						AppPreferences.instance.setLastTimeStartFillAppContainerValue(System.currentTimeMillis());
						
						Intent i = new Intent(AGApplication.appContext, HotelInfoHotelAndCityEnterActivity.class);
						int flags = DEFAULT_FLAGS;
						// NEW_TASK together with CLEAR_TASK removes every activity of the target
						// task, so the enter screen becomes its root and back does not return to
						// this loading screen. finish and a zero transition follow so the swap
						// shows no animation.
						flags = flags | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
						i.addFlags(flags);
						
						i.putExtra("startGetFullCouchJson", true);
						i.putExtra("autoReturnToCitiesList", autoReturnToCitiesList);
						if (showCityInUpperContainer) i.putExtra("showCityInUpperContainer", true);
						
						// When the hotel language changed, an existing "hotelsLoad" entry for the
						// hotel is reset to "0"; hotels not in the map are not added.
						if (qrDH.getHotelId() != null && !qrDH.getHotelId().isEmpty() && updateHotelStartpageLanguage == 0) {
							Map<String, String> hotelsLoad = AppPreferences.instance.getJsonMap("hotelsLoad");
							if (hotelsLoad.get(qrDH.getHotelId()) != null) {
								hotelsLoad.put(qrDH.getHotelId(), "0");
								AppPreferences.instance.putJsonMap(hotelsLoad, "hotelsLoad");
							}				    		
						}
							
						startActivity(i);
						finish();			
				        overridePendingTransition(0, 0);
					}
				}
			}
			else if (taskID.equals("G_C_H_N_L")) {
				QRResponseDataHolder qrDH = (QRResponseDataHolder)resHolder.getResponse();
				
				handleCityWithHotel(qrDH);
			}
			else if (taskID.equals("R_A")) {
				// Registration result: the token and user id are stored before the G_C request
				// starts, because ValidateConfirmationTask reads the token when it runs. If
				// enqueuing the user-messages worker fails, the failure is caught and the flow
				// goes on.
				TokenHolder tokenHolder = (TokenHolder)resHolder.getResponse();		
				HotelInfoPreferences.storeToken(tokenHolder.getToken());
				HotelInfoPreferences.storeUserId(tokenHolder.getUserId());
				
				try {
			        FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);						
				} 
				catch (Exception ev) {
					String message = ev.toString();
				}
				
				ConfirmDataForm confirmData = new ConfirmDataForm();
				confirmData.setLanguage(AppPreferences.instance.getCurrentLanguage());
				confirmData.setDestinationId(pendingDestinationId);
				if (AppPreferences.instance.getHotelCityId() != null && AppPreferences.instance.getHotelCityId().equals(pendingDestinationId)) confirmData.setConfirmState(1); 
				else confirmData.setConfirmState(0);
						
				startTask(new ValidateConfirmationTask(), confirmData, "G_C");
			}
			else if (taskID.equals("G_C")) {
				QRResponseDataHolder qrDH = (QRResponseDataHolder)resHolder.getResponse();
										
				// Fresh city confirmation: the full preference reset runs first, so every value
				// written below, including the cities entry and the destination fields, goes onto
				// the reset preferences.
				clearAppData(true);
				
				// city entry: name@@language@@password@@image@@stayId@@appLanguage
				String destValue = qrDH.getDestinationName()+"@@"+qrDH.getDestinationLanguage().toString()+"@@"+qrDH.getDestinationPassword()+"@@"+qrDH.getDestinationImage()+"@@"+qrDH.getUserStayId()+"@@"+AppPreferences.instance.getCurrentLanguage();
				Map<String, String> citiesData = AppPreferences.instance.getJsonMap("citiesData");
				citiesData.put(qrDH.getDestinationId(), destValue);
				AppPreferences.instance.putJsonMap(citiesData, "citiesData");
				
				// open city
				AppPreferences.instance.setDestinationId(qrDH.getDestinationId());
				
				AppData.cachingFinished = false;
				AppData.clearFilter();
				
				AppPreferences.instance.setRealDestinationName(qrDH.getDestinationName());
				AppPreferences.instance.setDestinationLanguage(qrDH.getDestinationLanguage().toString());
				AppPreferences.instance.setDestinationPassword(qrDH.getDestinationPassword());
				AppPreferences.instance.setDestinationImage(qrDH.getDestinationImage());						
				AppPreferences.instance.setStayId(qrDH.getUserStayId());
			
				AGActionBarActivity.updatePartnersData(qrDH);
				
				// First-download-partner handling, repeated in G_C_N_L and handleCityWithHotel. A
				// complete first hotel (id, name, logo, language and city id all non-empty) is
				// added to partnersData only if it has no entry yet, with a fresh timestamp at
				// index 4, and it becomes the first download partner along with its optional
				// colours. An empty first hotel id replaces a stored value other than
				// "noFDPForever" with that marker. After the last check, the stored value stays
				// null only when a hotel id is stored.
				String firstHotelId = qrDH.getFirstHotelId();
				String firstHotelName = qrDH.getFirstHotelName();
				String firstHotelLogo = qrDH.getFirstHotelImage();
				String firstHotelCityId = qrDH.getFirstHotelDestinationId();
				String firstHotelLanguage = qrDH.getFirstHotelLanguage();
				String firstHotelStartpageViewType = qrDH.getFirstHotelStartpageViewType();
				String firstHotelStartpageImageSize = qrDH.getFirstHotelStartpageImageSize();
				
				if (firstHotelId != null && !firstHotelId.isEmpty() && 
					firstHotelName != null && !firstHotelName.isEmpty() &&
					firstHotelLogo != null && !firstHotelLogo.isEmpty() &&
					firstHotelLanguage != null && !firstHotelLanguage.isEmpty() &&
					firstHotelCityId != null && !firstHotelCityId.isEmpty()
					) {
					Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");
					if (partnersData.get(firstHotelId) == null) { 
						partnersData.put(firstHotelId, firstHotelName+"@@"+
													   firstHotelLanguage+"@@"+
													   "0123456789"+"@@"+
													   firstHotelLogo+"@@"+
													   System.currentTimeMillis()+"@@"+
													   firstHotelCityId+"@@"+
													   AppPreferences.instance.getCurrentLanguage()+"@@"+
													   firstHotelStartpageViewType+"@@"+
													   firstHotelStartpageImageSize);

				    	Map<String, String> hotelsRemoved = AppPreferences.instance.getJsonMap("removedPartners");
						hotelsRemoved.remove(firstHotelId);
						AppPreferences.instance.putJsonMap(hotelsRemoved, "removedPartners");
						
						AppPreferences.instance.putJsonMap(partnersData, "partnersData");
					}

					AppPreferences.instance.setFirstDownloadPartner(firstHotelId);	
					
					String firstHotelGalleryFontColor = qrDH.getFirstHotelGalleryFontColor();
					if (firstHotelGalleryFontColor != null) AppPreferences.instance.setFirstDownloadPartnerFontColor(firstHotelGalleryFontColor);
					
					String firstHotelGradientBGColor = qrDH.getFirstHotelGradientBGColor();
					if (firstHotelGradientBGColor != null) AppPreferences.instance.setFirstDownloadPartnerBgColor(firstHotelGradientBGColor);
				}
				else if (AppPreferences.instance.getFirstDownloadPartner() != null && !AppPreferences.instance.getFirstDownloadPartner().equals("noFDPForever") && (firstHotelId == null || firstHotelId.isEmpty())){
					AppPreferences.instance.setFirstDownloadPartner("noFDPForever");
				}
				
				if (AppPreferences.instance.getFirstDownloadPartner() == null && AppPreferences.instance.getHotelId() == null) AppPreferences.instance.setFirstDownloadPartner("noFDPForever");
				
				AppData.getInstance().setWasContainerUpdated(false);
				
				// ContainerLoadRunnable runs on its own one-shot HandlerThread, the same way as
				// the fill in the N_L path.
				ContainerLoadRunnable containerLoadRunnable = new ContainerLoadRunnable(this);
				
				String threadName = randomThreadName();
		        HandlerThread thread = new HandlerThread(threadName);
		        
		        thread.start();
		        Handler localHandler = new Handler(thread.getLooper());
		        localHandler.post(containerLoadRunnable);
		        thread.quitSafely();
						
				AppPreferences.instance.setLastTimeStartFillAppContainerValue(System.currentTimeMillis());
				
				Intent i = new Intent(AGApplication.appContext, HotelInfoHotelAndCityEnterActivity.class);
				int flags = DEFAULT_FLAGS;
				flags = flags | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
				i.addFlags(flags);
				
				i.putExtra("startGetFullCouchJson", true);
				i.putExtra("autoReturnToCitiesList", autoReturnToCitiesList);
				if (showCityInUpperContainer) i.putExtra("showCityInUpperContainer", true);
					
				startActivity(i);
				finish();			
		        overridePendingTransition(0, 0);
			}
			else if (taskID.equals("G_C_N_L")) { // stores the data of the city in the new language and reloads it
				QRResponseDataHolder qrDH = (QRResponseDataHolder)resHolder.getResponse();
				
				// The new destination language falls back to the stored one when the response has
				// none. differentLang has to be computed here, before setDestinationLanguage below
				// overwrites the stored value; computed after that call it would always compare
				// equal.
				String destinationLanguage = qrDH.getDestinationLanguage() != null ? qrDH.getDestinationLanguage().toString() : AppPreferences.instance.getDestinationLanguage();
				
				boolean differentLang = !AppPreferences.instance.getDestinationLanguage().equals(destinationLanguage);
				
				String cityIdToUse = qrDH.getDestinationId();
												
				String destValue = qrDH.getDestinationName()+"@@"+destinationLanguage+"@@"+qrDH.getDestinationPassword()+"@@"+qrDH.getDestinationImage()+"@@"+qrDH.getUserStayId()+"@@"+AppPreferences.instance.getCurrentLanguage();
				Map<String, String> citiesData = AppPreferences.instance.getJsonMap("citiesData");
				citiesData.put(cityIdToUse, destValue);
				AppPreferences.instance.putJsonMap(citiesData, "citiesData");						

				// open city 
				AppPreferences.instance.setDestinationId(cityIdToUse);
				
				AppData.cachingFinished = false;
				AppData.clearFilter();
				
				AppPreferences.instance.setRealDestinationName(qrDH.getDestinationName());
				AppPreferences.instance.setDestinationLanguage(destinationLanguage);
				AppPreferences.instance.setDestinationPassword(qrDH.getDestinationPassword());					
				AppPreferences.instance.setDestinationImage(qrDH.getDestinationImage());							
				AppPreferences.instance.setStayId(qrDH.getUserStayId());
				
				String firstHotelId = qrDH.getFirstHotelId();
				String firstHotelName = qrDH.getFirstHotelName();
				String firstHotelLogo = qrDH.getFirstHotelImage();
				String firstHotelCityId = qrDH.getFirstHotelDestinationId();
				String firstHotelLanguage = qrDH.getFirstHotelLanguage();
				String firstHotelStartpageViewType = qrDH.getFirstHotelStartpageViewType();
				String firstHotelStartpageImageSize = qrDH.getFirstHotelStartpageImageSize();
				
				AGActionBarActivity.updatePartnersData(qrDH);
				if (firstHotelId != null && !firstHotelId.isEmpty() && 
					firstHotelName != null && !firstHotelName.isEmpty() &&
					firstHotelLogo != null && !firstHotelLogo.isEmpty() &&
					firstHotelLanguage != null && !firstHotelLanguage.isEmpty() &&
					firstHotelCityId != null && !firstHotelCityId.isEmpty()
					) {
					Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");
					if (partnersData.get(firstHotelId) == null) { 
						partnersData.put(firstHotelId, firstHotelName+"@@"+
													   firstHotelLanguage+"@@"+
													   "0123456789"+"@@"+
													   firstHotelLogo+"@@"+
													   System.currentTimeMillis()+"@@"+
													   firstHotelCityId+"@@"+
													   AppPreferences.instance.getCurrentLanguage()+"@@"+
													   firstHotelStartpageViewType+"@@"+
													   firstHotelStartpageImageSize);

				    	Map<String, String> hotelsRemoved = AppPreferences.instance.getJsonMap("removedPartners");
						hotelsRemoved.remove(firstHotelId);
						AppPreferences.instance.putJsonMap(hotelsRemoved, "removedPartners");
						
						AppPreferences.instance.putJsonMap(partnersData, "partnersData");
					}
					
					AppPreferences.instance.setFirstDownloadPartner(firstHotelId);	
					
					String firstHotelGalleryFontColor = qrDH.getFirstHotelGalleryFontColor();
					if (firstHotelGalleryFontColor != null) AppPreferences.instance.setFirstDownloadPartnerFontColor(firstHotelGalleryFontColor);
					
					String firstHotelGradientBGColor = qrDH.getFirstHotelGradientBGColor();
					if (firstHotelGradientBGColor != null) AppPreferences.instance.setFirstDownloadPartnerBgColor(firstHotelGradientBGColor);
				}
				else if (AppPreferences.instance.getFirstDownloadPartner() != null && !AppPreferences.instance.getFirstDownloadPartner().equals("noFDPForever") && (firstHotelId == null || firstHotelId.isEmpty())) {
					AppPreferences.instance.setFirstDownloadPartner("noFDPForever");
				}
				
				if (AppPreferences.instance.getFirstDownloadPartner() == null && AppPreferences.instance.getHotelId() == null) AppPreferences.instance.setFirstDownloadPartner("noFDPForever");
				
				// cancel the timers for the city
				if (differentLang) {
					Map<String, String> citiesViewModeUI = AppPreferences.instance.getJsonMap("citiesViewMode");
					if (citiesViewModeUI.get(cityIdToUse) != null) {
						if (!citiesViewModeUI.get(cityIdToUse).equals("online")) {
							citiesViewModeUI.put(cityIdToUse, "0");
							
							AppPreferences.instance.putJsonMap(citiesViewModeUI, "citiesViewMode");
						}
					}
									
					Timer tF = AppData.getInstance().getCheckDlsTimerForMap2().get(cityIdToUse);
					if (tF != null) {
		        		tF.cancel();
						AppData.getInstance().getCheckDlsTimerForMap2().remove(cityIdToUse);
		        	}
					Timer tF2 = AppData.getInstance().getCheckDlsTimer2().get(cityIdToUse);
					if (tF2 != null) {
		        		tF2.cancel();
						AppData.getInstance().getCheckDlsTimer2().remove(cityIdToUse);
		        	}
					AppData.getInstance().getCitiesTotalPercents().remove(cityIdToUse);
					AppData.getInstance().isInterruptLoading.put(cityIdToUse, Boolean.TRUE);
				}
										
				clearAppData(false);
				AppData.getInstance().setWasContainerUpdated(false);
				
				// G_C_N_L uses ContainerReloadRunnable where G_C uses ContainerLoadRunnable; both
				// run on the same kind of one-shot HandlerThread.
				ContainerReloadRunnable reloadAfterLanguageRunnable = new ContainerReloadRunnable(this);
				
				String threadName = randomThreadName();
		        HandlerThread thread = new HandlerThread(threadName);
		        
		        thread.start();
		        Handler localHandler = new Handler(thread.getLooper());
		        localHandler.post(reloadAfterLanguageRunnable);
		        thread.quitSafely();
						
				AppPreferences.instance.setLastTimeStartFillAppContainerValue(System.currentTimeMillis());
				
				Intent i = new Intent(AGApplication.appContext, HotelInfoHotelAndCityEnterActivity.class);
				int flags = DEFAULT_FLAGS;
				flags = flags | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
				i.addFlags(flags);
				
				i.putExtra("startGetFullCouchJson", true);
				i.putExtra("autoReturnToCitiesList", autoReturnToCitiesList);
				if (showCityInUpperContainer) i.putExtra("showCityInUpperContainer", true);
					
				startActivity(i);
				finish();			
		        overridePendingTransition(0, 0);
			}
		}
		else {
			AGActionBarActivity.showToast(getString(R.string.wrong_response));
			onBackPressed();
		}
	}
	
	/**
	 * Opens a city from cached data: drops the loaded data, stores the destination id, starts the
	 * container fill and replaces the task with the enter screen.
	 */
	public final void openCity(String destinationId) {	
		AppData.getInstance().stopAppDataUpdate();   
		// Only the in-memory data is dropped, so the cached destination fields written in onCreate
		// are kept.
		clearAppData(false);
		
		AppPreferences.instance.setDestinationId(destinationId);
		
		AppData.cachingFinished = false;
		AppData.clearFilter();
		
		AppData.getInstance().setWasContainerUpdated(false);
		
		// The fill reads AppData's container when the runnable runs, not when it is created. It
		// passes false for both flags, while handleHotelLanguageChange and handleCityWithHotel
		// pass true as the first flag.
		Runnable mRunnable = new Runnable() {
		    @Override
		    public void run() {				    	
		    	JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), false, false);
		    }
		};

		String threadName = randomThreadName();
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();

        Handler localHandler = new Handler(thread.getLooper());
        localHandler.post(mRunnable);
        thread.quitSafely();
				
		AppPreferences.instance.setLastTimeStartFillAppContainerValue(System.currentTimeMillis());
		
		Intent i = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
		int flags = DEFAULT_FLAGS;
		flags = flags | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// setFlags replaces any flags already on the intent, unlike the addFlags used elsewhere.
		// finishAffinity also closes the activities below this one in its task before the enter
		// screen takes over.
		i.setFlags(flags);
		
		i.putExtra("startGetFullCouchJson", true);
		i.putExtra("autoReturnToCitiesList", autoReturnToCitiesList);
		if (showCityInUpperContainer) i.putExtra("showCityInUpperContainer", true);
		
		startActivity(i);
		finishAffinity();
		finish();			
        overridePendingTransition(0, 0);
	}
	
	
	/**
	 * Handles the G_L result. When the response hotel is the first or second download partner, it
	 * looks up that hotel's stored partner entry. If the language at index 1 differs from the
	 * response, it deletes the hotel's old-language databases and rewrites the entry. Whatever
	 * happens in that step, the in-memory data is then cleared, the container fill runs with its
	 * first flag true, and the enter screen replaces the task.
	 */
	public final void handleHotelLanguageChange(QRResponseDataHolder qrDH) {
		if (qrDH.getHotelId() != null && !qrDH.getHotelId().isEmpty()) {						
    		try {                

		    	Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");	    	
		    	
		    	String firstPartnerValue = "";
		    	String firstPartnerId = AppPreferences.instance.getFirstDownloadPartner();
		    	
		    	String secondPartnerValue = "";
		    	String secondPartnerId = AppPreferences.instance.preferences.getString("second_download_partner", null);
		    	
		        // Only the first or second download partner is looked up. When neither matches, or
		        // the map has no entry for it, the isEmpty, split or val[1] access throws, and the
		        // catch skips the hotel update; the reset and navigation below still run.
		        if (firstPartnerId != null && firstPartnerId.equals(qrDH.getHotelId())) {
		        	firstPartnerValue = partnersData.get(firstPartnerId);
		        }
		        else if (secondPartnerId != null && secondPartnerId.equals(qrDH.getHotelId())) {
		        	secondPartnerValue = partnersData.get(secondPartnerId);
		        }
		        
				String partnerValue = (firstPartnerValue.isEmpty()) ? secondPartnerValue : firstPartnerValue;			
				
				String[] val = partnerValue.split("@@");
	    		
				// Example: with a stored entry "H@@de@@..." for hotel 12 and a response language
				// of en, cleanSystemDM gets ["hotel_12_de"] with ".sqlite". The lite databases are
				// then removed, and the entry is rewritten with en while keeping the stored
				// timestamp and city id.
				if (!val[1].equals(qrDH.getHotelLanguage().toString())) {
					ArrayList<String> list = new ArrayList<String>();
					String hotelDestString = "hotel_"+qrDH.getHotelId()+"_"+val[1];
					list.add(hotelDestString);
					DMDownloadManager.getInstance().cleanSystemDM(list, ".sqlite");
		        			    
					JsonRequestHelper.removeLiteDbsForCityOrHotel(qrDH.getHotelId());
								
					String phValue = qrDH.getHotelName()+"@@"+
							 		 qrDH.getHotelLanguage().toString()+"@@"+
							 		 qrDH.getHotelPassword()+"@@"+
							 		 qrDH.getHotelImage()+"@@"+
							 		 val[4]+"@@"+
									 val[5]+"@@"+
									 AppPreferences.instance.getCurrentLanguage()+"@@"+
				 					 qrDH.getHotelStartpageViewType()+"@@"+
				 					 qrDH.getHotelStartpageImageSize();
					partnersData.put(qrDH.getHotelId(), phValue);
					
			    	Map<String, String> hotelsRemoved = AppPreferences.instance.getJsonMap("removedPartners");
					hotelsRemoved.remove(qrDH.getHotelId());
					AppPreferences.instance.putJsonMap(hotelsRemoved, "removedPartners");
						
					AppPreferences.instance.putJsonMap(partnersData, "partnersData");	
					
					Timer t = AppData.getInstance().getCheckDlsTimerForHotel2().get(qrDH.getHotelId());
					if (t != null) {
		        		t.cancel();
						AppData.getInstance().getCheckDlsTimerForHotel2().remove(qrDH.getHotelId());
		        	}
				}
			}				    
		    catch (Exception e) {
				Logger2.error("HotelInfoStartPageLoadMultiCityActivity", "Exception!", e);
			}
		}

		clearAppData(false);
		
		Runnable mRunnable = new Runnable() {
		    @Override
		    public void run() {				    	
		    	JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
		    }
		};

		String threadName = randomThreadName();
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();

        Handler localHandler = new Handler(thread.getLooper());
        localHandler.post(mRunnable);
        thread.quitSafely();
						
		AppPreferences.instance.setLastTimeStartFillAppContainerValue(System.currentTimeMillis());
		
		Intent i = new Intent(AGApplication.appContext, HotelInfoHotelAndCityEnterActivity.class);
		int flags = DEFAULT_FLAGS;
		flags = flags | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		i.addFlags(flags);
		
		i.putExtra("startGetFullCouchJson", true);
		i.putExtra("autoReturnToCitiesList", autoReturnToCitiesList);
		if (showCityInUpperContainer) i.putExtra("showCityInUpperContainer", true);
		
		startActivity(i);
		finish();			
        overridePendingTransition(0, 0);
	}
	
	/**
	 * Handles the G_C_H_N_L result. It opens the response's city and, when the response carries a
	 * hotel id, makes that hotel the stored hotel. The city and hotel updates share
	 * failedCityUpdate, and any failure returns before the reset and navigation, leaving this
	 * screen open. Unlike N_L, it resets the city's view mode and timers whether or not the
	 * language changed. The partner entry also gets a fresh timestamp and the hotel's city id
	 * instead of copying them.
	 */
	public final void handleCityWithHotel(QRResponseDataHolder qrDH) {
		
		if (qrDH == null) return;
		
		// Compared with the stored hotel language before setHotelLanguage overwrites it below. A
		// response with no hotel language counts as different, which later resets the hotel's
		// "hotelsLoad" entry.
		boolean sameHotelLanguage = false;
		if (qrDH.getHotelLanguage() != null && AppPreferences.instance.getHotelLanguage().equals(qrDH.getHotelLanguage().toString())) sameHotelLanguage = true;
		
		String cityIdToUse = qrDH.getDestinationId();
		
		String destinationLanguage = qrDH.getDestinationLanguage() != null ? qrDH.getDestinationLanguage().toString() : AppPreferences.instance.getDestinationLanguage(); 		
		
		// first - cities update
		Map<String, String> citiesData = AppPreferences.instance.getJsonMap("citiesData");
		
		boolean failedCityUpdate = false;
		
		Map<String, String> citiesViewModeUI = AppPreferences.instance.getJsonMap("citiesViewMode");
		if (citiesViewModeUI.get(cityIdToUse) != null) {
			String vU = citiesViewModeUI.get(cityIdToUse);
			
			if (!vU.equals("online")) {
				citiesViewModeUI.put(cityIdToUse, "0");
				AppPreferences.instance.putJsonMap(citiesViewModeUI, "citiesViewMode");
			}
		}
		
		try {
			// open city
			AppPreferences.instance.setDestinationId(cityIdToUse);
			
			AppData.cachingFinished = false;
			AppData.clearFilter();
			
			AppPreferences.instance.setRealDestinationName(qrDH.getDestinationName());
			AppPreferences.instance.setDestinationLanguage(destinationLanguage);
			AppPreferences.instance.setDestinationPassword(qrDH.getDestinationPassword());					
			AppPreferences.instance.setDestinationImage(qrDH.getDestinationImage());							
			AppPreferences.instance.setStayId(qrDH.getUserStayId());
				
			String destValue = qrDH.getDestinationName()+"@@"+destinationLanguage+"@@"+qrDH.getDestinationPassword()+"@@"+qrDH.getDestinationImage()+"@@"+qrDH.getUserStayId()+"@@"+AppPreferences.instance.getCurrentLanguage();
			citiesData.put(qrDH.getDestinationId(), destValue);
			AppPreferences.instance.putJsonMap(citiesData, "citiesData");
								
			Timer tF = AppData.getInstance().getCheckDlsTimerForMap2().get(cityIdToUse);
			if (tF != null) {
        		tF.cancel();
				AppData.getInstance().getCheckDlsTimerForMap2().remove(cityIdToUse);
        	}
			Timer tF2 = AppData.getInstance().getCheckDlsTimer2().get(cityIdToUse);
			if (tF2 != null) {
        		tF2.cancel();
				AppData.getInstance().getCheckDlsTimer2().remove(cityIdToUse);
        	}
			AppData.getInstance().getCitiesTotalPercents().remove(cityIdToUse);
			AppData.getInstance().isInterruptLoading.put(cityIdToUse, Boolean.TRUE);
		}
		catch (Exception e) {
			Logger2.error("HotelInfoStartPageLoadMultiCityActivity", "Exception!", e);
			failedCityUpdate = true;
		}
		
		
		if (qrDH.getHotelId() != null && !qrDH.getHotelId().isEmpty()) {
			
			// second - hotels update
			try {
				Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");			
				
				AppPreferences.instance.setHotelId(qrDH.getHotelId());
				
				try {
			        // The hotel system-messages worker is enqueued as soon as the hotel id is
			        // stored; if enqueuing fails, the failure is caught and the update goes on.
			        FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);						
				}
				catch (Exception ev) {
					String message = ev.toString();
				}
				
				AppPreferences.instance.setHotelLanguage(qrDH.getHotelLanguage().toString());
				AppPreferences.instance.setHotelPassword(qrDH.getHotelPassword());	
				AppPreferences.instance.setHotelName(qrDH.getHotelName());
				AppPreferences.instance.setHotelImage(qrDH.getHotelImage());
				AppPreferences.instance.setHotelCityId(qrDH.getHotelDestinationId());
				
				// partner entry: name@@language@@password@@image@@timestamp@@cityId@@appLanguage@@viewType@@imageSize
				String phValue = qrDH.getHotelName()+"@@"+
						 		 qrDH.getHotelLanguage().toString()+"@@"+
						 		 qrDH.getHotelPassword()+"@@"+
						 		 qrDH.getHotelImage()+"@@"+
						 		 System.currentTimeMillis()+"@@"+
								 qrDH.getHotelDestinationId()+"@@"+
								 AppPreferences.instance.getCurrentLanguage()+"@@"+
			 					 qrDH.getHotelStartpageViewType()+"@@"+
			 					 qrDH.getHotelStartpageImageSize();
				partnersData.put(qrDH.getHotelId(), phValue);
				
		    	Map<String, String> hotelsRemoved = AppPreferences.instance.getJsonMap("removedPartners");
				hotelsRemoved.remove(qrDH.getHotelId());
				AppPreferences.instance.putJsonMap(hotelsRemoved, "removedPartners");
					
				AppPreferences.instance.putJsonMap(partnersData, "partnersData");
				
				Timer t = AppData.getInstance().getCheckDlsTimerForHotel2().get(qrDH.getHotelId());
				if (t != null) {
	        		t.cancel();
					AppData.getInstance().getCheckDlsTimerForHotel2().remove(qrDH.getHotelId());
	        	}
			}
			catch (Exception e) {
				Logger2.error("HotelInfoStartPageLoadMultiCityActivity", "Exception!", e);
				failedCityUpdate = true;
			}
		}
		
		
		if (failedCityUpdate) return;
		
		
		// Reached only when both the city and the hotel updates succeeded, so partner data is
		// merged from a response whose city and hotel were fully stored.
		AGActionBarActivity.updatePartnersData(qrDH);
		
		String firstHotelId = qrDH.getFirstHotelId();
		String firstHotelName = qrDH.getFirstHotelName();
		String firstHotelLogo = qrDH.getFirstHotelImage();
		String firstHotelCityId = qrDH.getFirstHotelDestinationId();
		String firstHotelLanguage = qrDH.getFirstHotelLanguage();
		String firstHotelStartpageViewType = qrDH.getFirstHotelStartpageViewType();
		String firstHotelStartpageImageSize = qrDH.getFirstHotelStartpageImageSize();
		
		if (firstHotelId != null && !firstHotelId.isEmpty() && 
			firstHotelName != null && !firstHotelName.isEmpty() &&
			firstHotelLogo != null && !firstHotelLogo.isEmpty() &&
			firstHotelLanguage != null && !firstHotelLanguage.isEmpty() &&
			firstHotelCityId != null && !firstHotelCityId.isEmpty()
			) {
			Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");
			if (partnersData.get(firstHotelId) == null) { 
				partnersData.put(firstHotelId, firstHotelName+"@@"+
											   firstHotelLanguage+"@@"+
											   "0123456789"+"@@"+
											   firstHotelLogo+"@@"+
											   System.currentTimeMillis()+"@@"+
											   firstHotelCityId+"@@"+
											   AppPreferences.instance.getCurrentLanguage()+"@@"+
											   firstHotelStartpageViewType+"@@"+
											   firstHotelStartpageImageSize);

		    	Map<String, String> hotelsRemoved = AppPreferences.instance.getJsonMap("removedPartners");
				hotelsRemoved.remove(firstHotelId);
				AppPreferences.instance.putJsonMap(hotelsRemoved, "removedPartners");
				
				AppPreferences.instance.putJsonMap(partnersData, "partnersData");
			}
			
			AppPreferences.instance.setFirstDownloadPartner(firstHotelId);		
			
			String firstHotelGalleryFontColor = qrDH.getFirstHotelGalleryFontColor();
			if (firstHotelGalleryFontColor != null) AppPreferences.instance.setFirstDownloadPartnerFontColor(firstHotelGalleryFontColor);
			
			String firstHotelGradientBGColor = qrDH.getFirstHotelGradientBGColor();
			if (firstHotelGradientBGColor != null) AppPreferences.instance.setFirstDownloadPartnerBgColor(firstHotelGradientBGColor);
		}
		else if (AppPreferences.instance.getFirstDownloadPartner() != null && !AppPreferences.instance.getFirstDownloadPartner().equals("noFDPForever") && (firstHotelId == null || firstHotelId.isEmpty())){
			AppPreferences.instance.setFirstDownloadPartner("noFDPForever");
		}
		
		if (AppPreferences.instance.getFirstDownloadPartner() == null && AppPreferences.instance.getHotelId() == null) AppPreferences.instance.setFirstDownloadPartner("noFDPForever");
			
		// Same in-memory reset as the N_L path. It leaves the node filters, map filter and route
		// id in place, which only clearAppData clears.
		AppData.getInstance().setContainer(null);
		AppData.getInstance().setDestination(null);
		AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
		AppData.getInstance().clearAppDataUpdateHandler();
		AppData.getInstance().stopAppDataUpdate();
		AppData.getInstance().setWasContainerUpdated(false);
		AppData.getInstance().setTimeOfLastCheckOfDbTimestamp(0);		
		AppData.getInstance().setTimeOfLastCycle(0);
		AppPreferences.instance.setLastPageIdValue(null);
		AppData.getInstance().setCurrentSubdestinationId(null);
		
		AdvertisementManager.reset();					
		
		Runnable mRunnable = new Runnable() {
		    @Override
		    public void run() {				    	
		    	JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
		    }
		};

		String threadName = randomThreadName();
        HandlerThread thread = new HandlerThread(threadName);
        
        thread.start();
        Handler localHandler = new Handler(thread.getLooper());
        localHandler.post(mRunnable);
        thread.quitSafely();
				
		AppPreferences.instance.setLastTimeStartFillAppContainerValue(System.currentTimeMillis());
		
		Intent i = new Intent(AGApplication.appContext, HotelInfoHotelAndCityEnterActivity.class);
		int flags = DEFAULT_FLAGS;
		flags = flags | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		i.addFlags(flags);
		
		i.putExtra("startGetFullCouchJson", true);
		i.putExtra("autoReturnToCitiesList", autoReturnToCitiesList);
		if (showCityInUpperContainer) i.putExtra("showCityInUpperContainer", true);
		
		// Mirrors the N_L path's "hotelsLoad" reset but is keyed on sameHotelLanguage: only an
		// existing entry is set to "0".
		if (qrDH.getHotelId() != null && !qrDH.getHotelId().isEmpty() && !sameHotelLanguage) {
			Map<String, String> hotelsLoad = AppPreferences.instance.getJsonMap("hotelsLoad");
			if (hotelsLoad.get(qrDH.getHotelId()) != null) {
				hotelsLoad.put(qrDH.getHotelId(), "0");
				AppPreferences.instance.putJsonMap(hotelsLoad, "hotelsLoad");
			}				    		
		}
			
		startActivity(i);
		finish();			
        overridePendingTransition(0, 0);	
	}
	
	/**
	 * Builds ten random lowercase letters. 'a' + nextFloat() × 26 lies in [97, 123), and the cast
	 * truncates it to 97..122, so 0.5 gives 110, the letter n. The name only labels the
	 * HandlerThread; Java does not require thread names to be unique, so a repeated name does not
	 * stop a thread from starting.
	 */
	public final String randomThreadName() {
		Random random = new Random();
		StringBuilder builder = new StringBuilder(10);
		for (int i = 0; i < 10; ++i) {
			builder.append((char) ('a' + random.nextFloat() * ('z' - 'a' + 1)));
		}
		return builder.toString();
	}
	
	
	/**
	 * Posts the DeviceForm built in onCreate to the anonymous registration endpoint and returns
	 * the result to the R_A branch of onPostExecute, which reads a TokenHolder from it.
	 */
	public static class RegisterAnonymTask extends AGAsyncTask {

		@Override
		public Object doInBackground(Object... params) {
			return HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/registerAnonym", params[0], TokenHolder.class);
		}
	}
	
	
	/**
	 * Sends the ConfirmDataForm to the validation endpoint and reads the stored token each time
	 * the task runs, not when it is created. The same class serves the N_L, G_C and G_C_N_L
	 * requests, which are told apart only by the task ID passed to startTask.
	 */
	public static class ValidateConfirmationTask extends AGAsyncTask {

		@Override
		public Object doInBackground(Object... params) {
			String validateEndpoint = "qrresolver/validateWithConfirmation";
			
			HttpRequestHelper.setToken(HotelInfoPreferences.getToken());

			return HttpRequestHelper.sendHttpRequest("https://api.example/rest/" + validateEndpoint, params[0], QRResponseDataHolder.class);
		}
	}
	
	
	/**
	 * Every error path in this class calls this after its toast, so leaving the screen plays the
	 * move_back animations.
	 */
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}

}
