/*
 * Dialog click listener that starts a capture on AGActionBarActivity according to mediaType: photo
 * calls takePhoto, video calls recordVideo, and audio opens the sound recorder with the stored
 * Context.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.DialogInterface;

import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.Objects;

public final class MediaChoiceListener implements DialogInterface.OnClickListener {
    public final AGActionBarActivity activity;
    public final String mediaType;
    public final Context context;

    public MediaChoiceListener(AGActionBarActivity activity, String mediaType, Context context) {
        this.activity = activity;
        this.mediaType = mediaType;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AGActionBarActivity host = this.activity;
        String type = this.mediaType;
        Context ctx = this.context;
        Box.Native boxNative = AGActionBarActivity.nativeBox;
        // A null activity throws NullPointerException on click, before any type is checked.
        Objects.requireNonNull(host);
        // With the literals on the left, a null mediaType matches nothing, and so does any other
        // string.
        if ("photo".equals(type)) {
            host.takePhoto();
        } else if ("video".equals(type)) {
            host.recordVideo();
        } else if ("audio".equals(type)) {
            host.showSoundRecorder(ctx);
        }
    }
}
