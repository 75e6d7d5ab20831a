// Stand-in for Google sign-in (play-services-auth is not served): no Google account on this device.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public String getGivenName() {
        return null;
    }

    public String getFamilyName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getId() {
        return null;
    }
}
