/*
 * Shows the photo-saved toast, resolving the text through the application context so it needs no
 * activity. run keeps no state, so the single shared instance can be run any number of times.
 */
package app.background;

import android.content.Context;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

/**
 * Shows the message that a photo was saved.
 */
public final class PhotoSavedTask implements Runnable {

    public static final PhotoSavedTask instance = new PhotoSavedTask();

    @Override
    public final void run() {
        Context appCtx = AGApplication.instance;
        AGActionBarActivity.showToast(appCtx.getResources().getString(R.string.photo_saved));
    }
}
