/*
 * Dismiss listener that sends its QuestionsActivity back through onBackPressed on every dismissal
 * of the dialog, however it is closed.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.QuestionsActivity;

public class QuestionsDismissListener implements DialogInterface.OnDismissListener {
    public final QuestionsActivity activity;

    public QuestionsDismissListener(QuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.onBackPressed();
    }
}
