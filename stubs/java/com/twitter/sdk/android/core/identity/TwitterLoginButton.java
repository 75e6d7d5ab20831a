// Stand-in for Twitter Kit (twitter-core is not served): no Twitter client on this device.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No Twitter client to authorize with: a click ends as canceled.
        setOnClickListener(v -> callback.failure(new TwitterException("Authorize canceled.")));
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /** The authorization result (request 140): token "tk" and secret "ts" on success. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 140 || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.success(new Result<>(new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")))));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
