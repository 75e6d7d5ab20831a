/*
 * Dialog click listener shared as two fixed instances, told apart by kind; onClick ignores its
 * arguments and only reads a static int into a local.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowVideoHelpActivity;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    public static final EmptyClickListener firstInstance = new EmptyClickListener(0);
    public static final EmptyClickListener secondInstance = new EmptyClickListener(1);
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int j) {
        // Kind 0 reads QuestionsActivity.DEFAULT_STATE; any other kind reads
        // SlideShowVideoHelpActivity.defaultPosition into the same local.
        switch (kind) {
            case 0:
                int state = QuestionsActivity.DEFAULT_STATE;
                break;
            default:
                state = SlideShowVideoHelpActivity.defaultPosition;
        }
    }

    public EmptyClickListener(int kind) {
        this.kind = kind;
    }
}
