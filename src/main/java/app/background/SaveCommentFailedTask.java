/*
 * Shows the save-comment-failed toast using the application context's resources. Because run holds
 * no state, the one shared instance can be reused for every failure.
 */
package app.background;

import android.content.Context;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

/**
 * Shows the message that saving a comment failed.
 */
public final class SaveCommentFailedTask implements Runnable {

    public static final SaveCommentFailedTask instance = new SaveCommentFailedTask();

    @Override
    public final void run() {
        Context appCtx = AGApplication.instance;
        AGActionBarActivity.showToast(appCtx.getResources().getString(R.string.save_comment_failed));
    }
}
