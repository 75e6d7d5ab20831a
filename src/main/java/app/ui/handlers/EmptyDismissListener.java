/*
 * Provides one shared dismiss listener, INSTANCE, whose onDismiss does not read the dialog it is
 * given.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class EmptyDismissListener implements DialogInterface.OnDismissListener {
    public static final EmptyDismissListener INSTANCE = new EmptyDismissListener();
    @Override
    public final void onDismiss(DialogInterface dialog) {
        int flag = LinkHandlerActivity.DEFAULT_FLAG;
    }
}
