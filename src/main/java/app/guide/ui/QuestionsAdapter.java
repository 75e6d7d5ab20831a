/*
 * Shows questions as cards in a RecyclerView, building new checkboxes (multiselect) or radio
 * buttons on every bind and restoring the question's selected answers. If the constructor gets a
 * node with an id, it reads that node's answered and skipped values from QuestionsHelper and turns
 * on per-position answer tracking. Each bind writes that question's state into the shared
 * answerStates map. The last position then reads those states to choose a header info code for
 * QuestionsActivity and to decide which save and skip buttons to show. So the result depends on
 * which positions have been bound before the last one. Buttons from all holders are collected in
 * adapter-wide lists, so the last item can lock every answer when saving is not offered.
 */
package app.guide.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;

/**
 * Raw adapter type: onBindViewHolder casts to QuestionViewHolder, the only holder
 * onCreateViewHolder makes.
 */
public class QuestionsAdapter extends RecyclerView.Adapter
{

    /**
     * The last element is also the footer: only its bind works out the header info and the save
     * and skip buttons.
     */
    public final List<? extends Question> questions;
    public final Context context;
    public final DisplayMetrics displayMetrics;
    public final Node node;

    /**
     * Where it is parsed, the field after the first ':' is a millisecond time that is subtracted
     * from System.currentTimeMillis().
     */
    public String answeredValue = null;
    /**
     * When it starts with "passed", the last item treats the node as auto-skipped. Its second
     * ':'-separated field is compared as a long with answeredValue's.
     */
    public String skippedValue = null;
    /**
     * Starts true only for a node with an id. It becomes false once any bind meets an answer whose
     * isValid() is true, and nothing here sets it back.
     */
    public boolean pending;

    /**
     * Per-position result, created only for a node with an id. 0 means no valid answer known, 1
     * means a valid answer was seen with no mismatch so far, and 2 means a valid answer is
     * unselected or an invalid one is selected.
     */
    public Map<Integer, Integer> answerStates = null;
    /**
     * Shared by all holders so the last item can lock every answer button. removeChildrenFrom
     * takes out a container's old buttons before that container is rebuilt.
     */
    public List<CheckBox> checkBoxes;
    public List<RadioButton> radioButtons;
    /**
     * Set by the last item when the save card stays hidden, and never cleared here. Buttons built
     * after that are created unfocusable and unclickable.
     */
    private boolean answersLocked = false;

    /**
     * displayMetrics is kept for turning dp margins into pixels. Without a node id, answerStates
     * stays null and pending false, so no per-answer states are recorded.
     */
    public QuestionsAdapter(Context context, List<? extends Question> questions, Node node)
    {
        this.context = context;
        this.questions = questions;
        displayMetrics = context.getResources().getDisplayMetrics();
        this.node = node;

        if(node != null && node.getId() != null) {
            answeredValue = QuestionsHelper.getAnswered().get(node.getId());
            skippedValue = QuestionsHelper.getSkipped().get(node.getId());
            answerStates = new HashMap<>();
            pending = true;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.question_item, parent, false);

        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        QuestionViewHolder qHolder = (QuestionViewHolder) holder;
        Context context = this.context;

        //set question
        qHolder.question = qHolder.adapter.questions.get(position);

        //add to answer states (except for the last item)
        if(position < qHolder.adapter.questions.size() - 1) {
            // Only fills a missing entry, so a rebind does not wipe a 1 or 2 already recorded for
            // that position.
            if(qHolder.adapter.answerStates != null && qHolder.adapter.answerStates.get(position) == null) {
                qHolder.adapter.answerStates.put(position, 0);
            }
        }

        // add padding to the first item
        ViewGroup.LayoutParams viewLayoutParams = qHolder.questionLayout.getLayoutParams();
        // 30 dp as pixels; with density 2.0, item 0 gets a 60 px top margin. Other positions are
        // reset to 0 because a recycled holder may have been item 0.
        if(viewLayoutParams instanceof ViewGroup.MarginLayoutParams)
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewLayoutParams;

            if(position == 0) {
                layoutParams.topMargin = (int) (30 * qHolder.adapter.displayMetrics.density);
            } else {
                layoutParams.topMargin = 0;
            }

            qHolder.questionLayout.requestLayout();
        }

        if(qHolder.questionText != null) {
            qHolder.questionText.setText(qHolder.question.getText());
        }

