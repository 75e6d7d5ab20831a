/*
 * Shows one content node or POI in one of two modes: a text page built from the node's HTML body
 * with in-text links, an image strip, attachments, a video snapshot and quiz results; or a
 * full-screen zoomable viewer that steps through a list of images or the pages of a PDF. onCreate
 * reads the launch extras, picks a layout from the node's view subtype and decides the mode, and
 * it may relaunch this activity with a forced default layout. A PDF that is not on the device is
 * downloaded on a HandlerThread into a file with a trailing "_", which is renamed when the
 * download completes. The download reports progress through a shared AtomicInteger in AppData, and
 * a one-second Timer polls it on the UI thread and opens the renderer once it reaches 100. The
 * viewer state imageIndex and pdfRenderer is shared by the next and previous handlers,
 * showCurrentImage, updatePdf and showPdfPage, and skipPauseCheck is set before each in-app
 * navigation so that onPause leaves background music playing.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;
import com.cyrotia.audioguide.ui.components.BeaconSwitchView;
import com.cyrotia.audioguide.ui.components.hotels.BeaconNodeView;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;
import com.cyrotia.audioguide.workers.SubscribeWorker;
import com.cyrotia.audioguide.workers.UnsubscribeWorker;
import com.cyrotia.model.Notification;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;

import app.guide.ui.AttachmentsAdapter;
import ads.AdvertisementManager;
import audio.playback.PoiPlayer;
import dialogs.AlertDialogBuilder;
import app.guide.PoiItem;
import logging.Logger2;
import app.media.GeneralUtils;
import app.prefs.AppPreferences;
import filter.PushHistoryItem;
import search.PoiSearch;
import chat.ActivityActionRunnable;
import chat.DispatchRunnable2;
import app.transport.LinkMovementHandler;
import app.ui.handlers.IconProvider;
import app.settings.AppState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class HotelInfoInformationActivity extends AGActionBarActivity implements
        ViewTextCallback, View.OnTouchListener, IconProvider {
    /**
     * Set to true after getIcon has passed the hotel background image to the Glide-based loader in
     * ResourceProvider.
     */
    public boolean glideLoaded;
    /**
     * One-shot flag. Code that starts another screen or closes this one sets it, and the next
     * onPause clears it and skips the background-music check.
     */
    public boolean skipPauseCheck;

	public static final int ZERO_INDEX = 0;

	/**
	 * Scroll view that holds the node body. Viewer mode hides it, and the root layout listener
	 * scrolls it back to the top.
	 */
	public ScrollView nodeScrollView;
	/**
	 * The node being shown. It comes from AppData or the search databases, and is replaced by the
	 * node parsed from the push payload when nodeJson is present. It stays null for a screen
	 * opened only for a POI.
	 */
	public Node node;
	/**
	 * Zoomable image view used by viewer mode for images and rendered PDF pages. The image strip
	 * mode hides it.
	 */
	public TouchImageView2 zoomImageView;
	/**
	 * Attachments of the node, filled near the end of onCreate. onValueChosen reads an entry from
	 * this list by the index it is given.
	 */
	public List<NamedList> attachments;
	public FrameLayout webContainer;
	public TextView infoText;
	/**
	 * Three pairs of previous/next buttons. onCreate shows all of them when there is more than one
	 * image, and updateNavButtons then leaves just one pair visible.
	 */
	public ImageView nextImageButton, prevImageButton, nextImageButton2, prevImageButton2,
            nextImageButton3, prevImageButton3;
    /**
     * Three close buttons. onCreate places them bottom-right, top-right and top-left, and
     * updateNavButtons picks which one stays visible.
     */
    public ImageView closePdfButton1, closePdfButton2, closePdfButton3;
	/**
	 * True when the node's owner type is "HTL". It selects the hotel media URL maps rather than
	 * the city ones, and the hotel rather than the city branches for icons, services and push
	 * history.
	 */
	public boolean isHotel;
	/**
	 * True between ACTION_DOWN and ACTION_UP on an arrow, so a second ACTION_DOWN does not start a
	 * second scroll animation.
	 */
	public boolean isAnimating;
	/**
	 * The running scroll animation of the image strip. The auto-scroll and the arrow touch handler
	 * both use it, and ACTION_UP cancels it.
	 */
	public ObjectAnimator scrollAnimator;
    /**
     * Map targets of the node, copied from node.getMapObjects() while the body is built. Entries
     * start with "poi:" or "route:".
     */
    public List<String> mapObjects;
	/**
	 * Uptime in milliseconds of the last accepted link tap. Taps within 1000 ms after it are
	 * ignored.
	 */
	public long lastLinkClickTime;
	/**
	 * Id of the last opened link target. Tapping the same target again is ignored until this is
	 * reset in onStart or after a failed open.
	 */
	public String lastLinkId;
    public View unsubscribeLayout;
    /**
     * Reset to 0 on every image or PDF page change and before the viewer is set up.
     */
    public int imageOffsetX;
    public int imageOffsetY;
	/**
	 * One-second polling timer for the PDF download progress. It is non-null only while polling,
	 * which keeps a second timer from being created.
	 */
	public Timer pdfProgressTimer;
	/**
	 * The "loaded percent" label. The polling timer updates it, and it is hidden when the download
	 * finishes or fails for lack of space.
	 */
	public TextView pdfProgressText;
	/**
	 * Renderer of the open PDF. When it is non-null, the next and previous buttons page through
	 * the PDF instead of through imageNames.
	 */
	public PdfRenderer pdfRenderer;
	/**
	 * This activity, kept so that the download thread's handler can post UI work with
	 * runOnUiThread.
	 */
	public Activity hostActivity;
    public TextView pageNumberText;
	/**
	 * Raw JSON of a node from a push notification. When it is non-null, the screen was opened from
	 * a notification: push history is updated and the last page id is not stored.
	 */
	public String nodeJson;
	/**
	 * File names shown by the viewer. onCreate can replace it with the "imagesList" extra
	 * (possibly null), the node or POI photos, or an attachment's list.
	 */
	public List<String> imageNames = new ArrayList<>();
	/**
	 * Current image or PDF page, zero-based. showCurrentImage and updatePdf wrap it at both ends,
	 * and it survives recreation through the saved state.
	 */
	public int imageIndex = 0;
	/**
	 * Stops the auto-scroll chain. It is set in onPause and on any touch of the image strip or its
	 * arrows, and cleared in onResume.
	 */
	public boolean isPaused = false;
	/**
	 * Handler on the download thread's looper. The download runnable sends it message 4 when free
	 * space is too low.
	 */
	public Handler pdfHandler = null;
	/**
	 * Index of the next image-strip child that autoScrollImages scrolls to. It returns to 0 after
	 * the last child.
	 */
	public int scrollStep = 0;

	/**
	 * Removes cached PDFs that are unknown or older than two hours and drops
	 * stored creation times of files that no longer exist.
	 */
	public final void clearOldPdfCache() {
		// Offline, nothing is deleted, so cached PDFs that could not be fetched again stay on the
		// device.
		if (!AppState.isNetworkAvailable()) {
			return;
		}
		File cacheDir = new File(AppState.getStoragePath() + File.separator + "RESTImageCache");
		if (!cacheDir.exists()) {
			return;
		}
		// Maps a cached PDF file name to its creation time in milliseconds, stored as a string.
		// The download runnable writes an entry once a download has completed.
		Map<String, String> pdfTimes = AppPreferences.instance.getJsonMap("pdfCreateTime");
		long now = System.currentTimeMillis();
		for (File file : cacheDir.listFiles()) {
			try {
				String absolutePath = file.getAbsolutePath();
				// Names containing ".pdf_" are downloads still in progress (the temporary "_"
				// suffix), so they are skipped here.
				if (!file.isDirectory() && absolutePath.contains(".pdf") && !absolutePath.contains(".pdf_")) {
					String name = absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
					String created = pdfTimes.get(name);
					// A PDF with no recorded creation time is deleted at once. If the delete
					// fails, the loop continues and the progress entry stays.
					if (created == null) {
						if (!file.delete()) {
							continue;
						}
					} else {
						// Example: a file created at time T and checked at T + 3 h is 10,800,000
						// ms old, which is more than 7,200,000, so it is deleted and its time
						// entry dropped. At T + 1 h it is kept.
						if (now - Long.parseLong(created) <= 7200000L || !file.delete()) {
							continue;
						}
						pdfTimes.remove(name);
					}
					// Removing the progress entry makes the next open see progress 0 with no final
					// file, so onCreate starts a fresh download.
					AppData.getInstance().getLoadedPdfProgressMap().remove(name);
				}
			} catch (Exception e) {
				Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
			}
		}
		// The map is saved before it is read back, so the second pass also sees the entries
		// removed above.
		AppPreferences.instance.putJsonMap(pdfTimes, "pdfCreateTime");
		Map<String, String> savedTimes = AppPreferences.instance.getJsonMap("pdfCreateTime");
		// Second pass: an entry whose file no longer exists in the cache folder is dropped
		// together with its progress entry.
		Iterator<String> iterator = savedTimes.keySet().iterator();
		while (iterator.hasNext()) {
			try {
				String name = iterator.next();
				if (!new File(AppState.getStoragePath() + File.separator + "RESTImageCache"
						+ File.separator + name).exists()) {
					iterator.remove();
					AppData.getInstance().getLoadedPdfProgressMap().remove(name);
				}
			} catch (Exception e) {
				Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
			}
		}
		AppPreferences.instance.putJsonMap(savedTimes, "pdfCreateTime");
	}

	@Override
	public Drawable getIcon() {
		// Returns null (no icon) when the layout has no background view or the toolbar is
		// disabled.
		ImageView actBg = (ImageView) findViewById(R.id.activityBackground);
		if (actBg == null || !toolbarEnabled) {
			return null;
		}
		actBg.setAlpha(1f);
		if (node == null) {
			// The translucent gray color is the fallback each time no image can be found.
			return new ColorDrawable(0xBB606060);
		}
		// City content first tries the stored destination image. It then tries the first
		// destination logo, or the stored destination image again when there is no destination or
		// logo, swapping "mobile" for "tablet" in the name.
		if (!isHotel) {
			Drawable poiDrawable = getCityBackground();
			if (poiDrawable != null) return poiDrawable;
            try {
                String cityIconName = null;
                if (AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getLogo() != null) {
                    String[] logos = AppData.getInstance().getDestination().getLogo();
                    if (logos != null && logos.length > 0)
                        cityIconName = logos[0];
                } else {
                    cityIconName = AppPreferences.instance.getDestinationImage();
                }
                // The literal string "null" is treated like a missing name.
                if (cityIconName != null && !cityIconName.isEmpty() && !cityIconName.equals("null")) {
                    cityIconName = cityIconName.replace("mobile", "tablet");
                    poiDrawable = AppData.getInstance().getBackgroundImageByName(cityIconName, null, null, true, true, true, false);
                }
                if (poiDrawable != null) {
					return poiDrawable;
				} else {
					return new ColorDrawable(0xBB606060);
				}
			} catch (Exception e) {
				return new ColorDrawable(0xBB606060);
			}
		}

		// For hotel content, a copy in the local "hotel_<id>" folder is tried first, keeping only
		// the part of the stored image name after its last slash.
		if (AppPreferences.instance.hasHotelId()) {
			try {
				// try prio 1 -- get an icon from device
                String hotelFolder = AppState.getStoragePath() + File.separator + "hotel_" + AppPreferences.instance.getHotelId();
                File folder = new File(hotelFolder);
                if (folder.exists()) {
                    String name = AppPreferences.instance.getHotelImage();
                    if (name != null && !name.isEmpty()) {
						name = name.replace("mobile", "tablet");
						int lastSlash = name.lastIndexOf("/");
                        // The check is lastSlash > 0, so a name whose only slash is at index 0 is
                        // kept as it is.
                        if (lastSlash > 0) {
							name = name.substring(lastSlash + 1);
						}
						File imgFile = new File(hotelFolder + File.separator + name);
                        if (imgFile.exists() && !imgFile.isDirectory() && imgFile.canRead()) {
							InputStream inputStream = new FileInputStream(imgFile);
							Drawable localDrawable;
							try {
								localDrawable = GeneralUtils.decodeDrawableScaled("", inputStream, 0, 0);
							} finally {
								inputStream.close();
							}
							if (localDrawable != null) {
								return localDrawable;
							}
						}
					}
				}
			} catch (Exception e) {
				// fall back to the network icon
			}
		}
        // try prio 2 or 3 -- get an icon from the network
        String name = AppPreferences.instance.getHotelImage().replace("mobile", "tablet");
        // The background view is passed in as the load target. The returned drawable is used only
        // to test for null.
        Drawable bgDrawable = ResourceProvider.getInstance().getDrawableWithGlide(this, name, actBg);
        glideLoaded = true;
        // No drawable gives the gray fallback. Otherwise the method returns null, and no icon is
        // handed to the caller.
        if (bgDrawable == null) {
			return new ColorDrawable(0xBB606060);
		}
		return null;
	}

	public final File getFile() {
		// Uses the first external pictures directory of the app. The file name is the current time
		// in milliseconds with ".jpg", for example "1700000000000.jpg".
		File[] dirs = new ContextWrapper(AGApplication.appContext)
				.getExternalFilesDirs(Environment.DIRECTORY_PICTURES);
        return new File(dirs[0], "" + System.currentTimeMillis() + ".jpg");
	}

	@Override
	public void onBackPressed() {
		// When the services list is showing, Back only hides it and the activity stays open.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (serviceListFragment != null && serviceListFragment.getView() != null &&
                serviceListFragment.getView().getVisibility() == View.VISIBLE && frameLayout != null) {
			hideServiceList();
			return;
		}
        // Zooms the viewer image out before leaving. Example: with currentZoom 2 and minZoom 1, 2
        // × 0.01 = 0.02 is below the minimum, so the zoom becomes 1 and the scale factor is 1 / 2
        // = 0.5, applied around the view centre.
        if (zoomImageView != null) {
			float origZoom = zoomImageView.currentZoom;
			float mScaleFactor = 0.01f;
            float newZoom = origZoom * mScaleFactor;
			zoomImageView.currentZoom = newZoom;
            float maxZoom = zoomImageView.maxZoom;
            if (newZoom > maxZoom) {
                newZoom = maxZoom;
				zoomImageView.currentZoom = newZoom;
				mScaleFactor = newZoom / origZoom;
            } else {
                float minZoom = zoomImageView.minZoom;
                if (newZoom < minZoom) {
                    newZoom = minZoom;
					zoomImageView.currentZoom = newZoom;
					mScaleFactor = newZoom / origZoom;
				}
			}
            zoomImageView.matrix.postScale(mScaleFactor, mScaleFactor, zoomImageView.viewWidth / 2,
                    zoomImageView.viewHeight / 2);
            // The translation is corrected after scaling so the image does not end up off screen,
            // and the matrix is applied before the redraw.
            zoomImageView.fixTranslation();
            zoomImageView.setImageMatrix(zoomImageView.matrix);
            zoomImageView.invalidate();
		}

		// Leaving through Back is in-app navigation, so the next onPause must not stop the music.
		skipPauseCheck = true;
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The info text view is added to webContainer in onCreate. Removing the children drops it
		// from the destroyed layout.
		if (webContainer != null && infoText != null) {
            webContainer.removeAllViews();
		}

		// Push-opened nodes are not stored as the last page. Other nodes are saved as "node:<id>".
		if (node != null && nodeJson == null) {
            AppPreferences.instance.setLastPageIdValue("node:" + node.getId());
		}

		// The polling timer would otherwise keep posting UI updates to the destroyed activity.
		if (pdfProgressTimer != null) {
            pdfProgressTimer.cancel();
            pdfProgressTimer = null;
		}

		// PdfRenderer exists only from Lollipop on, hence the version check before close.
		if (pdfRenderer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			pdfRenderer.close();
			pdfRenderer = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Setting isPaused first stops the image auto-scroll even when the rest of this method
		// returns early.
		isPaused = true;

		// A configuration change recreates the activity and is not leaving the screen, so the
		// music keeps playing.
		if (isChangingConfigurations()) {
			return;
		}

		// Set by this screen's own navigation. It is cleared here so that it covers just one
		// pause.
		if (skipPauseCheck) {
			skipPauseCheck = false;
			return;
		}

		// Background music is stopped only when it is playing, a hotel is selected with loaded
		// hotel info, play is enabled and the "poi" item has audio files.
		if (AppData.getInstance().isBackroundMusicPlaying()
                && PoiPlayer.instance.isPlaying()
                && AppPreferences.instance.hasHotelId()
                && AppData.getInstance().getHotelInfo() != null
                && AppData.getInstance().isShowPlay()
        ) {
			PoiItem poiItem = AppData.getInstance().getPoiById("poi");
            if (poiItem != null && !poiItem.getAudioFiles().isEmpty()) {
                stopBackgroundMusic();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;

        // ActivityActionRunnable with code 1 is posted to the main looper, so it runs after the
        // current resume work has finished.
        Handler handler = new Handler(Looper.getMainLooper());
        ActivityActionRunnable runnable = new ActivityActionRunnable(this, 1);
        handler.post(runnable);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Clearing the last link id lets the user open the same in-text link again after coming
		// back to this screen.
		lastLinkId = null;

		// The subscription question is asked only for hotel content whose hotel info has push
		// enabled.
		if (!isHotel || AppPreferences.instance.getHotelId() == null
				|| AppData.getInstance().getHotelInfo() == null
				|| !AppData.getInstance().getHotelInfo().isPushEnabled()) {
			return;
		}

		String hotelId = AppPreferences.instance.getHotelId();

		// An owner that the user has already disabled or enabled is not asked again.
		if (AppPreferences.instance.getDisPushOwners().contains(hotelId)) {
			return;
		}
		if (AppPreferences.instance.getEnPushOwners().contains(hotelId)) {
			return;
		}

		// Offline, neither the dialog nor the worker is started. The question comes again on the
		// next start.
		if (!AppState.isNetworkAvailable()) {
			return;
		}

		// Owners in the "must be" set are subscribed without a question. Any other owner gets a
		// yes/no dialog whose buttons subscribe or unsubscribe.
		boolean needToShowDialog = !AppPreferences.instance.getMustBePushOwners().contains(hotelId);

		if (needToShowDialog) {
            String msg = getString(R.string.receive_notifications_question) + " " + AppPreferences.instance.getHotelName();
            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, "", msg,
                    getString(R.string.answer_yes), getString(R.string.answer_no),
                    new SubscribeDialogListener(this), new UnsubscribeDialogListener(this), R.layout.alert_dialog_3);
            dialog.show();
		} else {
            FirebaseService.enqueueWorker(SubscribeWorker.class);
		}
	}

	public void showOnMapOrAnimation(View view) {
        String cityId = AppPreferences.instance.getDestinationId();
        String hotelId = AppPreferences.instance.getHotelId();

		// Before Android M the click animation is played by hand. Newer versions skip it.
		if (view != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			view.startAnimation(clickAnimation);
		}

		// For this one hotel id, the hotel POI's coordinates are opened in the Google Maps app
		// instead of the in-app map.
		if (hotelId != null && hotelId.equals("6013cb190c0ab3a3829adfdc")) {
			try {
				LatLng l = AppData.getInstance().getHotelPoi().latLng;

                // Example: lat 49.45 and lng 11.08 give "geo:49.45,11.08?q=49.45,11.08", which
                // centres the map and drops a pin at the same point.
                Uri gmmIntentUri = Uri.parse("geo:" + l.getLat() + "," + l.getLng()
                        + "?q=" + l.getLat() + "," + l.getLng());
				// Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				// Make the Intent explicit by setting the Google Maps package
				mapIntent.setPackage("com.google.android.apps.maps");
				// Attempt to start an activity that can handle the Intent
				if (mapIntent.resolveActivity(getPackageManager()) != null) {
					startActivity(mapIntent);
				} else {
                    showToast("Google Maps not found");
                }
			} catch (Exception e) {
				Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
                showToast(getResources().getString(R.string.something_went_wrong));
            }
			return;
		}

        // Offline, the map opens only when the city's stored view mode is "100". A missing mode
        // gives the network toast, and a null city id skips the check.
        if (!AppState.isNetworkAvailable()) {
            Map<String, String> map = AppPreferences.instance.getJsonMap("citiesViewMode");
            if (cityId != null) {
                if (map.get(cityId) == null) {
                    showToast(getResources().getString(R.string.network_unavailable));
                    return;
                } else {
                    String mode = map.get(cityId);
                    if (!mode.equals("100")) {
                        showToast(getResources().getString(R.string.network_unavailable));
                        return;
                    }
                }
            }
        }

		// The map screen is in-app navigation, so the music check in onPause is skipped.
		skipPauseCheck = true;

        // A LOCATION node shows its partner on the map. When the city id equals the hotel id, this
        // also requires hasShowOnMap.
        if (node.getType() != null && node.getType().equals(IHotelNode.NODE_TYPE.LOCATION.name())) {
            if (cityId != null && cityId.equals(hotelId)) {
                if (hasShowOnMap) {
                	showPartnerOnMap(null);
				}
			} else {
				showPartnerOnMap(null);
			}
		} else if (mapObjects != null && !mapObjects.isEmpty()) {
			try {
				List<String> nodeList = new ArrayList<>();
				String routeId = null;
				// "poi:" entries are collected in order. For "route:" entries the last one wins.
				// Other entries are ignored.
				for (String fromO : mapObjects) {
					if (fromO.startsWith("poi:")) {
						String itemId = fromO.substring("poi:".length());
						nodeList.add(itemId);
					} else if (fromO.startsWith("route:")) {
						routeId = fromO.substring("route:".length());
					}
				}
				// Without a route the map has nothing to draw, so the object-not-found toast is
				// shown.
				if (routeId == null) {
                    showToast(getResources().getString(R.string.object_not_found));
                    return;
                }

				HashMap<String, Object> params = new HashMap<>();
                params.put("poiList", nodeList);
                // The string-to-integer route map is rebuilt before the lookup. Only a positive
                // integer id opens the map.
                AppData.getInstance().setRoutesStringIdsToIntegers();
                Integer intId = AppData.getInstance().getRoutesStringIdsToIntegers().get(routeId);
				if (intId != null && intId > 0) {
                    params.put("key_route_id", intId);
                } else {
                    showToast(getResources().getString(R.string.object_not_found));
                    return;
                }

                openActivity(".FastMapActivity", params);
			} catch (Exception e) {
				Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
                showToast(getResources().getString(R.string.something_went_wrong));
            }
        } else if (node.getType() != null && node.getType().equals(IHotelNode.NODE_TYPE.INFO.name())
                && node.getLat() != 0 && node.getLat() != 0 && hasShowOnMap) {
            // For an INFO node with coordinates, the node is checked against the bounding box of
            // the destination's first map.
            if (AppData.getInstance().getDestination() != null) {
                List<MapArea> l = AppData.getInstance().getDestination().getMaps();
                if (l != null && l.size() > 0 && l.get(0) != null) {
                    double lat = node.getLat();
                    double lng = node.getLng();
                    BoundingBox bb = l.get(0).getBoundingBox();
                    // outside of the destination map -- open in Google Maps
                    if (!(lng < bb.getEast()) || !(lng > bb.getWest())
                            || !(lat < bb.getNorth()) || !(lat > bb.getSouth())) {
                        try {
                            Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lng
                                    + "?q=" + lat + "," + lng);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(mapIntent);
                                return;
                            }
                            showToast("Google Maps not found");
                            return;
                        } catch (Exception e) {
                            Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
                            return;
                        }
                    }
                }
            }

            // Inside the box, or when no map data exists, the in-app map opens with this node
            // alone and route id 0.
            HashMap<String, Object> params = new HashMap<>();
            List<String> nodeList = new ArrayList<>();
            nodeList.add(node.getId());
            params.put("nodeList", nodeList);
            params.put("key_route_id", 0);
            openActivity(".FastMapActivity", params);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        // A BitmapDrawable hands back its own bitmap. Other drawables are drawn onto a new bitmap.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables without an intrinsic size, such as a ColorDrawable (which reports -1), are
        // drawn onto a 1×1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the whole canvas, so the drawable fills the bitmap at its
        // intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void updateNavButtons(int id) {
    	// With no images there are no buttons to switch, and the method returns without touching
    	// them.
    	if (imageNames == null || imageNames.isEmpty()) {
    		return;
    	}
    	// Each id leaves one previous/next pair and one close button visible: 1 keeps the first
    	// pair and close button 2, 2 keeps the third pair and close button 1, and 3 keeps the
    	// second pair and close button 3. Other ids change nothing.
    	switch(id) {
			case 1:
                // The pairs are switched only when there is more than one image. The close buttons
                // are switched in every case.
                if (imageNames.size() > 1) {
                    prevImageButton3.setVisibility(View.GONE);
                    nextImageButton3.setVisibility(View.GONE);
                    prevImageButton2.setVisibility(View.GONE);
                    nextImageButton2.setVisibility(View.GONE);
                    prevImageButton.setVisibility(View.VISIBLE);
                    nextImageButton.setVisibility(View.VISIBLE);
                }
                closePdfButton1.setVisibility(View.GONE);
                closePdfButton2.setVisibility(View.VISIBLE);
                closePdfButton3.setVisibility(View.GONE);
                break;
			case 2:
                if (imageNames.size() > 1) {
                    prevImageButton.setVisibility(View.GONE);
                    nextImageButton.setVisibility(View.GONE);
                    prevImageButton2.setVisibility(View.GONE);
                    nextImageButton2.setVisibility(View.GONE);
                    prevImageButton3.setVisibility(View.VISIBLE);
                    nextImageButton3.setVisibility(View.VISIBLE);
                }
                closePdfButton1.setVisibility(View.VISIBLE);
                closePdfButton2.setVisibility(View.GONE);
                closePdfButton3.setVisibility(View.GONE);
                break;
			case 3:
                if (imageNames.size() > 1) {
                    prevImageButton.setVisibility(View.GONE);
                    nextImageButton.setVisibility(View.GONE);
                    prevImageButton2.setVisibility(View.VISIBLE);
                    nextImageButton2.setVisibility(View.VISIBLE);
                    prevImageButton3.setVisibility(View.GONE);
                    nextImageButton3.setVisibility(View.GONE);
                }
                closePdfButton1.setVisibility(View.GONE);
                closePdfButton2.setVisibility(View.GONE);
                closePdfButton3.setVisibility(View.VISIBLE);
                break;
		}
	}

	public boolean isInformationAssistantNode() {
        if (node == null) return false;
		return "informationassistant".equals(node.getId());
	}

	public boolean isHotelNode() {
		return isHotel;
	}

    public final void openImageViewer(int imageIndex) {
        // Starts a new instance of this activity. documentNumber "images_from_node" makes its
        // onCreate build the viewer list from this node's images, starting at the given index.
        Intent intent = new Intent(this, HotelInfoInformationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("nodeId", node.getId());
        bundle.putInt("node_image_index", imageIndex);
        bundle.putString("documentNumber", "images_from_node");
        bundle.putString("activityTitle", node.getName());
        intent.putExtras(bundle);
        // Opening the viewer is in-app navigation, so the music check in onPause is skipped.
        skipPauseCheck = true;
        startActivity(intent);
    }

	public void autoScrollImages() {
		// Once isPaused is set, no next step is scheduled, which ends the chain until something
		// calls this method again.
		if (isPaused) {
			return;
		}
		Handler handler = new Handler(Looper.getMainLooper());

		// The next step is scheduled before the view checks, so a missing scroll view does not
		// stop the timing. The first step fires after 300 ms, later ones after 7000 ms.
		handler.postDelayed(new DispatchRunnable2(this, 2),
				scrollStep == 0 ? 300 : 7000);

		final HorizontalScrollView view = (HorizontalScrollView) findViewById(
				R.id.hotelInfoInformationImagesScrollView);

		if (view == null) {
			return;
		}

		final LinearLayout layout = (LinearLayout) view.getChildAt(0);
        if (layout == null) {
			return;
		}

		int stepCount = layout.getChildCount();

		// Example with 3 children: steps 0, 1 and 2 scroll to each child's left edge. Step 3
		// scrolls back to 0 and resets the counter, which the increment below turns into 1.
		if (scrollStep >= stepCount) {
			scrollAnimator = ObjectAnimator.ofInt(view, "scrollX", 0);
			scrollStep = 0;
		} else {
			View stepView = layout.getChildAt(scrollStep);
			int posX = stepView.getLeft();
			scrollAnimator = ObjectAnimator.ofInt(view, "scrollX", posX);
		}
		// Step 0, including the jump back after a wrap, lasts 200 ms. Every other step lasts 5000
		// ms.
		scrollAnimator.setDuration(scrollStep == 0 ? 200 : 5000);
		scrollAnimator.start();
		scrollStep++;
	}

    public final void showCurrentImage() {
    	String useName = null;
        imageOffsetX = 0;
        imageOffsetY = 0;
        // The index wraps at both ends. Example with 4 names: index 4 becomes 0 and index -1
        // becomes 3.
        if (imageIndex >= imageNames.size()) {
            imageIndex = ZERO_INDEX;
        } else if (imageIndex < 0) {
            imageIndex = imageNames.size() - 1;
        }
    	// check if file was downloaded from RESTImages
		AppDataContainer appDataContainer = AppData.getInstance().getContainer();
        // Hotel content looks the name up in the hotel media map, and everything else in the city
        // map. The map value is a path prefix placed in front of the name.
        if (appDataContainer != null) {
			if (isHotel) {
                if (appDataContainer.hotelMediaUrls != null
                        && appDataContainer.hotelMediaUrls.containsKey(imageNames.get(imageIndex))) {
                    useName = appDataContainer.hotelMediaUrls.get(imageNames.get(imageIndex))
                            + imageNames.get(imageIndex);
				}
			} else {
                if (appDataContainer.cityMediaUrls != null
                        && appDataContainer.cityMediaUrls.containsKey(imageNames.get(imageIndex))) {
                    useName = appDataContainer.cityMediaUrls.get(imageNames.get(imageIndex))
                            + imageNames.get(imageIndex);
				}
			}
		}
        // When neither map has the name, the current drawable stays, and only the page counter
        // changes.
        if (useName != null) {
            if (zoomImageView != null) {
                Drawable drawable = AppData.getInstance().getImageByName(useName, zoomImageView);
                zoomImageView.setImageDrawable(drawable);
            }
        }

        // Example: index 2 of 4 names shows "3 / 4". The shadow keeps it readable over light
        // images.
        String textOut = "" + (imageIndex + 1) + " / " + imageNames.size();
        pageNumberText.setText(textOut);
	    pageNumberText.setShadowLayer(10, 5, 5, getResources().getColor(R.color.color_black));
        pageNumberText.invalidate();
    }

	public void checkYourself(View view) {
        if (node == null) {
            return;
        }

		String correctAnswers = node.getUserProfileCorrectAnswers();
        // A stored correct-answers value means the quiz was finished. The user gets a dialog
        // instead of the questions again.
        if (correctAnswers != null && !correctAnswers.isEmpty()) {
			String msg = getString(R.string.prize_received_2);
            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, "", msg,
                    getString(R.string.going_on),
                    getString(android.R.string.cancel),
                    new PrizeReceivedDialogListener(this),
                    IgnoreDialogListener.INSTANCE,
                    R.layout.alert_dialog_3);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			// Otherwise the questions screen opens for this node's id.
			Intent intent = new Intent(this, QuestionsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("nodeIdWithQuestions", node.getId());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void closePdf(View view) {
		if(view != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			view.startAnimation(clickAnimation);
		}
		// Closing the viewer is in-app navigation, so onPause must not stop the music.
		skipPauseCheck = true;
		onBackPressed();
	}

    @Override
    public void onValueChosen(View view, String s) {
		// The chosen value is an attachment index as decimal text. It is parsed to get the title
		// and passed on as documentNumber, so the new instance shows that attachment's images.
		HashMap<String, Object> params = new HashMap<>();
		params.put("nodeId", node.getId());
		params.put("documentNumber", s);
		params.put("activityTitle", attachments.get(Integer.parseInt(s)).getName());
		skipPauseCheck = true;
        openActivity(".hotels.HotelInfoInformationActivity", params);
	}

	public final void getPdfLoadProgress(final String fileName) {
		// At most one timer runs. Calls made while it is polling do nothing.
		if (pdfProgressTimer == null) {
			pdfProgressTimer = new Timer();
            pdfProgressTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
                        public void run() {
							// A missing progress entry is created with 0, so the label reads 0 %
							// until the download thread starts counting.
							AtomicInteger i = AppData.getInstance().getLoadedPdfProgress(fileName);
							int value;
							if (i != null) {
								value = i.get();
							} else {
								AtomicInteger j = new AtomicInteger(0);
                                AppData.getInstance().setLoadedPdfProgress(fileName, j);
								value = 0;
							}
                            String progressText = String.format(getString(R.string.loaded_percent), "" + value);
                            if (pdfProgressText != null) {
                                pdfProgressText.setText(progressText + "%");
								pdfProgressText.invalidate();
							}
							// the download is complete
							if (value >= 100) {
								if (pdfProgressTimer != null) {
                                    pdfProgressTimer.cancel();
                                    pdfProgressTimer = null;
                                    if (pdfProgressText != null) {
										pdfProgressText.setVisibility(View.GONE);
									}
									// open the downloaded pdf
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										try {
                                            String downloadPath = AppState.getStoragePath() + File.separator + "RESTImageCache"
                                                    + File.separator + fileName;
                                            File file = new File(downloadPath);
											pdfRenderer = new PdfRenderer(ParcelFileDescriptor
                                                    .open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                                            // The page shown is the current imageIndex, which is 0
                                            // unless the screen was opened at another index.
                                            showPdfPage();
										} catch (Exception e) {
											Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
                                        }
									}
								}
							}
						}
					});
				}
			}, 0, 1000);
		}
	}

	public void nextButtonClick(View view) {
		view.startAnimation(clickAnimation);
		// The index is advanced first. showCurrentImage or updatePdf then wraps it past the last
		// image or page back to the first.
		imageIndex += 1;
        if (pdfRenderer == null) {
            showCurrentImage();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updatePdf();
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The image is refit to the view's measured size after rotation, but only when the viewer
		// is showing.
		if (zoomImageView == null) {
			return;
		}
		super.onConfigurationChanged(newConfig);
        if (zoomImageView.getVisibility() != View.VISIBLE) {
			return;
		}
        zoomImageView.fitImageToView(zoomImageView.getMeasuredWidth(), zoomImageView.getMeasuredHeight());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without extras nothing is loaded. Only the root layout listener is installed, and no
		// layout is set.
		if (extras == null) {
			setListenerToRootView();
			return;
		}

		final String nodeId = extras.getString("nodeId");
		final String poiId = extras.getString("poiId");
		String documentNum = extras.getString("documentNumber");
		// Saved state read further down replaces this starting index when the activity is
		// recreated.
		imageIndex = extras.getInt("node_image_index",0);
		int buttonCode = extras.getInt("button_code",0);
		imageNames = extras.getStringArrayList("imagesList");
        nodeJson = extras.getString("json_node");
        String ownerId = extras.getString("owner_id");
        final boolean forcedZeroLayout = extras.getBoolean("forcedZeroLayout", false);

		if (nodeId != null) {
            // A node missing from AppData is looked up by id in the global search databases.
            node = AppData.getInstance().getNodeById(nodeId);
        }
		if (node == null) {
			try {
				ArrayList nodes = GlobalSearchHelper
						.getFromDbsByIds(Collections.singletonList(nodeId));
				if (!nodes.isEmpty()) {
                    node = (Node) nodes.get(0);
				}
			} catch (Exception e) {
				Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
			}
		}
		// With nothing to show, the method returns before any layout is set.
		if (node == null && nodeJson == null && poiId == null) {
			return;
		}
        // The layout class comes from the node's view subtype after trimming and upper-casing.
        // Example: " detail2 " gives 2, "DETAIL1" gives 1, and anything else gives 0.
        screenSizeClass = 0;
        if (node != null) {
			String viewType = node.getLviewSubType();
            if (viewType != null && !viewType.trim().isEmpty()) {
                viewType = viewType.trim().toUpperCase();
                switch (viewType) {
                    case "DETAIL1":
                        screenSizeClass = 1;
                        break;
                    case "DETAIL2":
                        screenSizeClass = 2;
                        break;
                }
            }
		}
        if (screenSizeClass != 0) {
			// The DETAIL layouts are used only for INFO nodes and only when the relaunch flag is
			// not set. In every other case the default layout 0 is used.
			if (forcedZeroLayout || node != null && !IHotelNode.NODE_TYPE.INFO.name().equals(node.getType())) {
                screenSizeClass = 0;
			}
		}

        if (screenSizeClass == 0) {
			setContentView(R.layout.activity_hotel_info_information);
        } else if (screenSizeClass == 1 || screenSizeClass == 2) {
			setContentView(R.layout.activity_hotel_info_information_p_1);
			ScrollView scrollView = (ScrollView) findViewById(R.id.web_container_wrapper);
            if (scrollView != null) {
                // The DETAIL2 layout gets a plain white background, which is why its text is set
                // to black further down.
                if (screenSizeClass == 2) {
					scrollView.setBackground(null);
					scrollView.setBackgroundColor(Color.WHITE);
				}
				scrollView.smoothScrollTo(0, 0);
			}
		}

		// The index saved before recreation wins over the launch extra.
		if (savedInstanceState != null) {
			imageIndex = savedInstanceState.getInt("lastImageIndex", 0);
		}

		isHotel = false;
		hostActivity = this;

		TextView infoLabel = (TextView) findViewById(R.id.info_text);

		String noderBodyHTML = null;
		Poi poi = null;
		if (poiId != null) {
			try {
				ArrayList pois = GlobalSearchHelper
						.getFromDbsByIds(Collections.singletonList(poiId));
				if (!pois.isEmpty()) {
                    poi = (Poi) pois.get(0);
				}
			} catch (Exception ex) {
				Logger2.error("HotelInfoInformationActivity", "Exception!!!", ex);
			}
		}
		// The "shareWith" link parameter is cast to Boolean. It decides below whether the share
		// button is visible.
		boolean shareWith = false;
		if (node != null && node.getLink() != null && node.getLink().getParams() != null && node.getLink().getParams()
				.get("shareWith") != null) {
            shareWith = ((Boolean) node.getLink().getParams().get("shareWith")).booleanValue();
		}

		// this node comes from user opened push notification
		if (nodeJson != null) {
			// Push-history and notification changes in this screen are made under
			// FirebaseService.syncLock.
			synchronized (FirebaseService.syncLock) {
                AppPreferences.getInstance().removeNotification(nodeJson);
			}
		}

        try {
            // Owner type "HTL" marks hotel content. With no node (a POI-only screen) the exception
            // leaves isHotel false.
            isHotel = node.getOwnerType() != null && node.getOwnerType().equals("HTL");
        } catch (Exception ex) {
			isHotel = false;
        }

		// The strip with buttons and owner name appears for button-code launches and for
		// push-opened nodes.
		if (buttonCode != 0 || nodeJson != null) {
            View view = findViewById(R.id.buttonsAndOwnerNameLayout);
            if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}

		if (buttonCode != 0) {
			findViewById(R.id.buttonsLayout).setVisibility(View.VISIBLE);
			// The close button empties the whole stored notification set under the Firebase lock
			// and then leaves the screen.
			findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View view) {
					synchronized (FirebaseService.syncLock) {
                        AppPreferences.instance.setNotifications(new HashSet<>());
					}
					onBackPressed();
				}
			});

			// Button code 1 also shows a "next" button that just closes this screen. Other
			// non-zero codes get only the close button.
			switch (buttonCode) {

                case 1:
                    View nextNotifyButton = findViewById(R.id.nextNotifyButton);
                    nextNotifyButton.setVisibility(View.VISIBLE);
				    nextNotifyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                    break;
            }
        }

		if (nodeJson != null) {
			Node nodeFromJson = null;
			try {
                // The push JSON is parsed as a NodeDocWrapper. The owner name and owner id then
                // come from the matching push-history item.
                nodeFromJson = ResourceProvider.getInstance().parseJsonString(nodeJson, NodeDocWrapper.class);
                if (nodeFromJson != null) {
					// no matter if subscribed or not, we need to keep push in list.
					synchronized (FirebaseService.syncLock) {
						TextView textView = (TextView) findViewById(R.id.ownerName);
						textView.setVisibility(View.VISIBLE);
						PushHistoryItem item = PushHistoryDB.getInstance()
								.getHistoryHotelNotificationItem(nodeFromJson.getId());
                        String ownerName = item.getNotification().getOwnerInfo();
                        if (ownerName != null && !ownerName.isEmpty()) {
							textView.setText(ownerName);
						}
                        String ownerIdToShow = item.getNotification().getOwnerId();
                        // An owner id passed in the extras wins over the one from push history.
                        if (ownerIdToShow != null && !ownerIdToShow.isEmpty() && ownerId == null) {
                            ownerId = ownerIdToShow;
						}
					}
				}
            } catch (Exception e) {
                Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
			}

			// check, if is subscribed or not
			if (ownerId != null) {
				try {
					// The unsubscribe button appears only for owners whose push is enabled.
					if (AppPreferences.getInstance().getEnPushOwners().contains(ownerId)) {
						unsubscribeLayout = findViewById(R.id.unsubscribe_layout);
						if (unsubscribeLayout != null) {
							unsubscribeLayout.setVisibility(View.VISIBLE);
							CardView cardView = (CardView) findViewById(R.id.unsubscribe_button);
							final String unsubscribeOwnerId = ownerId;
							cardView.setOnClickListener(new View.OnClickListener() { // unsubscribe
								@Override
								public void onClick(View v) {
									// Unsubscribing needs the network. The owner is removed from
									// all three owner sets and stored as the one to unsubscribe,
									// and then the worker is queued.
									if (!AppState.isNetworkAvailable()) {
										showToast(getResources()
												.getString(R.string.network_unavailable));
										return;
									}
									AppPreferences.instance.removeEnPushOwner(unsubscribeOwnerId);
									AppPreferences.instance.removeMustBePushOwner(unsubscribeOwnerId);
									AppPreferences.instance.removeDisPushOwner(unsubscribeOwnerId);
									AppPreferences.instance.setOwnerIdToUnsubscribe(unsubscribeOwnerId);
									unsubscribeLayout.setVisibility(View.GONE);
									FirebaseService.enqueueWorker(UnsubscribeWorker.class);
								}
							});
							View horizontalLine = findViewById(R.id.hor_line);
							if (horizontalLine != null) {
								horizontalLine.setVisibility(View.VISIBLE);
								horizontalLine.invalidate();
							}
						}
					}
				} catch (Exception e) {
					Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
				}
			}

            if (nodeFromJson != null) {
                try {
                    // From here on the screen shows the node from the push payload, and the system
                    // notification with id equal to the node id's hashCode is cancelled.
                    node = nodeFromJson;
                    FirebaseService.cancelNotification(nodeFromJson.getId().hashCode());

                    synchronized (FirebaseService.syncLock) {
                        PushHistoryDB db = PushHistoryDB.getInstance();
                        // An existing history entry for the node is marked not deleted with a
                        // fresh timestamp. Nodes not in the database get no new entry here.
                        if (db.isHotelNotificationExistInDB(node.getId())) {
                            Notification notification = new Notification();
                            notification.setId(node.getId());
                            PushHistoryItem pushHistoryItem = new PushHistoryItem();
                            pushHistoryItem.setTimestamp(System.currentTimeMillis());
                            pushHistoryItem.setDeleted(Boolean.FALSE);
                            pushHistoryItem.setNotification(notification);
                            db.insertOrUpdateHotelNotificationAndImageUrls(pushHistoryItem);
                        }
					}
                } catch (Exception e) {
                    Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
				}
			}
        } else if (AppPreferences.getInstance().getHotelId() != null && isHotel) {
			try {
				String parentId = node.getParentId();
				if (parentId != null) {
					Node hotelNode = AppData.getInstance().getNodeById(parentId);
					if (hotelNode != null && hotelNode.getSlug() != null
							&& hotelNode.getSlug().equals("actual-news")) {

						synchronized (FirebaseService.syncLock) {
							PushHistoryDB db = PushHistoryDB.getInstance();
							if (db.isHotelNotificationExistInDB(node.getId())) {
								Notification notification = new Notification();
								notification.setId(node.getId());
								PushHistoryItem pushHistoryItem = new PushHistoryItem();
								pushHistoryItem.setTimestamp(System.currentTimeMillis());
								pushHistoryItem.setDeleted(Boolean.FALSE);
								pushHistoryItem.setNotification(notification);
								db.insertOrUpdateHotelNotificationAndImageUrls(pushHistoryItem);
							} else {
								// A new entry carries the hotel id and name as owner. Its updated
								// time is the node's update time, or the current time when the
								// node has none.
								PushHistoryItem pushHistoryItem = new PushHistoryItem();
								Notification notification = new Notification();
								notification.setId(node.getId());
								notification.setOwnerId(AppPreferences.getInstance().getHotelId());
								notification.setOwnerInfo(AppPreferences.getInstance().getHotelName());
								Date updated = node.getUpdated();
								Long timestamp;
								if (updated != null) {
									notification.setUpdated(updated.getTime());
									timestamp = updated.getTime();
								} else {
									notification.setUpdated(System.currentTimeMillis());
									timestamp = System.currentTimeMillis();
								}
								pushHistoryItem.setUpdated(timestamp);
								pushHistoryItem.setTimestamp(System.currentTimeMillis());
								pushHistoryItem.setDeleted(Boolean.FALSE);
								pushHistoryItem.setNotification(notification);
								db.insertOrUpdateHotelNotificationAndImageUrls(pushHistoryItem);
							}
						}
					}
				}
			} catch (Exception e) {
				Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
			}
        }

		final HorizontalScrollView imageScroll = (HorizontalScrollView) findViewById(
				R.id.hotelInfoInformationImagesScrollView);

		// Any touch on the image strip pauses the auto-scroll until the next onResume. Returning
		// false still lets the strip scroll.
		imageScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
			public boolean onTouch(final View v, MotionEvent event) {
				isPaused = true;
				return false;
			}
		});

		nodeScrollView = (ScrollView) findViewById(R.id.hotelInfoNodeScrollView);

        zoomImageView = (TouchImageView2) findViewById(R.id.zoomInfoNodeImage2);
        // Rotation is turned off in the image viewer modes for node or POI images.
        if (zoomImageView != null && documentNum != null &&
                (documentNum.equals("images_from_node") || documentNum.equals("images_from_poi"))) {
            zoomImageView.setNoRotation(true);
        }

		LinearLayout imagesLayout = (LinearLayout) findViewById(R.id.hotelInfoInformationImagesList);

		nextImageButton = (ImageView) findViewById(R.id.nextImageButton);
		prevImageButton = (ImageView) findViewById(R.id.prevImageButton);
        nextImageButton2 = (ImageView) findViewById(R.id.nextImageButton2);
        prevImageButton2 = (ImageView) findViewById(R.id.prevImageButton2);
        nextImageButton3 = (ImageView) findViewById(R.id.nextImageButton3);
        prevImageButton3 = (ImageView) findViewById(R.id.prevImageButton3);

		BeaconNodeView beaconNodeView = (BeaconNodeView) findViewById(R.id.beaconNodeView);
		// The beacon view shows the information-assistant node when beacons are active, except on
		// that node itself.
		if (beaconNodeView != null
                && AppData.getInstance().isBeaconsChildActive()
                && !isInformationAssistantNode()) {
            beaconNodeView.setNode("informationassistant");
		}

		ImageView videoImage = (ImageView) findViewById(R.id.videoImage);
		if (videoImage != null) {
			final String finalNodeId = nodeId;
            videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                    if (v != null) {
						v.startAnimation(clickAnimation);
					}
                    // The video name is the first entry of the node's videos. It is looked up in
                    // the city, hotel, city-language and hotel-language media maps in that order,
                    // and the first match sets both the URL prefix and the local folder.
                    if (node.getVideos() != null
							&& node.getVideos().length > 0) {
                        String videoName = node.getVideos()[0] + "";
						AppDataContainer appDataContainer = AppData.getInstance().getContainer();
						String useName = null;
						String mediaLocalFolder = null;
                        String cityId = AppPreferences.instance.getDestinationId();
                        String cityLang = AppPreferences.instance.getDestinationLanguage();
                        String hotelId = AppPreferences.instance.getHotelId();
                        String hotelLang = AppPreferences.instance.getHotelLanguage();
                        if (appDataContainer != null) {
                            if (appDataContainer.cityMediaUrls != null
                                    && appDataContainer.cityMediaUrls.containsKey(videoName)) {
                                useName = appDataContainer.cityMediaUrls.get(videoName) + videoName;
                                mediaLocalFolder = "city_" + cityId;
                            }
                            if (useName == null) {
                                if (appDataContainer.hotelMediaUrls != null
                                        && appDataContainer.hotelMediaUrls.containsKey(videoName)) {
                                    useName = appDataContainer.hotelMediaUrls.get(videoName) + videoName;
                                    mediaLocalFolder = "hotel_" + hotelId;
                                }
                            }
                            if (useName == null) {
                                if (appDataContainer.cityLangMediaUrls != null
                                        && appDataContainer.cityLangMediaUrls.containsKey(videoName)) {
                                    useName = appDataContainer.cityLangMediaUrls.get(videoName) + videoName;
                                    mediaLocalFolder = "city_" + cityId + "_" + cityLang;
                                }
                            }
                            if (useName == null) {
                                if (appDataContainer.hotelLangMediaUrls != null
                                        && appDataContainer.hotelLangMediaUrls.containsKey(videoName)) {
                                    useName = appDataContainer.hotelLangMediaUrls.get(videoName) + videoName;
                                    mediaLocalFolder = "hotel_" + hotelId + "_" + hotelLang;
                                }
                            }
                        }
                        // With no map match the REST path "node/1/<nodeId>/<video>" is used.
                        // mediaLocalFolder then stays null, which concatenation writes as "null"
                        // in the local path.
                        if (useName == null) {
                            useName = "node/1/" + finalNodeId + "/" + videoName;
                        }
                        if (useName != null) {
                            String pathToLocal = AppState.getStoragePath() + File.separator
                                    + mediaLocalFolder + File.separator + videoName;
                            File f = new File(pathToLocal);
                            boolean useLocal = f.exists();
							// A local copy is played when it exists. Otherwise the network is
							// needed, and the remote address is the media host followed by
							// useName.
							if (!useLocal && !AppState.isNetworkAvailable()) {
                                showToast(getString(R.string.network_connection_reqired));
                            } else {
                                HashMap<String, Object> params = new HashMap<>();
								params.put("videoPath",
										!useLocal ? "https://media.example/pub" + useName : pathToLocal);
								params.put("activityTitle", node.getName());
                                openActivity(".hotels.SlideShowVideoHelpActivity", params);
								overridePendingTransition(R.anim.move_in, R.anim.move_out);
							}
						}
					}
				}
			});
		}
        closePdfButton1 = (ImageView) findViewById(R.id.closePdf1);
        closePdfButton2 = (ImageView) findViewById(R.id.closePdf2);
        closePdfButton3 = (ImageView) findViewById(R.id.closePdf3);

        pageNumberText = (TextView)findViewById(R.id.page_nbr_TV);

		CardView shareButton = (CardView) findViewById(R.id.shareLayout_CV);

		if (shareButton != null) {
            // The share button appears only when the node's link asks for sharing.
            shareButton.setVisibility(shareWith ? View.VISIBLE : View.GONE);
		}

		BeaconSwitchView onOffBeaconButton = (BeaconSwitchView) findViewById(
				R.id.beaconSwitchView);

		webContainer = (FrameLayout) findViewById(R.id.web_container);
        infoText = new TextView(this);
        // DETAIL layouts pad the text container by 34 dp. Example: density 2 gives 68 px on each
        // side.
        if (screenSizeClass == 1 || screenSizeClass == 2) {
        	if (screenSizeClass > 0) {
                int pad = (int)(displayMetrics.density * 34.0f);
				webContainer.setPadding(pad, pad, pad, pad);
			}
        }

		// The body text is selectable and long-clickable, so the user can copy from it.
		infoText.setTextIsSelectable(true);
		infoText.setFocusable(true);
        infoText.setLongClickable(true);

		// The beacon on/off switch is shown only on the information-assistant node.
		if (isInformationAssistantNode()) {
            onOffBeaconButton.setVisibility(View.VISIBLE);
		}

		webContainer.addView(infoText);
		// Text is white on the default and DETAIL1 layouts and black on DETAIL2's white
		// background. Links are blue.
		int fontColor = getResources().getColor(R.color.color_white_true);
		infoText.setTextColor(fontColor);
		if (screenSizeClass == 2) {
            fontColor = getResources().getColor(R.color.color_black);
			infoText.setTextColor(fontColor);
		}
		int linkColor = getResources().getColor(R.color.color_blue_true);
        infoText.setLinkTextColor(linkColor);

        RecyclerView attachmentsListView =
                (RecyclerView) findViewById(R.id.hotelInfoAttachmentRecyclerView1);

        if (zoomImageView != null) {
            zoomImageView.setVisibility(View.GONE);
        }

        List<NamedList> attachmentList = new ArrayList<>();

		// The viewer list is built from the TABLET variant of each node image, keeping the part
		// after the last slash. Example: "a/b/pic-tablet.jpg" gives "pic-tablet.jpg", while "a/"
		// stays "a/" because nothing follows the slash.
		if (node != null && documentNum != null && documentNum.equals("images_from_node")) {
            imageNames = new ArrayList<>();
			List<String[]> imagesList = AppData.getInstance().checkNodeImage(node) ? node.getImages() : new ArrayList<String[]>();
			for (String[] imgNames : imagesList) {

				String name = imgNames[AppData.ImageFilter.TABLET.ordinal()];
				int lastSlash = name.lastIndexOf('/');
                if (lastSlash >= 0 && name.length() > ++lastSlash) {
                    name = name.substring(lastSlash);
                    imageNames.add(name);
				} else {
                    imageNames.add(name);
				}
			}
		} else if (documentNum != null && documentNum.equals("images_from_poi") && poi != null) {
            imageNames = new ArrayList<>();
			for (String[] imgNames : poi.getPhotos()) {

				String name = imgNames[AppData.ImageFilter.TABLET.ordinal()];
				int lastSlash = name.lastIndexOf('/');
                if (lastSlash >= 0 && name.length() > ++lastSlash) {
                    name = name.substring(lastSlash);
                    imageNames.add(name);
				} else {
                    imageNames.add(name);
				}
			}
		} else {
			// Otherwise documentNum is an attachment index. A valid index replaces imageNames with
			// that attachment's list, and an index out of range keeps the list from the extras.
			if (node != null && node.getAttachments() != null) {
				attachmentList = node.getAttachments();
			} else if (poi != null && poi.getAttachments() != null) {
				attachmentList = poi.getAttachments();
			}
			if (!attachmentList.isEmpty() && documentNum != null) {
				int num = Integer.parseInt(documentNum);
				if (num < attachmentList.size()) {
                    imageNames = attachmentList.get(num).getList();
				}
			}
		}

		// Old cached PDFs are pruned each time the screen is created.
		clearOldPdfCache();

		List<String[]> imageUrls = new ArrayList<>();
		boolean hasQuestions = false;

		// Without a viewer list, the node body, its images (if checkNodeImage allows them) and
		// whether it has questions are gathered for the text page.
		if ((imageNames == null || imageNames.isEmpty()) && node != null) {

			noderBodyHTML = node.getDescription();
			if (AppData.getInstance().checkNodeImage(node)) {
                imageUrls = node.getImages();
			}
            hasQuestions = (node.getUserProfile() != null || node.getUserProfileCorrectAnswers() != null);
            // check if single-node was opened
			if (node.getType() != null && node.getType().equals(IHotelNode.NODE_TYPE.INFO.name()) && (noderBodyHTML == null || noderBodyHTML.isEmpty()) && imageUrls.size() == 1 && !hasQuestions) {
                AppDataContainer appDataContainer = AppData.getInstance().getContainer();
                if (appDataContainer != null) {
					if (imageNames == null) {
                        imageNames = new ArrayList<>();
					}
                    // check if file was downloaded from RESTImages
					if (isHotel) {
                        if (appDataContainer.hotelMediaUrls != null
                                && appDataContainer.hotelMediaUrls.containsKey(imageUrls.get(0)[AppData.ImageFilter.TABLET.ordinal()])) {
                            String name = imageUrls.get(0)[AppData.ImageFilter.TABLET.ordinal()];
							int lastSlash = name.lastIndexOf('/');
                            if (lastSlash >= 0 && name.length() > ++lastSlash) {
                                imageNames.add(name.substring(lastSlash));
							} else {
                                imageNames.add(name);
							}
						}
					} else {
                        if (appDataContainer.cityMediaUrls != null
                                && appDataContainer.cityMediaUrls.containsKey(imageUrls.get(0)[AppData.ImageFilter.TABLET.ordinal()])) {
                            String name = imageUrls.get(0)[AppData.ImageFilter.TABLET.ordinal()];
							int lastSlash = name.lastIndexOf('/');
                            if (lastSlash >= 0 && name.length() > ++lastSlash) {
                                imageNames.add(name.substring(lastSlash));
							} else {
                                imageNames.add(name);
							}
						}
					}
				}
			}
		}
        // A non-empty viewer list switches the screen to viewer mode. The method returns at the
        // end of this block and does not build the text page.
        if (imageNames != null && !imageNames.isEmpty()) {

            // The viewer needs the default layout. The activity restarts itself with the same
            // extras plus forcedZeroLayout, which makes the check above fall back to layout 0, and
            // then finishes.
            if (screenSizeClass == 1 || screenSizeClass == 2) {
                // images are shown in the default layout only
                Intent intent = new Intent(this, HotelInfoInformationActivity.class);
                Bundle bundle = new Bundle();
                if (nodeId != null) {
                    bundle.putString("nodeId", nodeId);
                }
                if (poiId != null) {
                    bundle.putString("poiId", poiId);
                }
                if (documentNum != null) {
                    bundle.putString("documentNumber", documentNum);
                }
                bundle.putInt("node_image_index", imageIndex);
                bundle.putInt("button_code", buttonCode);
                if (imageNames != null) {
                    bundle.putStringArrayList("imagesList", new ArrayList<>(imageNames));
                }
                if (nodeJson != null) {
                    bundle.putString("json_node", nodeJson);
                }
                if (ownerId != null) {
                    bundle.putString("owner_id", ownerId);
                }
                bundle.putBoolean("forcedZeroLayout", true);
                intent.putExtras(bundle);
                startActivity(intent);
				finish();
				return;
			}

            imageOffsetX = 0;
            imageOffsetY = 0;

            // Viewer mode hides the top bar, the bottom toolbar and the body, and shows the
            // zoomable image.
            LinearLayout barLayout = findViewById(R.id.bar);
            barLayout.setVisibility(View.GONE);
			BottomToolbar bottomToolbar = findViewById(R.id.bottom_toolbar);
		    bottomToolbar.setVisibility(View.GONE);
            if (nodeScrollView != null) {
				nodeScrollView.setVisibility(View.GONE);
			}
            if (zoomImageView != null) {
                zoomImageView.setVisibility(View.VISIBLE);
			}
			// With more than one image all three previous/next pairs are shown, and
			// updateNavButtons later narrows them down to one.
			if (imageNames.size() > 1) {
                prevImageButton.setVisibility(View.VISIBLE);
                nextImageButton.setVisibility(View.VISIBLE);
                prevImageButton2.setVisibility(View.VISIBLE);
                nextImageButton2.setVisibility(View.VISIBLE);
                prevImageButton3.setVisibility(View.VISIBLE);
                nextImageButton3.setVisibility(View.VISIBLE);
            }

            closePdfButton1.setVisibility(View.VISIBLE);
            closePdfButton2.setVisibility(View.VISIBLE);
            closePdfButton3.setVisibility(View.VISIBLE);

            DisplayMetrics dm = getResources().getDisplayMetrics();

            // The close buttons are 46 dp squares with 12 dp padding and margins. Example: density
            // 3 gives 138 px squares and 36 px insets. DETAIL layouts would use 50 dp and 16 dp.
            int widthAndHeight = (int) (46 * dm.density);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(widthAndHeight, widthAndHeight);

            closePdfButton1.setPadding((int)(12 * dm.density), (int)(12 * dm.density),
                    (int)(12 * dm.density),
                    (int)(12 * dm.density));

            lp1.setMargins((int)(12 * dm.density),
                    (int)(12 * dm.density),
                    (int)(12 * dm.density),
                    (int)(12 * dm.density));

            if (screenSizeClass == 1 || screenSizeClass == 2) {
                widthAndHeight = (int)(50 * dm.density);
                lp1 = new RelativeLayout.LayoutParams(widthAndHeight, widthAndHeight);

                closePdfButton1.setPadding((int)(16 * dm.density), (int)(16 * dm.density),
                        (int)(16 * dm.density),
                        (int)(16 * dm.density));

                lp1.setMargins((int)(16 * dm.density),
                        (int)(16 * dm.density),
                        (int)(16 * dm.density),
                        (int)(16 * dm.density));

            }
            // Close button 1 sits bottom-right, close button 2 top-right and close button 3
            // top-left.
            lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closePdfButton1.setLayoutParams(lp1);

            widthAndHeight = (int) (46 * dm.density);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(widthAndHeight, widthAndHeight);

            closePdfButton2.setPadding((int)(12 * dm.density), (int)(12 * dm.density),
                    (int)(12 * dm.density),
                    (int)(12 * dm.density));

            lp2.setMargins((int)(12 * dm.density),
                    (int)(12 * dm.density),
                    (int)(12 * dm.density),
                    (int)(12 * dm.density));

            if (screenSizeClass == 1 || screenSizeClass == 2) {
                widthAndHeight = (int)(50 * dm.density);
                lp2 = new RelativeLayout.LayoutParams(widthAndHeight, widthAndHeight);

                closePdfButton2.setPadding((int)(16 * dm.density), (int)(16 * dm.density),
                        (int)(16 * dm.density),
                        (int)(16 * dm.density));

                lp2.setMargins((int)(16 * dm.density),
                        (int)(16 * dm.density),
                        (int)(16 * dm.density),
                        (int)(16 * dm.density));

            }
            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closePdfButton2.setLayoutParams(lp2);

            widthAndHeight = (int) (46 * dm.density);
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(widthAndHeight, widthAndHeight);

            closePdfButton3.setPadding((int)(12 * dm.density), (int)(12 * dm.density),
                    (int)(12 * dm.density),
                    (int)(12 * dm.density));

            lp3.setMargins((int)(12 * dm.density),
                    (int)(12 * dm.density),
                    (int)(12 * dm.density),
                    (int)(12 * dm.density));

            if (screenSizeClass == 1 || screenSizeClass == 2) {
                widthAndHeight = (int)(50 * dm.density);
                lp3 = new RelativeLayout.LayoutParams(widthAndHeight, widthAndHeight);

                closePdfButton3.setPadding((int)(16 * dm.density), (int)(16 * dm.density),
                        (int)(16 * dm.density),
                        (int)(16 * dm.density));

                lp3.setMargins((int)(16 * dm.density),
                        (int)(16 * dm.density),
                        (int)(16 * dm.density),
                        (int)(16 * dm.density));

            }
            lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            closePdfButton3.setLayoutParams(lp3);
            isCityNode = false;

	    	AppDataContainer appDataContainer = AppData.getInstance().getContainer();
			String useName = null;
	        String pdfName = null;
	        String pdfUrl = null;

	        // First the current name is looked up as an image in the hotel or city media map.
	        if (appDataContainer != null) {
				if (isHotel) {
	                if (appDataContainer.hotelMediaUrls != null
	                        && appDataContainer.hotelMediaUrls.containsKey(imageNames.get(imageIndex))) {
	                    useName = appDataContainer.hotelMediaUrls.get(imageNames.get(imageIndex))
	                            + imageNames.get(imageIndex);
					}
				} else {
	                if (appDataContainer.cityMediaUrls != null
	                        && appDataContainer.cityMediaUrls.containsKey(imageNames.get(imageIndex))) {
	                    useName = appDataContainer.cityMediaUrls.get(imageNames.get(imageIndex))
	                            + imageNames.get(imageIndex);
					}
				}
	            // check if pdf was downloaded from RESTImages
	            if (useName == null) {
	            	// Without an image match, a PDF name is built from the first list entry: the
	            	// text before the first "-", with ".jpg" cut off when it is there. Examples:
	            	// "guide-p1.jpg" gives "guide.pdf", and "menu.jpg" gives "menu.pdf".
	            	String[] groups = imageNames.get(0).split("-");
	            	if (groups[0].contains(".jpg")) {
	            		groups[0] = groups[0].substring(0, groups[0].length() - 4);
					}
	            	pdfName = groups[0] + ".pdf";
					if (isHotel) {
						// The PDF address is taken from the language media map of the owner.
						if (appDataContainer.hotelLangMediaUrls != null
	                            && appDataContainer.hotelLangMediaUrls.containsKey(pdfName)) {
							// address to pdf file url
	                        pdfUrl = "https://media.example/pub" + appDataContainer.hotelLangMediaUrls.get(pdfName) + pdfName;
						}
					} else {
	                    if (appDataContainer.cityLangMediaUrls != null
	                            && appDataContainer.cityLangMediaUrls.containsKey(pdfName)) {
	                        // address to pdf file url
	                        pdfUrl = "https://media.example/pub" + appDataContainer.cityLangMediaUrls.get(pdfName) + pdfName;
						}
					}
				}
			}
	        // A found image is shown with its page counter, and the save and share buttons are
	        // made visible.
	        if (useName != null) {
	            if (zoomImageView != null) {
	                Drawable drawable = AppData.getInstance().getImageByName(useName, zoomImageView);
	                zoomImageView.setImageDrawable(drawable);
				}
	            String textOut = "" + (imageIndex + 1) + " / " + imageNames.size();
	            pageNumberText.setText(textOut);
		        pageNumberText.setShadowLayer(10, 5, 5, getResources().getColor(R.color.color_black));
	            pageNumberText.invalidate();

				LinearLayout LL = (LinearLayout)findViewById(R.id.saveAndShare_LL);
	            LL.setVisibility(View.VISIBLE);
	        } else if (pdfUrl != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            // A PDF copy is first looked for in the language media folder: "hotel_<id>_<lang>"
	            // for hotel content and "city_<id>_<lang>" otherwise.
	            String cityFolder = "city_" + AppPreferences.getInstance().getDestinationId() + "_"
	                    + AppPreferences.getInstance().getDestinationLanguage();
	            String subFolder = isHotel
	                    ? "hotel_" + AppPreferences.getInstance().getHotelId() + "_"
	                    + AppPreferences.getInstance().getHotelLanguage()
	                    : cityFolder;
	            // check for a copy on device in the media subfolder
	            String pathToLocal = AppState.getStoragePath() + File.separator + subFolder + File.separator + pdfName;
	            File f = new File(pathToLocal);
	            final String fileName = pdfName;
	            final String downloadUrl = pdfUrl;
	            try {
	                PdfRenderer renderer;
	                // A missing or empty local copy sends the code to the download cache.
	                if (!f.exists() || f.length() <= 0) {
	                    // we have to download it first
	                    Runnable pdfRunnable = new Runnable() {
	                        @Override
	                        public void run() {
	                            // The download is written to the cache name plus "_" and renamed
	                            // when it completes, so the cache cleanup and the open check never
	                            // see a partial file under its final name.
	                            String downloadPath = AppState.getStoragePath() + File.separator + "RESTImageCache"
	                                    + File.separator + fileName + "_";
	                            BufferedInputStream bufis = null;
	                            BufferedOutputStream bufos = null;
	                            HttpURLConnection urlConnection = null;
	                            boolean completed = false;
	                            try {
	                                URL url = new URL(downloadUrl);
	                                urlConnection = (HttpURLConnection) url.openConnection();
	                                long fileLength = urlConnection.getContentLength();
	                                File testFile = new File(AppState.getStoragePath());
	                                // Free space and file size are converted to MB and cut to
	                                // whole numbers. Example: 500.4 MB free and a 490.7 MB file
	                                // leave 500 − 490 = 10, which is below 20, so message 4 is
	                                // sent and nothing is downloaded.
	                                float freeSpace = testFile.getFreeSpace() / 1048576f; // MB free
	                                float fileMB = fileLength / 1048576f; // file size in MB
	                                if (((long) freeSpace - (long) fileMB) < 20) {
	                                    // not enough space, report it to the handler
	                                    if (pdfHandler != null) {
	                                        pdfHandler.sendEmptyMessage(4);
	                                    }
	                                    return;
	                                }
	                                // The progress entry is created here when the polling timer
	                                // has not already created it.
	                                if (AppData.getInstance().getLoadedPdfProgress(fileName) == null) {
	                                    AtomicInteger loadedPdfProgress = new AtomicInteger(0);
	                                    AppData.getInstance().setLoadedPdfProgress(fileName, loadedPdfProgress);
	                                }
	                                bufis = new BufferedInputStream(urlConnection.getInputStream());
	                                // The cache folder may not exist yet, so it is created before
	                                // the output file is opened.
	                                new File(downloadPath).getParentFile().mkdirs(); // no picture may have been cached yet
	                                FileOutputStream res = new FileOutputStream(downloadPath);
	                                bufos = new BufferedOutputStream(res, 100 * 1000);
	                                byte buffer[] = new byte[100 * 1000];
	                                long positionStart = 0;

	                                int real;
	                                // The download is read in 100,000-byte chunks. Example:
	                                // 250,000 of 1,000,000 bytes gives 25 %. The value is capped
	                                // at 99, so 100 is set only after the rename.
	                                while ((real = bufis.read(buffer, 0, 100 * 1000)) >= 0) {
	                                    positionStart += real;
	                                    double exactPercent = (((double) positionStart) / (double) fileLength) * 100;
	                                    // With an unknown content length (-1) the percent stays 0
	                                    // until the download ends.
	                                    int percent = fileLength > 0 ? (int) exactPercent : 0;
	                                    AppData.getInstance().getLoadedPdfProgress(fileName).set(Math.min(percent, 99));
	                                    bufos.write(buffer, 0, real);
	                                }
	                                completed = true;
	                            } catch (Exception e) {
	                                Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
	                                // After a failure the progress entry is removed. The polling
	                                // timer then recreates it at 0, and the label keeps showing 0
	                                // %.
	                                AppData.getInstance().getLoadedPdfProgressMap().remove(fileName);
	                            } finally {
	                                if (bufos != null) {
	                                    try {
	                                        bufos.close();
	                                    } catch (Exception e) {
	                                        // ignored
	                                    }
	                                }
	                                if (bufis != null) {
	                                    try {
	                                        bufis.close();
	                                    } catch (Exception e) {
	                                        // ignored
	                                    }
	                                }
	                                if (urlConnection != null) {
	                                    urlConnection.disconnect();
	                                }
	                                // a completely loaded file loses its temporary "_" suffix
	                                AtomicInteger loadedPdfProgress = AppData.getInstance().getLoadedPdfProgress(fileName);
	                                // Only a download that read to the end is renamed and
	                                // time-stamped; an interrupted one keeps its "_" name, which
	                                // the cache cleanup skips.
	                                if (loadedPdfProgress != null && completed) {
	                                    try {
	                                        new File(downloadPath).renameTo(
	                                                new File(downloadPath.substring(0, downloadPath.length() - 1)));
	                                        Map<String, String> pdfTimes = AppPreferences.instance.getJsonMap("pdfCreateTime");
	                                        pdfTimes.put(fileName, "" + System.currentTimeMillis());
	                                        AppPreferences.instance.putJsonMap(pdfTimes, "pdfCreateTime");
	                                    } catch (Exception | Error e) {
	                                        Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
	                                    }
	                                    loadedPdfProgress.set(100);
	                                }
	                                // The runnable runs on the download HandlerThread, so this
	                                // ends that thread's looper once it has finished.
	                                Looper.myLooper().quitSafely();
	                            }
	                        }
	                    };
	                    String pdfFile = AppState.getStoragePath() + File.separator + "RESTImageCache"
	                            + File.separator + pdfName;
	                    String tmpName = pdfFile + "_";
	                    File finalPdf = new File(pdfFile);
	                    File tmpPdf = new File(tmpName);
	                    AtomicInteger loadedPdfProgress = AppData.getInstance().getLoadedPdfProgress(pdfName);
	                    int loadedPdfInt = loadedPdfProgress != null ? loadedPdfProgress.get() : 0;

	                    // Progress 0 with no final file means a new download. A stale temp file
	                    // from an earlier attempt is deleted first, or marked for deletion at exit
	                    // when it cannot be deleted now.
	                    if (loadedPdfInt == 0 && !finalPdf.exists()) {
	                        // need to clear temp file if exists
	                        if (tmpPdf.exists()) {
	                            boolean deleted = tmpPdf.delete();
	                            if (!deleted) {
	                                tmpPdf.deleteOnExit();
	                            }
	                        }
	                        if (AppState.isNetworkAvailable()) {
	                            // The download thread is named after the PDF. Its handler reacts
	                            // only to message 4, the low-space signal.
	                            HandlerThread thread = new HandlerThread(pdfName);
	                            thread.start();
	                            pdfHandler = new Handler(thread.getLooper()) {
	                                @Override
	                                public void handleMessage(Message msg) {
	                                    if (msg.what == 4) {
	                                        try {
	                                            hostActivity.runOnUiThread(new Runnable() {
	                                                @Override
	                                                public void run() {
	                                                    // On the UI thread the progress label is hidden,
	                                                    // polling is stopped and an insufficient-memory
	                                                    // dialog is shown.
	                                                    pdfProgressText =
	                                                            (TextView) findViewById(R.id.loadPdfProgress);
	                                                    if (pdfProgressText != null) {
	                                                        pdfProgressText.setVisibility(View.GONE);
	                                                    }
	                                                    if (pdfProgressTimer != null) {
	                                                        pdfProgressTimer.cancel();
	                                                        pdfProgressTimer = null;
	                                                    }
	                                                    String message = getString(R.string.insufficient_memory);
	                                                    Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory
	                                                            .createInfoDialog(hostActivity,
	                                                                    getString(R.string.memory_check), null,
	                                                                    message,
	                                                                    getString(android.R.string.cancel),
	                                                                    new DialogInterface.OnClickListener() {
	                                                                        @Override
	                                                                        public void onClick(DialogInterface di, int id) {
	                                                                            di.dismiss();
	                                                                        }
	                                                                    });
	                                                    dialog.setCanceledOnTouchOutside(false);
	                                                    dialog.show();
	                                                }
	                                            });
	                                        } catch (Exception ex) {
	                                            Logger2.error("HotelInfoInformationActivity", "Exception!!!", ex);
	                                        }
	                                    }
	                                }
	                            };
	                            // The download starts on its thread and the progress label starts
	                            // polling. The PDF opens later from the timer, so this method
	                            // returns here.
	                            pdfHandler.post(pdfRunnable);
	                            pdfProgressText = (TextView) findViewById(R.id.loadPdfProgress);
	                            pdfProgressText.setVisibility(View.VISIBLE);
	                            getPdfLoadProgress(pdfName);
	                            return;
	                        }
	                        String txt = getResources().getString(R.string.network_unavailable);
	                        showToast(txt);
	                        return;
	                    }
	                    // Progress between 1 and 99 with no final file means a download is already
	                    // running, for example one started by another instance. This screen only
	                    // follows its progress.
	                    if (loadedPdfInt > 0 && loadedPdfInt < 100 && !finalPdf.exists()) {
	                        // the download is already running
	                        pdfProgressText = (TextView) findViewById(R.id.loadPdfProgress);
	                        pdfProgressText.setVisibility(View.VISIBLE);
	                        getPdfLoadProgress(pdfName);
	                        return;
	                    }
	                    // Any remaining case without a final file, for example progress stuck at
	                    // 100 or offline with a stale entry, gives an error toast.
	                    if (!finalPdf.exists()) {
	                        showToast(getString(R.string.something_went_wrong));
	                        return;
	                    }
	                    // The finished cache copy is opened read-only.
	                    renderer = new PdfRenderer(ParcelFileDescriptor
	                            .open(finalPdf, ParcelFileDescriptor.MODE_READ_ONLY));
	                } else {
	                    // the file exists and is not empty, we can use it
	                    renderer = new PdfRenderer(ParcelFileDescriptor
	                            .open(f, ParcelFileDescriptor.MODE_READ_ONLY));
	                }
	                // The renderer is stored so the next and previous buttons page through the
	                // PDF. The first page shown is imageIndex.
	                pdfRenderer = renderer;
	                showPdfPage();
	                return;
	            } catch (Exception ex) {
	                Logger2.error("HotelInfoInformationActivity", "Exception!!!", ex);
	            }
	        }
	        return;
        }

        if (node != null) {
            // From here on the screen is the text page of the node. A hotel node whose "poi" item
            // has audio files turns the play button on.
            isCityNode = AppData.getInstance().isCityNode(node.getId());
            showPlayButton = AppData.getInstance().isShowPlay();
            if (node.getOwnerType() != null && node.getOwnerType().equals("HTL")) {
                PoiItem poiItem = AppData.getInstance().getPoiById("poi");
                if (poiItem != null && !poiItem.getAudioFiles().isEmpty()) {
                    showPlayButton = true;
                    AppData.getInstance().setShowPlay(true);
                }
            }
            // City content gets the services list fragment under tag "777". After recreation the
            // retained fragment is picked up again and linked to this activity.
            if (!isHotel) {
                if (savedInstanceState != null) {
                    try {
                        CommonServicesListFragment fragment = (CommonServicesListFragment) getSupportFragmentManager()
                                .findFragmentByTag("777");
                        serviceListFragment = fragment;
                        fragment.activity = this;
                    } catch (Exception e) {
                        // the fragment was not restored
                    }
                } else {
                    File file = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
                    // A new fragment is created only when the services cache file exists and is
                    // non-empty, or the network is available. Otherwise the services button is
                    // hidden.
                    if (file.exists() && file.length() != 0L || AppState.isNetworkAvailable()) {
                        CommonServicesListFragment fragment = new CommonServicesListFragment();
                        serviceListFragment = fragment;
                        fragment.activity = this;
                        fragment.setRetainInstance(true);
                        serviceListFragment.cacheFile = file;
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                        transaction.commit();
                    } else {
                        showServicesButton = false;
                    }
                }
            } else {
                showServicesButton = false;
            }
            setupToolbar(node.getName());
            // DETAIL layouts clear the title text, tint the home icon white and make the action
            // bar backgrounds transparent.
            if (screenSizeClass == 1 || screenSizeClass == 2) {
                getToolbarTitle().setText("");
                ImageView backToolbar = (ImageView) findViewById(R.id.back_toolbar);
                ImageView homeButton = (ImageView) findViewById(com.stfalcon.chatkit.R.id.home);
                if (homeButton != null) {
                    homeButton.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                ImageView buttonsMenu = (ImageView) findViewById(R.id.buttonsMenu);
            }
            if (screenSizeClass == 1 || screenSizeClass == 2) {
                RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.app_actionbar);
                if (actionBar != null) {
                    actionBar.setBackground(null);
                }
                LinearLayout backToolbarLayout = (LinearLayout) findViewById(R.id.back_toolbarLL);
                if (backToolbarLayout != null) {
                    backToolbarLayout.setBackground(null);
                }
                LinearLayout playLayout = (LinearLayout) findViewById(R.id.playLL);
                if (playLayout != null) {
                    playLayout.setBackground(null);
                }
                LinearLayout homeLayout = (LinearLayout) findViewById(R.id.homeLL);
                if (homeLayout != null) {
                    homeLayout.setBackground(null);
                }
                LinearLayout buttonsMenuLayout = (LinearLayout) findViewById(R.id.buttonsMenuLL);
                if (buttonsMenuLayout != null) {
                    buttonsMenuLayout.setBackground(null);
                }
            }
            ImageView iconsPanelLeftArrow = (ImageView)findViewById(R.id.iconsLLPanelLeftArrow);
            ImageView iconsPanelRightArrow = (ImageView)findViewById(R.id.iconsLLPanelRightArrow);
            if (iconsPanelLeftArrow != null && iconsPanelRightArrow != null) {
                // The strip arrows are hidden for LOCATION nodes, for fewer than 2 images, and for
                // exactly 2 images on DETAIL2 in landscape. Example: 2 images on DETAIL2 in
                // portrait keep them. Visible arrows send their touches to onTouch.
                int orientation = getResources().getConfiguration().orientation;
                int imagesAmount = imageUrls.size();
                boolean hideBothArrows = node.getType() != null && node.getType().equals(IHotelNode.NODE_TYPE.LOCATION.name())
                        || imagesAmount < 2
                        || imagesAmount < 3 && screenSizeClass == 2 && orientation == Configuration.ORIENTATION_LANDSCAPE;
                if (hideBothArrows) {
                    iconsPanelLeftArrow.setVisibility(View.GONE);
                    iconsPanelRightArrow.setVisibility(View.GONE);
                } else {
                    iconsPanelLeftArrow.setVisibility(View.VISIBLE);
                    iconsPanelRightArrow.setVisibility(View.VISIBLE);

                    iconsPanelLeftArrow.setOnTouchListener(this);
                    iconsPanelRightArrow.setOnTouchListener(this);
                }
            }

            // The body text is shown when there is HTML, there are questions, or the node came
            // from a push payload.
            if (noderBodyHTML != null && !noderBodyHTML.isEmpty() || hasQuestions || nodeJson != null) {
                if (nodeScrollView != null) {
                    nodeScrollView.setVisibility(View.VISIBLE);
                    // scroll the node body to the top
                    nodeScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            nodeScrollView.fullScroll(View.FOCUS_UP);
                        }
                    });
                }
                // Text size is 16 sp on the default layout, 18 on DETAIL1 and 22 on DETAIL2.
                infoText.setTextSize(16);
                if (screenSizeClass == 1) {
                    infoText.setTextSize(18);
                } else if (screenSizeClass == 2) {
                    infoText.setTextSize(22);
                }

                if (noderBodyHTML == null) {
                    noderBodyHTML = "";
                }
                String tempColor = "#F1F1F1";
                String holder = "<html><body bgcolor=" + tempColor + ">" + noderBodyHTML + "</body></html>";
                // DETAIL layouts put the node name in an h1 heading in front of the body.
                if (screenSizeClass == 1 || screenSizeClass == 2) {
                    holder = "<html><body>";
                    holder += "<h1>" + node.getName() + "</h1>";
                    holder += noderBodyHTML + "</body></html>";
                }

                Spanned toadd;
                // From Android N the legacy mode gives the same paragraph spacing that the older
                // one-argument call gives.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    toadd = Html.fromHtml(holder, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    toadd = Html.fromHtml(holder);
                }

                mapObjects = node.getMapObjects();

                Map<String, String> internalRefs = node.getInternalRefs();

                // Each internal reference maps a piece of visible text to a target that starts
                // with "poi:", "node:" or "route:". Only the first occurrence of the text gets a
                // link.
                if (internalRefs != null && !internalRefs.isEmpty()) {

                    final SpannableString formattedText = new SpannableString(toadd);
                    for (final String refKey : internalRefs.keySet()) {
                        final int start = toadd.toString().indexOf(refKey);
                        final int end = start + refKey.length();
                        // Text not found (-1) gets no link, and neither does text that starts at
                        // offset 0. A null target also leaves the text plain.
                        if (start <= 0) {
                            continue;
                        }
                        final String refValue = internalRefs.get(refKey);
                        if (refValue == null) {
                            continue;
                        }
                        if (refValue.startsWith("poi:")) {
                            ClickableSpan poiSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    // Taps are debounced: example: an accepted tap at 5000 ms
                                    // blocks one at 5800 ms, since 5800 ≤ 6000, and the same
                                    // target cannot be opened twice in a row.
                                    long timeNow = SystemClock.uptimeMillis();
                                    String itemId = refValue.substring("poi:".length());
                                    if (itemId.isEmpty() || timeNow <= (lastLinkClickTime + 1000)) {
                                        return;
                                    }
                                    if (lastLinkId != null && lastLinkId.equals(itemId)) {
                                        return;
                                    }
                                    try {
                                        lastLinkClickTime = timeNow;
                                        lastLinkId = itemId;

                                        // A followed link turns violet and the text is set again
                                        // so the colour shows.
                                        formattedText.setSpan(new ForegroundColorSpan(
                                                        getResources().getColor(R.color.color_violet)),
                                                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        infoText.setText(formattedText);

                                        PoiItem poiItem = AppData.getInstance().getPoiById(itemId);
                                        Intent intent;
                                        // The POI screen is chosen by view type: web, business, or
                                        // the plain POI screen.
                                        if (poiItem != null && poiItem.poi != null) {
                                            if (poiItem.poi.getViewType() == PoiViewType.web) {
                                                intent = new Intent(HotelInfoInformationActivity.this,
                                                        HotelInfoPOIHtmlOfflineActivity.class);
                                            } else if (poiItem.poi.getViewType()
                                                    == PoiViewType.business) {
                                                intent = new Intent(HotelInfoInformationActivity.this,
                                                        HotelInfoPOIBusinessActivity.class);
                                            } else {
                                                intent = new Intent(HotelInfoInformationActivity.this,
                                                        HotelInfoPOIActivity.class);
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putString("poiId", itemId);
                                            bundle.putString("activityTitle", refKey);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            return;
                                        }
                                        showToast(getResources()
                                                .getString(R.string.object_not_found));
                                        // Clearing the last id after a failure lets the user try
                                        // the same link again.
                                        lastLinkId = null;
                                    } catch (Exception e) {
                                        Logger2.error("HotelInfoInformationActivity", "Opening a poi: ", e);
                                        showToast(getResources()
                                                .getString(R.string.something_went_wrong));
                                        lastLinkId = null;
                                    }
                                }
                            };
                            formattedText.setSpan(poiSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            formattedText.setSpan(new ForegroundColorSpan(
                                    getResources().getColor(R.color.color_button_blue)), start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            formattedText
                                    .setSpan(new StyleSpan(Typeface.BOLD), start, end,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (refValue.startsWith("node:")) {
                            ClickableSpan nodeSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    long timeNow = SystemClock.uptimeMillis();
                                    String itemId = refValue.substring("node:".length());
                                    if (itemId.isEmpty() || timeNow <= (lastLinkClickTime + 1000)) {
                                        return;
                                    }
                                    if (lastLinkId != null && lastLinkId.equals(itemId)) {
                                        return;
                                    }
                                    try {
                                        lastLinkClickTime = timeNow;
                                        lastLinkId = itemId;

                                        formattedText.setSpan(new ForegroundColorSpan
                                                        (getResources().getColor(R.color.color_violet)),
                                                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        infoText.setText(formattedText);

                                        // A node target can be an ad, the offers root, or a
                                        // regular node. The map activity counts as not found.
                                        if (AdvertisementManager.getInstance().getAdById(itemId) != null) {
                                            openAd(itemId);
                                        } else if (itemId.equals(AppData.getInstance().getOffersRootNodeId())) {
                                            openOffers(null);
                                        } else {
                                            Node linkedNode = AppData.getInstance().getNodeById(itemId);
                                            if (linkedNode != null
                                                    && (linkedNode.getActivityClassName() == null
                                                    || !linkedNode.getActivityClassName().equals(".FastMapActivity"))) {
                                                if (linkedNode.getLocation() != null) {
                                                    // Linking to a node that has a location sets it as
                                                    // the current subdestination before it is opened.
                                                    AppData.getInstance().setCurrentSubdestinationId(itemId);
                                                }
                                                HashMap<String, Object> params = new HashMap<>();
                                                HashMap<String, Object> map = new HashMap<>();
                                                // Nodes without params get an empty map before they
                                                // are prepared and opened.
                                                if (linkedNode.getParams() == null) {
                                                    linkedNode.setParams(map);
                                                }
                                                // An INFO node that comes from an attachment opens
                                                // in this activity as attachment 0.
                                                if (IHotelNode.NODE_TYPE.INFO.name().equals
                                                        (linkedNode.getType()) && linkedNode.isFromAttachment()) {
                                                    params.put("nodeId", linkedNode.getId());
                                                    params.put("documentNumber", "0");
                                                    params.put("activityTitle", linkedNode.getName());
                                                    openActivity(".hotels.HotelInfoInformationActivity",
                                                            params);
                                                } else {
                                                    prepareNodeParams(linkedNode);
                                                    // The offers root is replaced by a generated offers
                                                    // node when another subdestination is current.
                                                    Node toOpen = linkedNode.getId().equals(AppData.getInstance()
                                                            .getOffersRootNodeId())
                                                            && AppData.getInstance()
                                                            .getCurrentSubdestinationId() != null
                                                            && !AppData.getInstance()
                                                            .getCurrentSubdestinationId()
                                                            .equals(itemId)
                                                            ? AdvertisementManager.getInstance().createOffersNode(linkedNode)
                                                            : linkedNode;
                                                    openNode(toOpen);
                                                }
                                            } else {
                                                showToast(getResources()
                                                        .getString(R.string.object_not_found));
                                                lastLinkId = null;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger2.error("HotelInfoInformationActivity", "Opening a node: ", e);
                                        showToast(getResources()
                                                .getString(R.string.something_went_wrong));
                                        lastLinkId = null;
                                    }
                                }
                            };
                            formattedText.setSpan(nodeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            formattedText.setSpan(new ForegroundColorSpan(
                                    getResources().getColor(R.color.color_button_blue)), start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            formattedText
                                    .setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (refValue.startsWith("route:")) {
                            // Route targets look like "route:r7,poi:p1,poi:p2": the first part
                            // gives the route id, and each later part loses its first four
                            // characters ("poi:"), giving pois [p1, p2].
                            final List<String> pois = new ArrayList<>();
                            String routeId = null;
                            try {
                                String[] parts = refValue.split(",");
                                // first part is routeId, the rest are pois
                                for (int i = 0; i < parts.length; i++) {
                                    if (i == 0) {
                                        String routesGroup = parts[0];
                                        routeId = routesGroup.substring("route:".length());
                                    } else {
                                        pois.add(parts[i].substring("poi:".length()));
                                    }
                                }
                            } catch (Exception e) {
                                routeId = null;
                            }
                            // A route link is added only when the route id maps to a positive
                            // integer. Otherwise the text stays plain.
                            if (routeId != null && !routeId.isEmpty()) {
                                AppData.getInstance().setRoutesStringIdsToIntegers();
                                final Integer intId = AppData.getInstance().getRoutesStringIdsToIntegers().get(routeId);
                                if (intId != null && intId > 0) {
                                    final String routeIdFinal = routeId;
                                    formattedText.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View view) {
                                            long timeNow = SystemClock.uptimeMillis();
                                            if (timeNow <= (lastLinkClickTime + 1000)) {
                                                return;
                                            }
                                            if (lastLinkId != null && lastLinkId.equals(routeIdFinal)) {
                                                return;
                                            }
                                            try {
                                                lastLinkClickTime = timeNow;
                                                lastLinkId = routeIdFinal;

                                                formattedText.setSpan(new ForegroundColorSpan
                                                                (getResources().getColor(R.color.color_violet)),
                                                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                infoText.setText(formattedText);

                                                HashMap<String, Object> params = new HashMap<>();
                                                // Listed POIs are passed on to be highlighted on the
                                                // route. A bare route passes just its id.
                                                if (pois != null && !pois.isEmpty()) {
                                                    params.put("poiList", pois);
                                                }
                                                params.put("key_route_id", intId);
                                                openActivity(".FastMapActivity", params);
                                            } catch (Exception e) {
                                                Logger2.error("HotelInfoInformationActivity", "Opening a route: ", e);
                                                showToast(getResources()
                                                        .getString(R.string.something_went_wrong));
                                                lastLinkId = null;
                                            }
                                        }
                                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    formattedText.setSpan(new ForegroundColorSpan
                                                    (getResources().getColor(R.color.color_button_blue)),
                                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    formattedText
                                            .setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    infoText.setText(formattedText);
                } else {
                    infoText.setText(toadd);
                }
                // When the quiz has been answered, the body text is replaced by a summary of the
                // user's answers.
                String correctAnswers = node.getUserProfileCorrectAnswers();
                // determine if this node was passed
                if (correctAnswers != null && !correctAnswers.isEmpty()) {
                    int minimalValidQNum;

                    // The required number of correct answers may arrive as an Integer or as a
                    // Double. Example: 3.0 gives 3. A missing or unreadable value gives 0, which
                    // never counts as passed.
                    try {
                        minimalValidQNum = (Integer) node.getLink().getParams().get("validQuestionsAmount");
                    } catch (ClassCastException e1) {
                        try {
                            Double dVal = (Double) node.getLink().getParams().get("validQuestionsAmount");
                            minimalValidQNum = (int) dVal.doubleValue();
                        } catch (Exception e) {
                            Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
                            minimalValidQNum = 0;
                        }
                    } catch (Exception e) {
                        Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
                        minimalValidQNum = 0;
                    }

                    int validNum = 0;

                    StringBuilder userAnwers = new StringBuilder();
                    Map<String, String> skipped = QuestionsHelper.getSkipped();
                    Map<String, String> answered = QuestionsHelper.getAnswered();

                    // The correct answers are a comma-separated list of question node ids. Ids
                    // with no node are skipped.
                    String[] tokens = correctAnswers.split(",");

                    for (String next : tokens) {
                        Node questionNode = AppData.getInstance().getNodeById(next);
                        if (questionNode == null) {
                            continue;
                        }
                        userAnwers.append("<h3>");
                        userAnwers.append(questionNode.getName());
                        userAnwers.append("</h3>");
                        String skip = skipped.get(next);
                        String answ = answered.get(next);
                        // No skip and no answer is shown as not correct.
                        if (skip == null && answ == null) {
                            userAnwers.append("<p>");
                            userAnwers.append("<i>");
                            userAnwers.append(getResources().getString(R.string.not_correct));
                            userAnwers.append("</i>");
                            userAnwers.append("</p>");
                        } else if (skip != null && answ == null) {
                            if (skip.startsWith("passed")) {
                                userAnwers.append("<p>");
                                userAnwers.append("<i>");
                                userAnwers.append(getResources().getString(R.string.not_correct));
                                userAnwers.append("</i>");
                                userAnwers.append("</p>");
                            }
                        } else if (skip == null || skip.startsWith("canceled")) {
                            if (answ.startsWith("passed_with_ok")) {
                                validNum++;
                                userAnwers.append("<p>");
                                userAnwers.append(getResources().getString(R.string.page_passed_ok));
                                userAnwers.append("<br><i>");
                                userAnwers.append(getResources().getString(R.string.correct));
                                userAnwers.append("</i>");
                                userAnwers.append("</p>");
                            } else if (answ.startsWith("passed_with_fail") || answ.startsWith("not_passed")) {
                                userAnwers.append("<p>");
                                userAnwers.append("<i>");
                                userAnwers.append(getResources().getString(R.string.not_correct));
                                userAnwers.append("</i>");
                                userAnwers.append("</p>");
                            }
                        } else if (skip.startsWith("passed")) {
                            try {
                                String[] skipParts = skip.split(":");
                                String[] answerParts = answ.split(":");
                                long skipTime = Long.parseLong(skipParts[1]);
                                long answTime = Long.parseLong(answerParts[1]);
                                // skipped last
                                if (skipTime > answTime) {
                                    userAnwers.append("<p>");
                                    userAnwers.append("<i>");
                                    userAnwers.append(getResources().getString(R.string.not_correct));
                                    userAnwers.append("</i>");
                                    userAnwers.append("</p>");
                                }
                            } catch (Exception e) {
                                Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
                            }
                        }
                    }
                    String htmlAnswers;
                    // Enough correct answers put the node description as a centred heading above
                    // the summary. Descriptions of 7 characters or fewer are left out, and
                    // "<p>Well done</p>" becomes "Well done".
                    if (minimalValidQNum > 0 && validNum >= minimalValidQNum) { // user passed now
                        String notif = node.getDescription();
                        if (notif == null || notif.isEmpty() || notif.length() <= 7) {
                            notif = "";
                        } else if (notif.startsWith("<p>") && notif.endsWith("</p>")) {
                            notif = notif.substring(3, notif.length() - 4);
                        }
                        notif = "<h2 style='text-align: center;'>" + notif + "</h2>";
                        htmlAnswers = "<html><body bgcolor=#F1F1F1>" + notif
                                + userAnwers + "</body></html>";
                    } else {
                        htmlAnswers = "<html><body bgcolor=#F1F1F1><br>" +  userAnwers + "</body></html>";
                    }
                    Spanned answersText;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        answersText = Html.fromHtml(htmlAnswers, Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        answersText = Html.fromHtml(htmlAnswers);
                    }
                    infoText.setText(answersText);
                    List<String> localPrizeTableNames = SQLiteHelper
                            .listOfTableNames(ResourceProvider.getLocalQuestionsInfoDBPath());
                    boolean noLocalPrize = true;
                    for (String tableName : localPrizeTableNames) {
                        String questionNodeId = node.getId();
                        // The prize table name uses the part of the node id after its last "-".
                        // Example: "abc-123" gives "localPrizeInfoForNode_123".
                        int delimPos = node.getId().lastIndexOf("-");
                        if (delimPos > 0) {
                            questionNodeId = node.getId()
                                    .substring(delimPos + 1);
                        }
                        if (tableName != null && tableName.equals("localPrizeInfoForNode_" + questionNodeId)) {
                            noLocalPrize = false;
                            break;
                        }
                    }
                    // Without a local prize table, passing the quiz turns the questions button
                    // into a prize-received button.
                    if (noLocalPrize && validNum >= minimalValidQNum
                            && minimalValidQNum > 0) {
                        FrameLayout questionsButton = (CardView) findViewById(R.id.check_yourself_CV);
                        TextView questionsText = (TextView) findViewById(R.id.check_yourself_TV);
                        if (questionsButton != null && questionsText != null) {
                            String text = getResources().getString(R.string.prize_received);
                            questionsText.setText(text);
                            questionsButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                infoText.setLinksClickable(true);
                // LinkMovementHandler lets the clickable spans in the body react to taps.
                infoText.setMovementMethod(LinkMovementHandler.withContext(this));
                // enable map button if mapObjects are present
                boolean hasNodeMapObjects = (mapObjects != null && !mapObjects.isEmpty());
                if (hasNodeMapObjects) {
                    hasShowOnMap = true;
                } else {
                    // there is attached partner -- show the map button
                    if (node.getType() != null && node.getType().equals(IHotelNode.NODE_TYPE.LOCATION.name())
                            && AppPreferences.getInstance().getHotelId() != null) {
                        hasShowOnMap = true;
                        TextView tv = (TextView)findViewById(R.id.buttonShowOnMapTV);
                        if (tv != null) {
                            String partnerName = getResources().getString(R.string.partner_on_map_2);
                            tv.setText(partnerName);
                        }
                    } else if (node.getType() != null && node.getType().equals(IHotelNode.NODE_TYPE.INFO.name())
                            && node.getLat() != 0 && node.getLng() != 0) {
                        // show node on map
                        hasShowOnMap = true;
                    }
                }
                // DETAIL layouts clear the title again, because their heading is inside the body.
                if (node.getName() != null) {
                    getToolbarTitle().setText(node.getName());
                    if (screenSizeClass == 1 || screenSizeClass == 2) {
                        getToolbarTitle().setText("");
                    }
                    adjustTitleSize();
                }
                // Each node image gets an item in the strip. Its position in the loop is the index
                // the viewer opens at.
                if (AppData.getInstance().checkNodeImage(node)) {
                    imageScroll.setVisibility(View.VISIBLE);
                    int imageIndex = 0;
                    for (String[] names : imageUrls) {
                        View parent = null;
                        if (screenSizeClass == 0) {
                            parent = LayoutInflater.from(this)
                                    .inflate(R.layout.hotel_info_image_list_item, null);
                        } else if (screenSizeClass == 1 || screenSizeClass == 2) {
                            parent = LayoutInflater.from(this)
                                    .inflate(R.layout.hotel_info_image_list_item_p_1, null);
                        }

                        FrameLayout picLayout =
                                (FrameLayout) parent.findViewById(R.id.hotelInfoPictureFL);
                        TextView pictureInfoTextView = parent.findViewById(R.id.information);
                        ImageView imageView = parent.findViewById(R.id.hotelInfoPicture);
                        ImageView imageView2 = parent.findViewById(R.id.hotelInfoPicture2);
                        // DETAIL layouts give the two images of an item weights 0.4 and 0.6, crop
                        // them, and hide the zoom icon. A single image in portrait takes the full
                        // screen width.
                        if (screenSizeClass == 1 || screenSizeClass == 2) {
                            LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            parent.setPadding(0,0,0,0);
                            parent.setLayoutParams(parentParams);
                            ImageView zoomIcon = parent.findViewById(R.id.zoomIcon);
                            if (zoomIcon != null) {
                                zoomIcon.setVisibility(View.GONE);
                            }
                            LinearLayout.LayoutParams lp_ll = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            picLayout.setPadding(0,0,0,0);
                            picLayout.setLayoutParams(lp_ll);
                            imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            if (imageUrls.size() == 1 && getResources().getConfiguration()
                                    .orientation == Configuration.ORIENTATION_PORTRAIT) {
                                imageView.getLayoutParams().width = displayMetrics.widthPixels;
                            }
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView2.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            if (imageUrls.size() == 1 && getResources().getConfiguration()
                                    .orientation == Configuration.ORIENTATION_PORTRAIT) {
                                imageView2.getLayoutParams().width = displayMetrics.widthPixels;
                            }
                            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            int btbHeight = getResources().getDimensionPixelSize(R.dimen.btb_height);
                            ((LinearLayout.LayoutParams) imageView.getLayoutParams()).weight=0.4f;
                            ((LinearLayout.LayoutParams) imageView2.getLayoutParams()).weight=0.6f;
                        }
                        // On the default layout a single image in portrait fills the screen width
                        // at its natural height.
                        if (screenSizeClass == 0 && imageUrls.size() == 1 && getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT && screenSizeClass == 0) {
                            imageScroll.setLayoutParams(new RelativeLayout.LayoutParams(
                                    displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
                            imagesLayout.setLayoutParams(new FrameLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
                            LinearLayout.LayoutParams lp_ll = new LinearLayout.LayoutParams(
                                    displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                            picLayout.setPadding(0,0,0,0);
                            picLayout.setLayoutParams(lp_ll);
                            FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setLayoutParams(pp);
                        }

                        // The strip uses the MOBILE variant of each image, while the viewer uses
                        // the TABLET one.
                        String name = names[AppData.ImageFilter.MOBILE.ordinal()];

                        int lastSlash = name.lastIndexOf('/');
                        if (lastSlash >= 0 && name.length() > ++lastSlash) {
                            name = name.substring(lastSlash);
                        }

                        AppDataContainer appDataContainer = AppData.getInstance().getContainer();
                        String mediaName = null;

                        if (appDataContainer != null) {
                            if (isHotel) {
                                if (appDataContainer.hotelMediaUrls != null
                                        && appDataContainer.hotelMediaUrls.containsKey(name)) {
                                    mediaName = appDataContainer.hotelMediaUrls.get(name) + name;
                                }
                            } else {
                                if (appDataContainer.cityMediaUrls != null
                                        && appDataContainer.cityMediaUrls.containsKey(name)) {
                                    mediaName = appDataContainer.cityMediaUrls.get(name) + name;
                                }
                            }
                        }
                        // Without a media URL the REST path "node/1/<node id>/<name>" is used.
                        if (mediaName == null) {
                            // old logic for REST checked by RESTImages instances
                            mediaName = "node/1/" + node.getId() + "/" + name;
                        }
                        Drawable d = AppData.getInstance().getImageByName(mediaName, imageView);
                        imageView.setImageDrawable(d);
                        if (screenSizeClass == 1) {
                            // DETAIL1 shows a thumbnail as the second image. Example:
                            // "x-mobile.jpg" becomes "x-thumb.jpg".
                            String thumbName = mediaName.replace("-mobile", "-thumb").replace("-tablet", "-thumb");
                            d = AppData.getInstance().getImageByName(thumbName, imageView2);
                            imageView2.setImageDrawable(d);
                        }
                        // Picture credits are shown only for nodes that were not opened from a
                        // push payload. Tapping them shows the info text.
                        if (nodeJson == null) {
                            final String pictureInfo = AppData.getInstance().getImageInfoByName(mediaName);
                            if (pictureInfoTextView != null && pictureInfo != null) {
                                pictureInfoTextView.setVisibility(View.VISIBLE);
                                pictureInfoTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PoiSearch.showInfo(HotelInfoInformationActivity.this, pictureInfo);
                                    }
                                });
                                if (screenSizeClass > 0) {
                                    pictureInfoTextView.setTextSize(20);
                                }
                                if (screenSizeClass == 1 || screenSizeClass == 2) {
                                    // DETAIL layouts put the credit 90 dp from the top and 26 dp
                                    // from the right. Example: density 2 gives 180 px and 52 px.
                                    float dens = displayMetrics.density;
                                    int topMargin = (int)(60 * dens);
                                    int rightMargin = (int)(14 * dens);
                                    if (screenSizeClass > 0) {
                                        topMargin = (int)(90 * dens);
                                        rightMargin = (int)(26 * dens);
                                    }
                                    ViewGroup.LayoutParams layoutParams = pictureInfoTextView.getLayoutParams();
                                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                                        marginParams.leftMargin = 0;
                                        marginParams.topMargin = topMargin;
                                        marginParams.rightMargin = rightMargin;
                                        marginParams.bottomMargin = 0;
                                    }
                                }
                            }
                        }
                        final int imageIndexFinal = imageIndex;
                        // Tapping a picture opens the viewer at that picture's index.
                        picLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openImageViewer(imageIndexFinal);
                            }
                        });
                        imageIndex++;
                        imagesLayout.addView(parent);
                    }
                }
            } else if (!imageUrls.isEmpty()) {
                // Nodes with no body, questions or push payload but with images close this screen
                // and open the image viewer at the first image.
                finish();
                // The current screen is closed and the viewer opens at the first image.
                openImageViewer(0);
            }
            // The map button and the bottom bar are updated only when a map target was found.
            if (hasShowOnMap) {
                FrameLayout mapButton = (CardView) findViewById(R.id.buttonShowOnMapCV);
                if (mapButton != null) {
                    mapButton.setVisibility(View.VISIBLE);
                    updateBottomBar(null);
                }
            }
            attachments = node.getAttachments();
            if (attachments != null && !attachments.isEmpty() && attachmentsListView != null) {
                Map<String, String> map = AppPreferences.getInstance().getJsonMap("citiesViewMode");
                String cityId = AppPreferences.getInstance().getDestinationId();
                // Attachments of city content are hidden when offline and the city view mode is
                // missing or "online". Hotel content shows them in every case.
                boolean blockedForUser = (!isHotel && !AppState.isNetworkAvailable() && (map.get(cityId) == null || map.get(cityId).equals("online")));
                if (!blockedForUser) {
                    attachmentsListView.setVisibility(View.VISIBLE);
                    attachmentsListView.setLayoutManager(
                            new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

                    attachmentsListView.setAdapter(
                            new AttachmentsAdapter(this, attachments, node.getId(), isHotel));
                }
            }
            // The node is cast to NodeDocWrapper to read its snapshots. The first snapshot name is
            // looked up in the city map, then the hotel map, and otherwise the REST path with the
            // launch nodeId is used.
            List<String[]> vid = ((NodeDocWrapper) node).getSnapshots();
            if (vid != null && vid.size() > 0 && vid.get(0) != null && vid.get(0).length > 0) {
                try {
                    AppDataContainer appDataContainer = AppData.getInstance().getContainer();
                    String mediaName = null;
                    if (appDataContainer != null) {
                        if (appDataContainer.cityMediaUrls != null
                                && appDataContainer.cityMediaUrls.containsKey(vid.get(0)[0])) {
                            mediaName = appDataContainer.cityMediaUrls.get(vid.get(0)[0])
                                    + vid.get(0)[0];
                        } else if (appDataContainer.hotelMediaUrls != null
                                && appDataContainer.hotelMediaUrls.containsKey(vid.get(0)[0])) {
                            mediaName = appDataContainer.hotelMediaUrls.get(vid.get(0)[0])
                                    + vid.get(0)[0];
                        }
                    }
                    if (mediaName == null) {
                        mediaName = "node/1/" + nodeId + "/" + vid.get(0)[0];
                    }

                    // A snapshot makes the video image visible. Its click handler above starts the
                    // video.
                    videoImage.setVisibility(View.VISIBLE);
                    Drawable d = AppData.getInstance().getImageByName(mediaName, videoImage);
                    videoImage.setImageDrawable(d);
                } catch (Exception ex) {
                    Logger2.error("HotelInfoInformationActivity", "Exception!!!", ex);
                }
            }

            FrameLayout questionsButton = (CardView) findViewById(R.id.check_yourself_CV);
            List<Question> userProfile = node.getUserProfile();
            // A non-empty question list shows the "check yourself" button.
            if (userProfile != null && !userProfile.isEmpty() && questionsButton != null) {
                questionsButton.setVisibility(View.VISIBLE);
            }
        }
        setListenerToRootView();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions,
		final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 4 comes from the save request and code 5 from the share request. A grant runs the
		// action, a denial shows a toast, and other codes are ignored.
		switch (requestCode) {
			case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					saveImageToGallery();
                    return;
				}
				break;
			case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					shareImage();
                    return;
				}
				break;
			default:
				return;
		}
		String noPermission = getResources().getString(R.string.no_permission);
		showToast(noPermission);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so the saved index also replaces any index set during
		// creation.
		imageIndex = savedInstanceState.getInt("lastImageIndex", 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current image or page index is kept across recreation.
		outState.putInt("lastImageIndex", imageIndex);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {

        int eventAction = event.getAction();
        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(
                R.id.hotelInfoInformationImagesScrollView);
        // Touching the arrows also pauses the auto-scroll.
        isPaused = true;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN: {
                // finger touches the screen

                if (isAnimating) {
                    return true;
                }
                // Tag "ipla" animates scrollX toward -3000 over 3 s, and the scroll view clamps
                // the position at 0, so holding the arrow moves the strip toward its start.
                if (v.getTag().equals("ipla")) {
                    scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", -3000);
                    scrollAnimator.setDuration(3000);
                    scrollAnimator.start();
                } else if (v.getTag().equals("ipra")) {
                    try {
                        int childWidth = scrollView.getChildAt(0).getWidth();
                        scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX",
                                childWidth + 3000);
                    } catch (Exception ex) {
                        scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", 3000);
                    }
                    scrollAnimator.setDuration(3000);
                    scrollAnimator.start();
                }
                isAnimating = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // finger leaves the screen

                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }
                v.invalidate();
                isAnimating = false;
                break;
            }
        }
        // Every event is consumed, so the arrows do not pass touches to their parent.
        return true;
	}

    public void prevButtonClick(View view) {
		view.startAnimation(clickAnimation);
		// The index is stepped back first. Going below 0 wraps to the last image or page.
		imageIndex -= 1;
        if (pdfRenderer == null) {
            showCurrentImage();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updatePdf();
        }
    }

	public final void saveImageToGallery() {
        if (zoomImageView == null) {
			return;
		}
		OutputStream fos = null;
		try {
            // The shown image is turned into a bitmap and written as a JPEG at quality 100 to a
            // new file in the app's pictures folder. MediaStore then adds it to the gallery.
            Bitmap bitmap = drawableToBitmap(zoomImageView.getDrawable());
            File file = getFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        	// notify of new file
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(),
            		file.getName(), file.getName());
            showToast(getString(R.string.saved_to_gallery));
        } catch (Exception ex) {
        	Logger2.error("HotelInfoInformationActivity", "Exception!!!", ex);
            showToast(getString(R.string.something_went_wrong));
        } finally {
			// The stream is closed even when compressing or inserting fails.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	public void saveImageToGallery(View view) {

		try {

			if (view != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
				view.startAnimation(clickAnimation);
			}
            // From Android M the storage permission may have to be requested first. The save then
            // continues in onRequestPermissionsResult with code 4.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
			} else {
                saveImageToGallery();
			}

		} catch (final Exception ex) {
			Logger2.error("HotelInfoInformationActivity", "Exception!!!", ex);
            showToast(getString(R.string.something_went_wrong));
		}
	}

	public final void setListenerToRootView() {
		try {
			final View activityRootView =
					getWindow().getDecorView().findViewById(android.R.id.content);
            // Each global layout pass posts a scroll of the body back to the top.
            activityRootView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            if (nodeScrollView == null) {
                                return;
                            }
                            nodeScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    nodeScrollView.fullScroll(View.FOCUS_UP);
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            Logger2.error("HotelInfoInformationActivity", "Exception!!!", e);
        }
    }

	public void shareHotel(View view) {
		if (view != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			view.startAnimation(clickAnimation);
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
		String shareTitle = getString(R.string.share_application_title);

		//Set the share title
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);

		// The share button is visible only when the link params hold "shareWith", so the link and
		// its params exist when this runs. A missing message is sent as empty text.
		String shareBody = (String)node.getLink().getParams().get("shareMessageText");

		if (shareBody == null) {
			shareBody = "";
		}

		//Set the Share Content
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        startActivity(Intent.createChooser(shareIntent,
                getString(R.string.share_with_others)));
	}

    public final void shareImage() {
        if (zoomImageView == null) {
			return;
		}
		OutputStream fOut = null;
		try {
			// The image is inserted as a new MediaStore row with a time-stamped title. The JPEG is
			// written into that row, and its URI is shared with read permission.
			Bitmap bitmap = drawableToBitmap(zoomImageView.getDrawable());

			ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "shared_image_" + GeneralUtils.getTimestamp());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            Uri imageUri =
					getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			fOut = getContentResolver().openOutputStream(imageUri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/jpeg");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.share_image_title));

            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sharingIntent,
					getString(R.string.share_with_others)));
		} catch (Exception ex) {
			Logger2.error("HotelInfoInformationActivity", "Exception!!!", ex);
            showToast(getString(R.string.something_went_wrong));
        } finally {
			// The stream is closed after the chooser has started, and also when any step above
			// failed.
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (final IOException ex) {
				// ignored
			}
		}
	}

	public void shareImage(View view) {

		try {
			if (view != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
				view.startAnimation(clickAnimation);
			}
            // check for permission, to save on SD card
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				//share will be shown in onRequestPermissionsResult()
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
			} else {
                shareImage();
			}

		} catch (final Exception ex) {

			Logger2.error("HotelInfoInformationActivity", "Exception!!!", ex);
            showToast(getString(R.string.something_went_wrong));
		}
	}

    public final void showPdfPage() {
        if (pdfRenderer == null) {
            return;
        }
        // The page at imageIndex is opened. PdfRenderer allows only one open page, so it is closed
        // below before the next call.
        PdfRenderer.Page page = pdfRenderer.openPage(imageIndex);
        int width = (int) (page.getWidth() * 1f);
        int height = (int) (page.getHeight() * 1f);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        try {
            // scale the page bitmap and fill it with the white background
            Matrix matrix = new Matrix();
            // The page bitmap is scaled three times. Example: a 595 × 842 page gives a 1785 × 2526
            // bitmap, filled white and then rendered into.
            matrix.setScale(3f, 3f);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            bitmap.recycle();
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(newBitmap, 0, 0, null);
            page.render(newBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            if (zoomImageView != null) {
                zoomImageView.setImageBitmap(newBitmap);
            }
            page.close();
            // Example: index 1 of a 10-page PDF shows "2 / 10".
            String textOut = imageIndex + 1 + " / " + pdfRenderer.getPageCount();
            pageNumberText.setText(textOut);
            pageNumberText.setShadowLayer(10, 5, 5, getResources().getColor(R.color.color_black));
            pageNumberText.invalidate();
        } catch (Exception ex) {
			Logger2.error("HotelInfoInformationActivity", "Exception!!!", ex);
        }

    }

	public final void updatePdf() {
		if (pdfRenderer == null) {
			return;
		}
        imageOffsetX = 0;
        imageOffsetY = 0;
		// The page index wraps. Example with 10 pages: 10 becomes 0 and -1 becomes 9.
		if(imageIndex >= pdfRenderer.getPageCount()) {
            imageIndex = 0;
        } else if(imageIndex < 0) {
			imageIndex = pdfRenderer.getPageCount() - 1;
		}
        showPdfPage();
    }


    /** The city's picture saved with the destination, in its "tablet" variant; null if none. */
    public Drawable getCityBackground() {
        String name = AppPreferences.instance.getDestinationImage();
        // A missing or empty name, or the literal string "null", means there is no city picture.
        if (name == null || name.isEmpty() || name.equals("null")) {
            return null;
        }
        return AppData.getInstance().getBackgroundImageByName(name.replace("mobile", "tablet"), null, null, true, true, true, false);
    }

}
