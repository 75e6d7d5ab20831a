/*
 * Thread that holds a BrowserActivity for ResultOrErrorTask to read back.
 */
package app.ui.handlers;

import com.cyrotia.audioguide.ui.activities.BrowserActivity;

public class BrowserThread extends Thread {
    public BrowserActivity activity;
}
