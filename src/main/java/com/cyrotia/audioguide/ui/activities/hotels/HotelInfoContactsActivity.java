/*
 * Shows a contact screen with four rows: WhatsApp, Viber, office phone and mobile phone. Icons,
 * paddings and text are sized from percentages of the screen width, with the exact values chosen
 * by orientation and screen size class. On a fresh start it may attach a retained services list
 * fragment under tag "777"; on recreation it finds that fragment again and points it back at this
 * activity. onCallClick, a View click handler, opens the dialer for the office or mobile number
 * and does nothing for the messenger rows.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.settings.AppState;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import java.io.File;

public class HotelInfoContactsActivity extends AGActionBarActivity {
	
	
	/**
	 * These view references are looked up once in onCreate and are only resized afterwards.
	 */
	public LinearLayout mainLayout;
	public LinearLayout whatsappLayout;
	public LinearLayout viberLayout;
	public LinearLayout officePhoneLayout;
	public LinearLayout mobilePhoneLayout;
	
	public ImageView whatsappImage;
	public ImageView viberImage;
	public ImageView officePhoneImage;
	public ImageView mobilePhoneImage;
	
	public TextView whatsappText;
	public TextView viberText;
	public TextView officePhoneText;
	public TextView mobilePhoneText;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hotel_contacts);
        // The fragment is created only on a first launch. After recreation the retained instance
        // is already in the fragment manager, and adding another under the same tag would put a
        // second copy in the container.
        if (savedInstanceState == null) {
    		File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
        	boolean mayReadServicesList = false;
    		// && binds tighter than ||, so the list may load when the cache file exists and is
    		// non-empty, or whenever mobile data is connected, whatever the cache holds.
    		if (cacheFile.exists() && cacheFile.length() != 0 || AppState.isMobileDataConnected()) {
    			mayReadServicesList = true;
    		}
        	
    		if (mayReadServicesList) {
        		serviceListFragment = new CommonServicesListFragment();
        		serviceListFragment.activity = this;
        		// A retained fragment survives configuration changes, which is why the restore
        		// branch only resets its activity reference.
        		serviceListFragment.setRetainInstance(true);
            	serviceListFragment.cacheFile = cacheFile;
            	FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.serviceListContainer, serviceListFragment, "777");
                ft.commit();
    		} else {
    			// With neither a usable cache nor a connection, no fragment is added and the
    			// services button is turned off.
    			showServicesButton = false;
    		}
        } else {
        	// If no fragment carries tag "777", the lookup yields null and setting activity
        	// throws. The exception is swallowed and the screen carries on without a linked list.
        	try {
                serviceListFragment = (CommonServicesListFragment)(getSupportFragmentManager().findFragmentByTag("777"));
                serviceListFragment.activity = this;
            } catch (Exception e) {
                // services list fragment could not be restored
            }
        }

        
        String commentViewTitle = getResources().getString(R.string.details_view_title);
        setupToolbar(commentViewTitle);
        
        
        mainLayout = (LinearLayout)findViewById(R.id.mainLL);
        whatsappLayout = (LinearLayout)findViewById(R.id.whatsappLL);
        viberLayout = (LinearLayout)findViewById(R.id.viberLL);
        officePhoneLayout = (LinearLayout)findViewById(R.id.officephoneLL);
        mobilePhoneLayout = (LinearLayout)findViewById(R.id.mobilephoneLL);
        
        whatsappImage = (ImageView)findViewById(R.id.whatsappImg);
        viberImage = (ImageView)findViewById(R.id.viberImg);
        officePhoneImage = (ImageView)findViewById(R.id.officephoneImg);
        mobilePhoneImage = (ImageView)findViewById(R.id.mobilephoneImg);
        
        whatsappText = (TextView)findViewById(R.id.whatsappTxt);
        viberText = (TextView)findViewById(R.id.viberTxt);
        officePhoneText = (TextView)findViewById(R.id.officephoneTxt);
        mobilePhoneText = (TextView)findViewById(R.id.mobilephoneTxt);
        
        // get resolution information:
		float popup_size_width_multiplier = (float)AGActionBarActivity.displayMetrics.widthPixels/100;
		// The multiplier is one percent of screen width in pixels, so each value is that many
		// percent of the width. On a 1080-px-wide screen it is 10.8, which gives img_wd_10 = 108,
		// img_wd_20 = 216, layout_pd_5 = 54 and layout_pd_10 = 108 after truncation.
		int img_wd_10 = (int)(10 * popup_size_width_multiplier);
		int img_wd_20 = (int)(20 * popup_size_width_multiplier);
		int layout_pd_5 = (int)(5 * popup_size_width_multiplier);
		int layout_pd_10 = (int)(10 * popup_size_width_multiplier);
		float textSize;
		
		// Landscape uses icons at 10% of the width, a top padding equal to the icon size and small
		// text paddings. Portrait uses icons at 20%, text columns at 60% and bottom spacing under
		// each row.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        mainLayout.setPadding(layout_pd_5, img_wd_10, layout_pd_5, layout_pd_5);

	    	whatsappImage.getLayoutParams().height = img_wd_10;
    		whatsappImage.getLayoutParams().width = img_wd_10;

	    	viberImage.getLayoutParams().height = img_wd_10;
    		viberImage.getLayoutParams().width = img_wd_10;

	        officePhoneImage.getLayoutParams().height = img_wd_10;
    		officePhoneImage.getLayoutParams().width = img_wd_10;

	        mobilePhoneImage.getLayoutParams().height = img_wd_10;
    		mobilePhoneImage.getLayoutParams().width = img_wd_10;

    		int txt_pd_2 = (int)(2 * popup_size_width_multiplier);
    		int txt_pd = (int)(1 * popup_size_width_multiplier); 
	        whatsappText.setPadding(txt_pd_2, txt_pd_2, txt_pd, 0);
	        viberText.setPadding(txt_pd, txt_pd_2, txt_pd, 0);
	        officePhoneText.setPadding(txt_pd_2, txt_pd_2, txt_pd, 0);
	        mobilePhoneText.setPadding(txt_pd_2, txt_pd_2, txt_pd_2, 0);

	        // Size class 2, size class 1 and any other value pick 26, 22 and 14 in landscape; the
	        // portrait branch uses 28, 24 and 16 instead.
	        if (AGActionBarActivity.screenSizeClass == 2) {
        		textSize = 26;
	        } else if (AGActionBarActivity.screenSizeClass == 1) {
        		textSize = 22;
	        } else {
        		textSize = 14;
	        }
		} else {
		// portrait from here on:
	        mainLayout.setPadding(layout_pd_10, layout_pd_10, layout_pd_10, layout_pd_10);
	        whatsappLayout.setPadding(0, 0, 0, layout_pd_10);
	        viberLayout.setPadding(0, 0, 0, layout_pd_10);
	        officePhoneLayout.setPadding(0, 0, 0, layout_pd_10);
	        mobilePhoneLayout.setPadding(0, 0, 0, layout_pd_10);
	        
	    	whatsappImage.getLayoutParams().height = img_wd_20 * 1;
    		whatsappImage.getLayoutParams().width = img_wd_20 * 1;
	        
	    	viberImage.getLayoutParams().height = img_wd_20 * 1;
    		viberImage.getLayoutParams().width = img_wd_20 * 1;

	        officePhoneImage.getLayoutParams().height = img_wd_20 * 1;
    		officePhoneImage.getLayoutParams().width = img_wd_20 * 1;

	        mobilePhoneImage.getLayoutParams().height = img_wd_20 * 1;
    		mobilePhoneImage.getLayoutParams().width = img_wd_20 * 1;

    		// At 1080 px wide the text column is 648 px and the left text padding is 140 px (13 ×
    		// 10.8 = 140.4, truncated).
    		int txt_wd_60 = (int)(60 * popup_size_width_multiplier);

    		whatsappText.getLayoutParams().width = txt_wd_60;
    		viberText.getLayoutParams().width = txt_wd_60;
    		officePhoneText.getLayoutParams().width = txt_wd_60;
    		mobilePhoneText.getLayoutParams().width = txt_wd_60;
    		
    		int txt_pd = (int)(13 * popup_size_width_multiplier); 
	        whatsappText.setPadding(txt_pd, 0, 0, 0);
	        viberText.setPadding(txt_pd, 0, 0, 0);
	        officePhoneText.setPadding(txt_pd, 0, 0, 0);
	        mobilePhoneText.setPadding(txt_pd, 0, 0, 0);

	        if (AGActionBarActivity.screenSizeClass == 2) {
        		textSize = 28;
	        } else if (AGActionBarActivity.screenSizeClass == 1) {
        		textSize = 24;
	        } else {
        		textSize = 16;
	        }
		}
	        
        // Both orientation branches assign textSize, and setTextSize with a float reads the value
        // as sp.
        whatsappText.setTextSize(textSize);
        viberText.setTextSize(textSize);
        officePhoneText.setTextSize(textSize);
        mobilePhoneText.setTextSize(textSize);
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Matches substrings of the clicked view's toString() text rather than comparing its id. The
	 * checks are independent ifs, so text containing both "office" and "mobile" would start two
	 * dial intents. ACTION_DIAL only prefills the dialer, and the user still has to place the
	 * call.
	 */
	public void onCallClick(View v) {

    	String thisActionToLowerCase = v.toString();
		if (thisActionToLowerCase.contains("whatsapp")) {
			// messenger contacts are not handled
		} 
		if (thisActionToLowerCase.contains("viber")) {
			// messenger contacts are not handled
		}
		if (thisActionToLowerCase.contains("office")) {
			// open dialer activity with the office phone
			Uri number = Uri.fromParts("tel", "+70000000001", null);
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, number);
			startActivity(dialIntent);
		}
		if (thisActionToLowerCase.contains("mobile")) {
			// open dialer activity with the mobile phone
			Uri number = Uri.fromParts("tel", "80000000002", null);
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, number);
			startActivity(dialIntent);
		}

	}
}
