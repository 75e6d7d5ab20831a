package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;

import app.prefs.AppPreferences;

/**
 * Back, cancel and tick all go through closeOpenDialogs, so each of them either handles an open
 * dialog or leaves the screen.
 */
public class HotelInfoPlanningActivity extends AGActionBarActivity {

	public PlanningView planningView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_planning_notes);

		planningView = (PlanningView) this.findViewById(R.id.planningView);
		planningView.setActive(true);
		planningView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Records this screen as the last visited page when it is destroyed.
		AppPreferences.instance.setLastPageIdValue("service:usernotes");
	}

	@Override
	public void onRestoreInstanceState(Bundle in) {

		super.onRestoreInstanceState(in);
		// Marks the planning view active again after a restore, but only if it is still visible.
		if (planningView.getVisibility() == View.VISIBLE) {
			planningView.setActive(true);
			planningView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {

		closeOpenDialogs();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	public void onCancelButtonPressed(View v) {

		closeOpenDialogs();

	}

	public void onTickPressed(View v) {

		closeOpenDialogs();
	}

	// An open text dialog is confirmed, or else an open day dialog is cancelled, and either keeps
	// the activity open; otherwise the activity is left.
	public void closeOpenDialogs() {
		boolean pressed = false;
		if(planningView.active){
			if(planningView.editTextDialog.active){
				planningView.editTextDialog.onConfirm(null);
				pressed=true;
			}
			// The day dialog is only cancelled when no text dialog was confirmed, and it keeps the
			// activity open as well.
			if(!pressed && planningView.editDayDialog.active){
				planningView.editDayDialog.active = false;
				planningView.editDayDialog.onCancel(null);
				pressed=true;
			}
		}
		if(!pressed) {
			super.onBackPressed();
		}
	}

}