        //create list of buttons based on answers list
        if(qHolder.question.isMultiselect())
        {
            //remove all views to clear container
            removeChildrenFrom(qHolder.multipleAnswersContainer, qHolder.adapter.checkBoxes);
            qHolder.multipleAnswersContainer.removeAllViews();
            boolean valid = false;

            //add buttons representing question's answers
            for(QuestionAnswer answer : qHolder.question.getAnswers())
            {
                // For a node, meeting any valid answer ends pending for the whole adapter.
                if(qHolder.adapter.node != null && answer.isValid()) {
                    qHolder.adapter.pending = false;
                    valid = true;
                }

                // New buttons on each bind, so checked state and listeners never carry over from a
                // recycled holder.
                CheckBox checkBox = new CheckBox(new ContextThemeWrapper(context, R.style.questionRadioButtonStyle));
                checkBox.setText(answer.getText());
                // Tagged with the id as text, matching the String comparison on the next line; id
                // 7 becomes "7".
                checkBox.setTag(""+answer.getId());
                boolean contains = qHolder.question.getSelectedAnswerIds().contains(""+answer.getId());
                // Checked before the listener is attached, so restoring a saved selection does not
                // fire AnswerCheckedListener.
                checkBox.setChecked(contains);

                //add listener to checkbox
                checkBox.setOnCheckedChangeListener(new AnswerCheckedListener(qHolder));
                if(qHolder.adapter.answersLocked) {
                    checkBox.setFocusable(false);
                    checkBox.setClickable(false);
                }

                qHolder.multipleAnswersContainer.addView(checkBox);

                // Example: A valid and selected, B invalid and unselected gives 1 from A, and B
                // leaves it. If B were selected it sets 2, and 2 stays, because 1 is only written
                // over null or 0.
                if(qHolder.adapter.node != null && qHolder.adapter.answeredValue != null && qHolder.adapter.answerStates != null) {
                    Integer state = qHolder.adapter.answerStates.get(position);

                    if (answer.isValid()) {
                        if (state == null || state == 0) {
                            qHolder.adapter.answerStates.put(position, 1);
                        }

                        if (!contains) {
                            qHolder.adapter.answerStates.put(position, 2);
                        }
                    } else {
                        if (contains) {
                            qHolder.adapter.answerStates.put(position, 2);
                        }
                    }
                }

                //add view to list
                if(qHolder.adapter.checkBoxes == null) {
                    qHolder.adapter.checkBoxes = new ArrayList<>();
                }

                qHolder.adapter.checkBoxes.add(checkBox);
            }

            // A question with no valid answer ends at 0, which replaces any 2 that a selected
            // invalid answer wrote above.
            if(!valid && qHolder.adapter.answerStates != null) {
                qHolder.adapter.answerStates.put(position, 0);
            }

        } else {
            //remove all views to clear container
            removeChildrenFrom(qHolder.singleAnswerContainer, qHolder.adapter.radioButtons);
            qHolder.singleAnswerContainer.removeAllViews();
            boolean valid = false;

            //add buttons representing question's answers
            for(QuestionAnswer answer : qHolder.question.getAnswers())
            {
                if(qHolder.adapter.node != null && answer.isValid()) {
                    qHolder.adapter.pending = false;
                    valid = true;
                }

                RadioButton radioButton = new RadioButton(new ContextThemeWrapper(context, R.style.questionRadioButtonStyle));
                radioButton.setText(answer.getText());
                // findViewWithTag below compares tags with equals, so a button is checked only if
                // its id equals the first selected id.
                radioButton.setTag(answer.getId());

                //add listener to radioButton
                radioButton.setOnCheckedChangeListener(new AnswerCheckListener(qHolder));
                if(qHolder.adapter.answersLocked) {
                    radioButton.setFocusable(false);
                    radioButton.setClickable(false);
                }

                qHolder.singleAnswerContainer.addView(radioButton);

                if(qHolder.adapter.node != null && qHolder.adapter.answeredValue != null && qHolder.adapter.answerStates != null) {
                    Integer state = qHolder.adapter.answerStates.get(position);
                    // Only the first selected id counts for a single-choice question; a null or
                    // empty selection counts as not selected.
                    boolean contains = qHolder.question.getSelectedAnswerIds() != null
                                        && !qHolder.question.getSelectedAnswerIds().isEmpty()
                                            && answer.getId().equals(qHolder.question.getSelectedAnswerIds().get(0));

                    if(answer.isValid()) {
                        if(state == null || state == 0) {
                            qHolder.adapter.answerStates.put(position, 1);
                        }

                        if(!contains) {
                            qHolder.adapter.answerStates.put(position, 2);
                        }
                    } else {
                        if(contains) {
                            qHolder.adapter.answerStates.put(position, 2);
                        }
                    }
                }

                //add view to list
                if(qHolder.adapter.radioButtons == null) {
                    qHolder.adapter.radioButtons = new ArrayList<>();
                }

                qHolder.adapter.radioButtons.add(radioButton);
            }

            if(!valid && qHolder.adapter.answerStates != null) {
                qHolder.adapter.answerStates.put(position, 0);
            }

            //if answer was selected, check corresponding input
            if(qHolder.question.getSelectedAnswerIds() != null && !qHolder.question.getSelectedAnswerIds().isEmpty()) {
                // Runs after the loop, so the RadioGroup holds every button. Unlike the
                // checkboxes, the listener is already attached when this check is set.
                CompoundButton radioButton = (CompoundButton) qHolder.singleAnswerContainer.findViewWithTag(qHolder.question.getSelectedAnswerIds().get(0));
                if(radioButton != null) {
                    radioButton.setChecked(true);
                }
            }
        }

