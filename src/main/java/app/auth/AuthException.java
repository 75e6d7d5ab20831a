/*
 * Checked exception whose message is the given description.
 */
package app.auth;

public class AuthException extends Exception {

    public AuthException(int nativeErrorCode, String description, String failingUrl) {
        super(description);
    }
}
