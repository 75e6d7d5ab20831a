// Stand-in for Google sign-in (play-services-auth is not served): no Google account on this device.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
