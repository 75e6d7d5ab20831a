package app.auth;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Returning true marks each message as handled, so WebView does not process it further.
 */
public class ConsoleLogChromeClient extends WebChromeClient {

    // Swallows all console messages from the web view.
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return true;
    }
}
