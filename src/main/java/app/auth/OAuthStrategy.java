/*
 * Starts sign-in by opening OAuthActivity for a result, passing the auth config as an intent
 * extra.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.identity.OAuthActivity;

import app.sdk.AuthSession;
import app.sdk.Callback;

public class OAuthStrategy extends AuthStrategy {

    public OAuthStrategy(TwitterAuthConfig authConfig, Callback<AuthSession> callback,
            int requestCode) {
        super(authConfig, callback, requestCode);
    }

    @Override
    public boolean startAuth(Activity activity) {
        Intent intent = new Intent(activity, OAuthActivity.class);
        // The extra name "auth_config" must match the key the receiving activity reads.
        intent.putExtra("auth_config", authConfig);
        // The outcome comes back to the activity's onActivityResult tagged with requestCode; this
        // method always reports true.
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
