/*
 * Dismiss listener that calls onBackPressed on its QuestionsActivity whenever the dialog closes,
 * whether by button, back key or code.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.QuestionsActivity;

public class QuestionsDismissHandler implements DialogInterface.OnDismissListener {
    public final QuestionsActivity activity;

    public QuestionsDismissHandler(QuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.onBackPressed();
    }
}
