/*
 * Shows one detail screen for a point of interest, a hotel node or an advertisement banner, picked
 * from the launching intent's extras. The description is rendered as HTML into a selectable
 * TextView, and a "show on map" button and a coupon list can appear with it. onCreate turns the
 * extra ids into a poi, node and advertisement. A poi wins over an advertisement, which wins over
 * a node, when choosing the title, text and image, and every node opened is logged as an Open
 * action. onResume refreshes coupons from the ad's campaign, showOnMap passes the poi id or poi
 * list to the map screen, and onTouch scrolls the icon strip while an arrow is held.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.MediaPathHelper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.hotels.CouponView;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ActionLog;

import ads.AdBanner;
import ads.AdvertisementManager;
import ads.AdsActionProvider;
import app.guide.PoiItem;
import app.ui.handlers.DestinationLogos;
import app.ui.handlers.IconProvider;
import app.ui.handlers.ShowOnMapListener;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.transport.LinkMovementHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HotelInfoAdvertisementActivity extends AGActionBarActivity implements View.OnTouchListener, ShowOnMapListener, ViewTextCallback, IconProvider
{
    public boolean closeOnPause;
	/**
	 * True from an arrow's ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so a repeated down event
	 * does not start a second animator.
	 */
	public boolean			scrolling;
	/**
	 * Animation on the icon strip's scrollX; it is cancelled and set to null when the touch ends.
	 */
	public ObjectAnimator	scrollAnimator;
	public Node			node;
	public AdBanner		advertisement;
	public CouponView		couponsView;
	/**
	 * Replaced by the intent's list, and for an advertisement by its target ids, so it can become
	 * null if the extra is absent.
	 */
	public ArrayList<String> poiList;
	/**
	 * Single poi id from the intent; when set, showOnMap sends it instead of poiList.
	 */
	public String extraPoiId;
	public FrameLayout webContainer;
	public TextView contentView;
	public LinearLayout iconsPanel;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_info_advertisement);

		webContainer = (FrameLayout) findViewById(R.id.web_container);
		// The text view is built in code and added to web_container; it is selectable, focusable
		// and long-clickable so the description can be copied.
		contentView = new TextView(this);
		contentView.setPadding(20, 20, 20, 20);
		contentView.setTextColor(getResources().getColor(R.color.color_white_true));
		contentView.setLinkTextColor(getResources().getColor(R.color.color_blue_true));
		contentView.setTextIsSelectable(true);
		contentView.setFocusable(true);
		contentView.setLongClickable(true);
		webContainer.addView(contentView);
		iconsPanel = (LinearLayout) findViewById(R.id.iconsLLPanel);

		ImageView iv = (ImageView) findViewById(R.id.hotelInfoAdsImage);
		couponsView = (CouponView) findViewById(R.id.couponsView);
		CardView buttonShowOnMapCV = (CardView) findViewById(R.id.buttonShowOnMapCV);

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		String adId = null;
		// Starts empty but is overwritten when extras are present.
		poiList = new ArrayList<String>();


		PoiItem poi = null;

		// Without extras, poi, node and advertisement all stay null and the screen falls through
		// to an empty title.
		if (data != null)
		{
			nodeId = data.getString("nodeId");
			adId = data.getString("adId");
			poiList = data.getStringArrayList("poiList");
			extraPoiId = data.getString("poiId");
			node = AppData.getInstance().getNodeById(nodeId);
			advertisement = AdvertisementManager.getInstance().getAdById(adId);
			poiId = extraPoiId;
			poi = AppData.getInstance().getPoiById(poiId);
		}

		// Only ads of type SPE that carry a speType get the category card; any exception there is
		// logged and the rest of the screen still builds.
		if (advertisement != null)
		{
			String speType = advertisement.type;

			if (speType != null && speType.equals("SPE"))
			{
				if (advertisement.speType != null)
				{
					// Special offers show a category image and caption above the content
					try
					{
						View cardSpeView = findViewById(R.id.card_view_spe_type);
						ImageView ivSPEType = (ImageView) findViewById(R.id.speTypeImage);
						TextView tvSPEType = (TextView) findViewById(com.google.firebase.R.id.title);

						int imageId = 0;
						String title = null;
						// Each known speType maps to a fixed node id, whose image is used, and to
						// a localized caption; an unknown value leaves imageId at 0, so the card
						// is not made visible.
						switch (advertisement.speType)
						{
							case "DISCOUNT":
								imageId = AppData.getInstance().getNodeById("offers_discount").getImageId();
								title = ResourceProvider.getStringForCurrentLocale(R.string.offers_category_discount);
								tvSPEType.setText(title);
								break;
							case "ACTION2FOR1":
								imageId = AppData.getInstance().getNodeById("offers_action2=1").getImageId();
								title = ResourceProvider.getStringForCurrentLocale(R.string.offers_category_two_for_one);
								tvSPEType.setText(title);
								break;
							case "GIFT":
								imageId = AppData.getInstance().getNodeById("offers_present").getImageId();
								title = ResourceProvider.getStringForCurrentLocale(R.string.offers_category_gifts);
								tvSPEType.setText(title);
								break;
							case "ACTION3FOR2":
								imageId = AppData.getInstance().getNodeById("offers_action3=2").getImageId();
								title = ResourceProvider.getStringForCurrentLocale(R.string.offers_category_three_for_two);
								tvSPEType.setText(title);
								break;
							case "HAPPYHOUR":
								imageId = AppData.getInstance().getNodeById("offers_happy_hour").getImageId();
								title = ResourceProvider.getStringForCurrentLocale(R.string.offers_category_happy_hour);
								tvSPEType.setText(title);
								break;
							case "NEW_OFFER":
								imageId = AppData.getInstance().getNodeById("offers_new_offer").getImageId();
								title = ResourceProvider.getStringForCurrentLocale(R.string.offers_category_new);
								tvSPEType.setText(title);
								break;
						}

						if (imageId != 0)
						{

							ivSPEType.setImageResource(imageId);
							ViewGroup.LayoutParams layoutParams = ivSPEType.getLayoutParams();
							// The image takes half the screen width and the caption at most a
							// quarter; on a 1080 px wide screen that is 540 px and 270 px.
							int screenWidth = displayMetrics.widthPixels;
							layoutParams.width = screenWidth / 2;

							tvSPEType.setMaxWidth(screenWidth / 4);

							cardSpeView.setVisibility(View.VISIBLE);

							ViewGroup.LayoutParams cardParams = cardSpeView.getLayoutParams();
							if (cardParams instanceof ViewGroup.MarginLayoutParams)
							{
								((ViewGroup.MarginLayoutParams)cardParams).leftMargin = 0;
								((ViewGroup.MarginLayoutParams)cardParams).topMargin = gridSpacingPx;
								((ViewGroup.MarginLayoutParams)cardParams).rightMargin = 0;
								((ViewGroup.MarginLayoutParams)cardParams).bottomMargin = 0;
							}

							ViewGroup.LayoutParams params = tvSPEType.getLayoutParams();
							if (params instanceof ViewGroup.MarginLayoutParams)
							{
								((ViewGroup.MarginLayoutParams)params).leftMargin = 0;
								((ViewGroup.MarginLayoutParams)params).topMargin = (int)(gridSpacingPx * 1.5);
								((ViewGroup.MarginLayoutParams)params).rightMargin = (int)(gridSpacingPx * 1.5);
								((ViewGroup.MarginLayoutParams)params).bottomMargin = 0;
							}
						}
					}
					catch (Exception e)
					{
						Logger2.error("HotelInfoAdvertisementActivity", "Exception!!!", e);
					}
				}
			}
		}

		String title = "";
		String text = "";
		// Poi branch: title and body come from the poi, the banner image is shown only if an ad
		// was also passed, and the map button is enabled while the icons panel is hidden.
		if (poi != null)
		{
			title = poi.getTitle();
			text = poi.getBody();
			if (advertisement != null)
			{
				iv.setImageDrawable(advertisement.getBannerImage());
				iv.setVisibility(View.VISIBLE);
			}
			else
			{
				iv.setVisibility(View.GONE);
			}
			hasShowOnMap = true;
			setupShowOnMapButton();
			iconsPanel.setVisibility(View.GONE);
		}
		else if (advertisement == null && node == null)
		{
			title = "";
		}
		else
		{
			if (advertisement != null)
			{
				title = advertisement.landingTitle;
				// An empty landing title falls back to the ad's general title.
				if (title.isEmpty())
					title = advertisement.title;
				text = advertisement.landingDescription;
				// The landing image is preferred, with the banner image as fallback.
				if (advertisement.landingImageName != null && !advertisement.landingImageName.isEmpty())
				{
					iv.setImageDrawable(AppData.getInstance().getImageByName(MediaPathHelper.getFullImagePath(advertisement.landingImageName), iv));
				}
				else
				{
					iv.setImageDrawable(AppData.getInstance().getImageByName(MediaPathHelper.getFullImagePath(advertisement.bannerImageName), iv));
				}
				// Map targets switch to the ad's target ids, replacing any poiList from the
				// intent.
				poiList = advertisement.getTargetIds();
			}
			else
			{
				title = node.getName();
				text = node.getDescription();
				String type = node.getType();
				// Location nodes, or any non-null poiList even if empty, enable the map button.
				if (type.equals(IHotelNode.NODE_TYPE.LOCATION.name()) || poiList != null)
				{
					hasShowOnMap = true;
				}
				if (AppData.getInstance().checkNodeImage(node))
				{
					// Uses element 2 of the first image entry as the image name, only after
					// checkNodeImage accepted the node.
					iv.setImageDrawable(AppData.getInstance().getImageByName((node.getImages().get(0))[2], iv));
				}
			}
			iv.setVisibility(View.VISIBLE);

			// A non-empty target list enables the map button for ads and nodes alike.
			if (poiList != null && !poiList.isEmpty())
			{
				hasShowOnMap = true;
				iconsPanel.setVisibility(View.GONE);
			}
		}

		// Each opened node is stored in the user cache as an Open action, stamped with the current
		// time in milliseconds.
		if (node != null)
		{
			ActionLog log = new ActionLog();
			log.setDate(new Date().getTime());
			log.setObjecttype(ActionLog.ObjectType.Node);
			log.setObjectAction(ActionLog.ObjectAction.Open);
			log.setObjectId(node.getId());
			UserCacheDb.getInstance(this).saveActionLog(log);
		}


		if (text != null && !text.isEmpty())
		{
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			float dpWidth = metrics.widthPixels / metrics.density;
			float dpHeight = metrics.heightPixels / metrics.density;
			// Screens over 500 dp in both dimensions get 20 sp text and others 16 sp; a 600x960 dp
			// tablet gets 20, a 360x640 dp phone 16.
			if (dpWidth > 500 && dpHeight > 500)
			{
				contentView.setTextSize(20);
			}
			else
			{
				contentView.setTextSize(16);
			}
			// The description is wrapped in an html body and converted to spans; the
			// FROM_HTML_MODE_LEGACY flag exists only from API 24, so older devices use the
			// one-argument overload.
			String summary = "<html><body " + "style='margin:0;padding:0' " + " bgcolor=" +"#F1F1F1"
					+ ">" + text + "</body></html>";
			Spanned spannedText = null;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
			{
				spannedText = Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY);
			}
			else
			{
				spannedText = Html.fromHtml(summary);
			}

			contentView.setLinksClickable(true);
			// The link handler is a shared static instance, so this activity is stored on it
			// before it is attached to the view.
			LinkMovementHandler.context = this;
			contentView.setMovementMethod(LinkMovementHandler.instance);
			contentView.setText(spannedText);
		}
		setupToolbar(title);
		setupShowOnMapButton();

		// Button visibility is set only here, after every branch above has had its chance to set
		// hasShowOnMap.
		buttonShowOnMapCV.setVisibility(hasShowOnMap ? View.VISIBLE : View.GONE);

		LinearLayout mainLL = (LinearLayout) findViewById(R.id.main_LL);
		ViewGroup.LayoutParams params = mainLL.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams)
		{
			// main_LL gets grid spacing on every side except the top, which is zero when the map
			// button is shown.
			int leftRightMargin = gridSpacingPx;
			((ViewGroup.MarginLayoutParams)params).leftMargin = leftRightMargin;
			((ViewGroup.MarginLayoutParams)params).topMargin = hasShowOnMap ? 0 : leftRightMargin;
			((ViewGroup.MarginLayoutParams)params).rightMargin = leftRightMargin;
			((ViewGroup.MarginLayoutParams)params).bottomMargin = leftRightMargin;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	    // Coupons are reloaded on each resume, so coming back from coupon activation shows the
	    // current set; they are looked up through the ad's campaignId.
	    if (advertisement != null && couponsView != null)
	    {
	    	couponsView.setCoupons(AdsActionProvider.getInstance().getAvailableActionsFor(AdvertisementManager.getInstance().getAdById(advertisement.campaignId)));
	    }
	}

	@Override
	public void showOnMap(View view)
	{
        closeOnPause = false;
		boolean zoomToPoi = true;
        Intent intent = new Intent(this, FastMapActivity.class);   	 
	  	Bundle bundle = new Bundle();
	  	// The bundle always asks the map to zoom to its target and uses route id 0.
	  	if (isSearchItem)
	  	{
	  		bundle.putBoolean("search_item", true);
	  	}
	  	bundle.putBoolean("zoomToPoi", zoomToPoi);
	  	int routeId = 0;
	  	bundle.putInt("key_route_id", routeId);
		// A single poi id takes precedence; otherwise the whole list is sent with filtering turned
		// off, and with neither the map opens with no target ids.
		if (extraPoiId != null)
		{
			bundle.putString("poiId", extraPoiId);
		}
		else if (poiList != null)
		{
			bundle.putStringArrayList("poiList", poiList);
			bundle.putBoolean("no_filter",true);
		}
	  	intent.putExtras(bundle);
	  	startActivity(intent);
	}

	/**
	 * Plays the click animation and opens the map at once, without waiting for the animation to
	 * end.
	 */
	public void showOnMapOrAnimation(View view)
	{
		view.startAnimation(clickAnimation);
		showOnMap(view);
	}

	@Override
	public void onValueChosen(View view, String value)
	{
		// The value chosen in the coupon view is passed as couponId to the coupon activation
		// activity.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("couponId", value);
		openActivity(".hotels.HotelInfoCouponActivationActivity", map);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Back navigation uses the reverse slide animations instead of the default transition.
		overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (webContainer != null && contentView != null)
		{
			// Detaches contentView from its container when the activity is destroyed.
			webContainer.removeAllViews();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	  public boolean onTouch(View v, MotionEvent event)	  
	  {
	        // Tag ipla scrolls the icon strip left and ipra scrolls it right, each over 3 seconds,
	        // and release or cancel stops the strip where it is; returning true keeps the rest of
	        // the touch sequence coming to this listener.
	        int action = event.getAction();
	        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.iconsHorScrollView);
	        
	        switch (action) 
	        {
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP:
	            {
	            	if (scrollAnimator != null)
	            	{
	            		scrollAnimator.cancel();
	            		scrollAnimator = null;
	            	}
	               
	            	v.invalidate();
	                scrolling = false;

	                break;
	            }
	            case MotionEvent.ACTION_DOWN:
	            {
	            	if (!scrolling)
	            	{
	            		if (v.getTag() != null && v.getTag().equals("ipla"))
	            		{
	            			// A target of -3000 is clamped by the scroll view to its left edge, so
	            			// short strips reach the edge well before the 3 seconds end.
	            			scrollAnimator  = ObjectAnimator.ofInt(horizontalScrollView, "scrollX", -3000);
	            			scrollAnimator.setDuration(3000);
	            			scrollAnimator.start();
	            		}
	            		else if (v.getTag() != null && v.getTag().equals("ipra"))
	            		{
	            			int width;
	            			try
	            			{
	            				// The target is the content width plus 3000, so the animation
	            				// passes the right end whatever the strip's length; if there is no
	            				// child the lookup throws and a plain 3000 is used.
	            				View l = horizontalScrollView.getChildAt(0);
	            				width = l.getWidth();
	            				scrollAnimator  = ObjectAnimator.ofInt(horizontalScrollView, "scrollX", width + 3000);
	            			}
	            			catch (Exception e)
	            			{
		            			scrollAnimator  = ObjectAnimator.ofInt(horizontalScrollView, "scrollX", 3000);	            				
	            			}
	            			scrollAnimator.setDuration(3000);
	            			scrollAnimator.start();
	            		}
	            		scrolling = true;
	            	}
	            	break;
	            }
	        }
	        return true;
	    }

	@Override
	public Drawable getIcon()
	{
		// Lookup order is custom background, then the destination's first logo file or the saved
		// destination image, then translucent grey; returns null when there is no background view
		// or showBackground is false.
		Drawable res = null;
		ImageView iv = (ImageView) findViewById(R.id.activityBackground);

		if (iv != null && showBackground)
		{
			iv.setAlpha(1f);
			res = getCustomBackground();
			if (res != null)
			{
				return res;
			}

			String fileName = null;
			if (AppData.getInstance().getDestination() != null && DestinationLogos.getLogo2() != null)
			{
				String filenames[] = DestinationLogos.getLogo2();
				if (filenames != null && filenames.length > 0)
				{
					fileName = filenames[0];
				}
			}
			else 
			{
				fileName = AppPreferences.instance.getDestinationImage();
			}
			// The literal text "null" is treated like a missing file name.
			if (fileName != null && !fileName.isEmpty() && !fileName.equals("null"))
			{
				// Swaps every "mobile" in the name for "tablet" before loading, so img_mobile.jpg
				// becomes img_tablet.jpg.
				fileName = fileName.replace("mobile", "tablet");
				res = AppData.getInstance().getBackgroundImageByName(fileName, null, null, true, true, true, false);
			}

			if (res != null)
			{
				return res;
			}
			// The fallback is grey 0x606060 with alpha 0xBB, about 73% opaque.
			res = new ColorDrawable(0xBB606060);
			return res;
		}
		return null;
	}

}
