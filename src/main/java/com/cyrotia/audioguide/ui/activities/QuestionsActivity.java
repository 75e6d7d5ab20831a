/*
 * Shows a list of questions and stores the chosen answers, either for the hotel's user profile
 * when the intent carries no node id, or for one node whose questions work as a quiz. onCreate
 * loads the questions, copies earlier selections onto them with restoreSelectedAnswers and binds
 * them to a QuestionsAdapter. Unless there is neither a cache nor mobile data, it also adds a
 * services list fragment. answer saves the selections and sends them when mobile data is
 * connected; for a node it first checks a retry wait, then grades the answers, writes a status
 * into the answered table and shows a result dialog. skip records a skip for the node and leaves
 * the screen.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionAnswer;

import app.guide.ui.QuestionsAdapter;
import app.settings.AppState;
import app.ui.handlers.EmptyClickListener;
import app.ui.handlers.IconProvider;
import app.ui.handlers.QuestionsDismissHandler;
import app.ui.handlers.QuestionsDismissListener;
import app.ui.handlers.QuestionsDismissListener2;
import app.ui.handlers.ShowOnMapListener;

import dialogs.AlertDialogBuilder;

import logging.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionsActivity extends AGActionBarActivity implements ShowOnMapListener, IconProvider {

    public static final int DEFAULT_STATE = 0;

    public static final int DEFAULT_CODE = 0;
    /**
     * The list bound to the adapter and saved by answer; onCreate replaces it with the profile or
     * node questions.
     */
    public List<Question> questions = new ArrayList<>();
    /**
     * Null in profile mode; when set, answer grades against it, and skip, saveQuestions and
     * showHeaderInfo act on its id.
     */
    public Node currentNode;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        toolbarEnabled = false;
        showHomeButton=false;
        setContentView(R.layout.activity_questions);
        AGActionBarActivity.displayMetrics = getResources().getDisplayMetrics();

        final Bundle gotBundle = getIntent().getExtras();
        // With no extras or no nodeIdWithQuestions key, the screen works in profile mode.
        final String nodeId = gotBundle != null ? gotBundle.getString("nodeIdWithQuestions", null) : null;
        final AppData appData = AppData.getInstance();

        if (nodeId == null) {
            questions = appData.getHotelInfo().getUserProfileQuestions();
            // Profile selections are kept under the localQuestionsInfo key and copied onto the
            // freshly loaded question objects.
            restoreSelectedAnswers(questions, QuestionsHelper.getQuestions("localQuestionsInfo"));
        } else {
            currentNode = appData.getNodeById(nodeId);

            // Nodes not held in AppData are looked up in the databases by id, and the first hit is
            // used.
            if (currentNode == null) {
                final List<String> nodeIdList = Collections.singletonList(nodeId);
                final ArrayList<ILabelledImage> nodeList = GlobalSearchHelper.getFromDbsByIds(nodeIdList);
                if (!nodeList.isEmpty()) {
                    currentNode = (Node) nodeList.get(0);
                }
            }

            // A node found nowhere leaves an empty question list, but the rest of the screen is
            // still set up.
            if (currentNode == null) {
                questions = new ArrayList<>();
            } else {
                questions = currentNode.getUserProfile();
                // Node selections use a per-node key, so node n1 reads
                // localQuestionsInfoForNode_n1.
                restoreSelectedAnswers(questions, QuestionsHelper.getQuestions("localQuestionsInfoForNode_" + currentNode.getId()));
            }
        }

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.questionsRecyclerView);
        // One span column makes the grid a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new QuestionsAdapter(this, questions, currentNode));

        final String titleText = getResources().getString(R.string.questions_title, AppData.getInstance().getHotelInfo().getName());

        // A null bundle means a fresh start, so the services fragment is created; after recreation
        // the retained instance is found again by tag 777 and pointed at the new activity.
        if (bundle == null) {
            final File file = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");

            // The services list is skipped only when no usable cache exists (a missing or
            // zero-length file) and mobile data is also off.
            if ((!file.exists() || file.length() == 0) && !AppState.isMobileDataConnected()) {
                showServicesButton = false;
            } else {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                // Retaining the instance is what lets the restore branch find it by tag instead of
                // building a new one.
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = file;
                final FragmentManager supportFragmentManager = getSupportFragmentManager();
                final FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                beginTransaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                beginTransaction.commit();
            }
        } else {
            // If nothing with tag 777 was restored, findFragmentByTag returns null, the assignment
            // throws, and the catch leaves serviceListFragment null.
            try {
                serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                serviceListFragment.activity = this;
            } catch (Exception ex) {
                // no restored service list fragment
            }
        }

        setupToolbar(titleText != null ? titleText : "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void answer(final View view) {
        // Profile answers are only saved and sent; grading and dialogs apply to nodes.
        if (currentNode == null) {
            saveQuestions(questions);
            if (AppState.isMobileDataConnected()) {
                if (currentNode == null) {
                    QuestionsHelper.sendQuestionsToServer();
                } else {
                    QuestionsHelper.sendNodeQuestionsToServer(currentNode.getId());
                }
            }
        } else {
            // A node answered wrongly before may still be inside its retry wait, which blocks this
            // answer.
            boolean isLocked = false;

            try {
                // Answered entries are keyed by node id, with values such as not_passed:<millis>
                // written further down in this method.
                Map<String, String> answered = QuestionsHelper.getAnswered();
                if (!answered.isEmpty() && currentNode.getPressedAnswer()>0) {
                    String s = answered.get(currentNode.getId());
                    if (s != null && s.startsWith("not_passed")) {
                        // The millis after the colon are when the wrong answer was recorded;
                        // getPressedAnswer is the wait in minutes.
                        long answeredAt = Long.parseLong(s.split(":")[1]);
                        long elapsed = System.currentTimeMillis() - answeredAt;
                        if (elapsed < currentNode.getPressedAnswer() * 60 * 1000) {
                            isLocked = true;

                            // Remaining minutes are truncated and then one is added: a 5-minute
                            // wait with 150000 ms elapsed leaves 150000 ms, 150000/60000 is 2, so
                            // 3 is shown.
                            long minutesLeft=(currentNode.getPressedAnswer() * 60 * 1000- elapsed)/(60*1000)+1;
                            String message= getResources().getString(R.string.incorrect_answer_with_retry_4, "" + minutesLeft);
                            // The _4b string is used for the single-minute wording.
                            if (minutesLeft==1)
                                message= getResources().getString(R.string.incorrect_answer_with_retry_4b, "" +minutesLeft);

                            String q ="";
                            Dialog suiteAlertDialog =   AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithLayout(QuestionsActivity.this,q, message, getResources().getString(R.string.close), EmptyClickListener.firstInstance, R.layout.alert_dialog);
                            // Closing the lock dialog also leaves the screen, so nothing is saved
                            // or graded while locked.
                            suiteAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    QuestionsActivity.this.onBackPressed();
                                }
                            });
                            suiteAlertDialog.show();
                        }

                    }
                }
            } catch (Exception e) {
                // A malformed stored value lands here and leaves isLocked false, so the answer
                // goes through.
                Logger2.error("HotelInfoPOIGridActivity", "Exception!!!", e);
            }
            if (!isLocked){
            saveQuestions(questions);
            if (AppState.isMobileDataConnected()) {
                if (currentNode == null) {
                    QuestionsHelper.sendQuestionsToServer();
                } else {
                    QuestionsHelper.sendNodeQuestionsToServer(currentNode.getId());
                }
            }

            // saveQuestions has already marked this node passed_with_ok. The grading below keeps
            // that mark for an all-correct result. When answers are wrong and getPressedAnswer is
            // -1, 0 or positive, it overwrites the mark with passed_with_fail or not_passed.
            if (currentNode != null) {
                // check answers
                final Map<String, Integer> questionStatus = new HashMap<>();
                final List<Question> correctQuestions = currentNode.getUserProfile();
                // Selections are re-read from the store just written by saveQuestions and overlaid
                // on the node's question list.
                final Map<String, Question> selectedAnsweres = QuestionsHelper.getQuestions("localQuestionsInfoForNode_" + currentNode.getId());

                restoreSelectedAnswers(correctQuestions, selectedAnsweres);

                // Stays true only when no answer of any question is marked valid, meaning the node
                // has nothing to get wrong.
                boolean allQuestionsOptional = true;
                for (final Question question : correctQuestions) {

                    // questionStatus per question id: 0 means no valid answer to check, 1 correct
                    // so far, 2 wrong.
                    if (questionStatus.get(question.getId()) == null) {
                        questionStatus.put(question.getId(), 0);
                    }

                    boolean hasCorrectAnswer = false;
                    // Multiselect needs every valid answer selected and no invalid one: with A and
                    // B valid and C invalid, selecting A and C marks the question 2 (B missing, C
                    // extra).
                    if (question.isMultiselect()) {
                        for (final QuestionAnswer answer : question.getAnswers()) {
                            // The answer id is turned into a string for the lookup in the selected
                            // id list.
                            boolean isAnswerSelected = question.getSelectedAnswerIds().contains("" + answer.getId());

                            final Integer correnctQuestionSet = questionStatus.get(question.getId());

                            if (answer.isValid()) {
                                hasCorrectAnswer = true;
                                allQuestionsOptional = false;

                                // 1 is only written over 0 or a missing entry, so a 2 recorded
                                // earlier is never lowered.
                                if (correnctQuestionSet == null || correnctQuestionSet == 0) {
                                    questionStatus.put(question.getId(), 1);
                                }

                                if (!isAnswerSelected) {
                                    questionStatus.put(question.getId(), 2);
                                }
                            } else {
                                if (isAnswerSelected) {
                                    questionStatus.put(question.getId(), 2);
                                }
                            }
                        }
                    } else {
                        // Single choice looks only at the first selected id; a null or empty
                        // selection counts as nothing selected, so any valid answer makes the
                        // question wrong.
                        for (final QuestionAnswer answer : question.getAnswers()) {
                            final Integer correnctQuestionSet = questionStatus.get(question.getId());

                            final boolean isAnswerSelected = question.getSelectedAnswerIds() != null &&
                                    !question.getSelectedAnswerIds().isEmpty() && answer.getId().equals(question.getSelectedAnswerIds().get(0));

                            if (answer.isValid()) {
                                hasCorrectAnswer = true;
                                allQuestionsOptional = false;

                                if (correnctQuestionSet == null || correnctQuestionSet == 0) {
                                    questionStatus.put(question.getId(), 1);
                                }

                                if (!isAnswerSelected) {
                                    questionStatus.put(question.getId(), 2);
                                }

                            } else {
                                if (isAnswerSelected) {
                                    questionStatus.put(question.getId(), 2);
                                }
                            }
                        }
                    }

                    // A question without valid answers is reset to 0, so selecting one of its
                    // answers never counts as wrong.
                    if (!hasCorrectAnswer) {
                        questionStatus.put(question.getId(), 0);
                    }
                }
                // remove skipped records if skipped
                if (QuestionsHelper.getSkipped().get(currentNode.getId()) != null) {
                    // The earlier skip record for this node is replaced with a canceled: entry now
                    // that the node has been answered.
                    QuestionsHelper.addToSkippedTable(currentNode.getId(), "canceled:" + System.currentTimeMillis());
                }

                // show status
                Dialog dialog;

                DialogInterface.OnDismissListener onDismissListener;
                // With nothing to grade, the answer is simply accepted and the dialog closes
                // through QuestionsDismissHandler.
                if (allQuestionsOptional) {
                    String dismiss;
                    final String message = getResources().getString(R.string.answer_accepted);
                    QuestionsHelper.addToAnsweredTable(currentNode.getId(), "passed_with_ok:" + System.currentTimeMillis());
                    dismiss = "";
                    dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithLayout(QuestionsActivity.this,dismiss, message, getResources().getString(R.string.close), QuestionsDismissListener2.instance, R.layout.alert_dialog);
                    onDismissListener = new QuestionsDismissHandler(this);

                } else {
                    // check status
                    boolean hasIncorrectAnswers = false;
                    // A single status 2 anywhere makes the whole result incorrect; otherwise the
                    // correct_answer message stands.
                    for (final Integer status : questionStatus.values()) {
                        if (status == 2) {
                            hasIncorrectAnswers = true;
                            break;
                        }
                    }

                    String message = getResources().getString(R.string.correct_answer);
                    if (hasIncorrectAnswers) {

                        int pressedAnswer=currentNode.getPressedAnswer();
                        // getPressedAnswer picks the retry rule. -1 records passed_with_fail with
                        // no retry, and 0 records not_passed with an immediate retry. A positive
                        // value records not_passed, which the lock check above turns into a wait
                        // of that many minutes.
                        if (pressedAnswer == -1) {
                            message = getResources().getString(R.string.incorrect_answer_no_retry);

                            QuestionsHelper.addToAnsweredTable(currentNode.getId(), "passed_with_fail:" + System.currentTimeMillis());
                        } else if (currentNode.getPressedAnswer() == 0) {
                            message = getResources().getString(R.string.incorrect_answer_with_retry_2);
                            QuestionsHelper.addToAnsweredTable(currentNode.getId(), "not_passed:" +System.currentTimeMillis());
                         } else if (currentNode.getPressedAnswer() > 0) {
                            message = getResources().getString(R.string.incorrect_answer_with_retry, ""+currentNode.getPressedAnswer());

                            // The _b string gives the one-minute wording.
                            message = currentNode.getPressedAnswer()==1 ? getResources().getString(R.string.incorrect_answer_with_retry_b, ""+currentNode.getPressedAnswer()):message;
                            QuestionsHelper.addToAnsweredTable(currentNode.getId(), "not_passed:" +System.currentTimeMillis());
                        }
                     }
                    String q ="";

                    dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithLayout(QuestionsActivity.this,q, message, getResources().getString(R.string.close), QuestionsDismissListener2.instance, R.layout.alert_dialog);
                    onDismissListener = new QuestionsDismissListener(this);

                }

                // The dismiss listener is attached before show so every way of closing the dialog
                // reaches it.
                dialog.setOnDismissListener(onDismissListener);

                dialog.show();
            }
            }
        }
    }

    /**
     * skip current node
     */
    public void skip(View view) {
        // Needs a current node and at least one question, since the first question's id is sent
        // with the skip.
        QuestionsHelper.addToSkippedTable(currentNode.getId(), "passed:" + System.currentTimeMillis());
        QuestionsHelper.sendSkippedNodeToServer(currentNode.getId(), questions.get(0).getId());
        onBackPressed();
    }

    /**
     * Copies saved selections onto matching questions by id, in place; a saved entry that is
     * missing, null or empty leaves the question's own selection as it was.
     */
    public static void restoreSelectedAnswers(final List<Question> correctQuestions, Map<String, Question> selectedAnsweres) {
        for (final Question question : correctQuestions) {
            final Question answeredQuestion = selectedAnsweres.get(question.getId());
            if (answeredQuestion != null && answeredQuestion.getSelectedAnswerIds() != null &&
                    !answeredQuestion.getSelectedAnswerIds().isEmpty()) {
                question.setSelectedAnswerIds(answeredQuestion.getSelectedAnswerIds());
            }
        }
    }

    /**
     * Profile questions go to the general store. Node questions go to the per-node store, and the
     * node is marked passed_with_ok at once, a mark that answer may overwrite after grading.
     */
    public final void saveQuestions(List<Question> questions) {
        if (currentNode == null) {
            for (final Question question : questions) {
                QuestionsHelper.addQuestion(question);
            }
        } else {
            for (final Question question : questions) {
                QuestionsHelper.addQuestionForNode(question, currentNode.getId());
            }
            QuestionsHelper.addToAnsweredTable(currentNode.getId(), "passed_with_ok:" + System.currentTimeMillis());
        }
    }

    /**
     * Codes 1 to 6 pick the header message. minutesLeft is only used by code 3, and any other code leaves
     * the header unchanged.
     */
    public void showHeaderInfo(int code, long minutesLeft){

        if (currentNode == null) return;
        // Every handled code makes the header visible and bold; for example, code 3 with
        // minutesLeft 4 shows change_possible filled with 4.
        TextView headInfoTV = (TextView) findViewById(R.id.header_info_text_TV);

        if (headInfoTV != null && currentNode != null) {


            if(code==1){
                 headInfoTV.setVisibility(View.VISIBLE);
                headInfoTV.setText(
                        getResources().getString(R.string.page_passed_by_skip_2));
                headInfoTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            if(code == 2){
                headInfoTV.setVisibility(View.VISIBLE);
                headInfoTV.setText(
                        getResources().getString(R.string.change_not_possible));
                headInfoTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            if(code == 3)
            {
                headInfoTV.setVisibility(View.VISIBLE);
                headInfoTV.setText(
                        getResources().getString(R.string.change_possible,  "" + minutesLeft));
                headInfoTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            if(code == 4) {

                headInfoTV.setVisibility(View.VISIBLE);
                headInfoTV.setText(getResources().getString(R.string.incorrect_answer_with_retry_2));

                headInfoTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            if(code == 5) {

                headInfoTV.setVisibility(View.VISIBLE);
                headInfoTV.setText(getResources().getString(R.string.correct_answer));

                headInfoTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            if(code == 6) {
                headInfoTV.setVisibility(View.VISIBLE);
                headInfoTV.setText(getResources().getString(R.string.answer_with_retry_3));
                headInfoTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


            }

        }
    }

    /**
     * Required by ShowOnMapListener; does nothing here.
     */
    @Override
    public void showOnMap(View view) {

    }



    @Override
    public void onBackPressed() {
        // Back first closes a visible services list; only when none is showing does the screen
        // close with the move_back animations.
        final FrameLayout serviceListContainer = (FrameLayout)findViewById(R.id.serviceListContainer);

        if(serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && serviceListContainer != null) {
            hideServiceList();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Drawable getIcon() {
        // No icon is provided, so IconProvider callers get null.
        return null;
    }

}
