/*
 * Dismiss listener that, however its dialog closes, makes the WebActivity2 leave through
 * leaveWithoutDialog.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.WebActivity2;

public final class WebDismissListener implements DialogInterface.OnDismissListener {
    public final WebActivity2 activity;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        WebActivity2 host = this.activity;
        int none = WebActivity2.NONE;
        host.leaveWithoutDialog();
    }

    public WebDismissListener(WebActivity2 activity) {
        this.activity = activity;
    }
}
