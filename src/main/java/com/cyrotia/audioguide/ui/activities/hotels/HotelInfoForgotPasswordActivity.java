/*
 * Lets a user request a new password by email. The field is prefilled from the stored login or
 * restored state, and onGetPassPressed checks connectivity and input before starting
 * ForgotPasswordTask through startTask. requestEnabled blocks repeat requests and the back key
 * until onPostExecute reports success or failure in a toast. Like the contacts screen, it attaches
 * or reattaches a retained services list fragment under tag "777", and back first hides that list
 * when it is showing. In landscape, the two smaller size classes scale widths from the screen
 * height.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.prefs.AppPreferences;
import app.settings.AppState;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.mtg.model.hotel.AuthForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;

public class HotelInfoForgotPasswordActivity extends TaskHostActivity {

	public EditText emailEditText;
    /**
     * Cleared when a request starts and set again in onPostExecute; while false, button taps and
     * back presses are ignored.
     */
    public boolean requestEnabled = true;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        this.setContentView(R.layout.activity_hotel_info_forgot_password);
		
        // The list loads when a non-empty cache exists or mobile data is connected. The fragment
        // is retained, so recreation only relinks its activity, and a failed lookup is swallowed.
        if (savedInstanceState == null) {
        	File cacheFile = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
        	boolean mayReadServicesList = false;
        	if (cacheFile.exists() && cacheFile.length() != 0 || AppState.isMobileDataConnected()) {
        		mayReadServicesList = true;
        	}
        	
        	if (mayReadServicesList) {
        		serviceListFragment = new CommonServicesListFragment();
        		serviceListFragment.activity = this;
        		serviceListFragment.setRetainInstance(true);
            	serviceListFragment.cacheFile = cacheFile;
            	FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.serviceListContainer, serviceListFragment, "777");
                ft.commit();
        	} else {
    			showServicesButton = false;
        	}
        } else {
            try {
                serviceListFragment = (CommonServicesListFragment)(getSupportFragmentManager().findFragmentByTag("777"));
                serviceListFragment.activity = this;
            } catch (Exception e) {
                // services list fragment could not be restored
            }
        }
        
        String title = this.getResources().getString(R.string.hotel_info_login_forgot);
        setupToolbar(title);

        CardView forgetButton = (CardView)findViewById(R.id.hotelInfoForgetButton);

        emailEditText = (EditText)this.findViewById(R.id.HotelInfoEmailEditText);
        emailEditText.setText(HotelInfoPreferences.getLogin());

        // The saved "loginKey" value replaces the stored login, so text typed before a rotation
        // survives. A missing key gives an empty field.
        if (savedInstanceState != null) {
            emailEditText.setText(savedInstanceState.getString("loginKey", ""));
        }

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	if (AGActionBarActivity.screenSizeClass == 0) {
        		LinearLayout forgetLayout2 = (LinearLayout)this.findViewById(R.id.hotelInfoForgetLL2);
        		forgetLayout2.getLayoutParams().width = (int)(((float)displayMetrics.heightPixels) * 1.1f);
        		// For size class 0 on a 1080-px-high screen at density 3, 360 dp is 1080 px, so
        		// the 0.7 factor applies: the layout is 1188 px wide and the button 756 px.
        		// Shorter screens give the button the full height.
        		if (displayMetrics.heightPixels >= (int)(360 * displayMetrics.density)) {
                    forgetButton.getLayoutParams().width = (int)(((float)displayMetrics.heightPixels) * 0.7f);
        		} else {
                    forgetButton.getLayoutParams().width = (int)(((float)displayMetrics.heightPixels) * 1.0f);
        		}
        	} else if (AGActionBarActivity.screenSizeClass == 1) {
        		LinearLayout forgetLayout2 = (LinearLayout)this.findViewById(R.id.hotelInfoForgetLL2);
        		forgetLayout2.getLayoutParams().width = (int)(((float)displayMetrics.heightPixels) * 1.1f);
        	}
        }
        
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records this screen's class as the last page id each time the activity is destroyed.
        AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoForgotPasswordActivity");
    }

    public void onGetPassPressed(View view) {
        if (!requestEnabled) return;

        boolean isLoginFilledIn = false;
        if (emailEditText != null) {
            if (!emailEditText.getText().toString().isEmpty()) {
                isLoginFilledIn = true;
            }
        }

        // Connectivity is checked before the email, so an offline user sees the network message
        // even with an empty field.
        if (!AppState.isMobileDataConnected()) {
            AGActionBarActivity.showToast(getString(R.string.hotel_info_network_unavaliable));
            return;
        }

        if (!isLoginFilledIn) {
            AGActionBarActivity.showToast(getString(R.string.hotel_info_email_not_empty));
            return;
        }

        String email = emailEditText.getText().toString();
        // AuthForm also takes a password, so this request sends a fixed value in that slot along
        // with the email.
        String password = "0000000000";

        AuthForm authForm = new AuthForm(email, password);
        // Cleared before the task starts, so a second tap during the request returns at once.
        requestEnabled = false;

        startTask(new ForgotPasswordTask(), authForm, null);
    }

    @Override
    public void onPostExecute(Object result) {
        ResponseHolder responseHolder = (ResponseHolder) result;
        requestEnabled = true;
        // Success means a non-null response whose response code is null. A null result or any
        // response code counts as failure.
        if (responseHolder != null && responseHolder.getResponseCode() == null) {
            AGActionBarActivity.showToast(getString(R.string.hotel_info_generate_password_success));
        } else {
            AGActionBarActivity.showToast(getString(R.string.hotel_info_generate_password_fail));
        }
    }

    public static class ForgotPasswordTask extends AGAsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            // Runs in the background and sends params[0], the AuthForm that onGetPassPressed
            // passes to startTask, expecting a TokenHolder-typed response.
            return HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/forgotFromMobile", params[0], TokenHolder.class);
        }
    }

    @Override
    public void onBackPressed() {
        // An open services list is hidden first, and that back press goes no further.
        FrameLayout myLayout = (FrameLayout)findViewById(R.id.serviceListContainer);
        if (serviceListFragment != null && serviceListFragment.getView() != null
                && serviceListFragment.getView().getVisibility() == View.VISIBLE
                && myLayout != null) {
            hideServiceList();
            return;
        }

        // While a request is pending, back is ignored and the screen stays open until
        // onPostExecute runs.
        if (requestEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the typed email under "loginKey" for the restore step in onCreate.
        outState.putString("loginKey", emailEditText.getText().toString());
    }
}
