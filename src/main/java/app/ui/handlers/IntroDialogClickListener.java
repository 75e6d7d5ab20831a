/*
 * Dialog click listener that ignores both its activity argument and every click.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.AnimatedIntroActivity;

public class IntroDialogClickListener implements DialogInterface.OnClickListener {

    public IntroDialogClickListener(AnimatedIntroActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
