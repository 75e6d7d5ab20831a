/*
 * Lets a signed-in hotel user set a new password. onCreate inflates the form and, in landscape,
 * narrows its container. onSetPassPressed checks the field and starts ChangePasswordTask with the
 * stored login and the new password. onPostExecute treats the task's result as a ResponseHolder
 * and either reports failure or leaves the screen. The submitEnabled flag is shared by all three
 * paths: it is cleared when a request starts and blocks repeated submits and back navigation until
 * the result arrives.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.settings.AppState;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.AuthForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;

public class HotelInfoNewPasswordActivity extends TaskHostActivity {

    public EditText passwordEditText;
    /**
     * Cleared in onSetPassPressed and set again in onPostExecute; while it is false, both submit
     * and back are ignored.
     */
    public boolean submitEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        setContentView(R.layout.activity_hotel_info_new_password);

        toolbarEnabled = false;
        final String title = getResources().getString(R.string.hotel_change_password);
        setupToolbar(title);

        passwordEditText = (EditText) findViewById(R.id.HotelInfoPassEditText);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout container = (LinearLayout) findViewById(R.id.hotelInfoNewPassLL);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // Landscape container width in dp, converted to pixels by density. For example,
            // screenSizeClass 1 at density 2.0 gives 480 * 2.0 = 960 px, and class 2 or above uses
            // 800 dp.
            float tw = 800;
            if (AGActionBarActivity.screenSizeClass < 2) {
                tw = 480;
            }
            layoutParams.width = (int) (displayMetrics.density * tw);
        }
    }

    public void onSetPassPressed(final View v) {
        if (!submitEnabled) return;
        if (!AppState.instance.isNetworkConnected()) {
            AGActionBarActivity.showToast(getString(R.string.hotel_info_network_unavaliable));
            return;
        }

        // A null field or empty text is rejected before any request is made; text made only of
        // whitespace passes this check.
        boolean correctFlag = passwordEditText != null
                && !passwordEditText.getText().toString().isEmpty();

        if (!correctFlag) {
            AGActionBarActivity.showToast(getString(R.string.hotel_info_pass_not_empty));
            return;
        }
        String pass = passwordEditText.getText().toString();

        final AuthForm postData = new AuthForm(HotelInfoPreferences.getLogin(), pass);
        // Disabled only after every check has passed, so a rejected attempt leaves the button
        // usable.
        submitEnabled = false;

        startTask(new ChangePasswordTask(), postData, null);
    }

    public static class ChangePasswordTask extends AGAsyncTask {

        public ChangePasswordTask() {
            super();
        }

        @Override
        public Object doInBackground(Object... params) {
            String link = "https://server.example/rest/auth/changePasswordFromMobile";
            // Posts the AuthForm given as the first parameter and asks the helper to map the reply
            // to TokenHolder.
            return HttpRequestHelper.sendHttpRequest(link, params[0], TokenHolder.class);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        ResponseHolder responseHolder = (ResponseHolder) result;
        // Re-enabled before the result is inspected, so after a failure the user can retry or go
        // back.
        submitEnabled = true;
        // A null holder or any non-null response code counts as failure; only a null code means
        // success.
        if (responseHolder == null || responseHolder.getResponseCode() != null) {
            AGActionBarActivity.showToast(getString(R.string.hotel_info_change_password_fail));
            return;
        }
        AGActionBarActivity.showToast(getString(R.string.hotel_info_change_password_success));
        // Calls the parent's back handling directly, skipping this class's own override.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (!submitEnabled) return;
        super.onBackPressed();
    }
}
