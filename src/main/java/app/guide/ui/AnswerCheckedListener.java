/*
 * Keeps a question's selected answer ids in step with a checkable answer button: checking adds the
 * button's tag, as a string, to the list, and unchecking removes it.
 */
package app.guide.ui;

import android.widget.CompoundButton;

public class AnswerCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final QuestionsAdapter.QuestionViewHolder holder;

    public AnswerCheckedListener(QuestionsAdapter.QuestionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            // The contains check keeps one entry per tag even if the box is reported checked
            // twice.
            if (!holder.question.getSelectedAnswerIds().contains(compoundButton.getTag() + "")) {
                holder.question.getSelectedAnswerIds().add(compoundButton.getTag() + "");
            }
        } else {
            holder.question.getSelectedAnswerIds().remove(compoundButton.getTag() + "");
        }
    }
}
