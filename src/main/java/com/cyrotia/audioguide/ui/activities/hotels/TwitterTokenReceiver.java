/*
 * Handles the local broadcast sent by the Twitter success callback in HotelInfoLoginActivity. It
 * copies the combined "token@@@secret" string into the shared static socialToken and starts
 * DelayedAuthTask with the tag LOGIN_TW. Because socialToken is non-null, the task uses the social
 * endpoint.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.AuthForm;

public class TwitterTokenReceiver extends BroadcastReceiver {

    private final HotelInfoLoginActivity activity;

    public TwitterTokenReceiver(HotelInfoLoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HotelInfoLoginActivity.socialToken = intent.getStringExtra("combinedTokenL");
        // A missing or empty extra, or one without the "@@@" separator, shows the network error
        // toast instead. socialToken still keeps whatever value was read.
        if (HotelInfoLoginActivity.socialToken != null && !HotelInfoLoginActivity.socialToken.isEmpty() && HotelInfoLoginActivity.socialToken.contains("@@@")) {
            AuthForm authForm = new AuthForm(null, null, null, "twitter", HotelInfoLoginActivity.socialToken);
            activity.startTask(new HotelInfoLoginActivity.DelayedAuthTask(), authForm, "LOGIN_TW");
        } else {
            String text = activity.getString(R.string.login_via_network_error);
            AGActionBarActivity.showToast(text);
        }
    }
}
