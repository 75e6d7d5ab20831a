/*
 * Lists the special-offer banners in a grid whose column count grows with screen width, headed by
 * a caption row. onCreate builds the list as a synthetic caption banner with layoutType 1 followed
 * by the manager's SPE ads, and hands it to HotelBannerAdapter. Choosing a banner plays the click
 * animation and opens the ad named by the chosen value.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdBanner;
import ads.AdvertisementManager;
import app.guide.ui.HotelBannerAdapter;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class HotelInfoBannersListActivity extends AGActionBarActivity implements ViewTextCallback
{
	/**
	 * The span lookup reads this as the caption's width, so it must be final before the layout
	 * manager is built.
	 */
	public int					spanCount			= 1;
	public RecyclerView			recyclerView;
	public String					activityTitle		= null;
	public GridLayoutManager		layoutManager;
	public List<AdBanner>			banners;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_banners);

		Intent intent = getIntent();
		Bundle data = intent.getExtras();

		if (data != null)
		{
			activityTitle = data.getString("activityTitle");
		}

		// Falls back to the special offers string when no title extra is given.
		String title = activityTitle == null ? getResources().getString(R.string.special_offers) : activityTitle;
		setupToolbar(title);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float dpWidth = metrics.widthPixels / metrics.density;

		// The checks run in order, each wider threshold overwriting the last: 1 column up to 500
		// dp, 2 above 500, 3 above 900, 4 above 1300; a 960 dp tablet gets 3.
		if (dpWidth > 500)
		{
			spanCount = 2;
		}
		if (dpWidth > 900)
		{
			spanCount = 3;
		}
		if (dpWidth > 1300)
		{
			spanCount = 4;
		}

		banners = new ArrayList<>();

		// The caption entry is added first so it sits at position 0.
		AdBanner captionBanner = new AdBanner();
		captionBanner.title = getResources().getString(R.string.banners_caption);
		captionBanner.layoutType = 1;
		banners.add(captionBanner);

		banners.addAll(AdvertisementManager.getInstance().getSpeAds());

		recyclerView = (RecyclerView) findViewById(R.id.hotelInfoBannersRecyclerView);

		layoutManager = new GridLayoutManager(this, spanCount);

		// The caption row spans the full width of the grid
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			
			@Override
			public int getSpanSize(int position)
			{
				
				// The position indexes banners directly, so this list must stay in step with the
				// one given to the adapter.
				if (banners.get(position).layoutType == 1)
				{
					return spanCount;
				} else
				{
					return 1;
				}
			}
		});

		recyclerView.setLayoutManager(layoutManager);

		HotelBannerAdapter hotelRecyclerViewAdapter = new HotelBannerAdapter(banners);
		recyclerView.setAdapter(hotelRecyclerViewAdapter);

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}

	@Override
	public void onValueChosen(View view, String value)
	{
		view.startAnimation(clickAnimation);
		openAd(value);
	}

}
