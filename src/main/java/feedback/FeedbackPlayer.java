/*
 * Vibrates the device for a FeedbackLength's milliseconds through the system vibrator service,
 * using one shared instance; if the service lookup returns null, nothing happens.
 */
package feedback;

import android.content.Context;
import android.os.Vibrator;

import com.cyrotia.audioguide.AGApplication;

/**
 * Haptic feedback, e.g. when a scanned code is accepted.
 */
public class FeedbackPlayer {
    public static final FeedbackPlayer instance = new FeedbackPlayer();

    public void play(FeedbackLength length) {
        Vibrator vibrator = (Vibrator) AGApplication.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(length.millis);
        }
    }
}
