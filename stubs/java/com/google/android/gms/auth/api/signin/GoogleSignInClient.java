// Stand-in for Google sign-in (play-services-auth is not served): no Google account on this device.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    /** An intent that no activity answers; its result carries no account. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
