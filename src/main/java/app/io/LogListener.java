package app.io;

/**
 * Receives the log lines of WifiConnectService (shown in WifiActivity's tools console).
 */
public interface LogListener {
    void onLog(String text);
}
