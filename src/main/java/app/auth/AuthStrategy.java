/*
 * Base for ways of starting a sign-in from an activity, holding the auth config, the callback to
 * report the session to, and the request code.
 */
package app.auth;

import android.app.Activity;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import app.sdk.AuthSession;
import app.sdk.Callback;

public abstract class AuthStrategy {

    public final int requestCode;
    public final TwitterAuthConfig authConfig;
    public final Callback<AuthSession> callback;

    public AuthStrategy(TwitterAuthConfig authConfig, Callback<AuthSession> callback,
            int requestCode) {
        this.authConfig = authConfig;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    /**
     * Returns whether the sign-in flow was started.
     */
    public abstract boolean startAuth(Activity activity);
}
