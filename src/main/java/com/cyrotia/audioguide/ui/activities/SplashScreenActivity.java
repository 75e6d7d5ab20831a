/*
 * Launch screen that records a normal start in AppData when its singleton exists, then opens the
 * hotel info start page and finishes itself, so Back never returns to it.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

public class SplashScreenActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppData.getInstance() != null) {
			AppData.getInstance().markNormalStart();
		}
		startActivity(new Intent(this, HotelInfoStartPageActivity.class));
		finish();
	}
	
}
