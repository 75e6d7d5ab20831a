/*
 * Shows a help page before the planning notes screen, with a checkbox for skipping it on later
 * launches. When the "doNotShow" preference already holds a value, onCreate forwards straight to
 * the planning activity through goToPlanning and finishes. Otherwise it sets the toolbar title and
 * scales padding and text sizes to the screen. goToPlanning stores the preference if the checkbox
 * is ticked and then opens HotelInfoPlanningActivity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.prefs.AppPreferences;

public class HotelInfoPlanningHelpActivity extends AGActionBarActivity {

	public String activityTitle = null;
	public CheckBox dontShowCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hotel_planning_help);
		dontShowCheckBox = (CheckBox) findViewById(R.id.dontShowCheckBox);

		// screen metrics used for the size-dependent layout
		displayMetrics = getResources().getDisplayMetrics();

		// get parameters passed to activity
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			activityTitle = extras.getString("activityTitle");

		}

		// Falls back to the localized plans string when no "activityTitle" extra was passed, so
		// the toolbar always gets a title.
		String title = activityTitle;
		if (title == null) {
			title = getResources().getString(R.string.plans);
		}
		setupToolbar(title);

		toolbarEnabled = true;

		// Any stored value counts, not only "yes".
		String doNotShowValue = AppPreferences.instance.preferences.getString("doNotShow", null);

		if (doNotShowValue != null) {

			goToPlanning(null);
			finish();
		}

		final int orientation = getResources().getConfiguration().orientation;

		ScrollView sv = (ScrollView) findViewById(R.id.emptyJournalSV);
		sv.setVisibility(View.VISIBLE);

		// Padding is 5% of the screen width, e.g. 1080 px wide gives 54 px at the sides and the
		// bottom and 27 px at the top.
		double pad = 0.05 * displayMetrics.widthPixels;
		int padUnit = ((int) pad);

		LinearLayout journalLayout = (LinearLayout) findViewById(R.id.emptyJournalLayout);
		journalLayout.setPadding(padUnit, padUnit / 2, padUnit, padUnit);

		ImageView logo = (ImageView) findViewById(R.id.cyroTiaLogo);
		logo.setPadding(0, 0, padUnit / 2, padUnit / 2);

		TextView emptyText = (TextView) findViewById(R.id.emptyNotebookText);
		emptyText.setText(Html.fromHtml(getString(R.string.planning_help_text)));		
		emptyText.setPadding(0, 0, 0, padUnit);

		TextView beginButton = (TextView) findViewById(R.id.loginButton);

		// Any screen size class above zero gets the larger fixed text sizes.
		if (screenSizeClass > 0) {

			((TextView) findViewById(R.id.cyroTiaLogoText)).setTextSize(32);
			emptyText.setTextSize(20);
			beginButton.setTextSize(28);
		}

	}

	public void goToPlanning(View v) {

		// The preference is written only at the moment of pressing, so ticking the box has no
		// effect until then.
		if (dontShowCheckBox.isChecked()) {
			AppPreferences.instance.preferences.edit().putString("doNotShow", "yes").apply();
		}

		openActivity(".hotels.HotelInfoPlanningActivity", null);
	}

}
