/*
 * Reads the auth config and session store from the shared CoreManager and provides a callback
 * wrapper for finished sign-ins. On success, SessionCallback saves the new session into the store
 * before passing the result on to the wrapped callback. On failure, it logs the error and passes
 * it on unchanged.
 */
package app.auth;

import android.util.Log;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import app.config.Settings;
import app.net.ApiException;
import app.sdk.AuthSession;
import app.sdk.Callback;
import app.sdk.CoreManager;
import app.sdk.Logger;
import app.sdk.PersistedSessionManager;
import app.sdk.Result;
import app.sdk.SessionManager;

public class AuthorizationManager {

    public final TwitterAuthConfig authConfig;
    public final SessionManager<AuthSession> sessionStore;
    public final Settings settings;

    /**
     * CoreManager.getInstance() must be ready before this runs, since both fields are copied from
     * it.
     */
    public AuthorizationManager() {
        final CoreManager coreManager = CoreManager.getInstance();
        this.authConfig = coreManager.authConfig;
        this.sessionStore = coreManager.sessionManager;
        this.settings = InstanceHolder.settings;
    }

    /**
     * Sits between the sign-in flow and the caller's callback; the caller is told only after the
     * session has been stored.
     */
    public static class SessionCallback extends Callback<AuthSession> {

        public final SessionManager<AuthSession> sessionStore;
        public final Callback<AuthSession> callback;

        public SessionCallback(SessionManager<AuthSession> sessionStore,
                Callback<AuthSession> callback) {
            this.sessionStore = sessionStore;
            this.callback = callback;
        }

        @Override
        public void success(Result<AuthSession> result) {
            if (Logger.getInstance().isLoggable(Log.DEBUG)) {
                Log.d("Twitter", "Authorization completed successfully", null);
            }

            // Store the new session and make it the active one.
            AuthSession session = result.data;
            // The store must really be a PersistedSessionManager, or this cast throws
            // ClassCastException before the null check runs.
            PersistedSessionManager<AuthSession> manager =
                    (PersistedSessionManager<AuthSession>) sessionStore;
            // A result with no session fails here, so the store is left as it was and the wrapped
            // callback is never called.
            if (session == null) {
                throw new IllegalArgumentException("Session must not be null!");
            }
            // Stored sessions are loaded before the new session is put in.
            manager.loadSessions();
            // The session is keyed by its id, so signing in again with the same id replaces the
            // entry under that id.
            manager.putSession(session.id, session, true);

            callback.success(result);
        }

        @Override
        public void failure(ApiException exception) {
            if (Logger.getInstance().isLoggable(Log.ERROR)) {
                Log.e("Twitter", "Authorization completed with an error", exception);
            }

            // Nothing is stored on failure; the exception goes to the caller as it is.
            callback.failure(exception);
        }
    }

    public static class InstanceHolder {
        public static final Settings settings = new Settings(3);
    }
}
