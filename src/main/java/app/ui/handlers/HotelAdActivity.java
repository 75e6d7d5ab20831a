/*
 * Base activity that shows rotating advertisements and reports ad views and clicks to the
 * advertisement manager. onStart looks up the banner, cell and frame views the layout may have and
 * wires their clicks to openAd. onResume marks the screen active, reports detail views, and starts
 * a handler runnable that repeatedly records a view and picks a new ad through showAd. onPause
 * sets the paused flag and closes the detail-view reports; onDestroy removes the pending runnable.
 * currentAdId is shared by showAd, the click handlers and recordAdView, so clicks and view records
 * refer to the id stored most recently.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.misc.PoiViewType;

import ads.AdBanner;
import ads.AdvertisementManager;
import app.guide.PoiItem;

import java.util.HashMap;
import java.util.Map;

public class HotelAdActivity extends LinkHandlerActivity {
	
	/**
	 * Starts true, so the refresh runnable does nothing until onResume clears the flag.
	 */
	public boolean paused = true;
	public String poiId;
	/**
	 * Ad id from the launching intent's extras. When it is set, onResume and onPause report the
	 * start and finish of a detail view for it.
	 */
	public String intentAdId;
	
	public boolean refreshEnabled = true;
	public ImageView adsBannerImage;
	public ImageView adsFrameImage;
	
	public RelativeLayout cellAdvLayout;
	public ImageView advPicture;
	public ImageView advBackground;
	public TextView advTitle;

	public LinearLayout adsBannerLayout;
	public LinearLayout adsFrameLayout;
	public String currentAdId;
	/**
	 * When true, and marketing ads exist, showAd fills the slanted cell layout instead of the
	 * plain banner.
	 */
	public boolean useCellAdv = false;
	
	/**
	 * onPause passes its negation to finishAdDetailsView; both onStart and onBackPressed set it to
	 * true.
	 */
	public boolean adDismissed = true;

	public Handler handler = new Handler();
	/**
	 * Records a view and shows a new ad only while resumed. It reschedules itself at the manager's
	 * frequency even while paused, as long as refresh is enabled.
	 */
	public Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (!paused) {
				recordAdView();
				showAd();
			}
			if (refreshEnabled) {
				handler.postDelayed(this, AdvertisementManager.getInstance().getFrequency());
			}
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		adDismissed = true;

		if (getIntent() != null && getIntent().getExtras() != null) {
			intentAdId = getIntent().getExtras().getString("adId");
		}
		
		if (refreshEnabled) {
			// Each ad view group is optional in the layout. A group is wired only when both its
			// container and inner view exist; otherwise its fields stay null, and showAd and
			// recordAdView skip it.
			if (findViewById(R.id.appAdsBanner) != null && findViewById(R.id.adsBannerImageView) != null) {
				adsBannerLayout = (LinearLayout) findViewById(R.id.appAdsBanner);
				adsBannerImage = (ImageView) findViewById(R.id.adsBannerImageView);
				adsBannerImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openAd(currentAdId);
					}
				});
			}
			
			if (findViewById(R.id.appAdsBanner) != null && findViewById(R.id.cellAdvRelative) != null) {
				cellAdvLayout = (RelativeLayout) findViewById(R.id.cellAdvRelative);
				cellAdvLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openAd(currentAdId);
						// After a click the cell layout hides itself.
						cellAdvLayout.setVisibility(View.GONE);
					}
				});
				advPicture = (ImageView) findViewById(R.id.advPicture);
				advBackground = (ImageView) findViewById(R.id.advBackground);
				advTitle = (TextView) findViewById(R.id.advTitle);
			}
			
			if (findViewById(R.id.appAdsFrame) != null && findViewById(R.id.adsFrameImageView) != null) {
				adsFrameLayout = (LinearLayout) findViewById(R.id.appAdsFrame);
				adsFrameImage = (ImageView) findViewById(R.id.adsFrameImageView);
				adsFrameImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openAd(currentAdId);
					}
				});
			}

		}
	}

	public final void showAd() {
		
		// If the flag is off or there are no marketing ads, the banner and frame path below runs
		// instead.
		if(useCellAdv && !(AdvertisementManager.getMarketingAds().isEmpty())) {
			if(cellAdvLayout != null) {
				
				currentAdId = AdvertisementManager.getInstance().pickMarketingAd();
				// A null or empty pick returns at once and leaves the views as they were.
				if (currentAdId == null || currentAdId.isEmpty() )
					return;
				
				Drawable d = AppData.getInstance().getBannerAdById(currentAdId);	

				if (d != null) {

					if (adsBannerLayout != null)
						adsBannerLayout.setVisibility(View.GONE);
														
					ImageView leftImage = advPicture;
					// The picked drawable is cast to BitmapDrawable to reach its pixels for
					// masking.
					Bitmap leftBmp = ((BitmapDrawable) d).getBitmap();
					
		            Bitmap outputImage = Bitmap.createBitmap(leftBmp.getWidth(), leftBmp.getHeight(), Bitmap.Config.ARGB_8888);
		            
		            Canvas c = new Canvas(outputImage);

		            Paint paint = new Paint();

		            int width = leftBmp.getWidth();
		            int height = leftBmp.getHeight();
		            Rect rect = new Rect(0, 0, width, height);

		            Point cornerPointOne = new Point(0, 0);
		            Point cornerPointTwo = new Point(width, 0);
		            // The mask is a trapezoid with its bottom-right corner pulled in by a sixth of
		            // the width. For a 600x200 bitmap its corners are (0,0), (600,0), (500,200)
		            // and (0,200).
		            Point cornerPointThree = new Point(width-width/6, height);
		            Point cornerPointFour = new Point(0, height);
		            
		            Path path = new Path();
		            path.moveTo(cornerPointOne.x, cornerPointOne.y);
		            path.lineTo(cornerPointTwo.x, cornerPointTwo.y);
		            path.lineTo(cornerPointThree.x, cornerPointThree.y);
		            path.lineTo(cornerPointFour.x, cornerPointFour.y);
		            path.lineTo(cornerPointOne.x, cornerPointOne.y);              
		            path.close();
		            
		            // The output is cleared to transparent and the shape is filled. SRC_IN then
		            // keeps bitmap pixels only where the shape was drawn, so the fill colour never
		            // shows and the cut-off corner stays transparent.
		            c.drawARGB(0, 0, 0, 0);
		            paint.setColor(Color.parseColor("#BAB399"));
		            // draw the slanted mask shape
		            c.drawPath(path, paint);

		            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		            c.drawBitmap(leftBmp, rect, rect, paint);
		            
		            BitmapDrawable result = new BitmapDrawable(outputImage);
					
					leftImage.setImageDrawable(result);
					
					// The unmasked image goes in the background view, behind the slanted copy.
					advBackground.setImageDrawable(d);
					
					cellAdvLayout.setVisibility(View.VISIBLE);
					AdBanner ad = AdvertisementManager.getInstance().getAdById(currentAdId);
					advTitle.setText(ad.getTitle());
				}
			}
		}
			else {

			if (adsBannerImage != null) {
			
				currentAdId = AdvertisementManager.getInstance().pickBannerAd();
				if (currentAdId == null || currentAdId.isEmpty() )
					return;
				
				Drawable d = AppData.getInstance().getBannerAdById(currentAdId);	

				if (d != null) {
				
					adsBannerImage.setVisibility(View.VISIBLE);
					if(cellAdvLayout != null)
						cellAdvLayout.setVisibility(View.GONE);
					adsBannerImage.setImageDrawable(d);
					adsBannerLayout.setVisibility(View.VISIBLE);
				}
			}

			if (adsFrameImage != null) {
				// The frame uses the id just stored by the banner pick; with no banner view it
				// reuses whatever id was last stored.
				Drawable d = AppData.getInstance().getFrameAdById(currentAdId, adsFrameImage);
				adsFrameImage.setImageDrawable(d);
				adsFrameLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void openAd(String id) {
		
		// An unknown id returns here, before any click is reported.
		AdBanner ad = AdvertisementManager.getInstance().getAdById(id);
		if (ad == null)
			return;

		AdvertisementManager.getInstance().onAdClicked(id);

		Map<String, Object> params = new HashMap<>();
		params.put("adId", id);

		// The landing URL holds a POI id unless it is the literal value node, in which case no
		// poiId is passed.
		String landingId = ad.getLandingUrl();
		if(!(landingId.equals("node"))){
			params.put("poiId", landingId);
		}

		if(ad.getTargetIds() != null && !ad.getTargetIds().isEmpty()){
			params.put("poiList", ad.getTargetIds());
		}

		// By default the advertisement info screen opens. An MRK ad instead opens its landing
		// POI's screen, using the business variant for business POIs.
		String clazz = ".hotels.HotelInfoAdvertisementActivity";
		if ("MRK".equals(ad.getType())) {
			PoiItem poi = AppData.getInstance().getDestinationPoiById(landingId);
			// If an MRK ad's landing POI is unknown, nothing opens, although the click has already
			// been reported.
			if (poi == null)
				return;

			params.remove("adId");
			// The POI id is appended to the ad id: ad A1 landing on POI 42 sends A1_42.
			params.put("adId", id + "_" + poi.getId());
			params.put("special",true);
			if (poi.getViewType().equals(PoiViewType.business)) {
				clazz = ".hotels.HotelInfoPOIBusinessActivity";

				if(ad.getName() != null){
					params.put("activityTitle", ad.getName());
				}
			} else {
				clazz = ".hotels.HotelInfoPOIActivity";
			}
		}
		openActivity(clazz, params);
	}

	@Override
	public void onBackPressed() {
		adDismissed = true;

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hide banner if exists
		try {
			// The banner starts hidden; showAd makes its layout visible once a banner drawable is
			// found.
			if (findViewById(R.id.appAdsBanner) != null)
				findViewById(R.id.appAdsBanner).setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the pending refresh keeps it from running after the activity is destroyed.
		handler.removeCallbacks(refreshRunnable);
	}

	@Override
	public void onPause() {
		paused = true;
		
		if (intentAdId != null) {
			// The second argument is true only when adDismissed is false.
			AdvertisementManager.getInstance().finishAdDetailsView(intentAdId, !adDismissed);
		}
		if (poiId != null) {
			if (AppData.getInstance().getDestination() != null) {
				PoiItem poi = AppData.getInstance().getPoiById(poiId);
				// hotel ad view check
				if (intentAdId == null && poi != null && poi.getPartnerId() != null && !poi.getPartnerId().isEmpty()) {
					// Reports under the POI id joined to the partner id: POI 12 with partner H7
					// gives 12H7. It applies only when no intent ad id is set.
					AdvertisementManager.getInstance().finishAdDetailsView(poiId + poi.getPartnerId(), !adDismissed);
				}
			}
		}
		if (refreshEnabled) {
			recordAdView();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		paused = false;

		if (intentAdId != null) {
			AdvertisementManager.getInstance().onAdDetailsShown(intentAdId);
		}
		if (poiId != null) {
			PoiItem poi = AppData.getInstance().getPoiById(poiId);
			// hotel ad view check
			if (intentAdId == null && poi != null && poi.getPartnerId() != null && !poi.getPartnerId().isEmpty()) {
				AdvertisementManager.getInstance().onPoiAdDetailsShown(poiId, poi.getPartnerId());
			}
		}
		if (refreshEnabled) {
			// drop a refresh chain left over from an earlier resume before starting a new one
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, AdvertisementManager.getInstance().getFrequency());
		}
		if (refreshEnabled) {
			// Shows an ad at once, without waiting a full refresh interval.
			showAd();
		}
		super.onResume();
	}
	
	public final void recordAdView() {
		if (adsBannerImage != null) {
			adsBannerImage.getVisibility();
		}
		if (adsFrameImage != null) {
			// Only a visible frame counts as a finished ad view.
			if (adsFrameImage.getVisibility() == View.VISIBLE)
				AdvertisementManager.getInstance().finishAdView(currentAdId);
		}
	}

}
