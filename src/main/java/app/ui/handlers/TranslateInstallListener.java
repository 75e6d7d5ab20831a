/*
 * Dialog click listener that opens the app store's details page for the Google Translate package
 * through an ACTION_VIEW intent on a market URI; if no app handles that scheme, startActivity
 * throws ActivityNotFoundException.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class TranslateInstallListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity host = this.activity;
        Uri uri = Uri.parse("market://details?id=com.google.android.apps.translate");
        host.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    public TranslateInstallListener(Activity activity) {
        this.activity = activity;
    }
}
