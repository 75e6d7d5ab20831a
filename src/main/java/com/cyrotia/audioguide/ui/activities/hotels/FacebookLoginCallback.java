/*
 * Receives the outcome of the Facebook login button for HotelInfoLoginActivity. Success puts the
 * access token into the shared static socialToken and starts the social login task. Cancel clears
 * the token, and error clears it and shows a toast.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.AuthForm;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    private final HotelInfoLoginActivity activity;

    public FacebookLoginCallback(HotelInfoLoginActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Logs in on our server with the Facebook token, as tryToLoginViaFB does with a stored one.
     */
    @Override
    public void onSuccess(LoginResult result) {
        // The token must be set before startTask, because DelayedAuthTask reads socialToken on its
        // background thread and a non-null value sends the request to the social endpoint.
        HotelInfoLoginActivity.socialToken = result.getAccessToken().getToken();
        AuthForm authForm = new AuthForm(null, null, null, "facebook", HotelInfoLoginActivity.socialToken);
        activity.startTask(new HotelInfoLoginActivity.DelayedAuthTask(), authForm, "LOGIN_FB");
    }

    @Override
    public void onCancel() {
        HotelInfoLoginActivity.socialToken = null;
    }

    @Override
    public void onError(FacebookException error) {
        // Clearing the token keeps a later email login from being sent to the social endpoint.
        HotelInfoLoginActivity.socialToken = null;
        AGActionBarActivity.showToast(activity.getString(R.string.login_via_network_error));
    }
}
