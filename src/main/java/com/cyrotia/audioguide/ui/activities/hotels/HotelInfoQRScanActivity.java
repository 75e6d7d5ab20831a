/*
 * Drives a camera preview whose frames are decoded with ZBar and turns a recognised partner,
 * hotel, destination or footprint code into stored preferences, then opens the hotel entry screen.
 * A decoded code is trimmed to its known prefix and checked by processScannedData, which starts
 * MakeRequestTask in "scan" mode. onPostExecute then either asks about a city change, calls
 * enterKnownHotel, or calls applySacnResult. applySacnResult may first run FetchCitiesTask in
 * "placesRequest" mode and ends in loadAppDataAndEnter, whose enter animation launches
 * HotelInfoHotelAndCityEnterActivity. State is shared through the qrData and autoFocusEnabled
 * fields and the AppPreferences and AppData singletons, and onCreate must bind the scanner and
 * views before frames and results can use them.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatSync;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import anim.AnimationListenerBase;
import app.filter.CameraPreview;
import app.prefs.AppPreferences;
import app.settings.AppState;
import ads.AdvertisementManager;
import chat.IdentifiedItem;
import dialogs.AlertDialogBuilder;
import feedback.FeedbackLength;
import feedback.FeedbackPlayer;
import logging.Logger2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Starts background work with startTask and startTaskChecked and receives each result in the
 * overridden onPostExecute, which branches on the mode string given at start ("scan" or
 * "placesRequest").
 */
public class HotelInfoQRScanActivity extends TaskHostActivity {
	
	public static final int NO_FLAGS = 0;

	private static final String TAG = "HotelInfoQRScanActivity";
	
	static {
        // Load native library
        System.loadLibrary("iconv");
    }

	/**
	 * Also serves as the "camera running" flag. stopCamera reads and clears it, and
	 * autoFocusRunnable checks it before each focus request. Nothing in this class sets it back to
	 * true, so a stopped scan stays stopped for the life of the activity.
	 */
	public boolean autoFocusEnabled = true;
	public boolean defaultBehaviorEnabled = true;
	public Handler autoFocusHandler;
	public ImageScanner scanner;
	public CameraPreview cameraPreview;
	public TextView infoText;
	public TextView acceptedText;
	public ImageView background;
	public ImageView acceptedImage;
	public LinearLayout acceptedLayout;
	public Animation enterAnimation;
	public Animation exitAnimation;
	/**
	 * Counts consecutive frames whose trimmed code fails QRData validation. A valid code resets it
	 * to 0.
	 */
	public int invalidScanCount;
	/**
	 * The last code accepted for a server request, or null if none is pending. Later frames
	 * carrying the same code are dropped while it is set. It is cleared when the network is down
	 * so the next frame can retry, and applySacnResult overwrites its ids with the ids from the
	 * server response.
	 */
	public QRData qrData = null;

	public HotelInfoQRScanActivity() {}

	/**
	 * Resets preference data and the app-wide caches before a different hotel or destination is
	 * stored. The update handler is cleared first and the update loop is stopped last.
	 */
	public final void clearAppData() {
		AppPreferences.instance.resetData();
		AppData.getInstance().setContainer(null);
		AppData.getInstance().setDestination(null);
		AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
		AppData.getInstance().setMapOfNodeFilters(null);
		AppData.getInstance().setMapFilter(null);
		AppData.getInstance().setTimeOfLastCheckOfDbTimestamp(0L);
		AppData.getInstance().setTimeOfLastCycle(0L);
		AppData.getInstance().setCurrentSubdestinationId(null);
		AppPreferences.instance.setLastPageIdValue(null);
		AppData.getInstance().clearAppDataUpdateHandler();
		AppData.getInstance().stopAppDataUpdate();
		
	}
	
