/*
 * Dismiss listener that ignores both its activity argument and the dismissal.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.AnimatedIntroActivity;

public class IntroDismissListener implements DialogInterface.OnDismissListener {

    public IntroDismissListener(AnimatedIntroActivity activity) {}

    @Override
    public void onDismiss(DialogInterface dialog) {}
}
