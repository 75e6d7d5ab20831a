/*
 * When the dialog is dismissed, leaves the web screen on the host activity's UI thread and then
 * quits the given HandlerThread.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.os.HandlerThread;

import com.cyrotia.audioguide.ui.activities.WebActivity2;

import logging.Logger2;

public class WebDismissListener2 implements DialogInterface.OnDismissListener {

    public final WebActivity2 activity;
    public final HandlerThread thread;

    public WebDismissListener2(WebActivity2 activity, HandlerThread thread) {
        this.activity = activity;
        this.thread = thread;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // If onDismiss already runs on the UI thread, runOnUiThread runs the action at once, so an
        // exception from leaveWithoutDialog reaches this catch and thread.quit is skipped.
        try {
            activity.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.leaveWithoutDialog();
                    thread.quit();
                }
            });
        } catch (Exception e) {
            Logger2.error("WebActivity2", "Exception!!!", e);
        }
    }
}