	/**
	 * Called for each preview frame. The raw bytes are wrapped as a "Y800" image of the current
	 * preview size, meaning an 8-bit luminance plane, which is the format ZBar decodes.
	 */
	public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);
			// scanImage returns the number of symbols found, so 0 means nothing was decoded and
			// the frame is dropped.
			int result = scanner.scanImage(barcode);
			if (result != 0) {
				SymbolSet syms = scanner.getResults();
				String code = null;
				// Only the first symbol's data is used. Any other symbols in the same frame are
				// ignored.
				for (Symbol sym : syms) {
					code = sym.getData();
					break;
				}
				// Tries the prefixes in a fixed order and stops at the first that occurs. The code
				// is later cut from that position, so leading text is discarded. For example,
				// "xyz/hotel_42" matches "hotel_" at index 4 and becomes "hotel_42".
				int index = code.indexOf("p_");
				if (index < 0) {
					 index = code.indexOf("hotel|");
				}
				if (index < 0) {
					index = code.indexOf("destination|");
				}
				if (index < 0) {
					index = code.indexOf("hotel_");
				}
				if (index < 0) {
					index = code.indexOf("destination_");
				}
				// Footprint codes are only looked at when no other prefix matched. A code accepted
				// by checkFootprintQr is stored locally, the camera is released, and the exit
				// animation closes the screen without any server request.
				if (index < 0) {
					index = code.indexOf("footprint_");
					if (index >= 0) {
						if (FootprintHelper.checkFootprintQr(code)) {
							FootprintHelper.storeFootprintQR(code);
							stopCamera();
							if (cameraPreview != null) {
								cameraPreview.getCamera().release();
							}
							showAcceptedFeedback(true);
							// Plays tone type 93 for 150 ms at volume 100 on the music stream. The
							// release is posted after the same 150 ms so the generator is freed
							// once the tone has played.
							ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
					        toneGen1.startTone(93, 150);
					        new Handler().postDelayed(toneGen1::release, 150);
					        acceptedLayout.startAnimation(exitAnimation);
							return;
						}
					}
				}
				
				// If no prefix matched, index is still -1 and substring(-1) throws. The catch
				// below logs it, so codes that are not recognised are skipped and scanning goes
				// on.
				try {
					// This is true only when "p_" occurs after position 0. In that case every '-'
					// in the trimmed code is replaced with "dash", and processScannedData turns it
					// back before the request is sent. For example, "xp_ab-c" is cut to "p_ab-c"
					// and becomes "p_abdashc".
					boolean isACode = code.indexOf("p_") > 0;
					
					String result_qr_code = code.substring(index);
					if (isACode) {
						result_qr_code = result_qr_code.replace("-", "dash");
					}
					
					if (processScannedData(result_qr_code)) {
						stopCamera();
						if (cameraPreview != null) {
							cameraPreview.getCamera().release();
						}
						
						// Stores the whole trimmed code string as the hotel id.
						AppPreferences.instance.setHotelId(result_qr_code);
						
						try {
							FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
						}
						catch (Exception e) {
							e.toString();
						}
						
						showScanningState(false);
						loadAppDataAndEnter();
					}
				} catch (Exception e) {
					Logger2.error(TAG, "Exception!!", e);
				}
			}
		}
	};

	/**
	 * Marks the container as not updated, stamps the fill start time and drops the cached hotel
	 * info. A one-off HandlerThread then optionally fetches chat messages and refills the
	 * container. The main thread does not wait for it: it requests partner context values, beeps,
	 * and starts enterAnimation, whose end opens the entry screen.
	 */
	public final void loadAppDataAndEnter() {
		AppData.getInstance().setWasContainerUpdated(false);
		AppPreferences.instance.setLastTimeStartFillAppContainerValue(System.currentTimeMillis());
		if (AppData.getInstance().getContainer() != null) {
			AppData.getInstance().getContainer().hotelInfo = null;
		}
		
		// A random ten-letter name for the short-lived thread. The thread stops itself in the
		// finally block after its single posted runnable.
		final String tempHandlerName = generateRandomTag();
		HandlerThread tempHandlerThread = new HandlerThread(tempHandlerName);
		tempHandlerThread.start();
		
		new Handler(tempHandlerThread.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					// Chat is fetched only on Lollipop or later, with a non-empty token and a
					// mobile data connection. With fewer than 2 active-chat hotels it always
					// fetches. With 2 or more it fetches only when the current hotel id is not
					// among the ChatDB allowed hotels.
					if (AppPreferences.instance.getHotelsWithActiveChat() < 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !HotelInfoPreferences.getToken().isEmpty() && AppState.isMobileDataConnected()) {
						// downloading only 1st hotel messages
						try {
							new ChatSync.FetchMessagesTask().call();
						} catch (Exception e) {
							Logger2.error(TAG, "Exception!!!", e);
						}
					} else if (AppPreferences.instance.getHotelsWithActiveChat() >= 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !HotelInfoPreferences.getToken().isEmpty() && AppState.isMobileDataConnected()) {
						// downloading new hotels messages only
						if (AppPreferences.instance.getHotelId() != null) {
							try {
								List<IdentifiedItem> savedHotels = ChatDB.getInstance().getAllAllowedHotels();
								boolean needToUpdate = true;
								
								for (IdentifiedItem h : savedHotels) {
									if (AppPreferences.instance.getHotelId().equals(h.id)) {
										needToUpdate = false;
										break;
									}
								}
								
								if (needToUpdate) {
									new ChatSync.FetchMessagesTask().call();
								}
							} catch (Exception e) {
								Logger2.error(TAG, "Exception!!!", e);
							}
						}
					}
					
					// Runs after the chat step whatever its outcome, because failures in the chat
					// step are caught separately above.
					JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false);
				} catch (Exception e) {
					Logger2.error(TAG, "Exception!!!", e);
				} finally {
					// quitSafely lets any queued messages finish before the looper ends, so the
					// thread also ends when the container fill throws.
					tempHandlerThread.quitSafely();
				}
			}
		});
		
		// The state is set to 1 before the request, so requestPartnerContextValues sees the new
		// state.
		FirebaseService.partnerContextState.set(1);
		FirebaseService.requestPartnerContextValues();
		
		ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
		toneGen1.startTone(93, 150);
		new Handler().postDelayed(toneGen1::release, 150);
		acceptedLayout.startAnimation(enterAnimation);
	}
	
	/**
	 * Asks the camera for one focus cycle. autoFocusCallback re-posts this runnable after 1000 ms,
	 * which makes a loop that ends once autoFocusEnabled is false. A RuntimeException from a
	 * stopped or released camera is only logged.
	 */
	public final Runnable autoFocusRunnable = new Runnable() {
		
		@Override
		public void run() {
			if ((autoFocusEnabled) && (cameraPreview != null)) {
				try {
					cameraPreview.getCamera().autoFocus(autoFocusCallback);
				}
				catch (RuntimeException e) {
					Logger2.error(TAG, "doAutoFocus.run() was not stopped before leaving the activity", e);
				}
			}
		}
	};
	
	/**
	 * Validates a trimmed code and starts the server check for a new one. A code equal to the last
	 * accepted one returns early, so the same QR code seen in many frames sends only one request.
	 * When offline it shows a red message and forgets the code. Otherwise it shows progress,
	 * restores the dashes and starts MakeRequestTask in "scan" mode. It returns false on every
	 * path, and the outcome arrives through onPostExecute.
	 */
	public final boolean processScannedData(String scannedData) {
		QRData tempQrData = new QRData(scannedData);
		
		if (tempQrData.isValid()) {
			invalidScanCount = 0;
			
			// qrData holds the same object that is later changed at the dash-restore step. On a
			// repeat frame the stored value therefore contains '-', and this restored copy is the
			// one that matches.
			QRData tempScannedDataWithDash = new QRData(scannedData);
			tempScannedDataWithDash.setDestinationId(tempScannedDataWithDash.getDestinationId().replace("dash", "-"));
			tempScannedDataWithDash.setHotelId(tempScannedDataWithDash.getHotelId().replace("dash", "-"));
			
			if ((qrData != null) && (tempQrData.equals(qrData) || tempScannedDataWithDash.equals(qrData))) {
				return false;
			}
			else {
				qrData = tempQrData;
			}
			
			// Clearing qrData when offline means the same code is not treated as a duplicate on
			// the next frame, so it is tried again.
			if (!AppState.instance.isNetworkConnected()) {
				setAcceptedText(getString(R.string.hotel_info_network_unavaliable), View.VISIBLE, Color.RED);
				qrData = null;
			}
			else {
				setAcceptedText("", View.INVISIBLE, Color.GREEN);
				FeedbackPlayer.instance.play(FeedbackLength.Short);
				setInfoText(getString(R.string.qr_code_processing), View.VISIBLE);
				
				tempQrData.setDestinationId(tempQrData.getDestinationId().replace("dash", "-"));
				tempQrData.setHotelId(tempQrData.getHotelId().replace("dash", "-"));
				
				startTask(new MakeRequestTask(), tempQrData, "scan");
			}
		}
		else {
			invalidScanCount++;
		}
		
		// The message first appears on the 11th consecutive invalid frame and is set again on each
		// invalid frame after that.
		if (invalidScanCount > 10) {
			setInfoText(getString(R.string.qr_code_invalid), View.VISIBLE);
		}
		
		return false;
	}

	/**
	 * Enters a hotel already known from the stored "partnersData" map, where each value holds
	 * "@@"-joined fields: 0 name, 1 language, 2 password, 3 image, 4 timestamp, 5 linked
	 * destination, then three more. A missing entry is rebuilt from the response first. The stored
	 * entry is refreshed and the app data is reset. The hotel preferences are written, a
	 * background fill starts, and the entry screen replaces the whole task.
	 */
	public final void enterKnownHotel(String hotelId, QRResponseDataHolder response) {
		Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");
		// Casts to HashMap, so getJsonMap must return a HashMap for this lookup to work.
		String value = ((HashMap<String, String>) partnersData).get(hotelId);
		
		if (value == null) {
			try {
				partnersData = AGActionBarActivity.updatePartnersData(response);
				value = ((HashMap<String, String>) partnersData).get(hotelId);
			}
			catch (Exception e) {
				Logger2.error(TAG, "Exception!!!", e);
				AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
				
				// Error details are sent only when a mobile data connection exists. The toast is
				// shown either way.
				if (AppState.isMobileDataConnected()) {
					HashMap<String, String> customInfo = new HashMap<String, String>();
					customInfo.put("Exception on QR code scan", e.toString());
					
					AGActionBarActivity.sendAnylog(customInfo);
				}
				
				return;
			}
		}
		
		if (value != null) {
			String[] data = value.split("@@");
			
			String language = null;
			String password = null;
			String hotelName = null;
			String imageUrl = null;
			String linkedDestinationId = null;
			
			//update date
			try {
				language = data[1];
				password = data[2];
				hotelName = data[0];
				imageUrl = data[3];
				linkedDestinationId = data[5];

				// Rewrites the entry with field 4 set to the current time. The entry needs at
				// least 9 fields, otherwise indexing throws and the catch below shows a toast and
				// returns.
				partnersData.put(hotelId, data[0] + "@@" + data[1] + "@@" + data[2] + "@@" + data[3] + "@@" + System.currentTimeMillis() + "@@" + data[5] + "@@" + data[6] + "@@" + data[7] + "@@" + data[8]);
				
				Map<String, String> removedPartners = AppPreferences.instance.getJsonMap("removedPartners");
				((HashMap<String, String>) removedPartners).remove(hotelId);
				
				AppPreferences.instance.putJsonMap(removedPartners, "removedPartners");
				AppPreferences.instance.putJsonMap(partnersData, "partnersData");
			}
			catch (Exception e) {
				Logger2.error(TAG, "Exception!!!", e);
				AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
				
				if (AppState.isMobileDataConnected()) {
					HashMap<String, String> customInfo = new HashMap<String, String>();
					customInfo.put("Exception on QR code scan", e.toString());
					
					AGActionBarActivity.sendAnylog(customInfo);
				}
				
				return;
			}
			
			// Without mobile data the hotel can only be entered from local content. That needs a
			// downloaded database file and a finished load.
			if (!AppState.isMobileDataConnected()) {
				boolean dbWasDownloadedOnSDCard = false;
				// For hotel "42" with language "de", any ".sqlite" file in the storage path whose
				// name contains "hotel_42_de" counts as downloaded.
				String dBTitle = "hotel_" + hotelId + "_" + language;
				try {
					File[] dbFiles = new File(AppState.getStoragePath()).listFiles();
					if (dbFiles != null) {
						for (File file : dbFiles) {
							String fileName = file.getName();
							if ((fileName.endsWith(".sqlite")) && (fileName.contains(dBTitle))) {
								dbWasDownloadedOnSDCard = true;
								break;
							}
						}
					}
				}
				catch (Exception e) {
					Logger2.error(TAG, "Exception!", e);
				}
				if (!dbWasDownloadedOnSDCard) {
					AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
					return;
				}
				else {
					HashMap<String, String> hotelsLoadValues = (HashMap<String, String>) AppPreferences.instance.getJsonMap("hotelsLoad");
					String hotelLoadValue = hotelsLoadValues.get(hotelId);
					// The load value must be exactly "100". A missing value or any other value
					// stops entry with a network toast.
					if ((hotelLoadValue == null) || (!hotelLoadValue.equals("100"))) {
						AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
						return;
					}
				}
			}

			// Resets AppData much like clearAppData, but without resetting preferences or the
			// update timestamps. Advertisements are reset as well.
			AppData.getInstance().stopAppDataUpdate();
			AppData.getInstance().setContainer(null);
			AppData.getInstance().setDestination(null);
			AppData.getInstance().setListOfAllPossibleFilterMenuItems(null);
			AppData.getInstance().setMapOfNodeFilters(null);
			AppData.getInstance().setMapFilter(null);
			AppData.getInstance().clearAppDataUpdateHandler();

			AdvertisementManager.reset();

			AppPreferences.instance.setHotelId(hotelId);
			
			try {
				FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
			}
			catch (Exception e) {
				e.toString();
			}
			
			AppPreferences.instance.setHotelLanguage(language);
			AppPreferences.instance.setHotelPassword(password);
			AppPreferences.instance.setHotelName(hotelName);
			AppPreferences.instance.setHotelImage(imageUrl);
			AppPreferences.instance.setHotelCityId(linkedDestinationId);
			
			AppData.getInstance().setWasContainerUpdated(false);

			final String tempHandlerName = generateRandomTag();
			HandlerThread tempHandlerThread = new HandlerThread(tempHandlerName);
			tempHandlerThread.start();
			
			new Handler(tempHandlerThread.getLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						if (AppPreferences.instance.getHotelsWithActiveChat() < 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !HotelInfoPreferences.getToken().isEmpty() && AppState.isMobileDataConnected()) {
							// downloading only 1st hotel messages
							try {
								new ChatSync.FetchMessagesTask().call();
							} catch (Exception e) {
								Logger2.error(TAG, "Exception!!!", e);
							}
						} else if (AppPreferences.instance.getHotelsWithActiveChat() >= 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !HotelInfoPreferences.getToken().isEmpty() && AppState.isMobileDataConnected()) {
							// downloading new hotels messages only
							if (AppPreferences.instance.getHotelId() != null) {
								try {
									List<IdentifiedItem> savedHotels = ChatDB.getInstance().getAllAllowedHotels();
									boolean needToUpdate = true;
									
									for (IdentifiedItem h : savedHotels) {
										if (AppPreferences.instance.getHotelId().equals(h.id)) {
											needToUpdate = false;
											break;
										}
									}
									
									if (needToUpdate)  {
										new ChatSync.FetchMessagesTask().call();
									}
								} catch (Exception e) {
									Logger2.error(TAG, "Exception!!!", e);
								}
							}
						}
						
						JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), false, false);
					} catch (Exception e) {
						Logger2.error(TAG, "Exception!!!", e);
					} finally {
						tempHandlerThread.quitSafely();
					}
				}
			});
			
			FirebaseService.partnerContextState.set(1);
			FirebaseService.requestPartnerContextValues();
			
			AppPreferences.instance.setLastTimeStartFillAppContainerValue(System.currentTimeMillis());
			
			// NEW_TASK together with CLEAR_TASK makes the entry screen the only activity in its
			// task. Disabling the transition avoids an animation during the switch.
			Intent intent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("startGetFullCouchJson", true);
			intent.putExtra("setLastIdToNull", true);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
		else {
			AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
		}
	}
	
	/**
	 * Applies a confirmed scan. It stops and releases the camera, copies the response ids into
	 * qrData, saves question answers, city and partner data, picks the first and second download
	 * partners, and then either downloads the city list or goes straight to loadAppDataAndEnter.
	 * storeDestination and the later lookups read qrData's destination id, so the id must be set
	 * early.
	 */
	public final void applySacnResult(QRResponseDataHolder response) {
		stopCamera();
		
		if (cameraPreview != null) {
			cameraPreview.getCamera().release();
		}
		
		// An empty hotel id in the response is stored as null, so the later checks need to test
		// only for null or empty.
		if ((response.getHotelId() != null) && (!response.getHotelId().isEmpty())) {
			this.qrData.setHotelId(response.getHotelId());
		}
		else {
			this.qrData.setHotelId(null);
		}
		
		this.qrData.setDestinationId(response.getDestinationId());
		
		String scannedHotelId = this.qrData.getHotelId();

		try {
			if (response.getQuestionAnswers() != null) {
				for (Question q : response.getQuestionAnswers()) {
					QuestionsHelper.addQuestionToLocalDb(q);
				}
			}
		}
		catch (Exception e) {
			Logger2.error(TAG, "Exception!!!", e);
		}
		
		Map<String, String> destCityData = AppPreferences.instance.getJsonMap("citiesData");
		
		// City entry fields joined by "@@": name, language (defaulting to "en"), password, image,
		// user stay id and the current app language.
		String cityEntry = response.getDestinationName() + "@@" + (response.getDestinationLanguage() != null ? response.getDestinationLanguage().toString() : "en") + "@@" + response.getDestinationPassword() + "@@" + response.getDestinationImage() + "@@" + response.getUserStayId() + "@@" + (AppPreferences.instance.getCurrentLanguage());
		((HashMap<String, String>) destCityData).put(this.qrData.getDestinationId(), cityEntry);
		AppPreferences.instance.putJsonMap(destCityData, "citiesData");
		
		Map<String, String> scannedCities = AppPreferences.instance.getJsonMap("scannedCities");
		((HashMap<String, String>) scannedCities).put(this.qrData.getDestinationId(), "" + System.currentTimeMillis());
		AppPreferences.instance.putJsonMap(scannedCities, "scannedCities");
		
		AppPreferences.instance.setStayId(response.getUserStayId());
		
		// Read before updatePartnersData changes the map, so it tells whether any partner data
		// existed before this scan.
		boolean fdpWasInited = !AppPreferences.instance.getJsonMap("partnersData").isEmpty();
		
		AGActionBarActivity.updatePartnersData(response);
		
		// An empty stored destination id counts as none.
		String prevDestId = AppPreferences.instance.getDestinationIdOrEmpty().isEmpty() ? null : AppPreferences.instance.getDestinationIdOrEmpty();
		
		// A scan with a hotel always clears app data and stores the destination. A
		// destination-only scan clears and stores only when the destination differs from the
		// previous one.
		if ((scannedHotelId != null) && (!scannedHotelId.isEmpty())) {
			String prevHotelId = AppPreferences.instance.getHotelId() != null ? AppPreferences.instance.getHotelId() : null;
			clearAppData();
			
			storeDestination(response);
			
			AppPreferences.instance.setHotelId(scannedHotelId);
			
			try {
				FirebaseService.enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
			}
			catch (Exception e) {
				e.toString();
			}
			
			AppPreferences.instance.setHotelLanguage(response.getHotelLanguage() != null ? response.getHotelLanguage().toString() : "en");
			AppPreferences.instance.setHotelPassword(response.getHotelPassword());
			AppPreferences.instance.setHotelName(response.getHotelName());
			AppPreferences.instance.setHotelImage(response.getHotelImage());
			AppPreferences.instance.setHotelCityId(this.qrData.getDestinationId());
			
			boolean hotelChanged = true;
			if (prevHotelId != null) {
				hotelChanged = !prevHotelId.equals(scannedHotelId);
			}

			Map<String, String> partnersData = AppPreferences.instance.getJsonMap("partnersData");
			
			// scanedHotelId here
			String partnerInfo = response.getHotelName() + "@@" + (response.getHotelLanguage() != null ? response.getHotelLanguage().toString() : "en") + "@@" + response.getHotelPassword() + "@@" + response.getHotelImage() + "@@" + System.currentTimeMillis() + "@@" + this.qrData.getDestinationId() + "@@" + AppPreferences.instance.getCurrentLanguage() + "@@" + response.getHotelStartpageViewType() + "@@" + response.getHotelStartpageImageSize();
			((HashMap<String, String>) partnersData).put(scannedHotelId, partnerInfo);
			Map<String, String> removedPartners = AppPreferences.instance.getJsonMap("removedPartners");
			((HashMap<String, String>) removedPartners).remove(scannedHotelId);
			AppPreferences.instance.putJsonMap(removedPartners, "removedPartners");
			AppPreferences.instance.putJsonMap(partnersData, "partnersData");
		}
		else {
			if ((prevDestId == null) || (!prevDestId.equals(this.qrData.getDestinationId()))) {
				clearAppData();
				
				storeDestination(response);
			}
		}

		// The first download partner is chosen again when none is stored yet, or when the response
		// names a non-empty first hotel that differs from the stored one. Otherwise the else
		// branch below only updates the second partner.
		String firstPartnerId = response.getFirstHotelId();
		if (AppPreferences.instance.getFirstDownloadPartner() == null || (firstPartnerId != null && !firstPartnerId.isEmpty() && !firstPartnerId.equals(AppPreferences.instance.getFirstDownloadPartner()))) {
			String firstPartnerName = response.getFirstHotelName();
			String firstPartnerImage = response.getFirstHotelImage();
			String firstPartnerDestination = response.getFirstHotelDestinationId();
			String firstPartnerLanguage = response.getFirstHotelLanguage();
			String firstPartnerStartpageViewType = response.getFirstHotelStartpageViewType();
			String firstPartnerStartpageImageSize = response.getFirstHotelStartpageImageSize();
			boolean allFDPdataExists = true;

			// The five first-hotel fields are checked in order and the first null or empty one
			// marks the data incomplete. The colour and start page fields are not required.
			if (firstPartnerId == null || firstPartnerId.isEmpty()) {
				allFDPdataExists = false;
			}
			else if (firstPartnerName == null || firstPartnerName.isEmpty()) {
				allFDPdataExists = false;
			}
			else if (firstPartnerImage == null || firstPartnerImage.isEmpty()) {
				allFDPdataExists = false;
			}
			else if (firstPartnerLanguage == null || firstPartnerLanguage.isEmpty()) {
				allFDPdataExists = false;
			}
			else if (firstPartnerDestination == null || firstPartnerDestination.isEmpty()) {
				allFDPdataExists = false;
			}

			if (allFDPdataExists) {
				// check if first partner was scanned
				if (scannedHotelId != null && !scannedHotelId.isEmpty() && firstPartnerId.equals(scannedHotelId)) {
					//set it as 1st partner
					AppPreferences.instance.setFirstDownloadPartner(scannedHotelId);
					String firstDownloadPartnerFontColor = response.getFirstHotelGalleryFontColor();
					if (firstDownloadPartnerFontColor != null) {
						AppPreferences.instance.setFirstDownloadPartnerFontColor(firstDownloadPartnerFontColor);
					}
					String firstDownloadPartnerBgColor = response.getFirstHotelGradientBGColor();
					if (firstDownloadPartnerBgColor != null) {
						AppPreferences.instance.setFirstDownloadPartnerBgColor(firstDownloadPartnerBgColor);
					}
				}
				else {
					// scanned partner should be set as 2nd partner
					if (scannedHotelId != null && !scannedHotelId.isEmpty()) {
						Map<String, String> partnersDataMap = AppPreferences.instance.getJsonMap("partnersData");

						// If the first partner has no stored entry, a placeholder is added in the
						// nine-field layout with a fixed password string and the current time. It
						// is also removed from "removedPartners".
						if (((HashMap<String, String>) partnersDataMap).get(firstPartnerId) == null) {
							String valueToSave = firstPartnerName + "@@" + firstPartnerLanguage + "@@0123456789@@" +
									firstPartnerImage + "@@" + System.currentTimeMillis() + "@@" + firstPartnerDestination +
									"@@" + AppPreferences.instance.getCurrentLanguage() + "@@" + firstPartnerStartpageViewType + "@@" + firstPartnerStartpageImageSize;

							((HashMap<String, String>) partnersDataMap).put(firstPartnerId, valueToSave);

							Map<String, String> removedPartners = AppPreferences.instance.getJsonMap("removedPartners");

							((HashMap<String, String>) removedPartners).remove(firstPartnerId);

							AppPreferences.instance.putJsonMap(removedPartners, "removedPartners");
							AppPreferences.instance.putJsonMap(partnersDataMap, "partnersData");
						}

						// The response's first hotel becomes the first partner and the scanned
						// hotel becomes the second partner.
						AppPreferences.instance.setFirstDownloadPartner(firstPartnerId);
						String firstDownloadPartnerFontColor = response.getFirstHotelGalleryFontColor();
						if (firstDownloadPartnerFontColor != null) {
							AppPreferences.instance.setFirstDownloadPartnerFontColor(firstDownloadPartnerFontColor);
						}
						String firstDownloadPartnerBgColor = response.getFirstHotelGradientBGColor();
						if (firstDownloadPartnerBgColor != null) {
							AppPreferences.instance.setFirstDownloadPartnerBgColor(firstDownloadPartnerBgColor);
						}

						AppPreferences.instance.setSecondDownloadPartner(scannedHotelId);
					}
				}
			}
			else {
				// With incomplete first-hotel data, the scanned hotel becomes the first partner
				// only on a fresh install state, meaning no partner data before the scan and no
				// previous destination. Otherwise the marker "noFDPForever" is stored.
				if (scannedHotelId != null && !scannedHotelId.isEmpty() && !fdpWasInited && prevDestId == null) {
					AppPreferences.instance.setFirstDownloadPartner(scannedHotelId);
					String firstDownloadPartnerFontColor = response.getFirstHotelGalleryFontColor();
					if (firstDownloadPartnerFontColor != null) {
						AppPreferences.instance.setFirstDownloadPartnerFontColor(firstDownloadPartnerFontColor);
					}
					String firstDownloadPartnerBgColor = response.getFirstHotelGradientBGColor();
					if (firstDownloadPartnerBgColor != null) {
						AppPreferences.instance.setFirstDownloadPartnerBgColor(firstDownloadPartnerBgColor);
					}
				}
				else {
					AppPreferences.instance.setFirstDownloadPartner("noFDPForever");
				}
			}
		}
		else {
			// Reaching this branch means the stored first partner is non-null, so calling equals
			// on it cannot throw. A response with no first hotel id sets the marker.
			if (!AppPreferences.instance.getFirstDownloadPartner().equals("noFDPForever") && (firstPartnerId == null || firstPartnerId.isEmpty())) {
				AppPreferences.instance.setFirstDownloadPartner("noFDPForever");
			}

			// A scanned hotel other than the first partner is recorded as the second partner.
			if (scannedHotelId != null && !scannedHotelId.isEmpty() && !scannedHotelId.equals(AppPreferences.instance.getFirstDownloadPartner())) {
				AppPreferences.instance.setSecondDownloadPartner(scannedHotelId);
			}
		}

		AppPreferences.instance.setObbUriPath("http://tours.example/static/mtg/output/" + "/" + this.qrData.getHotelId() + "/");
		
		
		showScanningState(false);
		
		boolean cityNeedsToBeDownloaded = true;
		
		// The cache file is read under the same monitor that FetchCitiesTask holds while writing
		// it, so a half-written file is never read.
		synchronized (AppData.CITIES_MONITOR) {
			File placesCacheFile = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
			if (placesCacheFile.exists()) {
				try (FileInputStream is = new FileInputStream(placesCacheFile)) {
					CitiesContainer cachedPlacesContainer = ResourceProvider.getInstance().parseJson(is, CitiesContainer.class);
					List<City> cachedPlacesList = cachedPlacesContainer.getList();
					// The city is downloaded unless its id is already in the cached list. One
					// fixed id is added to the cached list as a bare City and published through
					// setCitiesInfo, so it needs no download. A missing or unreadable cache leaves
					// the flag true.
					cityNeedsToBeDownloaded = true;
					for (City oldPlace : cachedPlacesList) {
						if (this.qrData.getDestinationId().equals(oldPlace.getId())) {
							cityNeedsToBeDownloaded = false;
							break;
						}
					}
					if ((cityNeedsToBeDownloaded) && (this.qrData.getDestinationId().equals("6013cb190c0ab3a3829adfdc"))) {
						City unknownCity = new City();
						unknownCity.setId("6013cb190c0ab3a3829adfdc");
						cachedPlacesList.add(unknownCity);
						AppData.getInstance().setCitiesInfo(cachedPlacesContainer);
						cityNeedsToBeDownloaded = false;
					}
				}
				catch (Exception e) {
					Logger2.error(TAG, "Exception!!!", e);
				}
			}
		}
		
		// Builds the request body from the scannedCities keys in map order. For keys "a" and "b"
		// it produces {"withDestinationIds": ["a","b"], "getActive":"true"}. The "placesRequest"
		// result stores the cities and then calls loadAppDataAndEnter.
		if (cityNeedsToBeDownloaded) {
			StringBuilder jsonBuilder = new StringBuilder();
			jsonBuilder.append("{\"withDestinationIds\": [");
			int i = 0;
			for (String cityId : scannedCities.keySet()) {
				if (i > 0) {
					jsonBuilder.append(",");
				}
				jsonBuilder.append("\"");
				jsonBuilder.append(cityId);
				jsonBuilder.append("\"");
				i++;
			}
			jsonBuilder.append("], \"getActive\":\"true\"}");
			
			//make async request for cities list
			startTaskChecked(new FetchCitiesTask(), jsonBuilder.toString(), "placesRequest", true);
		}
		else {
			loadAppDataAndEnter();
		}
	}

	/**
	 * Saves the destination fields from the response under qrData's destination id, so it must run
	 * after applySacnResult has copied that id. The language defaults to "en", and the caching
	 * flag and filter are reset.
	 */
	public final void storeDestination(QRResponseDataHolder response) {
		AppPreferences.instance.setDestinationId(this.qrData.getDestinationId());
		AppData.cachingFinished = false;
		AppData.clearFilter();
		AppPreferences.instance.setRealDestinationName(response.getDestinationName());
		AppPreferences.instance.setDestinationLanguage(response.getDestinationLanguage() != null ? response.getDestinationLanguage().toString() : "en");
		AppPreferences.instance.setDestinationPassword(response.getDestinationPassword());
		AppPreferences.instance.setDestinationImage(response.getDestinationImage());
	}

	/**
	 * Whether or not focusing succeeded, the next focus cycle is scheduled after 1000 ms on the
	 * handler created in onCreate.
	 */
	public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(autoFocusRunnable, 1000);
		}
	};
	
	/**
	 * A null result means no connection: a message is shown and QRScanInfoRunnable is posted after
	 * 1 s. A result carrying a response code shows the invalid-code text. A result with a body is
	 * handled by mode: "placesRequest" stores the cities and enters, and "scan" settles any city
	 * change before applying the scan.
	 */
	@Override
	public void onPostExecute(Object result, final String mode) {
		ResponseHolder response = (ResponseHolder) result;
		if (response != null) {
			if (response.getResponseCode() != null) {
				setInfoText(getString(R.string.qr_code_invalid), View.VISIBLE);
			}
			else if (response.getResponse() != null) {
				if (mode.equals("placesRequest")) {
					AppData.getInstance().setSkipAskingAfterScan(false);
					AppData.getInstance().setCitiesInfo((CitiesContainer) response.getResponse());
					loadAppDataAndEnter();
				}
				else if (mode.equals("scan")) {
					QRResponseDataHolder qrResponse = (QRResponseDataHolder) response.getResponse();
					
					showAcceptedFeedback(true);
					setInfoText("", View.VISIBLE);
					
					
					boolean hotelForScannedPartnerExists = qrResponse.hotelId != null && !qrResponse.hotelId.isEmpty();
					
					if (hotelForScannedPartnerExists) {
						String newDestinationId = qrResponse.getHotelDestinationId();
						// A missing hotel destination id is replaced with a fixed id, both in the
						// response and in the local variable.
						if ((newDestinationId == null) || (newDestinationId.isEmpty())) {
							qrResponse.setHotelDestinationId("6013cb190c0ab3a3829adfdc");
							newDestinationId = "6013cb190c0ab3a3829adfdc";
						}
						String curDestinationId = AppPreferences.instance.getDestinationId();
						// No prompt is needed when the skip flag is set, when no destination is
						// stored yet, or when the city is unchanged. The flag is consumed by
						// resetting it to false, and applySacnResult follows.
						if ((AppData.getInstance().isSkipAskingAfterScan()) || (curDestinationId == null) || (curDestinationId.isEmpty()) || (newDestinationId.equals(curDestinationId))) {
							AppData.getInstance().setSkipAskingAfterScan(false);
						}
						else {
							// When the stored city is the fixed id the scan continues without
							// asking. When the new city is the fixed id, enterKnownHotel is used
							// instead. In every other case a dialog asks about changing city, and
							// QrDialogClickListener handles both answers, with the extra 0
							// argument passed only to the "no" button.
							if (curDestinationId.equals("6013cb190c0ab3a3829adfdc")) {
								AppData.getInstance().setSkipAskingAfterScan(false);
							}
							else if (newDestinationId.equals("6013cb190c0ab3a3829adfdc")) {
								enterKnownHotel(qrResponse.hotelId, qrResponse);
								return;
							}
							else {
								String destinationName = qrResponse.getDestinationName();
								
								// ask whether to change the city
								Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, "", this.getString(R.string.change_city_dialog_text, destinationName != null ? " " + this.getString(R.string.to) + " " + destinationName : ""), this.getString(R.string.answer_yes), this.getString(R.string.answer_no),
										new QrDialogClickListener(this, qrResponse), new QrDialogClickListener(this, qrResponse, 0), R.layout.alert_dialog_3);
								
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
								return;
							}
						}
						
					} else {
						AppData.getInstance().setSkipAskingAfterScan(false);
						// A response without a hotel keeps the currently stored hotel id, so
						// applySacnResult treats it as a destination-only scan exactly when no
						// hotel is stored.
						qrResponse.hotelId = AppPreferences.instance.getHotelId();
					}
					
					applySacnResult(qrResponse);
					return;
				}
				return;
			}
			// A body-less result with no response code only resets the skip flag.
			AppData.getInstance().setSkipAskingAfterScan(false);
		}
		else {
			AppData.getInstance().setSkipAskingAfterScan(false);
			setInfoText(getString(R.string.qr_code_no_connection), View.VISIBLE);
			new Handler().postDelayed(new QRScanInfoRunnable(this), 1000);
		}
	}
	
	/**
	 * Sends the JSON body to the destinations endpoint for the current language. A non-null result
	 * is cached as placesCache.json under CITIES_MONITOR, and write failures are ignored. The
	 * holder is returned even when it is null, which onPostExecute treats as no connection.
	 */
	public static class FetchCitiesTask extends AGAsyncTask {
		private FetchCitiesTask() {}
		
		@Override
		public Object doInBackground(Object... strings) {
			String params = (String) strings[0];
			ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequestForCities("https://tours.example/rest/datapub/mobdestinations/" + AppPreferences.instance.getCurrentLanguage(), params);
			
			CitiesContainer citiesContainer = responseHolder != null ? (CitiesContainer) responseHolder.getResponse() : null;
			if (citiesContainer != null) synchronized (AppData.CITIES_MONITOR) {
				String json = new Gson().toJson(citiesContainer);
				String fPath = AppState.getStoragePath() + File.separator + "placesCache.json";
				File fo = new File(fPath);
				try {
					BufferedWriter bw = new BufferedWriter(new FileWriter(fo));
					try {
						bw.write(json);
					} finally {
						bw.close();
					}
				}
				catch (IOException e) {} // just ignore exception
			}
			
			return responseHolder;
		}
	}
	
	/**
	 * Sets the stored token and sends the dash-restored QRData from processScannedData, expecting
	 * a QRResponseDataHolder in return.
	 */
	public static class MakeRequestTask extends AGAsyncTask<Object, Void, ResponseHolder> {
		private MakeRequestTask() {}

		@Override
		public ResponseHolder doInBackground(Object... params) {
			HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
			return HttpRequestHelper.sendHttpRequest("https://tours.example/rest/qrresolver/validateWithConfirmation", params[0], QRResponseDataHolder.class);
		}
	}
	
	/**
	 * Builds 10 letters from 'a' to 'z' as 97 + floor(nextFloat × 26). Since nextFloat is below 1,
	 * the highest value is 122, which is 'z'. For example, 0.5 gives 97 + 13 = 110, which is 'n'.
	 */
	public final String generateRandomTag() {
		int leftA = 97;
		int rightZ = 122;
		int targetStringLength = 10;
		Random random = new Random();
		StringBuilder buffer = new StringBuilder(targetStringLength);
		for (int i = 0; i < targetStringLength; i++) {
			int randomLimitedInt = leftA + (int) (random.nextFloat() * (rightZ - leftA + 1));
			buffer.append((char) randomLimitedInt);
		}
		
		return buffer.toString();
	}
	
	/**
	 * Does nothing when success is false.
	 */
	public final void showAcceptedFeedback(boolean success) {
		if (success) {
			setAcceptedText(getString(R.string.hotel_info_scan_accepted), View.VISIBLE, Color.GREEN);
			setInfoText("", View.GONE);
		}
	}
	
	/**
	 * A null text leaves both the text and its colour unchanged, and a negative visibility leaves
	 * the visibility unchanged. The third argument is applied as the text colour.
	 */
	public final void setAcceptedText(String text, int visibility, int backgroundColor) {
		if (text != null) {
			acceptedText.setText(text);
		}
		if (visibility >= 0) {
			acceptedText.setVisibility(visibility);
		}
		if (text != null) {
			acceptedText.setTextColor(backgroundColor);
		}
	}
	
	/**
	 * Does nothing until onCreate has bound infoText. A null text or a negative visibility is
	 * skipped, as in setAcceptedText.
	 */
	public final void setInfoText(String text, int visibility) {
		if (infoText == null) {
			return;
		}
		if (text != null) {
			infoText.setText(text);
		}
		if (visibility >= 0) {
			infoText.setVisibility(visibility);
		}
	}
	
	/**
	 * Can be called more than once: only the first call, while autoFocusEnabled is still true,
	 * removes the frame callback and stops the preview. Callers release the camera themselves.
	 */
	public final void stopCamera() {
		boolean wasRunning = autoFocusEnabled;
		autoFocusEnabled = false;
		if (wasRunning && cameraPreview != null) {
			cameraPreview.getCamera().setPreviewCallback(null);
			cameraPreview.getCamera().stopPreview();
		}
	}
	
	/**
	 * true shows the searching background with the info text and hides the accepted views. false
	 * switches to the accepted look.
	 */
	public void showScanningState(boolean show) {
		if (show) {
			infoText.setVisibility(View.VISIBLE);
			background.setImageResource(R.drawable.bg_qr_scan_searching);
			acceptedText.setVisibility(View.GONE);
			acceptedImage.setVisibility(View.INVISIBLE);
		}
		else {
			infoText.setVisibility(View.GONE);
			background.setImageResource(R.drawable.bg_qr_scan);
			acceptedText.setTextAppearance(this, R.style.HotelInfoAcceptedText);
			acceptedText.setVisibility(View.VISIBLE);
			acceptedImage.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		stopCamera();
		finish();
		super.onBackPressed();
	}
	
	/**
	 * ZBar's density of 3 on both axes makes it sample every third row and column. Without camera
	 * permission, an explanation dialog first requests it: if granted the preview is built, if
	 * denied the activity finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		defaultBehaviorEnabled = false;

		setContentView(R.layout.activity_hotel_info_qrscan);

		Toolbar toolbar = (Toolbar) findViewById(R.id.app_actionbar);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setTitle("");
		getSupportActionBar().setSubtitle("");
		
		toolbar = (Toolbar) findViewById(R.id.app_actionbar);
		setSupportActionBar(toolbar);
		
		// back button
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_hotel_info_btn_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		autoFocusHandler = new Handler();
		scanner = new ImageScanner();
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		
		String[] arrayOfString = new String[] { Manifest.permission.CAMERA };

		if (!hasPermissions(arrayOfString)) {
			AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithLayout(this, "", getString(R.string.camera_access), getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionRequestListener() {
						@Override
						public void onPermissionsGranted() {
							cameraPreview = new CameraPreview(HotelInfoQRScanActivity.this, previewCallback, autoFocusCallback);
							FrameLayout preview = (FrameLayout) findViewById(R.id.hotelInfoScanCameraPreview);
							preview.addView(cameraPreview);
						}

						@Override
						public void onPermissionsDenied() {
							finish();
						}
					});
				}
			}, R.layout.alert_dialog_planning).show();
		}
		else {
			cameraPreview = new CameraPreview(this, previewCallback, autoFocusCallback);
			FrameLayout preview = (FrameLayout) findViewById(R.id.hotelInfoScanCameraPreview);
			preview.addView(cameraPreview);
		}
		infoText = (TextView) findViewById(R.id.hotelInfoScanInfoText);
		acceptedText = (TextView) findViewById(R.id.hotelInfoScanAcceptedText);
		background = (ImageView) findViewById(R.id.hotelInfoScanBackground);
		acceptedImage = (ImageView) findViewById(R.id.hotelInfoScanAcceptedImage);
		acceptedLayout = (LinearLayout) findViewById(R.id.hotelInfoScanAcceptedLayout);
		// At the end of the animation this task's activities are finished and the entry screen
		// starts with the content auto-start and last-id reset flags.
		enterAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_slow);
		enterAnimation.setAnimationListener(new AnimationListenerBase() {
			@TargetApi(16)
			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent(HotelInfoQRScanActivity.this, HotelInfoHotelAndCityEnterActivity.class);
				Bundle bbb = new Bundle();
				bbb.putBoolean("startGetFullCouchJson", true);
				bbb.putBoolean("hotelContentAutoStart", true);
				bbb.putBoolean("setLastIdToNull", true);
				intent.putExtras(bbb);
				finishAffinity();
				startActivity(intent);
				finish();
			}
		});
		
		// Used after a footprint scan. When the activity was not started for a result it goes
		// home, otherwise it returns RESULT_OK to the caller before finishing.
		exitAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_slow);
		exitAnimation.setAnimationListener(new AnimationListenerBase() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (getCallingActivity() == null) {
					goHome(null);
				}
				else {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
	}
}
