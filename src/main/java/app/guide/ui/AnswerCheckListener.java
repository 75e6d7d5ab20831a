/*
 * Keeps a question's selected answer ids in step with a radio-style button. Checking a button
 * replaces the whole selection with that button's tag as a string, and unchecking removes that
 * tag.
 */
package app.guide.ui;

import android.widget.CompoundButton;

public class AnswerCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final QuestionsAdapter.QuestionViewHolder holder;

    public AnswerCheckListener(QuestionsAdapter.QuestionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton rButton, boolean checked) {
        if (checked){
            holder.question.getSelectedAnswerIds().clear();
            holder.question.getSelectedAnswerIds().add(rButton.getTag() +"");
        }else{
            holder.question.getSelectedAnswerIds().remove(rButton.getTag()+"");
        }
    }
}