        qHolder.singleAnswerContainer.setVisibility(qHolder.question.isMultiselect() ? View.GONE : View.VISIBLE);
        qHolder.multipleAnswersContainer.setVisibility(qHolder.question.isMultiselect() ? View.VISIBLE : View.GONE);

        // The divider goes below whichever container is visible. The cast requires the line's
        // parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qHolder.line.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW,
                qHolder.question.isMultiselect()? R.id.multipleAnswersContainer : R.id.singleAnswerContainer);

        //hide save, skip and buttons views
        if(qHolder.saveCard != null) {
            // Hidden on every bind, because a recycled holder may have been the last item and
            // still show these views.
            qHolder.saveCard.setVisibility(View.GONE);
        }

        if(qHolder.skipCard != null) {
            qHolder.skipCard.setVisibility(View.GONE);
        }

        if(qHolder.buttonsLayout != null) {
            qHolder.buttonsLayout.setVisibility(View.GONE);
        }

        if(qHolder.onlyOneText != null) {
            qHolder.onlyOneText.setVisibility(View.GONE);
        }


        // Reads answerStates as recorded by the binds so far, so states of positions not yet bound
        // are missing or 0.
        if(position == qHolder.adapter.questions.size() - 1)
        {
            //kind of header info shown, decides which of the save & skip buttons are shown
            int type = 0;
            int success = 0;

            //determine which info will be shown
            if(qHolder.adapter.node != null && !qHolder.adapter.pending && qHolder.adapter.answerStates != null)
            {
                //if skipped auto and pre questions not answered
                if (qHolder.adapter.skippedValue != null && qHolder.adapter.skippedValue.startsWith("passed")
                        && qHolder.adapter.answeredValue == null) {
                    //action for info button
                    ((QuestionsActivity) context).showHeaderInfo(1, 0);
                    type = 1;
                    success = 0;
                } else {
                    success = 1;
                }

                //check if skipped auto after pre questions were answered
                if (qHolder.adapter.skippedValue != null && qHolder.adapter.skippedValue.startsWith("passed")
                        && qHolder.adapter.answeredValue != null) {
                    try {
                        // Example: skipped "passed:2000" and answered "x:1000" give 2000 > 1000,
                        // so the skip came later and code 1 is shown. A missing field or a
                        // non-number throws and is only logged, which leaves success at 1.
                        String[] skippedValues = qHolder.adapter.skippedValue.split(":");
                        String[] answeredValues = qHolder.adapter.answeredValue.split(":");
                        //if skipped after answered
                        if (Long.parseLong(skippedValues[1]) > Long.parseLong(answeredValues[1])) {
                            type = 1;
                            //action for info button
                            ((QuestionsActivity) context).showHeaderInfo(1, 0);
                            success = 0;
                        }
                    } catch (Exception ex) {
                        Logger2.error("QuestionsRecyclerAdapter", "Exception!!!", ex);
                    }
                }

                if (success == 1) {
                    //check whether any answer state is 2
                    boolean v = false;

                    // v becomes true if any recorded question is in state 2.
                    for (Integer i : qHolder.adapter.answerStates.values()) {
                        if (i == 2) {
                            v = true;
                            break;
                        }
                    }
                    // With a mismatch, getPressedAnswer() picks the code: -1 gives 2, a positive
                    // value gives 3 while its minutes have not passed, and 0 gives 4 once
                    // answered. With no mismatch and an answer present, code 5 is sent.
                    if (v && qHolder.adapter.node.getPressedAnswer() == -1) {
                        //action for info button
                        ((QuestionsActivity) context).showHeaderInfo(2, 0);
                        type = 2;
                    } else if (v && qHolder.adapter.node.getPressedAnswer() > 0) {
                        //get time when button was pressed
                        if (qHolder.adapter.answeredValue != null) {
                            String pressed_time = qHolder.adapter.answeredValue.split(":")[1];
                            // Example: pressedAnswer 5 and 90,000 ms elapsed give (300,000 −
                            // 90,000) / 60,000 = 3 by integer division, plus 1, so 4 minutes left.
                            // Once 5 minutes have passed, no code is sent and type stays 0.
                            long duration = System.currentTimeMillis() - Long.parseLong(pressed_time);

                            if (duration < qHolder.adapter.node.getPressedAnswer() * 60 * 1000) {
                                long minutesLeft = (qHolder.adapter.node.getPressedAnswer() * 60 * 1000 - duration) / (60 * 1000) + 1;
                                //action for info button
                                ((QuestionsActivity) context).showHeaderInfo(3, minutesLeft);
                                type = 3;
                            }
                        }
                    } else if (v && qHolder.adapter.node.getPressedAnswer() == 0) {
                        if (qHolder.adapter.answeredValue != null) {
                            //action for info button
                            ((QuestionsActivity) context).showHeaderInfo(4, 0);
                            type = 4;
                        }
                    } else if (!v && qHolder.adapter.answeredValue != null) {
                        //action for info button
                        ((QuestionsActivity) context).showHeaderInfo(5, 0);
                        type = 5;
                    }
                }
            }

            else if(qHolder.adapter.node != null) {
                //check if is auto-skipped due to previous pass
                boolean v = true;

                if(qHolder.adapter.skippedValue != null && qHolder.adapter.skippedValue.startsWith("passed")
                        && qHolder.adapter.answeredValue == null) {
                    //action for info button
                    ((QuestionsActivity) context).showHeaderInfo(1, 0);
                    v = false;
                    type = 1;
                }

                //check if skipped auto after pre questions were answered
                if (qHolder.adapter.skippedValue != null && qHolder.adapter.skippedValue.startsWith("passed")
                        && qHolder.adapter.answeredValue != null) {
                    try {
                        String[] skippedValues = qHolder.adapter.skippedValue.split(":");
                        String[] answeredValues = qHolder.adapter.answeredValue.split(":");
                        //if skipped after answered
                        if (Long.parseLong(skippedValues[1]) > Long.parseLong(answeredValues[1])) {
                            type = 1;
                            //action for info button
                            ((QuestionsActivity) context).showHeaderInfo(1, 0);
                            v = false;
                        }
                    } catch (Exception ex) {
                        Logger2.error("QuestionsRecyclerAdapter", "Exception!!!", ex);
                    }
                }

                // Same choice of codes without checking answer states, except that 0 gives code 6
                // instead of 4. Any value below -1 sets type 7 without calling showHeaderInfo.
                if(v) {
                    if (qHolder.adapter.node.getPressedAnswer() == -1) {
                        //action for info button
                        ((QuestionsActivity) context).showHeaderInfo(2, 0);
                        type = 2;
                    } else if (qHolder.adapter.node.getPressedAnswer() > 0) {
                        //get time when button was pressed
                        if (qHolder.adapter.answeredValue != null) {
                            String pressed_time = qHolder.adapter.answeredValue.split(":")[1];
                            long duration = System.currentTimeMillis() - Long.parseLong(pressed_time);

                            if (duration < qHolder.adapter.node.getPressedAnswer() * 60 * 1000) {
                                long minutesLeft = (qHolder.adapter.node.getPressedAnswer() * 60 * 1000 - duration) / (60 * 1000) + 1;
                                ((QuestionsActivity) context).showHeaderInfo(3, minutesLeft);
                                type = 3;
                            }
                        }
                    } else if (qHolder.adapter.node.getPressedAnswer() == 0) {
                        if (qHolder.adapter.answeredValue != null) {
                            ((QuestionsActivity) context).showHeaderInfo(6, 0);
                            type = 6;
                        }
                    } else {
                        type = 7;
                    }
                }
            }

            //show save and skip buttons depending on the shown info
            if(qHolder.adapter.node != null && !qHolder.adapter.pending) {
                if(qHolder.saveCard != null && (type == 0 || type == 1 || type == 4)) {
                    qHolder.saveCard.setVisibility(View.VISIBLE);
                }

                if(qHolder.skipCard != null && type < 5 && type != 2) {
                    qHolder.skipCard.setVisibility(View.VISIBLE);
                }
            } else if(qHolder.adapter.node != null) {
                // Otherwise: save for types 0, 1 and 6; skip for every type below 7 except 2.
                if(qHolder.saveCard != null && (type == 0 || type == 1 || type == 6)) {
                    qHolder.saveCard.setVisibility(View.VISIBLE);
                }

                if(qHolder.skipCard != null && type < 7 && type != 2) {
                    qHolder.skipCard.setVisibility(View.VISIBLE);
                }
            }

            //set text and visibility
            if(qHolder.adapter.node != null) {
                if (qHolder.buttonsLayout != null) {
                    qHolder.buttonsLayout.setVisibility(View.VISIBLE);

                    // The extra notice appears only when getPressedAnswer() is -1.
                    if(qHolder.adapter.node != null && qHolder.onlyOneText != null && qHolder.adapter.node.getPressedAnswer() == -1) {
                        qHolder.onlyOneText.setVisibility(View.VISIBLE);
                    }
                }

                // The divider image is hidden only when both save and skip are gone; it is set to
                // INVISIBLE, so it still takes its space.
                if (qHolder.saveCard != null && qHolder.saveCard.getVisibility() == View.GONE
                        && qHolder.skipCard != null && qHolder.skipCard.getVisibility() == View.GONE) {
                    //hide line if save & skip are not visible
                    ImageView lineIV = qHolder.itemView.findViewById(R.id.line_IV);

                    if (lineIV != null) {
                        lineIV.setVisibility(View.INVISIBLE);
                    }
                }

                //remove focus and click handling
                if(qHolder.saveCard != null && qHolder.saveCard.getVisibility() == View.GONE) {
                    qHolder.adapter.answersLocked = true;
                    if(qHolder.adapter.checkBoxes != null) {
                        for (CheckBox checkBox : qHolder.adapter.checkBoxes) {
                            checkBox.setFocusable(false);
                            checkBox.setClickable(false);
                        }
                    }

                    if (qHolder.adapter.radioButtons != null) {
                        for (RadioButton radioButton : qHolder.adapter.radioButtons) {
                            radioButton.setFocusable(false);
                            radioButton.setClickable(false);
                        }
                    }
                }
            } else {
                // Without a node, the buttons row shows only the save card; skip stays hidden from
                // the reset above.
                if (qHolder.buttonsLayout != null) {
                    qHolder.buttonsLayout.setVisibility(View.VISIBLE);

                    if(qHolder.saveCard != null) {
                        qHolder.saveCard.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Removes each current child of the container from the shared list, using the list's
     * equals-based remove. A null list, meaning no buttons of that kind have been built yet, is
     * skipped.
     */
    private static void removeChildrenFrom(ViewGroup container, List<? extends View> views)
    {
        if(views == null) {
            return;
        }
        for(int i = 0; i < container.getChildCount(); i++) {
            views.remove(container.getChildAt(i));
        }
    }

    @Override
    public int getItemCount()
    {
        return questions.size();
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final QuestionsAdapter adapter;
        public RelativeLayout questionLayout;
        public TextView questionText;
        public RadioGroup singleAnswerContainer;
        public LinearLayout multipleAnswersContainer;
        public LinearLayout line;
        public CardView saveCard;
        public CardView skipCard;
        public LinearLayout buttonsLayout;
        public TextView onlyOneText;
        /**
         * Replaced on every bind, so onClick reports the question this holder currently shows.
         */
        public Question question;

        public QuestionViewHolder(View itemView) {
            super(itemView);

            // Holders reach shared state such as answerStates and answersLocked through this
            // reference to the adapter that created them.
            adapter = QuestionsAdapter.this;

            questionLayout = itemView.findViewById(R.id.questionLayout);
            questionText = itemView.findViewById(R.id.questionText);
            singleAnswerContainer = itemView.findViewById(R.id.singleAnswerContainer);
            multipleAnswersContainer = itemView.findViewById(R.id.multipleAnswersContainer);
            line = itemView.findViewById(R.id.line);
            saveCard = itemView.findViewById(R.id.save_CV);
            skipCard = itemView.findViewById(R.id.skip_CV);
            buttonsLayout = itemView.findViewById(R.id.buttons_LL);
            onlyOneText = itemView.findViewById(R.id.only_one_TV);
        }

        /**
         * Sends the bound question's id to the clicked view's context, which must implement
         * ViewTextCallback or the cast throws.
         */
        @Override
        public void onClick(View v)
        {
            ((ViewTextCallback)v.getContext()).onValueChosen(v, question.getId());
        }
    }
}
