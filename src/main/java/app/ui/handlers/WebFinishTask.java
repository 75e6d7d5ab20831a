/*
 * Runnable that leaves the WebActivity2 through leaveWithoutDialog and then quits the
 * HandlerThread; thread must be non-null, or a NullPointerException follows the leave.
 */
package app.ui.handlers;

import android.os.HandlerThread;

import com.cyrotia.audioguide.ui.activities.WebActivity2;

public class WebFinishTask implements Runnable {
    public final WebActivity2 activity;
    public final HandlerThread thread;

    public WebFinishTask(WebActivity2 activity, HandlerThread thread) {
        this.activity = activity;
        this.thread = thread;
    }

    @Override
    public void run() {
        this.activity.leaveWithoutDialog();
        this.thread.quit();
    }
}
