package chat;

import android.os.HandlerThread;

import com.cyrotia.audioguide.ui.activities.chat.ChatSync;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;

/**
 * Kind 0 runs on the given HandlerThread: it sends the changed chat profile (and anything else
 * not yet sent), then ends the thread. Any other kind reloads the comments grid on the UI thread.
 */
public final class UiTaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public UiTaskRunnable(final Object target, final int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            try {
                new ChatSync.SendMessagesTask(null).call();
            } finally {
                ((HandlerThread) target).quitSafely();
            }
        } else {
            ((HotelInfoPOICommentsGridActivity) target).loadComments();
        }
    }
}
