/*
 * Lets a signed-in user edit first name, last name, profile name and company name and send them to
 * the backend in a background task. onSaveClick builds an AuthForm and starts UpdateSelfTask. The
 * result arrives in onPostExecute, which on success stores the names in HotelInfoPreferences and
 * copies them into the user's own row of the local chat database. The saveEnabled flag links the
 * two: it is cleared when a request starts and set again when its result arrives. Like the other
 * hotel screens, it also hosts a retained services list fragment.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolderDelayed;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.mtg.model.hotel.AuthForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;

import app.settings.AppState;
import chat.ChatEntry;
import logging.Logger2;

public class HotelInfoProfileActivity extends TaskHostActivity {

	public EditText firstNameEdit;
	public EditText lastNameEdit;
	public EditText profileNameEdit;
	public EditText companyNameEdit;

	/**
	 * Cleared when a save request starts and set back in onPostExecute, so taps on Save while a
	 * request is in flight are ignored.
	 */
	public boolean saveEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// screen metrics used for the size-dependent layout
		AGActionBarActivity.displayMetrics = getResources().getDisplayMetrics();
		
		setContentView(R.layout.activity_hotel_info_profile);
		
		
		this.showServicesButton = false;
		
	
		// Only a fresh start creates the fragment. After recreation, the retained fragment is
		// looked up by its tag "777" and re-bound to this new activity instance.
		if (savedInstanceState == null) {

			File servicesCacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
			// Because && binds tighter than ||, the fragment is added when the cache file exists
			// and is non-empty, or whenever mobile data is connected, even without a cache.
			if (servicesCacheFile.exists() && servicesCacheFile.length() != 0 || AppState.isMobileDataConnected()) {

				serviceListFragment = new CommonServicesListFragment();
				serviceListFragment.activity = this;
				serviceListFragment.setRetainInstance(true);
				serviceListFragment.cacheFile = servicesCacheFile;
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.serviceListContainer, serviceListFragment, "777");
				
				ft.commit();
			} else {
				this.showServicesButton = false;
			}
		} else {
			// Lookup failures are swallowed, so serviceListFragment may be null here; onBackPressed
			// checks for that.
			try {
				FragmentManager fm = getSupportFragmentManager();
				serviceListFragment = (CommonServicesListFragment) fm.findFragmentByTag("777");
				serviceListFragment.activity = this;
			} catch (Exception ouchie) {}
		}
		
		setupToolbar(this.getResources().getString(R.string.my_profile));

		firstNameEdit = (EditText) findViewById(R.id.HotelInfoFirstNameEditText);
		lastNameEdit = (EditText) findViewById(R.id.HotelInfoLastNameEditText);
		EditText emailEdit = (EditText) findViewById(R.id.HotelInfoEmailEditText);
		Button changePassButton = (Button) findViewById(R.id.HotelInfoChangePassText);
		
		profileNameEdit = (EditText) findViewById(R.id.HotelInfoProfileNameEditText);
		companyNameEdit = (EditText) findViewById(R.id.HotelInfoCompanyNameEditText);
		
		firstNameEdit.setText(HotelInfoPreferences.getFirstName());
		lastNameEdit.setText(HotelInfoPreferences.getLastName());
		profileNameEdit.setText(HotelInfoPreferences.getProfileName());
		companyNameEdit.setText(HotelInfoPreferences.getCompanyName());
				
		@SuppressWarnings("unused")
		String userId = HotelInfoPreferences.getUserId();
		String login = HotelInfoPreferences.getLogin();
		// Logins containing "dummy.dm" are left out of the email field.
		if (login != null && !login.contains("dummy.dm")) {
			emailEdit.setText(login);
		}
		String secondaryMail = HotelInfoPreferences.getSnUser();
		// The change-password button is made visible only when no getSnUser value is stored or it
		// is blank.
		if (secondaryMail == null || secondaryMail.trim().isEmpty()) {
			changePassButton.setVisibility(View.VISIBLE);
		}
		
		int orientation = this.getResources().getConfiguration().orientation;
		// In landscape the profile layout gets a fixed width of 480 dp, or 800 dp for screen size
		// class 2 and up. For example, density 2.0 on a small class gives 960 px.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout profileLayout = (LinearLayout) findViewById(R.id.hotelInfoProfileLL);
			ViewGroup.LayoutParams params = profileLayout.getLayoutParams();
			float portHeight = AGActionBarActivity.displayMetrics.density;
			if (AGActionBarActivity.screenSizeClass < 2) {
				portHeight *= 480;
			} else {
				portHeight *= 800;
			}
			
			params.width = (int) portHeight;
		}
	}

	public void onSaveClick(View v) {
		
		if (!saveEnabled) {
			return;
		}
		
		String errMsg;

		if (AppState.isMobileDataConnected()) {
			try {
				AuthForm profileForm = new AuthForm(null, null, firstNameEdit.getText().toString(), lastNameEdit.getText().toString());
				profileForm.setCompanyName(companyNameEdit.getText().toString());
				profileForm.setNickName(profileNameEdit.getText().toString());
				
				// Save is locked only after the form has been built. The return skips the error
				// toast, and onPostExecute unlocks the button.
				saveEnabled = false;
				startTask(new UpdateSelfTask(), profileForm, "SAVE_PROFILE");
					
				return;
			} catch (Exception e) {
				Logger2.error("HotelInfoProfileActivity", "Exception!!!", e);
				errMsg = getResources().getString(R.string.something_went_wrong);
			}
		} else {
			errMsg = getString(R.string.network_unavailable);
		}

		showToast(errMsg);
	}

	@Override
	public void onPostExecute(Object result, String reqCode) {

		// The checks run in a fixed order. An empty response code means internal server error. A
		// null holder means no response. Any other response code means the generic error. A null
		// payload means internal server error. The empty-code test must come first, or the generic
		// non-null-code branch would catch that case.
		ResponseHolder responseHolder = (ResponseHolder) result;
		String errMsg;

		saveEnabled = true;
		
		if (responseHolder != null && responseHolder.getResponseCode() != null && responseHolder.getResponseCode().isEmpty()) {
			errMsg = getString(R.string.internal_server_error);
		} else if (responseHolder == null) {
			errMsg = getString(R.string.no_response);
		} else if (responseHolder.getResponseCode() != null) {
			errMsg = getResources().getString(R.string.something_went_wrong);
		} else if (responseHolder.getResponse() == null) {
			errMsg = getString(R.string.internal_server_error);
		} else {
			try {
				HotelInfoPreferences.storeFirstName(firstNameEdit.getText().toString());
				HotelInfoPreferences.storeLastName(lastNameEdit.getText().toString());
				HotelInfoPreferences.storeProfileName(profileNameEdit.getText().toString());
				HotelInfoPreferences.storeCompanyName(companyNameEdit.getText().toString());
									
				// ChatDB.getInstance is called only when chatdb.sqlite already exists under the
				// storage path. Without the file, the chat rows are skipped and the save still
				// counts as successful.
				File chatDbFile = new File(AppState.getStoragePath() + File.separator + "chatdb.sqlite");
				ChatDB chatDB = null;
				if (chatDbFile.exists()) {
					chatDB = ChatDB.getInstance();
				}

				// The entry fetched with a null id, held as me, supplies the id whose name columns
				// are changed. If it is null, no chat row is touched.
				ChatEntry me = (chatDB != null) ? chatDB.getChatUserById(null) : null;
				/* update my profile */
				if ((chatDB != null) && (me != null)) {
					// The values are read back from HotelInfoPreferences right after being stored,
					// so the chat row matches the preferences.
					chatDB.changeUserFirstname(me.id, HotelInfoPreferences.getFirstName());
				}
				if ((chatDB != null) && (me != null)) {
					chatDB.changeUserLastname(me.id, HotelInfoPreferences.getLastName());
				}
				if ((chatDB != null) && (me != null)) {
					chatDB.changeUserNickname(me.id, HotelInfoPreferences.getProfileName());
				}
				if ((chatDB != null) && (me != null)) {
					chatDB.changeUserCompany(me.id, HotelInfoPreferences.getCompanyName());
				}
									
				AGActionBarActivity.showToast(getResources().getString(R.string.profile_saved));
				return;					
			} catch (Exception e) {
				Logger2.error("HotelInfoProfileActivity", "Exception!!!", e);
			}
			// Reached only if storing threw. Any preferences written before the exception stay
			// written.
			errMsg = getResources().getString(R.string.something_went_wrong);
		}

		showToast(errMsg);
	}

	public void onChangePassPressed(View v) {

		Intent intent = new Intent(this, HotelInfoNewPasswordActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Being static, the task holds no reference to the activity. It installs the stored token on
	 * HttpRequestHelper before sending data[0], the AuthForm, and the reply is parsed as
	 * TokenHolderDelayed.
	 */
	public static class UpdateSelfTask extends AGAsyncTask {

		@Override
		public Object doInBackground(Object... data) {

			HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
			return HttpRequestHelper.sendHttpRequest("https://backend.example/rest/user/updateSelf", data[0], TokenHolderDelayed.class);
		}
	}

	@Override
	public void onBackPressed() {
		
		FrameLayout serviceList = (FrameLayout) findViewById(R.id.serviceListContainer);
				
		// Back first hides the services list when its fragment view is visible and the container
		// exists. Only otherwise does it leave the screen.
		if (serviceListFragment != null && serviceListFragment.getView() != null && (serviceListFragment.getView().getVisibility() == View.VISIBLE) && serviceList != null) {

			hideServiceList();
		} else {
		
			super.onBackPressed();
		}
	}
}
