/*
 * Builds a hotel feedback questionnaire in code from the question items of a hotel node, and saves
 * the answers for the hotel whose id is kept in AppPreferences. onCreate sorts the items into
 * parallel title and id arrays for star ratings and free-text comments. It then fills
 * ratingAnswers and commentTexts, either from the saved instance state or from the estimation
 * already stored in UserDb, and creates one row of five stars or one comment field per question.
 * Star taps change ratingAnswers through starClickListener. submitQuestionnaire reads
 * ratingAnswers and the live comment fields into a new ObjectEstimation. onSaveInstanceState
 * copies the field texts back into commentTexts so that recreation can restore them.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.QuestionItem;

import java.io.File;
import java.lang.reflect.Field;

import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

public class HotelInfoQuestionnaireActivity extends AGActionBarActivity {

    public static final int defaultArg = 0;

    /**
     * Pixel sizes computed in onCreate from the display density. For example, a density of 2.0
     * gives 40 px spacing and side padding, 120 px star buttons and 20 px inner star padding.
     */
    public int verticalSpacing;
    public int sidePadding;
    public int starButtonSize;
    public int starPadding;
    public DisplayMetrics displayMetrics;

    /**
     * Looked up in onCreate from the "nodeId" intent extra; onCreate reads its question items
     * without a null check.
     */
    public Node hotelNode;

    /**
     * Parallel arrays: index i of ratingTitles, ratingIds, starButtons and ratingAnswers describes
     * the same rating question, and index i of textTitles, textIds, commentFields and commentTexts
     * the same text question. Entries are filled in item order, and every loop stops at the first
     * null or empty entry, so the used part is always a prefix. Capacity is 30 rating and 10 text
     * questions.
     */
    public String[] ratingTitles = new String[30];
    public String[] textTitles = new String[10];
    public String[] ratingIds = new String[30];
    public String[] textIds = new String[10];
    /**
     * Five buttons per rating question, with star index s counted from 0 at the left.
     */
    public ImageButton[][] starButtons = new ImageButton[30][5];
    /**
     * 0 means unanswered; 1 to 5 is the number of stars chosen.
     */
    public int[] ratingAnswers = new int[30];
    public EditText[] commentFields = new EditText[10];
    /**
     * Holds comment text between state restore and view creation, and again between the fields and
     * the saved bundle; the fields themselves are only read on submit and on save.
     */
    public String[] commentTexts = new String[10];

    public ScrollView questionnaireScrollView;

    /**
     * Decodes the "question_star" tag set on each star button. A 3-character tag has a one-digit
     * question index, so "7_2" gives question 7, star 2. Otherwise the index has two digits, so
     * "12_4" gives question 12, star 4. This covers every index below 30.
     */
    public View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int qIndex = 0;
            int starIndex = 0;

            String tag = (String)v.getTag();

            if (tag.length() == 3) {
                // one-digit question index
                qIndex = Integer.valueOf(tag.substring(0,1));
                starIndex = Integer.valueOf(tag.substring(2, 3));
            } else {
                // two-digit question index
                qIndex = Integer.valueOf(tag.substring(0,2));
                starIndex = Integer.valueOf(tag.substring(3, 4));
            }

            // Tapping the star that equals the current answer clears the rating: with answer 3,
            // tapping star index 2 greys all five stars and stores 0. Any other tap fills stars 0
            // through the tapped one and greys the rest: tapping index 3 lights four stars and
            // stores 4.
            if (ratingAnswers[qIndex] == starIndex + 1) {
                for (int s = 0; s < 5; s++) {
                    starButtons[qIndex][s].setImageResource(R.drawable.stargrey24x24);
                }
                ratingAnswers[qIndex] = 0;
            } else {
                for (int s = 0; s <= starIndex; s++) {
                    starButtons[qIndex][s].setImageResource(R.drawable.star24x24);
                }
                for (int s = starIndex + 1; s < 5; s++) {
                    starButtons[qIndex][s].setImageResource(R.drawable.stargrey24x24);
                }
                ratingAnswers[qIndex] = starIndex + 1;
            }

        }
    };

    /**
     * Collects all answers into a new estimation keyed by the hotel id from preferences, not by
     * hotelNode. It returns without feedback when UserDb is unavailable.
     */
    public final void submitQuestionnaire(View v) {

        UserDb userDb = UserDb.getInstance(HotelInfoQuestionnaireActivity.this);

        if (userDb == null) {
            return;
        }


        ObjectEstimation objectEstimation = new ObjectEstimation();
        objectEstimation.setObjectId(AppPreferences.instance.getHotelId());

        boolean questionnaireEmpty = true;
        // Each rating is stored as a decimal string under its question id, with unanswered ones
        // stored as "0". The questionnaire counts as non-empty once any rating is above 0.
        for (int q = 0; q < ratingIds.length; q++) {
            if (ratingIds[q] == null || ratingIds[q].isEmpty()) {
                break;
            }
            objectEstimation.getEstimations().put(ratingIds[q], "" + ratingAnswers[q]);

            if (ratingAnswers[q] > 0) {
                questionnaireEmpty = false;
            }

        }

        // Comment text is stored exactly as typed, but only text that is not blank after trimming
        // counts as an answer. A comment field is expected at every index that has a text id.
        for (int q = 0; q < textIds.length; q++) {
            if (textIds[q] == null || textIds[q].isEmpty()) {
                break;
            }
            objectEstimation.getEstimations().put(textIds[q], commentFields[q].getText().toString());

            if (!commentFields[q].getText().toString().trim().isEmpty()) {
                questionnaireEmpty = false;
            }

        }

        // With every rating at 0 and every comment blank, a message is shown and nothing is saved.
        if (questionnaireEmpty) {
            showToast(getResources().getString(R.string.hotel_questions_empty));
            return;
        }

        // On success the user is thanked and sent home. Any exception from saving is logged and a
        // generic error message is shown, and the activity stays open with the answers still
        // entered.
        try {

            // save object estimation to database
            UserDb.getInstance(HotelInfoQuestionnaireActivity.this).saveObjectEstimation(objectEstimation);

            showToast(getResources().getString(R.string.hotel_questions_thanks));

            goHome(v);

        } catch (Exception e) {
            Logger2.error("HotelInfoQuestionnaireActivity", "Exception!!!", e);

            showToast(getResources().getString(R.string.something_went_wrong));

            return;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_questionnaire);
        int qIndex = 0;
        int ratingIndex = 0;
        int textIndex = 0;
        // The hotel node is found through the "nodeId" extra; without extras hotelNode stays null.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String hotelNodeId = data.getString("nodeId");
            hotelNode = AppData.getInstance().getNodeById(hotelNodeId);
        }

        // Create or restore the services list fragment
        if (savedInstanceState == null) {
            File cacheFile= new File(AppState.getStoragePath()+File.separator+"servicesCache.json");
            if((cacheFile.exists() && cacheFile.length()!=0) ||
                    (AppState.isMobileDataConnected())) {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = cacheFile;
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft1 = fm.beginTransaction();
                ft1.add(R.id.serviceListContainer, serviceListFragment, "777");
                ft1.commit();
            }  else {
                servicesOpenRequested = false;
            }
        } else {
            // On recreation the retained fragment is found by its tag and pointed at the new
            // activity. If none was added, the null result makes the field assignment throw, and
            // that exception is swallowed.
            try {
                serviceListFragment = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag( "777" );
                serviceListFragment.activity = this;
            } catch (Exception e) {

            }
        }

        setupToolbar(getResources().getString(R.string.hotel_questionnaire));

        // --------------------------- UI code --------------

        for (QuestionItem item : hotelNode.getQuestionItems()) {
            if (item.getType().equals("rating")) {
                ratingTitles[ratingIndex] = item.getTitle();
                ratingIds[ratingIndex] = item.getId();

                ratingIndex++;
            } else if (item.getType().equals("text")) {
                textTitles[textIndex] = item.getTitle();
                textIds[textIndex] = item.getId();

                textIndex++;
            }
        }

        displayMetrics = getResources().getDisplayMetrics();

        sidePadding = (int)(displayMetrics.density * 20f);
        verticalSpacing = (int)(displayMetrics.density * 20f);
        starButtonSize = (int)(displayMetrics.density * 60f);
        starPadding = (int)(displayMetrics.density * 10f);

        // screen orientation, used for the height of the comment fields
        final int ORIENTATION = getResources().getConfiguration().orientation;

        questionnaireScrollView = (ScrollView)findViewById(R.id.hotelQuestionnaireScrollView);

        // Width left for a question title in the wide layout. At density 1 and 1024 px width this
        // is 1024 − 3·20 − 6·60 = 604 px. The value is only used in the wide branches, which
        // require width·0.4 > 6·starButtonSize and so keep it positive.
        int questionLayoutMaxWidth = displayMetrics.widthPixels - 3*sidePadding - 6*starButtonSize;

         // First creation: answers start at 0 and comments at "", then any estimation already
         // stored for this hotel id overwrites them. Ids with no stored value keep their defaults.
         // Stored ratings go through Integer.parseInt, so they must be decimal strings as written
         // by submitQuestionnaire.
         if (savedInstanceState == null) {
            for (int i = 0; i < ratingAnswers.length; i++) {
                ratingAnswers[i] = 0;
            }
            for (int i = 0; i < commentTexts.length; i++) {
                commentTexts[i] = "";
            }

             if (UserDb.getInstance(HotelInfoQuestionnaireActivity.this) != null) {
                 ObjectEstimation objectEstimation = UserDb.getInstance(HotelInfoQuestionnaireActivity.this).getObjectEstimation(AppPreferences.instance.getHotelId());

                 if (objectEstimation != null && objectEstimation.getEstimations() != null && !objectEstimation.getEstimations().isEmpty()) {
                     for (qIndex = 0; qIndex < ratingIds.length; qIndex++) {
                         String ratingId = ratingIds[qIndex];
                         if (ratingId == null) {
                             break;
                         }
                         if (ratingId.isEmpty()) {
                             break;
                         }

                         if (objectEstimation.getEstimations().get(ratingId) != null) {
                             int rating = Integer.parseInt(objectEstimation.getEstimations().get(ratingId).toString());
                             ratingAnswers[qIndex] = rating;
                         }
                     }
                     for (qIndex = 0; qIndex < textIds.length; qIndex++) {
                         String ratingId = textIds[qIndex];
                         if (ratingId == null) {
                             break;
                         }
                         if (ratingId.isEmpty()) {
                             break;
                         }

                         if (objectEstimation.getEstimations().get(ratingId) != null) {
                             String comment = objectEstimation.getEstimations().get(ratingId).toString();
                             commentTexts[qIndex] = comment;
                         }
                     }
                 }
             }
         } else {
             // Recreation: both arrays are replaced by the copies written in onSaveInstanceState
             // under "answers" and "comments".
             ratingAnswers = savedInstanceState.getIntArray("answers");
             commentTexts = savedInstanceState.getStringArray("comments");
         }

        // Rows are appended in order to this container: ratings, then comment fields, then the
        // submit button.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.hotelQuestionnaireLL);

        // layout for ratings
        if (displayMetrics.widthPixels * 0.4f > 6 * starButtonSize) {
            // horizontal layout for ratings

            for (int i = 0; i < ratingTitles.length; i++) {
                if (ratingTitles[i] == null) {
                    break;
                }

                if (ratingTitles[i].isEmpty()) {
                    break;
                }

                // A blank strip of verticalSpacing height sits above the first rating row only.
                if (i == 0) {
                    // add vertical padding at top of ratings
                    RelativeLayout firstTextLayout = new RelativeLayout(this);
                    ViewGroup.LayoutParams textMarginLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            verticalSpacing);
                    firstTextLayout.setLayoutParams(textMarginLayoutParams);
                    mainLayout.addView(firstTextLayout);
                }

                // The title is pinned left and the stars right, both centred vertically. The
                // title's width is capped so that it wraps before reaching the stars.
                RelativeLayout ratingLayout = new RelativeLayout(this);
                ViewGroup.LayoutParams ratingLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ratingLayout.setLayoutParams(ratingLayoutParams);
                ratingLayout.setPadding(sidePadding, 0, sidePadding, 0);

                TextView titleTextView = new TextView(this);
                titleTextView.setTextColor(Color.BLACK);
                titleTextView.setTextSize(16f);
                titleTextView.setTypeface(null, Typeface.NORMAL);
                titleTextView.setText(ratingTitles[i]);
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(questionLayoutMaxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                titleTextView.setLayoutParams(titleLayoutParams);

                ratingLayout.addView(titleTextView);

                LinearLayout starsLayout = new LinearLayout(this);
                starsLayout.setOrientation(LinearLayout.HORIZONTAL);
                RelativeLayout.LayoutParams starsLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                starsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                starsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                starsLayout.setLayoutParams(starsLayoutParams);

                // Stars below the current answer start gold: with answer 3, stars 0, 1 and 2 are
                // gold. The "i_s" tag is what starClickListener parses. The id (i+1)·10+s+1 gives
                // question 0 ids 11 to 15 and question 2 ids 31 to 35, so each star gets its own
                // id.
                for (int s = 0; s < 5; s++) {
                    starButtons[i][s] = new ImageButton(this);

                    if (ratingAnswers[i] == 0) {
                        starButtons[i][s].setImageResource(R.drawable.stargrey24x24);
                    } else {
                        if (ratingAnswers[i] - 1 >= s) {
                            starButtons[i][s].setImageResource(R.drawable.star24x24);
                        } else {
                            starButtons[i][s].setImageResource(R.drawable.stargrey24x24);
                        }
                    }
                    LinearLayout.LayoutParams starLayoutParams = new LinearLayout.LayoutParams(starButtonSize, starButtonSize);
                    starButtons[i][s].setPadding(starPadding, starPadding, starPadding, starPadding);
                    starButtons[i][s].setLayoutParams(starLayoutParams);
                    starButtons[i][s].setOnClickListener(starClickListener);
                    starButtons[i][s].setBackgroundColor(Color.TRANSPARENT);
                    starButtons[i][s].setTag(i + "_" + s);
                    starButtons[i][s].setId((i+1) * 10 + s + 1);
                    starsLayout.addView(starButtons[i][s]);
                }

                ratingLayout.addView(starsLayout);

                mainLayout.addView(ratingLayout);

                // A 1 px light-grey divider follows every rating row.
                LinearLayout horizontalSpacerLayout = new LinearLayout(this);
                horizontalSpacerLayout.setOrientation(LinearLayout.HORIZONTAL);
                horizontalSpacerLayout.setBackgroundColor(Color.LTGRAY);
                ViewGroup.LayoutParams horizontalSpacerLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                horizontalSpacerLayout.setLayoutParams(horizontalSpacerLayoutParams);

                mainLayout.addView(horizontalSpacerLayout);
            }
        } else {
            // vertical layout for ratings

            mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            for (int i = 0; i < ratingTitles.length; i++) {
                if (ratingTitles[i] == null) {
                    break;
                }

                if (ratingTitles[i].isEmpty()) {
                    break;
                }

                TextView titleTextView = new TextView(this);
                titleTextView.setTextColor(Color.BLACK);
                titleTextView.setTextSize(16f);
                titleTextView.setTypeface(null, Typeface.NORMAL);
                titleTextView.setText(ratingTitles[i]);
                titleTextView.setPadding(sidePadding, verticalSpacing, sidePadding, 0);
                titleTextView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                titleTextView.setLayoutParams(titleLayoutParams);

                mainLayout.addView(titleTextView);

                LinearLayout starsLayout = new LinearLayout(this);
                starsLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams starsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                starsLayout.setLayoutParams(starsLayoutParams);

                for (int s = 0; s < 5; s++) {
                    starButtons[i][s] = new ImageButton(this);
                    if (ratingAnswers[i] == 0) {
                        starButtons[i][s].setImageResource(R.drawable.stargrey24x24);
                    } else {
                        if (ratingAnswers[i] - 1 >= s) {
                            starButtons[i][s].setImageResource(R.drawable.star24x24);
                        } else {
                            starButtons[i][s].setImageResource(R.drawable.stargrey24x24);
                        }
                    }
                    LinearLayout.LayoutParams starLayoutParams = new LinearLayout.LayoutParams(starButtonSize, starButtonSize);
                    starButtons[i][s].setPadding(starPadding, starPadding, starPadding, starPadding);
                    starButtons[i][s].setLayoutParams(starLayoutParams);
                    starButtons[i][s].setOnClickListener(starClickListener);
                    starButtons[i][s].setBackgroundColor(Color.TRANSPARENT);
                    starButtons[i][s].setTag(i + "_" + s);
                    starButtons[i][s].setId((i+1) * 10 + s + 1);
                    starsLayout.addView(starButtons[i][s]);
                }

                mainLayout.addView(starsLayout);

                LinearLayout horizontalSpacerLayout = new LinearLayout(this);
                horizontalSpacerLayout.setOrientation(LinearLayout.HORIZONTAL);
                horizontalSpacerLayout.setBackgroundColor(Color.LTGRAY);
                LinearLayout.LayoutParams horizontalSpacerLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                // The top margin subtracts starPadding because the star buttons already leave that
                // much padding below their icons, so the visible gap stays close to
                // verticalSpacing.
                horizontalSpacerLayoutParams.setMargins(0, verticalSpacing-starPadding, 0, 0);
                horizontalSpacerLayout.setLayoutParams(horizontalSpacerLayoutParams);

                mainLayout.addView(horizontalSpacerLayout);
            }

        }

        // Comment fields are 150 dp tall, or 100 dp when the configuration orientation is 2, which
        // is Configuration.ORIENTATION_LANDSCAPE.
        int textLayoutHeight = (int)(displayMetrics.density * 150f);

        if (ORIENTATION == 2) {
            textLayoutHeight = (int)(displayMetrics.density * 100f);
        }

        // --- text entry ---

        // layout for text entries
        if (displayMetrics.widthPixels * 0.4f > 6 * starButtonSize) {
            // horizontal layout for text entries

            for (int i = 0; i < textTitles.length; i++) {
                if (textTitles[i] == null) {
                    break;
                }
                if (textTitles[i].isEmpty()) {
                    break;
                }
                // A divider follows a comment field only when another non-empty text title comes
                // next. With two text questions there is a divider after the first but not after
                // the second. The last array slot uses "" and so never gets one.
                String nextTextTitle = "";
                if (i < textTitles.length -1) {
                    nextTextTitle = textTitles[i+1];
                }

                if (i == 0) {
                    // add vertical padding at top of text entries
                    RelativeLayout firstTextLayout = new RelativeLayout(this);
                    ViewGroup.LayoutParams textMarginLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            verticalSpacing);
                    firstTextLayout.setLayoutParams(textMarginLayoutParams);
                    mainLayout.addView(firstTextLayout);
                }

                RelativeLayout ratingLayout = new RelativeLayout(this);
                ViewGroup.LayoutParams ratingLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ratingLayout.setLayoutParams(ratingLayoutParams);
                ratingLayout.setPadding(sidePadding, 0, sidePadding, 0);

                TextView titleTextView = new TextView(this);
                titleTextView.setTextColor(Color.BLACK);
                titleTextView.setTextSize(16f);
                titleTextView.setTypeface(null, Typeface.NORMAL);
                titleTextView.setText(textTitles[i]);
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(questionLayoutMaxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                titleTextView.setLayoutParams(titleLayoutParams);

                ratingLayout.addView(titleTextView);

                mainLayout.addView(ratingLayout);

                // Multi-line plain-text field with a white fill and a 1 px grey border. Its
                // padding is in raw pixels and not scaled by density. Its text comes from
                // commentTexts, which is restored above.
                commentFields[i] = new EditText(this);
                commentFields[i].setGravity(Gravity.TOP);
                commentFields[i].setPadding(10, 0, 10, 0);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.WHITE); // Changes this drawbale to use a single color instead of a gradient
                gradientDrawable.setCornerRadius(0);
                gradientDrawable.setStroke(1, Color.GRAY);

                commentFields[i].setBackgroundDrawable(gradientDrawable);

                commentFields[i].setTextColor(Color.BLACK);

                // Plain text input without suggestions.
                commentFields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                commentFields[i].setSingleLine(false);
                ViewGroup.LayoutParams commentsParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, textLayoutHeight);
                ((LinearLayout.LayoutParams) commentsParams).setMargins(sidePadding, verticalSpacing, sidePadding, verticalSpacing);
                commentFields[i].setLayoutParams(commentsParams);
                // Best effort: if the reflective cursor tint fails, the default cursor stays.
                setCursorColor(commentFields[i], Color.BLACK);
                commentFields[i].setText(commentTexts[i]);

                mainLayout.addView(commentFields[i]);

                if (nextTextTitle != null) {
                    if (!nextTextTitle.isEmpty()) {
                        LinearLayout horizontalSpacerLayout = new LinearLayout(this);
                        horizontalSpacerLayout.setOrientation(LinearLayout.HORIZONTAL);
                        horizontalSpacerLayout.setBackgroundColor(Color.LTGRAY);
                        LinearLayout.LayoutParams horizontalSpacerLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        horizontalSpacerLayoutParams.setMargins(0, verticalSpacing - starPadding, 0, 0);
                        horizontalSpacerLayout.setLayoutParams(horizontalSpacerLayoutParams);

                        mainLayout.addView(horizontalSpacerLayout);
                    }
                }
            }
        } else {
            // vertical layout for text entries

            mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            for (int i = 0; i < textTitles.length; i++) {
                if (textTitles[i] == null) {
                    break;
                }
                if (textTitles[i].isEmpty()) {
                    break;
                }

                // Same divider rule as in the wide layout: only between consecutive text
                // questions.
                String nextTextTitle = "";
                if (i < textTitles.length -1) {
                    nextTextTitle = textTitles[i+1];
                }

                TextView titleTextView = new TextView(this);
                titleTextView.setTextColor(Color.BLACK);
                titleTextView.setTextSize(16f);
                titleTextView.setTypeface(null, Typeface.NORMAL);
                titleTextView.setText(textTitles[i]);
                titleTextView.setPadding(sidePadding, verticalSpacing, sidePadding, 0);
                titleTextView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                titleTextView.setLayoutParams(titleLayoutParams);

                mainLayout.addView(titleTextView);

                commentFields[i] = new EditText(this);
                commentFields[i].setGravity(Gravity.TOP);
                commentFields[i].setPadding(10, 0, 10, 0);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.WHITE); // Changes this drawbale to use a single color instead of a gradient
                gradientDrawable.setCornerRadius(0);
                gradientDrawable.setStroke(1, Color.GRAY);

                commentFields[i].setBackgroundDrawable(gradientDrawable);

                commentFields[i].setTextColor(Color.BLACK);

                commentFields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                commentFields[i].setSingleLine(false);
                LinearLayout.LayoutParams commentsParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, textLayoutHeight);
                commentsParams.setMargins(sidePadding, verticalSpacing, sidePadding, verticalSpacing);
                commentFields[i].setLayoutParams(commentsParams);
                setCursorColor(commentFields[i], Color.BLACK);
                commentFields[i].setText(commentTexts[i]);

                mainLayout.addView(commentFields[i]);

                if (nextTextTitle != null) {
                    if (!nextTextTitle.isEmpty()) {
                        LinearLayout horizontalSpacerLayout = new LinearLayout(this);
                        horizontalSpacerLayout.setOrientation(LinearLayout.HORIZONTAL);
                        horizontalSpacerLayout.setBackgroundColor(Color.LTGRAY);
                        LinearLayout.LayoutParams horizontalSpacerLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        horizontalSpacerLayoutParams.setMargins(0, verticalSpacing - starPadding, 0, 0);
                        horizontalSpacerLayout.setLayoutParams(horizontalSpacerLayoutParams);

                        mainLayout.addView(horizontalSpacerLayout);
                    }
                }
            }
        }

        // --- submit button ---

        RelativeLayout questionnaireLayout = new RelativeLayout(this);
        // Row holding the submit button, with side margins and a bottom margin.
        LinearLayout.LayoutParams questionnaireLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        questionnaireLayoutParams.setMargins(sidePadding, 0, sidePadding, verticalSpacing);
        questionnaireLayout.setLayoutParams(questionnaireLayoutParams);


        // −1 equals MATCH_PARENT, so the button spans the row unless screenSizeClass is above 1.
        // In that case it is a fixed 400 dp card aligned to the right.
        int cardWidth = -1;
        if (screenSizeClass > 1) {
            cardWidth = (int)(displayMetrics.density * 400f);
        }

        CardView answerButtonCardView = new CardView(this);

        RelativeLayout.LayoutParams answerLayoutParams = new RelativeLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        answerButtonCardView.setLayoutParams(answerLayoutParams);
        answerButtonCardView.setRadius(8 * displayMetrics.density);
        answerButtonCardView.setCardBackgroundColor(getResources().getColor(R.color.color_blue));
        answerButtonCardView.setUseCompatPadding(true);
        // Content padding is 4 dp horizontal and 8 dp vertical, replaced by 6 dp and 12 dp when
        // screenSizeClass is above 1.
        answerButtonCardView.setContentPadding((int)(4f * displayMetrics.density), (int)(8f * displayMetrics.density), (int)(4f * displayMetrics.density), (int)(8 * displayMetrics.density));
        if (screenSizeClass > 1) {
            answerButtonCardView.setContentPadding((int) (6f * displayMetrics.density), (int) (12f * displayMetrics.density), (int) (6f * displayMetrics.density), (int) (12 * displayMetrics.density));
        }
        answerButtonCardView.setCardElevation(2);

        answerButtonCardView.setForeground(getResources().getDrawable(com.stfalcon.chatkit.R.drawable.ripple_effect_4));

        answerButtonCardView.setClickable(true);
        // The card itself is the submit button; its label is a child TextView.
        answerButtonCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuestionnaire(v);
            }
        });

        ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams(
                cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView correctAnswerTextView = new TextView(this);
        correctAnswerTextView.setGravity(Gravity.CENTER);
        correctAnswerTextView.setLayoutParams(textViewLayoutParams);
        correctAnswerTextView.setText(getResources().getString(R.string.submit));
        correctAnswerTextView.setTextSize(20f);
        if (screenSizeClass > 1) {
            correctAnswerTextView.setTextSize(24f);
        }
        correctAnswerTextView.setTextColor(Color.WHITE);
        answerButtonCardView.addView(correctAnswerTextView);

        questionnaireLayout.addView(answerButtonCardView);

        mainLayout.addView(questionnaireLayout);

        // The listener is called on every global layout change of the activity's content view.
        View activityRootView = findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardScrollListener(this, activityRootView));

    }

    /**
     * Tints the text cursor by reaching private TextView fields through reflection. It reads the
     * cursor drawable resource id from mCursorDrawableRes and the editor object from mEditor. It
     * loads that drawable twice, tints both copies with SRC_IN so that every visible pixel takes
     * the colour, and writes the pair into the editor's mCursorDrawable. Any missing field or
     * other failure is swallowed.
     */
    public static void setCursorColor(EditText view, @ColorInt int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(view);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(view);

            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);

            // Get the drawables and set a color filter
            Drawable[] drawables = {view.getContext().getResources().getDrawable(drawableResId),
                    view.getContext().getResources().getDrawable(drawableResId)};
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

            // Set the drawables
            field.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Saves ratingAnswers as is. Comment texts are first copied from the live fields, stopping at
     * the first field that does not exist, so unused slots keep their earlier values. Both arrays
     * go under the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putIntArray("answers", ratingAnswers);
        int qIndex = 0;
        for (qIndex = 0; qIndex < commentFields.length; qIndex++) {
            if (commentFields[qIndex] != null) {
                if (commentFields[qIndex].getText() != null) {
                    commentTexts[qIndex] = commentFields[qIndex].getText().toString();
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        savedInstanceState.putStringArray("comments", commentTexts);
    }

}
